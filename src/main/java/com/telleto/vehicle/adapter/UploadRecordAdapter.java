/*
 * Lists upload records (Trans), each row showing a name, a data count and a transfer time. Tapping
 * a row hands that record to the hosting UploadRecordActivity's openDetail. The type string fixed
 * at construction decides which name every row shows. Row views are inflated once from
 * upload_list_item, and their TextViews are reused through an UploadRecordHolder tag.
 */
package com.telleto.vehicle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telleto.model.Trans;
import com.telleto.vehicle.R;
import com.telleto.vehicle.admin.UploadRecordActivity;

import java.util.ArrayList;
import java.util.List;

public class UploadRecordAdapter extends BaseAdapter {

    public List<Trans> items = new ArrayList<Trans>();
    public Context context;
    public LayoutInflater inflater;
    private String type;

    public UploadRecordAdapter(List<Trans> items, Context context, String type) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // type must be non-null, because getView calls equals on it for every row.
        this.type = type;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UploadRecordHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.upload_list_item, null);
            holder = new UploadRecordHolder();
            holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
            holder.dataCntView = (TextView) convertView.findViewById(R.id.tv_dataCnt);
            holder.transTimeView = (TextView) convertView.findViewById(R.id.tv_transTime);
            convertView.setTag(holder);
        } else
            holder = (UploadRecordHolder) convertView.getTag();
        final Trans trans = items.get(position);
        // When type is "gate" the row shows the record's asName; any other value shows its
        // gateName.
        if(type.equals("gate")) {
            holder.typeView.setText(trans.getAsName());
        } else{
            holder.typeView.setText(trans.getGateName());
        }
        // Concatenating with an empty string turns the count into text. This keeps the call off
        // the setText(int) overload, which would read the number as a string resource id.
        holder.dataCntView.setText(""+trans.getDataCnt());
        // Every "T" is replaced, so a value shaped like yyyy-MM-ddTHH:mm:ss prints as yyyy-MM-dd
        // HH:mm:ss. The transfer time must not be null.
        String transTime = trans.getTransTime().replace("T", " ");
        holder.transTimeView.setText(transTime);
        // The listener captures the final trans from this bind, so a recycled row opens the record
        // it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((UploadRecordActivity)context).openDetail(trans);
            }
        });
        return convertView;
    }


    public static class UploadRecordHolder {
        TextView typeView;
        TextView dataCntView;
        TextView transTimeView;
    }
}
