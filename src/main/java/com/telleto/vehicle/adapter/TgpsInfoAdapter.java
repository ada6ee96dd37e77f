/*
 * Shows vehicles as rows of licence, device serial and last data time, each with a scan button.
 * Each bind decides from the serial whether the row counts as bound: unbound rows show a fixed
 * label and hide the time. Three gestures forward the row's TgpsInfo to the hosting
 * WlCarsActivity: a tap opens its chart, the scan button starts binding, and a long press shows
 * the upload prompt.
 */
package com.telleto.vehicle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telleto.model.TgpsInfo;
import com.telleto.vehicle.R;
import com.telleto.vehicle.admin.WlCarsActivity;

import java.util.ArrayList;
import java.util.List;

public class TgpsInfoAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<TgpsInfo> items = new ArrayList<TgpsInfo>();
    private Context context;

    public TgpsInfoAdapter(Context context, List<TgpsInfo> items){
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        TgpsInfoHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tgpsinfo_list, null);
            holder = new TgpsInfoHolder();
            holder.asNameView = (TextView) convertView.findViewById(R.id.tv_asName);
            holder.snView = (TextView) convertView.findViewById(R.id.tv_sn);
            holder.lastDataTimeView = (TextView) convertView.findViewById(R.id.tv_lastDataTime);
            holder.scanButton = (ImageButton) convertView.findViewById(R.id.ib_scan);
            convertView.setTag(holder);
        } else
            holder = (TgpsInfoHolder) convertView.getTag();
        holder.asNameView.setText(items.get(position).getLicense());
        String sn = items.get(position).getSN();
        String lastDataTime = items.get(position).getLastDataTime();
        // A null serial, an empty one and the literal text "null" all count as no device. The time
        // view is hidden in that case because there is no device to report a time for.
        if(sn == null || sn.equals("") || sn.equals("null")) {
            holder.snView.setText("未绑定");
            holder.lastDataTimeView.setVisibility(View.GONE);
        }else {
            holder.snView.setText(sn);
            // Only null or the text "null" hide the time here. An empty string takes the else
            // branch and leaves the view visible with empty text.
            if(lastDataTime == null || lastDataTime.equals("null"))
                holder.lastDataTimeView.setVisibility(View.GONE);
            else {
                holder.lastDataTimeView.setText(lastDataTime);
                // Visibility is set back explicitly because a recycled row may still be GONE from
                // an earlier unbound item.
                holder.lastDataTimeView.setVisibility(View.VISIBLE);
            }
        }
        // Listeners are reattached on each bind so recycled rows act on their current item. The
        // context must be a WlCarsActivity for these casts to succeed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((WlCarsActivity)context).openWirelessChart(items.get(position));
            }
        });
        holder.scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((WlCarsActivity)context).bindDevice(items.get(position));
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ((WlCarsActivity)context).showUploadPrompt(items.get(position));
                // Returning true consumes the long press, so the tap listener does not also fire
                // for it.
                return true;
            }
        });
        return convertView;
    }

    static class TgpsInfoHolder {
        TextView asNameView, snView, lastDataTimeView;
        ImageButton scanButton;
    }
}
