/*
 * Lists temperature readings, one row per WlTemp showing its time and value. Rows are inflated
 * from history_list on first use, and their two TextViews are cached in a TempHistoryHolder kept
 * as the view tag, so recycled rows only get their text refreshed. Rows carry no click handling.
 */
package com.telleto.vehicle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telleto.model.WlTemp;
import com.telleto.vehicle.R;

import java.util.ArrayList;
import java.util.List;

public class TempHistoryAdapter extends BaseAdapter {

    public List<WlTemp> items = new ArrayList<WlTemp>();
    public Context context;
    public LayoutInflater inflater;

    public TempHistoryAdapter(List<WlTemp> items, Context context) {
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
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TempHistoryHolder holder;
        // convertView is null only when the list has no recycled row to offer, so inflation and
        // findViewById run once per row view rather than on every scroll.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.history_list, null);
            holder = new TempHistoryHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tempView = (TextView) convertView.findViewById(R.id.tv_temp);
            convertView.setTag(holder);
        } else
            holder = (TempHistoryHolder) convertView.getTag();
        holder.timeView.setText(items.get(position).getTempTime());
        float temp = items.get(position).getTempVal();
        // The float is printed with Java's default formatting plus a Celsius sign, so 4.5f becomes
        // "4.5℃" and 10f becomes "10.0℃".
        holder.tempView.setText(String.valueOf(temp) + "℃");
        items.get(position).getGateName();
        return convertView;
    }

    public static class TempHistoryHolder {
        TextView timeView, tempView;
    }
}
