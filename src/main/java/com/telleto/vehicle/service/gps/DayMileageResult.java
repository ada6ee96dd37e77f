/*
 * Shows a vehicle's per-day mileage records, which the caller passes as a serialized list under
 * the "model" extra, and uses the "license" extra as the title. Each row shows a record's date and
 * its mileage rounded to one decimal place. Pull-to-refresh, load-more and a first load one second
 * after start all go through loadData. loadData rebuilds the integer dataList in pages of ten and
 * asks the adapter to redraw, while the adapter counts and draws from models.
 */
package com.telleto.vehicle.service.gps;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telleto.client.MyApplication;
import com.telleto.model.DayResultModel;
import com.telleto.vehicle.R;
import com.telleto.widgets.adapterview.ListView;
import com.telleto.widgets.adapterview.core.PullToRefreshLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DayMileageResult extends Activity implements View.OnClickListener {


    private ListView listView;
    private DayMileageAdapter adapter;
    /**
     * Each loadData call adds 0 to pageSize-1, and a refresh empties the list first, so one
     * refresh followed by two load-mores leaves 30 entries.
     */
    public ArrayList<Integer> dataList = new ArrayList<>();
    private TextView titleView;
    private ImageButton backButton;
    /**
     * initViews replaces this with the list from the intent, and getCount reads its size, so the
     * "model" extra is expected to hold a List<DayResultModel>.
     */
    private List<DayResultModel> models = new ArrayList<>();

    int pageSize = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.day_mileage_information);
        initViews();
        initListeners();
    }

    private void initViews() {
        models = (List<DayResultModel>) getIntent().getSerializableExtra("model");

        listView = (ListView) this.findViewById(R.id.image_list);
        adapter = new DayMileageAdapter();
        listView.getListView().setAdapter(adapter);

        backButton = (ImageButton) this.findViewById(R.id.back_return);

        this.titleView = (TextView) this.findViewById(R.id.MInformation_name);
        this.titleView.setText(this.getIntent().getStringExtra("license"));
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        listView.setLoadDataListener(new PullToRefreshLayout.LoadDataListener() {

            @Override
            public void onRefresh() {
                // Each pull callback waits one second before loading, using a Handler bound to the
                // looper of the thread that runs the callback.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadData(true);

                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadData(false);
                    }
                }, 1000);
            }
        });

        // Created in onCreate, so this Handler runs the first load on the main thread one second
        // after the screen is built.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(true);
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_return) {
            finish();
        }
    }

    /**
     * When ifRefresh is true, dataList is cleared before a page is added; when false, the page is
     * appended. In both cases finishLoading then gets true as its second argument.
     */
    public void loadData(boolean ifRefresh) {
        if (ifRefresh) {
            dataList.clear();
        }
        for (int i = 0; i < pageSize; i++) {
            dataList.add(i);
        }
        adapter.notifyDataSetChanged();
        listView.finishLoading(ifRefresh, true);
    }


    private class DayMileageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return models.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            DayMileageViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(DayMileageResult.this, R.layout.day_mileage_list, null);
                viewHolder = new DayMileageViewHolder();
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.alarm_time);
                viewHolder.typeView = (TextView) convertView.findViewById(R.id.alaram_type);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DayMileageViewHolder) convertView.getTag();
            }

            // getDate is shown unchanged, but getMil must be a numeric string, because
            // Double.parseDouble throws on null or non-numeric text.
            viewHolder.timeView.setText(models.get(position).getDate());
            //将获取到的里程保留一位小数后显示
            Double mil = Double.parseDouble(models.get(position).getMil());
            // The ###0.0 pattern keeps at least one integer digit and exactly one decimal, so
            // 12.34 shows as 12.3 and 7 shows as 7.0.
            DecimalFormat df = new DecimalFormat("###0.0");
            viewHolder.typeView.setText(df.format(mil));
            return convertView;
        }

        /**
         * Stored on each row view with setTag, so a recycled row reuses its looked-up TextViews.
         */
        private class DayMileageViewHolder {
            TextView timeView;
            TextView typeView;
        }
    }

}
