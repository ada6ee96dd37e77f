/*
 * Lists daily fuel records from the serializable extra "model" under a fixed title, with the car
 * name taken from "carName". The inner adapter fills each row from models by position: the date as
 * given, the mileage rounded to one decimal, and the oil value as given. Refresh, load-more and a
 * first load after start each call loadData after a one-second delay. loadData refills itemIds,
 * notifies the adapter and ends the list widget's loading state.
 */
package com.telleto.vehicle.service.oilmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telleto.client.MyApplication;
import com.telleto.model.DayOilModel;
import com.telleto.vehicle.R;
import com.telleto.widgets.adapterview.ListView;
import com.telleto.widgets.adapterview.core.PullToRefreshLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 每日耗油
 */
public class DayOliResult extends Activity implements View.OnClickListener {
	private ImageButton backButton;
	private TextView titleText;
	private TextView carNameText;
	DayOilAdapter adapter;
	ListView listView;
	public ArrayList<Integer> itemIds = new ArrayList<Integer>();
	List<DayOilModel> models = new ArrayList<DayOilModel>();
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.day_oli);
		MyApplication.getInstance().addActivity(DayOliResult.this);
		initViews();
		setListeners();
	}

	@SuppressWarnings("unchecked")
	private void initViews() {
		Intent intent = getIntent();
		this.models = (List<DayOilModel>) intent
				.getSerializableExtra("model");
		// models.size() here needs the "model" extra to be present; a missing list fails at this
		// line.
		Log.e("接收加油页面的数据", "加油数据大小是" + models.size());
		listView = (ListView) findViewById(R.id.image_list);
		titleText = (TextView) findViewById(R.id.oil_title);
		titleText.setText("每日耗油");
		carNameText = (TextView) findViewById(R.id.oil_carName);
		carNameText.setText(intent.getStringExtra("carName"));
		adapter = new DayOilAdapter();
		listView.getListView().setAdapter(adapter);
		backButton = (ImageButton) findViewById(R.id.back_return);
	}

	private void setListeners() {
		backButton.setOnClickListener(this);
		listView.setLoadDataListener(new PullToRefreshLayout.LoadDataListener() {

			@Override
			public void onRefresh() {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						loadData(true);
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						loadData(false);
					}
				}, 1000);
			}
		});
		// Starts the screen with a refresh-style load once the one-second delay has passed.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				loadData(true);
			}
		}, 1000);
	}

	/**
	 * A refresh clears itemIds and then adds pageSize (10) indices, while a load-more appends
	 * another 10; the flag goes on to finishLoading so the widget closes the matching gesture.
	 */
	public void loadData(final boolean isPullRefresh) {
		if (isPullRefresh) {
			itemIds.clear();
		}
		for (int i = 0; i < pageSize; i++) {
			itemIds.add(i);
		}
		adapter.notifyDataSetChanged();
		listView.finishLoading(isPullRefresh, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_return: // 返回
			this.finish();
			break;

		default:
			break;
		}

	}

	private class DayOilAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One row per element of models.
			return models.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int pos, View contentView, ViewGroup arg2) {
			ViewHolder holder;

			// The three TextViews are looked up only on a fresh inflation; recycled rows reuse the
			// holder stored as their tag.
			if (contentView == null) {
				contentView = View.inflate(DayOliResult.this,
						R.layout.day_oil_list, null);

				holder = new ViewHolder();
				holder.timeText = (TextView) contentView
						.findViewById(R.id.alarm_time);
				holder.mileageText = (TextView) contentView
						.findViewById(R.id.road_length);
				holder.oilText = (TextView) contentView.findViewById(R.id.day_oil);

				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			holder.timeText.setText(models.get(pos).getDate());
			// getMil must return a numeric string for parseDouble. The pattern keeps at least one
			// integer digit and exactly one decimal, so 1234.56 gives "1234.6" and 7 gives "7.0".
			Double mileage = Double.parseDouble(models.get(pos).getMil());
			DecimalFormat mileageFormat=new DecimalFormat("###0.0");
			holder.mileageText.setText(mileageFormat.format(mileage));
			holder.oilText.setText(models.get(pos).getOil());
			return contentView;
		}

		private class ViewHolder {
			TextView timeText;
			TextView mileageText;
			TextView oilText;
		}

	}

}
