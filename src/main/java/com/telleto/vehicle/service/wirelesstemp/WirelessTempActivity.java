/*
 * Shows a pull-to-refresh list of wireless temperature rows that addItems generates locally rather
 * than fetching. onCreate fills one page, and half a second after initViews a refresh clears the
 * list and rebinds a fresh adapter. Pulling down repeats that reset to page 0, while loading more
 * raises pageIndex and appends another 30 rows to the shared list.
 */
package com.telleto.vehicle.service.wirelesstemp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telleto.model.WirelessTempModel;
import com.telleto.vehicle.R;
import com.telleto.vehicle.adapter.WirelessTempAdapter;
import com.telleto.widgets.adapterview.ListView;
import com.telleto.widgets.adapterview.core.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class WirelessTempActivity extends Activity implements View.OnClickListener {
	private WirelessTempAdapter adapter;
	private List<WirelessTempModel> models = new ArrayList<>();
	private boolean loadingMore = false;
	/**
	 * Drives the generated row text and grows by one on each load-more.
	 */
	private int pageIndex = 0;
	private ListView listView;
	private WirelessTempModel model;
	private Button chartButton;
	private TextView titleView;
	private ImageButton backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wireless_temp);
		initViews();
		// These rows stand until the delayed refresh from initViews clears and regenerates them.
		addItems(0);
	}

	private void initViews() {
		chartButton = (Button) findViewById(R.id.bt_wireless_chart);
		titleView = (TextView) findViewById(R.id.wireless_title);
		backButton = (ImageButton) findViewById(R.id.ib_back);

		chartButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		model = (WirelessTempModel) this.getIntent().getSerializableExtra(
				"model");
		String carname = this.getIntent().getStringExtra("carname");
		titleView.setText(carname);

		listView = (ListView) findViewById(R.id.image_list);
		adapter = new WirelessTempAdapter(this, models);
		listView.getListView().setAdapter(adapter);

		listView.setLoadDataListener(new PullToRefreshLayout.LoadDataListener() {
			@Override
			public void onRefresh() {
				// Each list action runs 500 ms later on the main thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Refresh data.
						loadPage(true);
					}
				}, 500);
			}

			@Override
			public void onLoadMore() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Load more data.
						loadPage(false);
					}
				}, 500);
			}
		});

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadPage(true);
			}
		}, 500);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_wireless_chart:

			break;
		case R.id.ib_back:

			finish();

			break;
		default:
			break;
		}
	}

	/**
	 * A refresh empties models and binds a new adapter. Loading more appends rows and notifies the
	 * existing adapter.
	 */
	private void loadPage(boolean isRefresh) {
		if (isRefresh) {
			models.clear();
			loadingMore = false;
			pageIndex = 0;
			addItems(pageIndex);

			adapter = new WirelessTempAdapter(this, models);
			listView.getListView().setAdapter(adapter);
		} else {
			this.pageIndex++;
			loadingMore = true;
			addItems(pageIndex);
			adapter.notifyDataSetChanged();

		}

		listView.finishLoading(isRefresh, true);
	}

	/**
	 * Appends 30 rows whose text comes from pageIndex + i. With pageIndex 1 and i 0, the integer
	 * sum 1+0+10 runs first, giving "11℃".
	 */
	private void addItems(int page) {
		for (int i = 0; i < 30; i++) {
			WirelessTempModel m = new WirelessTempModel();
			m.setWirelessTime("2017-01-" + (this.pageIndex + i) + "  10:12:11");
			m.setWirelessTemp(this.pageIndex + i + 10 + "℃");
			models.add(m);
		}
	}

}
