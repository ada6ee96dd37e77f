/*
 * Shows the licenses passed in the "cars" extra, filters them as the user types, and opens
 * VehicleDetails for the tapped vehicle. onCreate first parses the JSON "result" extra into
 * VehicleModel objects, then initViews binds the license array to the list and wires the click,
 * clear and text-change listeners. A tap turns the row into a license through filteredLicenses
 * when it holds entries, and otherwise through the license array. It then finds the first vehicle
 * with that license and passes it on as "model". The license list and the vehicle list come from
 * separate extras and are matched only by license text.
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

import com.telleto.model.VehicleModel;
import com.telleto.vehicle.R;
import com.telleto.vehicle.service.vehicle.VehicleDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCar extends Activity {

	private ListView listView;
	private ImageButton backButton;
	private EditText searchInput;
	private ImageView deleteButton;
	private String[] licenses = null;
	private JSONObject resultObject;
	private JSONArray carArray;
	/**
	 * Raw JSON text from the "result" extra; parseResult expects an object holding an "obj" array
	 * of vehicle objects.
	 */
	private String resultText = "";
	private List<VehicleModel> vehicles = new ArrayList<VehicleModel>();
	private ArrayList<String> filteredLicenses = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_car);
		// Parsing comes before initViews, so vehicles is filled before any row can be tapped.
		parseResult();
		initViews();
		backButton = (ImageButton) findViewById(R.id.back_return);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Reads every element of "obj". A missing or null key is read as its empty value, so that
	 * vehicle and the ones after it still stay in the list.
	 */
	public void parseResult() {
		resultText = getIntent().getStringExtra("result");
		Log.e("搜索后的result", resultText);
		try {
			resultObject = new JSONObject(resultText);
			// getJSONArray throws if "obj" is absent or is not an array; the catch below then
			// leaves vehicles empty.
			carArray = resultObject.getJSONArray("obj");
			for (int i = 0; i < carArray.length(); i++) {
				JSONObject carObject = (JSONObject) carArray.get(i);
				VehicleModel vehicleModel = new VehicleModel();
				vehicleModel.setGpsID(carObject.optInt("gpsID"));
				vehicleModel.setGpsTime(carObject.optString("gpsTime"));
				vehicleModel.setAsName(carObject.optString("asName"));
				vehicleModel.setLicense(carObject.optString("license"));
				vehicleModel.setContact(carObject.optString("contact"));
				vehicleModel.setTel(carObject.optString("tel"));
				vehicleModel.setLat(carObject.optDouble("lat"));
				vehicleModel.setLng(carObject.optDouble("lng"));
				vehicleModel.setDirect(carObject.optInt("direct"));
				vehicleModel.setSpeed(carObject.optDouble("speed"));
				vehicleModel.setMil(carObject.optDouble("mil"));
				vehicleModel.setAlarm(carObject.optInt("alarm"));
				vehicleModel.setStatus(carObject.optInt("status"));
				vehicleModel.setOil(carObject.optInt("oil"));
				vehicleModel.setPos_temp1(carObject.optInt("pos_temp1"));
				vehicleModel.setPos_temp2(carObject.optInt("pos_temp2"));
				vehicleModel.setPos_lockerIsOpen(carObject
						.optInt("pos_lockerIsOpen"));
				vehicleModel.setPos_lockerIsSnap(carObject
						.optInt("pos_lockerIsSnap"));
				vehicleModel.setPos_lockerIsCom(carObject
						.optInt("pos_lockerIsCom"));
				vehicleModel.setPos_lockerIsExist(carObject
						.optInt("pos_lockerIsExist"));
				vehicleModel
						.setPos_mgtIsOpen(carObject.optInt("pos_mgtIsOpen"));
				// Vehicles keep their JSON order, which the click handler's linear search depends
				// on when licenses repeat.
				vehicles.add(vehicleModel);
			}
		} catch (JSONException e) {
			// The exception is only printed, so the screen still opens; any vehicles added before
			// the failure are kept.
			e.printStackTrace();
		}
	}

	private void initViews() {

		listView = (ListView) findViewById(R.id.SearchCar_list);
		// This array is independent of the parsed vehicles, and its order need not match theirs;
		// the two are joined only by equal license strings.
		licenses = getIntent().getStringArrayExtra("cars");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.arrytexview, licenses);
		listView.setAdapter(adapter);
		Log.e("adapter", String.valueOf(adapter));
		listView.setTextFilterEnabled(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("carname", licenses[position]);
				VehicleModel model = new VehicleModel();
				// Linear search for the first vehicle whose license equals the tapped row. With
				// duplicate licenses the earliest in the JSON wins; with no match the empty model
				// is sent.
				for (int i = 0; i < vehicles.size(); i++) {
					// An empty filteredLicenses means the unfiltered array is showing. For
					// example, cars [A1, B2, AB3] with text "b" give [B2, AB3], so position 0
					// picks B2.
					if (filteredLicenses.size() == 0) {
						if (licenses[position].equals(vehicles.get(i)
								.getLicense())) {
							model = vehicles.get(i);
							break;
						}
					} else {
						if (filteredLicenses.get(position).equals(
								vehicles.get(i).getLicense())) {
							model = vehicles.get(i);
							break;
						}
					}
				}
				Log.e("model", model.toString());
				Intent intent = new Intent(SearchCar.this,
						VehicleDetails.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("model", model);
				intent.putExtras(bundle);
				// The details screen is started first and this search screen then finishes, so
				// pressing back from the details skips it.
				startActivity(intent);
				finish();
			}
		});

		searchInput = (EditText) findViewById(R.id.search_et_input);
		// 清除文本小×
		deleteButton = (ImageView) findViewById(R.id.search_iv_delete);

		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The empty text triggers the watcher, which refilters from the full array; the
				// icon is hidden here directly as well.
				searchInput.setText("");
				deleteButton.setVisibility(View.GONE);
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.e("变化中 s", s + "");
				// Each change filters the full license array rather than the previous matches, so
				// deleting characters widens the results again.
				Object[] filteredLicenses = filterLicenses(s + "");
				showFiltered(filteredLicenses);
				// The icon is visible exactly while the box holds text.
				if (searchInput.getText().toString().length() == 0) {
					deleteButton.setVisibility(View.GONE);
				} else {
					deleteButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.e("变化前 s", s + "");
				if (s == "") {
					deleteButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

				Log.e("变化后 s", s + "");
				if (searchInput.getText().toString().length() == 0) {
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
				// The search text is upper-cased and matched as a substring; "b2" becomes "B2" and
				// matches "AB23".
				searchText = searchText.toUpperCase();
				if (licenses[i].indexOf(searchText) != -1) {
					filteredLicenses.add(licenses[i]);
				}
			}
		}
		// toArray returns a new array, so the adapter's rows do not change when filteredLicenses
		// is cleared on the next keystroke.
		return filteredLicenses.toArray();
	}

	public void showFiltered(Object[] filteredLicenses) {
		listView.setAdapter(new ArrayAdapter<Object>(getApplicationContext(),
				R.layout.arrytexview, filteredLicenses));
	}

}
