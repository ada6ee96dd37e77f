/*
 * Lists oil-reduction records from the serializable extra "model", with the car name from
 * "carName" in the header. The inner adapter builds each row from models by position: the
 * reformatted start time, the address with a fixed label prefix, the start and end oil readings,
 * and the drop between them prefixed with "-". Pull-to-refresh, load-more and a first load after
 * start each reach loadData after a one-second delay. loadData updates itemIds, notifies the
 * adapter and ends the list widget's loading state.
 */
package com.telleto.vehicle.service.oilmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telleto.client.MyApplication;
import com.telleto.model.SubOilModel;
import com.telleto.vehicle.R;
import com.telleto.widgets.adapterview.ListView;
import com.telleto.widgets.adapterview.core.PullToRefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 减油统计
 */
public class SubOliResult extends Activity implements View.OnClickListener {
	private ImageButton backButton;
	private TextView carNameText;
	private ListView listView;
	private SubOilAdapter adapter;
	public ArrayList<Integer> itemIds = new ArrayList<Integer>();
	private List<SubOilModel> models = new ArrayList<SubOilModel>();
	int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_oil);
		MyApplication.getInstance().addActivity(SubOliResult.this);
		initViews();
		setListeners();
	}

	@SuppressWarnings("unchecked")
	private void initViews() {
		Intent intent = getIntent();
		// The extra must be a List of SubOilModel, because getCount reads models.size() without a
		// null check.
		this.models = (List<SubOilModel>) intent
				.getSerializableExtra("model");
		carNameText = (TextView) findViewById(R.id.oil_carName);
		carNameText.setText(intent.getStringExtra("carName"));

		listView = (ListView) findViewById(R.id.image_list);
		adapter = new SubOilAdapter();
		listView.getListView().setAdapter(adapter);
		backButton = (ImageButton) findViewById(R.id.back_return);
	}

	private void setListeners() {
		backButton.setOnClickListener(this);
		listView.setLoadDataListener(new PullToRefreshLayout.LoadDataListener() {

			@Override
			public void onRefresh() {
				// The Handlers are created in setListeners on the main thread, so the delayed
				// loads run there.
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
		// The first fill acts as a refresh once a second has passed.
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
	 * A refresh empties itemIds first, and either path then adds pageSize (10) indices, so a
	 * refresh followed by one load-more leaves 20; finishLoading receives the same flag.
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

	private class SubOilAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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

			// Views are looked up only on first inflation; recycled rows take their holder from
			// the tag.
			if (contentView == null) {
				contentView = View.inflate(SubOliResult.this,
						R.layout.sub_oil_list, null);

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
				// Slash-separated times are shown again with hyphens; on ParseException the raw
				// string is shown as received.
				date = format.parse(models.get(pos).getoEnt_StTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			startTime = date == null ? models.get(pos).getoEnt_StTime() : format2.format(date);

			holder.timeText.setText(startTime);

			holder.addressText.setText("地址:"+models.get(pos).getoEnt_Addr());

			holder.startOilText.setText(models.get(pos).getoEnt_stOil());
			holder.endOilText.setText(models.get(pos).getoEnt_spOil());
			// Both readings must be integer strings for parseInt; for example, start "60" and end
			// "45" give 15, which is shown as "-15".
			int startOil = Integer.parseInt(models.get(pos).getoEnt_stOil());
			int reducedOil = (startOil - Integer.parseInt(models.get(pos)
					.getoEnt_spOil()));
			holder.resultOilText.setText("-" + reducedOil);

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
