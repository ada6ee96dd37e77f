/*
 * Lists gateways by IMEI, one text row per WlGate. A tap returns the chosen gateway through the
 * hosting SearchWlGateActivity's returnGate. Rows are inflated from wlgate_list_item once, and the
 * single TextView is cached in a WlGateHolder tag.
 */
package com.telleto.vehicle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telleto.model.WlGate;
import com.telleto.vehicle.R;
import com.telleto.vehicle.admin.SearchWlGateActivity;

import java.util.ArrayList;
import java.util.List;

public class WlGateAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<WlGate> items = new ArrayList<WlGate>();
    private Context context;

    public WlGateAdapter(List<WlGate> items, Context context){
        // The caller's list is held by reference, so later edits to it appear once
        // notifyDataSetChanged is called.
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
        WlGateHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wlgate_list_item, null);
            holder = new WlGateHolder();
            holder.imeiView = (TextView) convertView.findViewById(R.id.wlgate_item);
            convertView.setTag(holder);
        } else
            holder = (WlGateHolder) convertView.getTag();
        holder.imeiView.setText(items.get(position).getImei());

        // A new listener on each bind makes a recycled row return the item now at its position.
        // The context must be a SearchWlGateActivity, or the cast throws when the row is tapped.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SearchWlGateActivity)context).returnGate(items.get(position));
            }
        });

        return convertView;
    }


    static class WlGateHolder {
        TextView imeiView;
    }
}
