/*
 * Shows the signed-in account's vehicles on a Baidu map, along with the device's own position and
 * heading. Account ids are read from "config" shared preferences and sent in a NoHttp POST. The
 * JSON reply becomes a VehicleModel list, and each vehicle is drawn as a rotated, status-coloured
 * marker with a plate label. A location client and the orientation sensor keep the own-location
 * dot updated. A Handler task re-fetches the vehicles and restarts locating every 30 s; touches
 * restart that countdown and leaving the screen stops it. The search button opens QueryCar, and
 * the vehicle it returns is centred through a second location listener that is gated by the mode
 * field.
 */
package com.telleto.vehicle.service.map;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.telleto.client.MyApplication;
import com.telleto.model.VehicleModel;
import com.telleto.util.TimeCheckUtil;
import com.telleto.vehicle.R;
import com.telleto.vehicle.service.pub.QueryCar;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapNavigationActivity extends Activity
		implements SensorEventListener {

	private LocationClient locationClient;
	public OwnLocationListener ownLocationListener = new OwnLocationListener();
	private SensorManager sensorManager;
	/**
	 * Previous raw orientation reading, used to ignore sensor events that differ from it by 1
	 * degree or less.
	 */
	private Double lastHeading = 0.0;
	private Sensor orientationSensor;
	/**
	 * Shared by the sensor callback and the location listener, so every rebuilt MyLocationData
	 * carries the newest heading.
	 */
	private int heading = 0;
	private MyLocationData myLocationData;
	private MapView mapView;
	private BaiduMap baiduMap;
	/**
	 * Accuracy and coordinates of the last fix are cached here so onSensorChanged can rebuild the
	 * location data between fixes.
	 */
	private float accuracy;
	private double latitude = 0.0;
	private double longitude = 0.0;
	/**
	 * Steps from MODE_INITIAL to MODE_SEARCH_LOCATE on the first own fix (the map is centred
	 * once), and to MODE_LOCATED after a searched vehicle has been centred.
	 */
	private int mode = MODE_INITIAL; 
	private List<VehicleModel> vehicles = new ArrayList<VehicleModel>();
	private RequestQueue requestQueue;
	private SharedPreferences preferences;
	private String csId;
	private Handler handler = new Handler();
	/**
	 * 1000 * 30 = 30000 ms, the delay between automatic refreshes and the countdown restarted by
	 * touches.
	 */
	private int refreshInterval = 1000 * 30;
	/**
	 * Holds the vehicle returned by the search screen; SearchLocationListener reads it when it
	 * centres the map.
	 */
	private VehicleModel selectedVehicle = new VehicleModel();
	private Intent queryIntent;
	private float defaultZoom = 10;
	private Marker marker;
	private InfoWindow infoWindow;
	private static final String TAG = "MapNavigationActivity";
	private String csRole;
	private String attchId;
	
	/**
	 * These are compared only with ==, so just their distinct values matter.
	 */
	private static int MODE_INITIAL = 1;
	private static int MODE_SEARCH_LOCATE = 2;
	private static int MODE_LOCATED = 3;
	public JSONObject responseJson;
	public  JSONArray carArray;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		// The title feature has to be requested before setContentView, or the window call fails.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The map SDK is initialised before setContentView inflates the layout that contains the
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.map);
		
		
		
		initBackButton();
		// The request is asynchronous, and its callback draws on baiduMap, which startLocating
		// assigns on the next line.
		loadVehicleLocations();		
        startLocating();
        initSearchButton();
        // Must run after startLocating, because it needs baiduMap to be set.
        setMapClickListener();
	}
	
	
	private void initBackButton() {
		ImageButton backButton = (ImageButton) findViewById(R.id.map_back_Imageview);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				setRefreshing(false);
				finish();
			}
		});
	}

	/**
	 * Enabling posts one delayed run of refreshTask. Callers disable first and then enable, which
	 * keeps a single pending run and restarts its 30 s countdown.
	 */
	private void setRefreshing(boolean enabled) {
		if (enabled) {
			handler.postDelayed(refreshTask, refreshInterval);
		} else {
			handler.removeCallbacks(refreshTask);
		}

	}

	Runnable refreshTask = new Runnable() {
		public void run() {
			try {
				// The next run is scheduled before the work starts, so an exception below still
				// leaves the cycle running.
				handler.postDelayed(this, refreshInterval);
				//获得车辆 定位信息并显示
				loadVehicleLocations();
				// startLocating finishes with a disable/enable pair, which replaces the run just
				// posted by a fresh one, so one run stays pending.
				startLocating();
				
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");

			}
		}
	};

	
	 
	/**
	 * Called from onCreate and again on every refresh. Each call looks up the views again and
	 * rebuilds the location client.
	 */
	public void startLocating() {
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (sensorManager != null) {
			orientationSensor = sensorManager
					.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		}

		if (orientationSensor != null) {
			sensorManager.registerListener(this, orientationSensor,
					SensorManager.SENSOR_DELAY_UI);
		}
		mapView = (MapView) findViewById(R.id.bmapView);
		baiduMap = mapView.getMap();
		baiduMap.setMyLocationEnabled(true);
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// The previous client is stopped so repeated refreshes do not leave several clients
		// delivering fixes to ownLocationListener.
		if (locationClient != null)
			locationClient.stop();
		locationClient = new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(ownLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll fixes already use the map's coordinate system, so onReceiveLocation passes them
		// on without converting them.
		option.setCoorType("bd09ll");
		// Requests a fix every 1000 ms. SearchLocationListener therefore reacts within about a
		// second of a search.
		option.setScanSpan(1000);
		locationClient.setLocOption(option);
		locationClient.start();

		setRefreshing(false);
		setRefreshing(true);

	}

	
	/**
	 * @param vehicleList
	 * show Vehicles 
	 */
	public void showVehicles(List<VehicleModel> vehicleList) {
		// Removes every earlier marker and label, so each refresh redraws the full list from
		// scratch.
		baiduMap.clear();
		for (int i = 0; i < vehicleList.size(); i++) {
			// Server coordinates are COMMON and are converted, unlike the bd09ll own-location
			// fixes.
			LatLng point = convertCoordinate(new LatLng(vehicleList.get(i).getLat(), vehicleList.get(i).getLng()));
		    VehicleModel vehicle = vehicleList.get(i);
		    BitmapDescriptor icon=null;
			// The first matching case wins: a nonzero alarm gives warn, then zero speed gives
			// wait, then a gpsTime accepted by isWithinFifteenMinutes gives run, and anything else
			// gives off. For example, alarm 2 with speed 0 shows warn.
			if(vehicle.getAlarm()!=0){
				//warn
				icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.car_warn));
			} else if(vehicle.getSpeed()==0){
				//wait
				icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.car_wait));
			} else{
			if(TimeCheckUtil.isWithinFifteenMinutes(vehicle.getGpsTime())){
				//run
				icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.car_run));
			}else{
				//off
				icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.car_off));
			}
			}		        	  
			OverlayOptions mapMarker = new MarkerOptions().position(point).icon(icon);
			// The marker field ends up holding only the last vehicle drawn.
			marker = (Marker) baiduMap.addOverlay(mapMarker);
			marker.setTitle(vehicleList.get(i).getAsName());
			// A direct of 90 gives a rotation of 270, and a direct of 0 gives 360.
			marker.setRotate(360 - vehicleList.get(i).getDirect());
			TextOptions labelOption = new TextOptions()
					.bgColor(0xAAFFFF00).fontSize(28)
					.fontColor(0xFFFF00FF)
					.text(vehicleList.get(i).getLicense()).rotate(0)
					.position(point);
			baiduMap.addOverlay(labelOption);
			Bundle bundle =new Bundle();
			// The model is stored on the marker so the click handler can get it back without
			// looking it up in the list.
			bundle.putSerializable("model", vehicleList.get(i));
			marker.setExtraInfo(bundle);
		}
		// Each redraw installs a new listener, which replaces the previous one.
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				 VehicleModel  vehicle = (VehicleModel) marker.getExtraInfo().get("model");
			     LatLng pointer = marker.getPosition();
			     // The marker position is projected to screen pixels and back, and the result is
			     // the popup anchor. Returning true consumes the click.
			     Point  p= baiduMap.getProjection().toScreenLocation(pointer);
			     Log.e("坐标","--!"+p.x+" , "+ p.y);
				 LatLng llInfo = baiduMap.getProjection().fromScreenLocation(p);   
				 showVehiclePopup(vehicle, llInfo);
				return true;
			}
		});
		
	}
	

	/** 显示车辆信息
	 * @param model
	 * @param locationll
	 */
	protected void showVehiclePopup(VehicleModel model,LatLng locationll) {
		View v = View.inflate(MapNavigationActivity.this,
				R.layout.popup,null);
		TextView carName = (TextView) v
				.findViewById(R.id.map_carname);
		TextView contacts = (TextView) v
				.findViewById(R.id.map_contacts);
		TextView speed = (TextView) v
				.findViewById(R.id.map_speed);
		TextView time = (TextView) v.findViewById(R.id.map_time);
		TextView contacts_text = (TextView) v
				.findViewById(R.id.map_contacts_textView);
		carName.setText(model.getAsName());
		// gpsTime is expected with slashes and is shown with dashes. If parsing fails, d stays
		// null and the raw string is displayed.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat sdfNew = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d=null;
		try {
			d=sdf.parse(model.getGpsTime());
		} catch (ParseException e) {
			e.printStackTrace();
		
		}
		time.setText(d != null ? sdfNew.format(d) : model.getGpsTime());
		// The contact is compared with the literal text "null", which is what org.json's getString
		// returns for a JSON null. In that case both the label and the value are hidden.
		if (model.getContact().equals("null")) {
			contacts.setText("");
			contacts.setVisibility(View.GONE);
			contacts_text.setVisibility(View.GONE);
		} else {
			contacts.setVisibility(View.VISIBLE);
			contacts.setText(model.getContact());
		}
		speed.setText(buildStatusText(model));
		
		
		// The popup is anchored at locationll with a y offset of -35.
		infoWindow = new InfoWindow(v, locationll, -35);
		baiduMap.showInfoWindow(infoWindow);
	
	}

	/**
	 * A spSecs of 0 gives the speed. Otherwise the text is a line break, a stationary label, then
	 * days, hours, minutes and seconds. For 90061 s this gives day=1, hour=1, minute=1, second=1,
	 * so all four parts are shown. For 86430 s it gives day 1, hour 0, minute 0, so only days and
	 * 30 seconds appear.
	 */
	public String buildStatusText(VehicleModel model) {
		StringBuilder sb = new StringBuilder();
		
		//不是静止状态
	      if(model.getSpSecs()==0){
	    	  sb.append("速度："+model.getSpeed()+"km/h");
	 
	      }else if(model.getSpSecs()!=0){
	    	  //静止状态拼接
	          sb.append("\r\n");
	    	  sb.append("静止：");
	    	  int time = model.getSpSecs();
	    	  int day = time / 24 / 3600;
	    	  int hour = time / 3600 % 24;
	    	  int minute = time % 3600 / 60;
	    	  int second = time % 60;
	    	  
	    	  // When hours are shown, minutes always follow, even if they are 0. When there are no
	    	  // hours, minutes appear only if they are above 0. Seconds are always appended.
	    	  if (day>0){
	    		  sb.append(day+"天");
	    	      if (hour >0){
	    	    	  sb.append(hour+"时");
	    	    	  sb.append(minute+"分");
	    	    	  
	    	      }else{
	    	    	  if (minute >0){
	    	    		  sb.append(minute+"分");
	    	    	  }
	    	      }
	    	  }else{
	    		  if (hour >0){
	    	    	  sb.append(hour+"时");
	    	    	  sb.append(minute+"分");
	    	    	  
	    	      }else{
	    	    	  if (minute >0){
	    	    		  sb.append(minute+"分");
	    	    	  }
	    	      }
	    	  }
	    	  sb.append(second+"秒");
	      }
	      
		
		
		return sb.toString();
	}

	/**
	 * 将 COMMON 坐标转换为百度地图坐标
	 */
	public static LatLng convertCoordinate(LatLng latLng) {
		// A new converter is built on each call, so the static method holds no shared state.
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.COMMON);
		converter.coord(latLng);
		return converter.convert();
	}


	/** 
	 * update Last Gps Information By CSID
	 */
	public void loadVehicleLocations() {
		Log.e("a", "进入地图");
		// A new request queue is created on every load, including each 30 s refresh.
		requestQueue                = NoHttp.newRequestQueue(); // 获取请求队列
		preferences                 = getSharedPreferences("config", MODE_PRIVATE); //SharedPreferences 取登录用户csID
		csId                        = preferences.getString("cs_id", ""); //取值
		csRole                      = preferences.getString("cs_role", "");
		attchId                     = preferences.getString("attchid", "");

		 // With no cs_id stored, periodic refresh is stopped and no request is sent.
		 if(csId.equals("")){
			setRefreshing(false);
			return;
		 }
		 
		//request 封装了URL信息和请求
		Request request =NoHttp
				.createStringRequest("http://vehicle-service.example:81/vHelpSvr.asmx/GetLastGpsInfoByCSID",
						RequestMethod.POST);
		 request.add("csID", csId);
		 request.add("csRole", csRole);
		 request.add("attchId", attchId);
		 Log.e("url", request.getCacheKey());
		 // The what value 1 is the same one onSucceed checks before it parses.
		 requestQueue.add(1, request, vehicleCallback);

	}		
	
	private OnResponseListener<String> vehicleCallback = new OnResponseListener<String>() {
		public void onStart(int what) {
			//开始联网
			Log.e("地图接受车辆数据", "开始");
		}
		
		public void onSucceed(int what, Response<String> response) {
			if(what == 1){
				// The list is emptied before parsing, so it only ever holds vehicles from the
				// latest reply.
				vehicles.clear();
		
			  try {
					
				     responseJson = new JSONObject(response.get());
					 Log.e("cars", response.get());
					 // Code 1 means vehicles are parsed from "obj", and code 0 shows a "no data"
					 // toast. Any other code shows an "unknown error" toast.
					 int code = responseJson.getInt("code");
					 if(code == 1){
					 carArray = responseJson.getJSONArray("obj");		
					
			           for (int i = 0; i < carArray.length(); i++) {
				                // A missing key in any entry throws JSONException. The rest of the
				                // loop and showVehicles are then skipped, and earlier entries stay
				                // in the list.
				                JSONObject carInfo = (JSONObject) carArray.get(i);
					        	VehicleModel model = new VehicleModel();
					        	model.setGpsID(carInfo.getInt("gpsID"));
								model.setGpsTime(carInfo.getString("gpsTime"));
								model.setAsName(carInfo.getString("asName"));
								model.setLicense(carInfo.getString("license"));
								model.setContact(carInfo.getString("contact"));
								model.setTel(carInfo.getString("tel"));
								model.setLat(carInfo.getDouble("lat"));
								model.setLng(carInfo.getDouble("lng"));	
								model.setDirect(carInfo.getInt("direct"));
								model.setSpeed(carInfo.getDouble("speed"));
								model.setMil(carInfo.getDouble("mil"));
								model.setAlarm(carInfo.getInt("alarm"));	
								
								model.setStatus(carInfo.getInt("status"));
								model.setOil(carInfo.getInt("oil"));
								model.setPos_temp1(carInfo.getInt("pos_temp1"));
								model.setPos_temp2(carInfo.getInt("pos_temp2"));
								
								model.setPos_lockerIsOpen(carInfo.getInt("pos_lockerIsOpen"));
								model.setPos_lockerIsSnap(carInfo.getInt("pos_lockerIsSnap"));
								model.setPos_lockerIsCom(carInfo.getInt("pos_lockerIsCom"));
								model.setPos_lockerIsExist(carInfo.getInt("pos_lockerIsExist"));
								model.setPos_mgtIsOpen(carInfo.getInt("pos_mgtIsOpen"));
								// spSecs is what buildStatusText uses to choose between the moving
								// and stationary text.
								model.setSpSecs(carInfo.getInt("spSecs"));
								
								vehicles.add(model);
					        	
						 }
			           // The map is redrawn only after every entry has been parsed.
			           showVehicles(vehicles);
					 }else if(code == 0){
							Toast.makeText(MapNavigationActivity.this, "没有数据返回", Toast.LENGTH_LONG).show();
					 }else
						 Toast.makeText(MapNavigationActivity.this, "未知错误", Toast.LENGTH_LONG).show();
		         } catch (JSONException e) {
			        e.printStackTrace();
		          }
			

		}
	}

		@Override
			public void onFailed(int what, Response<String> response) {
				Log.e("onFailed", "onFailed");
				Toast.makeText(MapNavigationActivity.this, "网络连接异常！", Toast.LENGTH_LONG).show();

			}

		
		public void onFinish(int what) {
				Log.e("onFinish", "onFinish");
					
			}
		};	
	/**
	* 方向传感器回调，更新当前位置的方向
	*/
	@Override
	public void onSensorChanged(SensorEvent event) {
		// For the orientation sensor, DATA_X is the azimuth in degrees.
		double x = event.values[SensorManager.DATA_X];
		// lastHeading is updated on every event below. The threshold therefore compares
		// consecutive readings, not the last heading that was applied.
		if (Math.abs(x - lastHeading) > 1.0) {
			heading = (int) x;
			myLocationData = new MyLocationData.Builder().accuracy(accuracy)
					.direction(heading).latitude(latitude).longitude(longitude)
					.build();
			baiduMap.setMyLocationData(myLocationData);
		}
		lastHeading = x;
	}
    /**
     * 
     * 该类用于监听定位结果
     *
     */
	public class OwnLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// mapView is set to null in onDestroy, so fixes that arrive after destruction are
			// ignored.
			if (location != null && mapView != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				accuracy = location.getRadius();

				//地图添加 当前所在位置标记
				myLocationData = new MyLocationData.Builder()
						.accuracy(location.getRadius()).direction(heading)
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();

				baiduMap.setMyLocationData(myLocationData);

				// Only the first fix recentres the map, at defaultZoom. After that, fixes only
				// move the own-location dot.
				if(mode == MODE_INITIAL){
					mode = MODE_SEARCH_LOCATE;
					LatLng ll = new LatLng(location.getLatitude(),
							location.getLongitude());
					MapStatus.Builder builder = new MapStatus.Builder();
					builder.target(ll).zoom(defaultZoom);
					baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build())); 
				    
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	/**
	 * 监听界面状态
	 * onPause
	 */
	@Override
	protected void onPause() {
		mapView.onPause();
		setRefreshing(false);
		// The sensor and the refresh timer are released while the screen is not visible. onResume
		// registers and starts them again.
		sensorManager.unregisterListener(this);
		super.onPause();
	}

	/**
	 * 监听界面状态
	 * onResume
	 */
	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_UI);
		setRefreshing(true);
	}
	@Override
	protected void onStop() {
		setRefreshing(false);
		super.onStop();
	}
	/**
	 * 监听界面状态
	 * onDestroy
	 */
	@Override
	protected void onDestroy() {		
		// The location client is stopped before the MapView is destroyed. Setting mapView to null
		// makes any remaining listener callbacks skip their work.
		locationClient.stop();
		baiduMap.setMyLocationEnabled(false);
		Log.e("地图销毁了吗？", "");
		mapView.onDestroy();
		mapView = null;
		super.onDestroy();
	}
	/**
	 * 屏幕监听事件
	 * 重置 暂定30S 再更新屏幕上的车辆数据
	 * 
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Down, move and up events all restart the 30 s countdown, so no refresh redraws the map
		// while the user is touching it. Only touches that no child view consumed arrive here.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setRefreshing(false);
			setRefreshing(true);
			break;
		case MotionEvent.ACTION_MOVE:
			setRefreshing(false);
			setRefreshing(true);
			break;
		case MotionEvent.ACTION_UP:
			setRefreshing(false);
			setRefreshing(true);
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
	/**
	  *	设置搜索按钮  进入查询车辆
	  *
	  */
	 private void initSearchButton() {
		 ImageButton searchButton = (ImageButton) findViewById(R.id.search);
		 searchButton.setOnClickListener(new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {

			queryIntent = new Intent();
			queryIntent.setClass(MapNavigationActivity.this,
					QueryCar.class);
			// The current vehicle list is passed to the search screen. Request code 1000 is
			// matched in onActivityResult.
			queryIntent.putExtra("carList",
					(Serializable) vehicles);
			startActivityForResult(queryIntent, 1000);
			}
			});
	}
	
	/** query car, 查询车辆 返回车辆
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// QueryCar reports a chosen vehicle with result code 1001 and a "result" extra.
			if (requestCode == 1000 && resultCode == 1001) {
				selectedVehicle = (VehicleModel) data.getSerializableExtra("result");
				// center the map to search result vehicle,and mark vehicle
				mode = MODE_SEARCH_LOCATE;
				locateVehicle(selectedVehicle);

			}
		

	}
	
	
	
	/** 根据车辆信息定位到车辆所在位置
	 * @param vehicle
	 */
	private void locateVehicle(VehicleModel vehicle) {
		// The map is not centred here. That happens on the next location callback, through a
		// listener added alongside ownLocationListener.
		locationClient.registerLocationListener(new SearchLocationListener());
		
	}
	
	/**
	* 定位及车辆搜索后SDK
	*/
	public class SearchLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

		  Log.e("搜索后定位成功了", "");	
		  
		 if (location != null && mapView != null) {
					
				// After acting, it moves to MODE_LOCATED, so later fixes leave the map where it is
				// until the next search.
				if(mode == MODE_SEARCH_LOCATE){
					mode = MODE_LOCATED;
					LatLng vehiclePoint = convertCoordinate(new LatLng(
							selectedVehicle.getLat(),
							selectedVehicle.getLng()));
					MapStatus.Builder builder = new MapStatus.Builder();
			        
					   Point p= baiduMap.getProjection().toScreenLocation(vehiclePoint);
					    Log.e("坐标","--!"+p.x+" , "+ p.y);
					   LatLng llInfo = baiduMap.getProjection().fromScreenLocation(p);   
					
					// Zooms in to 16 on the vehicle and opens its popup at the same point.
					builder.target(llInfo).zoom(16);
					baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build())); 
					 
					showVehiclePopup(selectedVehicle, llInfo);	
				}
				
			}else Log.e("搜索后定位成功了", "有错误");	
		
		}
	}
	public void setMapClickListener() {
		baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				// Tapping empty map closes any open vehicle popup.
				baiduMap.hideInfoWindow();
			}

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				// Returning false leaves POI taps unhandled here.
				return false;
			}

		});
	}
	
	@Override
	public void onBackPressed () {
		// Refresh is cancelled before finishing, so refreshTask does not run on a closed screen.
		setRefreshing(false);
		finish();
	}	
}
