/*
 * Shows one upload record (a Trans passed in the launching Intent) as read-only fields and, for
 * launches not of type "gate", offers a button that opens UploadHistoryActivity for the same time
 * span. onCreate inflates the layout, then bindViews finds the views and wires both buttons, then
 * loadDetails reads the extras and fills the fields. That order matters because loadDetails
 * toggles searchButton and writes to the text views that bindViews looks up.
 */
package com.telleto.vehicle.admin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telleto.model.TgpsInfo;
import com.telleto.model.Trans;
import com.telleto.model.WlGate;
import com.telleto.vehicle.R;

import java.text.DecimalFormat;

public class UploadDetailActivity extends Activity {

	private TgpsInfo tgpsInfo;
	private Trans trans;
	private WlGate gate;
	private String type;

	private TextView asNameText;
	private TextView transTimeText;
	private TextView stTimeText;
	private TextView spTimeText;
	private TextView dataCntText;
	private TextView maxTempText;
	private TextView minTempText;
	private TextView minTimeText;
	private TextView maxTimeText;
	private TextView gateNameText;
	private TextView gateAddrText;
	private ImageButton backButton;
	private Button searchButton;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_detail);
		bindViews();
		loadDetails();
	}

	private void bindViews() {
		asNameText = (TextView) findViewById(R.id.tv_asName);
		transTimeText = (TextView) findViewById(R.id.tv_transTime);
		stTimeText = (TextView) findViewById(R.id.tv_stTime);
		spTimeText = (TextView) findViewById(R.id.tv_spTime);
		dataCntText = (TextView) findViewById(R.id.tv_dataCnt);
		maxTempText = (TextView) findViewById(R.id.tv_maxTemp);
		minTempText = (TextView) findViewById(R.id.tv_minTemp);
		minTimeText = (TextView) findViewById(R.id.tv_minTime);
		maxTimeText = (TextView) findViewById(R.id.tv_maxTime);
		gateNameText = (TextView) findViewById(R.id.tv_gateName);
		gateAddrText = (TextView) findViewById(R.id.tv_gateAddr);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UploadDetailActivity.this.finish();
			}
		});
		searchButton = (Button) findViewById(R.id.btn_search_data);
		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The start and end times are read back from the displayed text, so they carry the
				// space that loadDetails put in place of the T separator. tgpsInfo is set only in
				// the non-gate branch, which is also the only case where this button is visible.
				Intent intent = new Intent(UploadDetailActivity.this,
						UploadHistoryActivity.class);
				intent.putExtra("startTime", stTimeText.getText().toString());
				intent.putExtra("endTime", spTimeText.getText().toString());
				intent.putExtra("title", trans.getAsName());
				Bundle bundle = new Bundle();
				bundle.putSerializable("tgpsInfo", tgpsInfo);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private void loadDetails() {
		type = getIntent().getStringExtra("type");
		// The value "gate" selects the gateway mode, which reads a WlGate and hides the search
		// button; any other type reads a TgpsInfo instead.
		if (type.equals("gate")) {
			gate = (WlGate) getIntent().getSerializableExtra("wlGate");
			searchButton.setVisibility(View.GONE);
		} else {
			tgpsInfo = (TgpsInfo) getIntent().getSerializableExtra("tgpsInfo");
			searchButton.setVisibility(View.VISIBLE);
		}
		trans = (Trans) getIntent().getSerializableExtra("trans");
		asNameText.setText(trans.getAsName());

		// The T between date and time is replaced by a space for display, and the other timestamps
		// below get the same treatment.
		String transTimeStr = trans.getTransTime().replace("T", " ");
		transTimeText.setText(transTimeStr);

		String stTimeStr = trans.getStTime().replace("T", " ");
		stTimeText.setText(stTimeStr);

		String spTimeStr = trans.getSpTime().replace("T", " ");
		spTimeText.setText(spTimeStr);

		// The pattern keeps exactly one decimal, so 23.46 shows as "23.5℃". The count is
		// concatenated with "" so setText gets a string; an int there would be taken by TextView
		// as a resource id.
		DecimalFormat df = new DecimalFormat("0.0");
		dataCntText.setText(trans.getDataCnt() + "");
		maxTempText.setText(df.format(trans.getMaxTemp()) + "℃");
		minTempText.setText(df.format(trans.getMinTemp()) + "℃");

		String minTimeStr = trans.getMinTime().replace("T", " ");
		minTimeText.setText(minTimeStr);

		String maxTimeStr = trans.getMaxTime().replace("T", " ");
		maxTimeText.setText(maxTimeStr);

		gateNameText.setText(trans.getGateName());
		gateAddrText.setText(trans.getGateAddr());
	}
}
