/*
 * Lists Wi-Fi scan results by SSID, each with a signal-strength icon. Tapping a row returns that
 * ScanResult through the hosting WifiListActivity's returnSelectedWifi. Each bind maps the
 * result's level to one of the wifi_ drawables by its absolute value, so weaker signals get
 * lower-numbered icons. Row views come from wifi_list_item and keep their two views in a
 * WifiListHolder tag.
 */
package com.telleto.vehicle.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telleto.vehicle.R;
import com.telleto.vehicle.admin.WifiListActivity;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ScanResult> items = new ArrayList<ScanResult>();
    private Context context;

    public WifiListAdapter(Context context, List<ScanResult> items){
        this.items = items;
        this.context = context;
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
        WifiListHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wifi_list_item, null);
            holder = new WifiListHolder();
            holder.ssidView = (TextView) convertView.findViewById(R.id.wifi_name);
            holder.signalView = (ImageView) convertView.findViewById(R.id.wifi_image);
            convertView.setTag(holder);
        } else
            holder = (WifiListHolder) convertView.getTag();
        final ScanResult scanResult = items.get(position);
        holder.ssidView.setText(scanResult.SSID);
        // level is an RSSI in dBm, normally negative, so its absolute value grows as the signal
        // weakens, and the chain checks from weakest down. For example, -65 gives 65, which fails
        // >100, >80 and >70 and matches >60. A level of -45 passes none of the tests and gets
        // wifi_3.
        if (Math.abs(scanResult.level) > 100) {
            holder.signalView.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_00));
        } else if (Math.abs(scanResult.level) > 80) {
            holder.signalView.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_0));
        } else if (Math.abs(scanResult.level) > 70) {
            holder.signalView.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_1));
        } else if (Math.abs(scanResult.level) > 60) {
            holder.signalView.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_1));
        } else if (Math.abs(scanResult.level) > 50) {
            holder.signalView.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_2));
        } else {
            holder.signalView.setImageDrawable(context.getResources().getDrawable(R.drawable.wifi_3));
        }
        // The listener captures this bind's scanResult, so a recycled row returns the result it
        // currently shows. The context must be a WifiListActivity, or the cast throws on tap.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WifiListActivity)context).returnSelectedWifi(scanResult);
            }
        });
        return convertView;
    }

    class WifiListHolder {
        TextView ssidView;
        ImageView signalView;
    }
}
