/*
 * Shows a list of SEnt records as rows with name, contact and telephone, backed directly by the
 * caller's list. getView inflates ent_list only when no recycled row is offered, caches the three
 * TextViews in an EntHolder stored as the view tag, and refills their text on every bind. Tapping
 * a row passes that item to the hosting VehicleTeamActivity through openCarDetail.
 */
package com.telleto.vehicle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telleto.model.SEnt;
import com.telleto.vehicle.R;
import com.telleto.vehicle.admin.VehicleTeamActivity;

import java.util.ArrayList;
import java.util.List;

public class EntAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<SEnt> items = new ArrayList<SEnt>();
    private Context context;

    public EntAdapter(Context context, List<SEnt> items) {
        this.context = context;
        // The caller's list is kept by reference, so the empty ArrayList from the field
        // initializer is discarded, and later edits to the list show once notifyDataSetChanged is
        // called.
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so an item's id changes when items before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EntHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.ent_list, null);
            holder = new EntHolder();
            holder.csNameView = (TextView) convertView.findViewById(R.id.tv_csName);
            holder.contactView = (TextView) convertView.findViewById(R.id.tv_contact);
            holder.telView = (TextView) convertView.findViewById(R.id.tv_tel);
            convertView.setTag(holder);
        } else
            holder = (EntHolder) convertView.getTag();
        holder.csNameView.setText(items.get(position).getCsName());
        holder.contactView.setText(items.get(position).getContact());
        holder.telView.setText(items.get(position).getTel());

        // A new listener is attached on every bind so that a recycled row opens the item now at
        // its position. The context must be a VehicleTeamActivity, or the cast throws when the row
        // is tapped.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VehicleTeamActivity) context).openCarDetail(items.get(position));
            }
        });

        return convertView;
    }

    static class EntHolder {
        TextView csNameView, contactView, telView;
    }
}
