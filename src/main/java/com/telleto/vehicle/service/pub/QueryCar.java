/*
 * Lets the user pick one stored vehicle by its license and hands it back to the calling activity
 * as a result. onCreate loads every vehicle through VehicleDao, buildLicenses copies their
 * licenses into an array, and initViews binds that array to the list and wires up the search box
 * and the clear icon. Each text change refills filteredLicenses and swaps in a new adapter. A tap
 * maps the row back to a VehicleModel, returns it under "result" with code 1001, and closes the
 * screen.
 */
package com.telleto.vehicle.service.pub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.NoHttp;
import com.telleto.db.VehicleDao;
import com.telleto.client.MyApplication;
import com.telleto.model.VehicleModel;
import com.telleto.vehicle.R;

import java.util.ArrayList;
import java.util.List;

public class QueryCar extends Activity {

	private ListView listView;
	private ImageButton backButton;
	private EditText searchInput;
	private ImageView deleteButton;
	private String[] licenses = null;
	private VehicleDao vehicleDao;
	private List<VehicleModel> vehicles = new ArrayList<VehicleModel>();
	private RequestQueue queue = NoHttp.newRequestQueue();
	/**
	 * Holds the licenses shown after the latest text change; filterLicenses clears and refills it.
	 * The click handler indexes it whenever it is non-empty, so it must stay in step with the
	 * adapter on screen.
	 */
	public ArrayList<String> filteredLicenses = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_car);
		MyApplication.getInstance().addActivity(this);
		// Must follow setContentView, because the chain loadVehicles, buildLicenses, initViews
		// looks up the list, input and delete views.
		loadVehicles();
		backButton = (ImageButton) findViewById(R.id.back_return);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void loadVehicles() {
		// The DAO is created once and reused; each call still reloads every vehicle and rebuilds
		// the list from scratch.
		if (vehicleDao==null){
			vehicleDao=new VehicleDao(this);	
		}
		vehicles=vehicleDao.loadAll();
		buildLicenses();
	}
	private void buildLicenses(){
		// licenses[i] mirrors vehicles.get(i), so the array has the same length and order as the
		// loaded list.
		licenses = new String[vehicles.size()];
		for (int i = 0; i < vehicles.size(); i++) {
			licenses[i] = vehicles.get(i).getLicense();
		}
		initViews();
	}
	private void initViews() {
		listView = (ListView) findViewById(R.id.SearchCar_list);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.arrytexview, licenses);
		listView.setAdapter(adapter);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This empty model is what gets returned if no vehicle's license equals the tapped
				// row.
				VehicleModel model = new VehicleModel();
				for (int i = 0; i < vehicles.size(); i++) {
					// The position refers to whichever adapter is showing. With licenses [A1, B2,
					// AB3] and text "b", filtered is [B2, AB3], so position 1 resolves to AB3;
					// with nothing filtered it indexes the full array.
					if (filteredLicenses.size()==0) {
						if (licenses[position].equals(vehicles.get(i)
								.getLicense())) {
							model = vehicles.get(i);
							break;
						}
					}else {
						if (filteredLicenses.get(position).equals(vehicles.get(i)
								.getLicense())) {
							model = vehicles.get(i);
							break;
						}
					}
				}
				Log.e("你点击的车牌号码是:", model.getLicense());

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("result", model);
				intent.putExtras(bundle);
				// The caller receives code 1001 and reads the chosen model from the "result"
				// extra.
				setResult(1001, intent);	
				finish();
			}
		});

		searchInput = (EditText) findViewById(R.id.search_et_input);
		// 清除文本小×
		deleteButton = (ImageView) findViewById(R.id.search_iv_delete);

		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text fires the watcher, which refilters with an empty string and
				// repopulates the list.
				searchInput.setText("");
				deleteButton.setVisibility(View.GONE);
			}
		});
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.e("变化中 s", s + "");

				Object[] filteredLicenses = filterLicenses(s + "");
				showFiltered(filteredLicenses);
				if (searchInput.getText().toString().length()==0) {
					deleteButton.setVisibility(View.GONE);
				} else {
					deleteButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.e("变化前 s", s + "");
				if (s=="") {
					deleteButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

				Log.e("变化后 s", s + "");
				if (searchInput.getText().toString().length()==0) {
					deleteButton.setVisibility(View.GONE);
				} 
			}

		});
	}

	public Object[] filterLicenses(String searchText) {
		filteredLicenses.clear();
		for (int i = 0; i < licenses.length; i++) {
			if (searchText == "") {
				filteredLicenses.add(licenses[i]);
			} else {
				// Upper-casing lets lower-case input match upper-case licenses: "ab" becomes "AB"
				// and matches "XAB12" through a substring test.
				searchText = searchText.toUpperCase();
				if (licenses[i].indexOf(searchText) != -1) {
					filteredLicenses.add(licenses[i]);
				}
			}
		}
		return filteredLicenses.toArray();
	}

	public void showFiltered(Object[] filteredLicenses) {
		// A new adapter over the filtered snapshot keeps row positions aligned with
		// filteredLicenses, which the click handler relies on.
		listView.setAdapter(new ArrayAdapter<Object>(getApplicationContext(),
				R.layout.arrytexview, filteredLicenses));
	}

}
