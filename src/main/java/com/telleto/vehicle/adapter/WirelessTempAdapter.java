/*
 * Lists wireless temperature readings as rows of time and value, taking both strings straight from
 * each WirelessTempModel. Row views are inflated from activity_wireless_temp_list only when no
 * recycled view is offered. Their TextViews are cached in a WirelessTempHolder tag, so rebinding
 * just swaps text. Rows have no click handling.
 */
package com.telleto.vehicle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telleto.model.WirelessTempModel;
import com.telleto.vehicle.R;

import java.util.ArrayList;
import java.util.List;

public class WirelessTempAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private List<WirelessTempModel> items = new ArrayList<WirelessTempModel>();
    private Context context;

    public WirelessTempAdapter(Context context, List<WirelessTempModel> items){
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the model at the position, so callers get the same object a row shows. A
        // position out of range throws from the list.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WirelessTempHolder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.activity_wireless_temp_list, null);
            holder = new WirelessTempHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.wireless_time);
            holder.tempView = (TextView) convertView.findViewById(R.id.wireless_temp);
            convertView.setTag(holder);
        }else
            holder = (WirelessTempHolder) convertView.getTag();
        holder.timeView.setText(items.get(position).getWirelessTime());
        // The temperature string is shown as given, with no unit added.
        holder.tempView.setText(items.get(position).getWirelessTemp());
        return convertView;
    }

    static class WirelessTempHolder {
        TextView timeView;
        TextView tempView;
    }
}
