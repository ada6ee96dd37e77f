/*
 * Lists refuel records passed in as the serializable extra "model", with the car name from the
 * extra "carName" in the header. The inner adapter builds each row straight from models: the
 * reformatted start time, the address, the start and end oil readings, and their difference
 * prefixed with "+". Pull-to-refresh, load-more and one automatic load after start all reach
 * loadData after a one-second delay. loadData updates itemIds, notifies the adapter and tells the
 * list widget that loading has finished.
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
import com.telleto.model.AddOliModel;
import com.telleto.vehicle.R;
import com.telleto.widgets.adapterview.ListView;
import com.telleto.widgets.adapterview.core.PullToRefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 加油统计
 */
public class AddOliResult extends Activity implements View.OnClickListener {
	private TextView carNameText;
	private ImageButton backButton;
	AddOliAdapter adapter;
	ListView listView;
	public ArrayList<Integer> itemIds = new ArrayList<Integer>();
	List<AddOliModel> models = new ArrayList<AddOliModel>();
	int pageSize = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_oil);
		MyApplication.getInstance().addActivity(AddOliResult.this);
		initViews();
		setListeners();

	}

	@SuppressWarnings("unchecked")
	private void initViews() {
		Intent intent = getIntent();
		// The intent must carry a List of AddOliModel here; getCount later calls models.size()
		// without a null check.
		this.models = (List<AddOliModel>) intent.getSerializableExtra("model");
		carNameText = (TextView) findViewById(R.id.oil_carName);
		carNameText.setText(intent.getStringExtra("carName"));

		Log.e("接收加油页面的数据", intent.getStringExtra("carName"));
		listView = (ListView) findViewById(R.id.image_list);
		adapter = new AddOliAdapter();
		listView.getListView().setAdapter(adapter);
		backButton = (ImageButton) findViewById(R.id.back_return);
	}

	private void setListeners() {
		backButton.setOnClickListener(this);
		listView.setLoadDataListener(new PullToRefreshLayout.LoadDataListener() {

			@Override
			public void onRefresh() {
				// Each load is posted one second later to a Handler created here on the main
				// thread, so loadData also runs on that thread.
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
		// Initial fill: it acts like a pull-to-refresh once a second has passed after onCreate.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				loadData(true);
			}
		}, 1000);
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

	/**
	 * Each call adds pageSize (10) entries to itemIds, clearing first on refresh; refresh plus two
	 * load-mores leaves 30. The rows shown depend only on models. isPullRefresh goes on to
	 * finishLoading so the widget ends the gesture that started the call.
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

	private class AddOliAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Rows map one-to-one onto models by position.
			return models.size();
		}

		@Override
		public Object getItem(int arg0) {
			// getView reads models directly, so these return placeholders instead of data.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int pos, View contentView, ViewGroup arg2) {

			ViewHolder holder;

			// A recycled row already carries its ViewHolder as its tag, so findViewById runs only
			// when a row is first inflated.
			if (contentView == null) {
				contentView = View.inflate(AddOliResult.this,
						R.layout.add_oil_list, null);

				holder = new ViewHolder();
				holder.timeText = (TextView) contentView
						.findViewById(R.id.alarm_time);
				holder.addressText = (TextView) contentView
						.findViewById(R.id.add_oil_address);
				holder.startOilText = (TextView) contentView
						.findViewById(R.id.start_oli);
				holder.endOilText = (TextView) contentView
						.findViewById(R.id.end_oil);
				holder.resultOilText = (TextView) contentView
						.findViewById(R.id.result_oil);

				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			String startTime = "";
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			Date date = null;
			try {
				// Times are expected with slashes, and a parsed value is shown with hyphens
				// instead; on ParseException date stays null and the raw string is shown
				// unchanged.
				date = format.parse(models.get(pos).getoEnt_StTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			startTime = date == null ? models.get(pos).getoEnt_StTime() : format2.format(date);

			holder.timeText.setText(startTime);
			holder.addressText.setText(models.get(pos).getoEnt_Addr());
			holder.startOilText.setText(models.get(pos)
					.getoEnt_stOil());
			holder.endOilText.setText(models.get(pos)
					.getoEnt_spOil());
			// Both readings must be integer strings, because parseInt throws on decimals or
			// blanks; for example, start "20" and end "55" give "+35".
			int startOil = Integer.parseInt(models.get(pos).getoEnt_stOil());
			int addedOil = Integer.parseInt(models.get(pos).getoEnt_spOil())-startOil;
			holder.resultOilText.setText("+" + addedOil);
			return contentView;
		}

		private class ViewHolder {
			TextView timeText;
			TextView addressText;
			TextView startOilText;
			TextView endOilText;
			TextView resultOilText;

		}

	}
}
