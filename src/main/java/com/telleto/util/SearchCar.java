/*
 * Activity that lets the user search the car names passed in the cars extra. onCreate first parses
 * the result extra into vehicle models, then builds the list and the search box. Each text change
 * filters cars into filteredCars and swaps in a new adapter through showList. The delete icon
 * clears the box and is shown only while the box has text, and the back button finishes the
 * activity.
 */
package com.telleto.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.telleto.model.VehicleModel;
import com.telleto.vehicle.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCar extends Activity{
	private ListView listView;
	private EditText searchEditText;
	private ImageView ivDelete;
	private ImageButton back;
	/**
	 * Filled once from the intent in initViews; filterCars walks it on every keystroke, so it must
	 * be non-null.
	 */
	private String[] cars = null;
	private String result = "";
	private JSONObject resultJson;
	private JSONArray vehicleArray;
	private List<VehicleModel> vehicles = new ArrayList<VehicleModel>();
	/**
	 * Reused by every filterCars call, which clears it first.
	 */
	private ArrayList<String> filteredCars = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_car);
		parseResult();
		initViews();
		back = (ImageButton) findViewById(R.id.back_return);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SearchCar.this.finish();
			}
		});
	}
	
	/**
	 * Reads the "obj" array of the "result" extra into vehicles. A missing or null key is read as
	 * its empty value, so no vehicle is dropped.
	 */
	public void parseResult() {
		
		Intent  intent=getIntent();
		result= intent.getStringExtra("result");
		
		Log.e("搜索后的result", result);
		
		try {
			resultJson = new JSONObject(result);
			// A missing obj array or an unparseable result throws JSONException, which is caught
			// below and leaves vehicles holding only the entries added so far.
			vehicleArray = resultJson.getJSONArray("obj");
			for(int i= 0;i<vehicleArray.length();i++){
				JSONObject objJson = (JSONObject) vehicleArray.get(i);
				VehicleModel vehicleJson =new VehicleModel();

				vehicleJson.setGpsID(objJson.optInt("gpsID"));
				vehicleJson.setGpsTime(objJson.optString("gpsTime"));
				vehicleJson.setAsName(objJson.optString("asName"));
				vehicleJson.setLicense(objJson.optString("license"));
				vehicleJson.setContact(objJson.optString("contact"));
				vehicleJson.setTel(objJson.optString("tel"));
				vehicleJson.setLat(objJson.optDouble("lat"));
				vehicleJson.setLng(objJson.optDouble("lng"));
				vehicleJson.setDirect(objJson.optInt("direct"));
				vehicleJson.setSpeed(objJson.optDouble("speed"));
				vehicleJson.setMil(objJson.optDouble("mil"));
				vehicleJson.setAlarm(objJson.optInt("alarm"));
				vehicleJson.setStatus(objJson.optInt("status"));
				vehicleJson.setOil(objJson.optInt("oil"));
				vehicleJson.setPos_temp1(objJson.optInt("pos_temp1"));
				vehicleJson.setPos_temp2(objJson.optInt("pos_temp2"));
				vehicleJson.setPos_lockerIsOpen(objJson.optInt("pos_lockerIsOpen"));
				vehicleJson.setPos_lockerIsSnap(objJson.optInt("pos_lockerIsSnap"));
				vehicleJson.setPos_lockerIsCom(objJson.optInt("pos_lockerIsCom"));
				vehicleJson.setPos_lockerIsExist(objJson.optInt("pos_lockerIsExist"));
				vehicleJson.setPos_mgtIsOpen(objJson.optInt("pos_mgtIsOpen"));
				
				vehicles.add(vehicleJson);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	private void initViews() {
		listView  = (ListView) findViewById(R.id.SearchCar_list);
		Intent  intent=getIntent();
		// The adapter starts with the full cars array, so the list shows every car before any
		// typing.
		cars = intent.getStringArrayExtra("cars");
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.arrytexview, cars);
		
		listView.setAdapter(adapter);
		Log.e("adapter", adapter+"");
		
		listView.setTextFilterEnabled(true);
		searchEditText = (EditText) findViewById(R.id.search_et_input);
		
		ivDelete = (ImageView) findViewById(R.id.search_iv_delete);
		ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires the watcher, which refills the list with every car.
				searchEditText.setText("");
				ivDelete.setVisibility(View.GONE);
			}
		});
		
		searchEditText.addTextChangedListener(new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				Log.e("变化中 s", s+"");
				// Every change filters the full cars array from scratch, not the previous result.
				Object[] filtered = filterCars(s+"");
				
			    showList(filtered);
				
				// The icon follows the current text: visible while it is non-empty, hidden once it
				// is cleared.
				if(searchEditText.getText().toString().length() == 0){
					ivDelete
					.setVisibility(View.GONE);
				}else {
					ivDelete
					.setVisibility(View.VISIBLE);
				}
			}
			
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.e("变化前 s", s+"");
				if(s == ""){
					ivDelete.setVisibility(View.GONE);	
				}
				}
			
			public void afterTextChanged(Editable s) {
				Log.e("变化后 s", s+"");
				// Hides the icon again once the change is complete, which also covers the box
				// being cleared by setText.
				if(searchEditText.getText().toString().length() == 0){
					ivDelete.setVisibility(View.GONE);
				}
			}});
		
	}
	
	public Object[] filterCars(String query){
		filteredCars.clear();
		
		for(int i=0;i < cars.length;i++){
			// An empty query keeps every entry; the else branch does the same, since indexOf("")
			// returns 0.
			if(query == ""){
			filteredCars.add(cars[i]);
			}else {
				// The query is uppercased but the car names are not, so matching is a
				// case-sensitive substring test against uppercase text: "ab" becomes "AB", which
				// keeps "XAB12" and drops "ab12".
				query = query.toUpperCase();
				if(cars[i].indexOf(query) != -1){
				filteredCars.add(cars[i]);
			  }
			}
		}
		
		// toArray copies the list, so later clears of filteredCars do not change an adapter built
		// from the result.
		return filteredCars.toArray();
	}
	
	/**
	 * Replaces the whole adapter rather than updating the old one, so the list always shows
	 * exactly items.
	 */
	public void showList(Object[] items){
		
		listView.setAdapter(new ArrayAdapter(getApplicationContext(),
				R.layout.arrytexview,items));
		
	}
}
