/*
 * Shows one vehicle's recorded route for a time range on a Baidu map and can replay it as a moving
 * car. The track request (id 1) is parsed in resultCallback. Mileage is the last odometer value
 * minus the first, and the points are thinned to those where the speed changes. Start and end
 * addresses are then requested, and so are the stop points (id 3). The stop response, whether it
 * succeeds or fails, calls initMap, which converts coordinates, picks the center and zoom, and
 * draws the markers and polyline. Playback runs as repeated delayed what=1 messages to
 * playHandler, each moving playIndex forward by speedSteps[speedIndex].
 */
package com.telleto.vehicle.service.gps;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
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
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.telleto.client.MyApplication;
import com.telleto.client.ServerConfig;
import com.telleto.db.AddressCache;
import com.telleto.model.QryPraModel;
import com.telleto.model.StempModel;
import com.telleto.model.StopResultModel;
import com.telleto.model.VehicleModel;
import com.telleto.util.DialogToastUtil;
import com.telleto.util.MapGeoUtil;
import com.telleto.vehicle.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the bottom player buttons, routed through onClick by
 * comparing the clicked view.
 */
public class MoveTrailActivity extends Activity implements View.OnClickListener{
	// 对应的车辆模型
	private VehicleModel vehicle;
	/**
	 * Time range passed in by the caller; both the track query and the stop query send it
	 * unchanged.
	 */
	private String startTime;
	private String endTime;
	/**
	 * Sent only with the stop query, as its ExtraPra parameter.
	 */
	private String stopTime;
	// map相关
	private MapView mapView;
	private BaiduMap baiduMap;
	private SDKReceiver receiver;
	/**
	 * Map-coordinate copy of filteredPoints, index for index; it stays null until initMap runs
	 * convertTrail, and onClick uses that null to ignore the player buttons.
	 */
	private List<LatLng> trailPoints;
	/**
	 * Arithmetic mean of all converted trail points, used as the map target whenever the overview
	 * is restored.
	 */
	private LatLng center;
	/**
	 * Set by adjustZoom from the trail's bounding-box diagonal; it stays 0 if no scale in that
	 * table fits.
	 */
	private int zoomLevel;
	private float mapZoom;
	/**
	 * Index into trailPoints and filteredPoints of the point the car marker is drawn at; it keeps
	 * its value across pause and resume.
	 */
	private int playIndex;
	private Marker carMarker;
	private String startAddress;
	private String endAddress;
	/**
	 * Odometer difference between the last and first raw points, in the same units as the server's
	 * mil field.
	 */
	private double totalMileage;
	private AddressCache addressCache;
	private Handler mainHandler;

	// request
	private Request<String> httpRequest;
	private RequestQueue requestQueue;
	private Dialog loadingDialog;
	public JSONObject resultJson;
	public JSONArray resultArray;
	// get address
    GeoCoder geoCoder = null;

	// 对应控件
	private TextView carNameText, startText, endText, timeText;
	private ImageButton backButton, fastBackButton, playButton, fastForwardButton,fastPlayButton;

	// 数据
	private List<StempModel> stempList = new ArrayList<StempModel>();
	private List<StopResultModel> stopResults = new ArrayList<StopResultModel>();
	/**
	 * Points from stempList kept by filterPoints; every playback and marker lookup indexes this
	 * list, not stempList.
	 */
	private List<StempModel> filteredPoints = new ArrayList<StempModel>();

	// 暂停与播放
	private boolean playing = false;
	private boolean fastPlaying = false;
	/**
	 * Static, so the value is shared by all instances; it is 500 ms for normal play and 100 ms for
	 * fast play.
	 */
	private static int playDelay = 500;
	private int speedIndex = 1;
	/**
	 * Number of trail points skipped per tick. speedIndex selects the entry and is kept within
	 * 0..4 by the fast-back and fast-forward buttons.
	 */
	private int[] speedSteps = {5,10,15,20,25};

	// 结果回调接口
	private OnResponseListener<String> resultCallback = new OnResponseListener<String>() {

		// Only a failed stop request (id 3) still builds the map, so the trail is drawn without
		// stops; a failed track request leaves the map empty.
		@Override
		public void onFailed(int what, Response<String> response) {
			dismissLoading();
			showToast("网络连接异常！");
			if (what == 3)
				initMap();
		}

		// The id passed to requestQueue.add picks the branch: 1 is the track list, 3 is the stop
		// list.
		@Override
		public void onSucceed(int what, Response<String> response) {
			try {
				// Each track element must contain every field read below; a missing key throws,
				// and the catch reports failure without drawing anything.
				if (what == 1) {
					stempList = new ArrayList<StempModel>();
					Log.e("温度查询结果", response.get());
					resultJson = new JSONObject(response.get());
					int code = resultJson.getInt("code");
					if (code == 1) {
						resultArray = resultJson.getJSONArray("obj");
						for (int j = 0; j < resultArray.length(); j++) {
							JSONObject object = (JSONObject) resultArray.get(j);
							StempModel stempModel = new StempModel();
							stempModel.setAlarm(object.getInt("alarm"));
							stempModel.setAsName(object.getString("asName"));
							stempModel.setGpsID(object.getInt("gpsID"));
							stempModel.setGpsTime(object.getString("gpsTime"));
							stempModel.setLat(object.getString("lat"));
							stempModel.setLng(object.getString("lng"));
							stempModel.setMil(object.getString("mil"));
							stempModel.setSpeed(object.getInt("speed"));
							stempModel.setTemp1(object.getInt("temp1"));
							stempModel.setTemp2(object.getInt("temp2"));
							stempList.add(stempModel);
						}
						Log.e("MoveTraiAcitivity","点的数量："+stempList.size());
						// With no points the method stops here, so requestStops and initMap never
						// run and trailPoints stays null.
						if(stempList==null||stempList.size()==0){
							startText.setText("该时间段没有数据！");
							endText.setVisibility(View.GONE);
							timeText.setText(startTime+"—"+endTime );
							dismissLoading();
							return;
						}
						// Example: a first mil of "1200.5" and a last of "1350.2" give 149.7,
						// shown rounded as 150.
						totalMileage = Double.parseDouble(stempList.get(stempList.size()-1).getMil())
								-Double.parseDouble(stempList.get(0).getMil()) ;
						timeText.setText(startTime + "—" + endTime+"  共："+Math.round(totalMileage)+"公里");
						endText.setVisibility(View.VISIBLE);
						// The filtering must come first, because the two address lookups read the
						// first and last entries of filteredPoints.
						filterPoints();
						fetchStartAddress();
						requestStops();
						fetchEndAddress();
					} else {
						String msg = resultJson.getString("msg") ;
						dismissLoading();
						Toast.makeText(MoveTrailActivity.this, msg, Toast.LENGTH_LONG).show();
					}

				} else if(what == 3){
					// The stop payload nests its list under obj.lsObj, unlike the track payload.
					resultJson = new JSONObject(response.get());
					stopResults = new ArrayList<StopResultModel>();
					int code = resultJson.getInt("code");
					if(code==1){
						JSONObject objGet = resultJson.getJSONObject("obj");

						resultArray = objGet.getJSONArray("lsObj") ;
						for (int j = 0 ; j < resultArray.length(); j++) {
							JSONObject object = resultArray.getJSONObject(j) ;
							StopResultModel stopResultModel = new StopResultModel();
							stopResultModel.setSp_ID(object.getString("sp_ID"));
							stopResultModel.setAsName(object.getString("asName"));
							stopResultModel.setSp_StTime(object.getString("sp_StTime"));
							stopResultModel.setSp_SpTime(object.getString("sp_SpTime"));
							stopResultModel.setSp_Dur(object.getString("sp_Dur"));
							stopResultModel.setSp_Lng(object.getDouble("sp_Lng"));
							stopResultModel.setSp_Lat(object.getDouble("sp_Lat"));
							stopResultModel.setSp_Add(object.getString("sp_Addr"));
							stopResults.add(stopResultModel) ;
						}
						Log.e("MoveTraiAcitivity", "stopResultModels.size:"+stopResults.size()) ;
						resolveStopAddresses();
					}
					// A code other than 1 or 2 adds no stops and shows nothing, but the map is
					// still drawn below.
					if (code==2){
						showToast("没有停留点");
					}
					// Runs for every parsed stop response, so the map appears even when there are
					// no stops.
					initMap();
				}
			} catch (Exception e) {
				e.printStackTrace();
				dismissLoading();
				showToast("获取数据失败");
				// The null check keeps an exception thrown inside initMap from triggering a second
				// map setup.
				if (what == 3 && baiduMap == null)
					initMap();
			}
		}

		@Override
		public void onStart(int arg0) {

		}

		@Override
		public void onFinish(int arg0) {

		}

	}; // 结束接口回调

	/**
	 * Drives playback on the main thread. Each what=1 message draws one frame and posts the next
	 * one after playDelay; every other message id is ignored.
	 */
	private Handler playHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				//当前需要播放的点索引大于总点索引时，播放结束
				if(playIndex>=filteredPoints.size()-speedSteps[speedIndex]){
					fastPlayButton.setVisibility(View.VISIBLE);
					Toast.makeText(MoveTrailActivity.this, "播放完毕", Toast.LENGTH_LONG).show();
					// At the end it redraws the full route, resets speed and index, removes the
					// car, puts back the address texts and the end marker, and restores the
					// overview zoom.
					OverlayOptions overlayOptions = new PolylineOptions().width(10).color(Color.BLUE).points(trailPoints);
					trailLine = (Polyline) baiduMap.addOverlay(overlayOptions);
					trailLine.setZIndex(3);
					playIndex = 0;
					speedIndex = 0;
					playing = false;
					fastPlaying = false;
					playButton.setBackgroundResource(R.drawable.btn_play_start);
					// 删除overlay
					if(null != carMarker){
						carMarker.remove();
						carMarker=null;
					}
					playHandler.removeMessages(1);
					startText.setText(startAddress);
					endText.setText(endAddress);
					// Assumes fetchStartAddress and fetchEndAddress have already filled
					// startAddress and endAddress; otherwise those texts are set to null.
					timeText.setText(filteredPoints.get(0).getGpsTime()+" —— "+filteredPoints.get(filteredPoints.size()-1).getGpsTime()+" 共："+Math.round(totalMileage)+"公里");
					//重置中心点和缩放级别
					baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus((new MapStatus.Builder().target(center).zoom(zoomLevel).build())));
					baiduMap.addOverlay(endMarkerOptions);
					fastBackButton.setVisibility(View.INVISIBLE);
					fastForwardButton.setVisibility(View.VISIBLE);
				}
				else{
					Log.e("MoveTraiAcitivity", "当前播放速度：--"+speedIndex);
					Log.e("MoveTraiAcitivity", "当前的点："+"--"+playIndex);
					//开始播放
					if(playIndex==0){
						// On the first frame the map is cleared and rebuilt: the center, the car
						// marker (its heading taken from the full polyline still held in
						// trailLine), the start marker and the stop markers. The end marker
						// returns only when playback finishes.
						baiduMap.clear();

						// Fast play keeps the overview zoom; normal play zooms to level 15 around
						// the center.
						if (fastPlaying)
							baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(center).zoom(zoomLevel).build()));
						else
							baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(center).zoom(15).build()));
						//创建车辆的覆盖物
						OverlayOptions carOverlayOptions = new MarkerOptions().
								flat(true).
								anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.car_run_m)).
								position(trailPoints.get(0)).
								rotate((float)MapGeoUtil.angleAtIndex(0, trailLine));
						carMarker = (Marker) baiduMap.addOverlay(carOverlayOptions);
						// targetScreen is the view center in pixels, so twice its x and y stand
						// for the view's width and height. Example: a center of 540,960 treats
						// anything outside 0..1080 by 0..1920 as off screen and recenters on it.
						Point centerScreen = baiduMap.getMapStatus().targetScreen;
						Point curPoiScreen = baiduMap.getProjection().toScreenLocation(trailPoints.get(playIndex));
						// 需要更新地图中心点
						if (curPoiScreen.x < 0 || curPoiScreen.x > centerScreen.x * 2 || curPoiScreen.y < 0 || curPoiScreen.y > centerScreen.y * 2) {
							baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(trailPoints.get(playIndex)));
						}
						// stopMarkerOptions was built in initMap; the markers are recreated
						// because clear() removed them.
						baiduMap.addOverlay(startMarkerOptions);
						for (int i = 0; i < stopResults.size(); i++) {
							stopMarkers[i] = (Marker) baiduMap.addOverlay(stopMarkerOptions[i]);
							Bundle bundle = new Bundle();
							bundle.putSerializable("stopResultModel", stopResults.get(i));
							stopMarkers[i].setExtraInfo(bundle);
						}
					}
					if(playIndex >= 1){
						// subList excludes playIndex, so the line covers the points already
						// passed. Example: with step 5 the second frame draws points 0..4.
						List<LatLng> dynamicPoints = trailPoints.subList(0, playIndex);
						OverlayOptions overlayOptions = new PolylineOptions().width(10).color(Color.BLUE).points(dynamicPoints);
						trailLine = (Polyline) baiduMap.addOverlay(overlayOptions);
						trailLine.setZIndex(3);
					}
					//当前移动点和下一个点
					LatLng currentPoint = trailPoints.get(playIndex);
					// Safe because of the end test above; the heading points toward the point the
					// car will jump to next.
					LatLng nextPoint = trailPoints.get(playIndex+speedSteps[speedIndex]);
					double currentSlope = MapGeoUtil.slopeOf(currentPoint, nextPoint);
					boolean currentTopDown=false;
					if(currentPoint.latitude>nextPoint.latitude)
						currentTopDown = true;
					double currentB = MapGeoUtil.interceptOf(currentSlope, currentPoint);
					double tolerance;
					if(currentTopDown)
						tolerance = MapGeoUtil.toleranceFor(currentSlope);
					else
						tolerance = MapGeoUtil.toleranceFor(currentSlope);
					//无地图视图返回
					if(mapView == null){
						return;
					}
					// The heading comes from the current segment, so the car rotates toward the
					// next sampled point rather than the next raw point.
					double angle = MapGeoUtil.lineAngle(currentPoint, nextPoint);
					carMarker.setRotate((float) angle);
					carMarker.setPosition(trailPoints.get(playIndex));
					timeText.setText(filteredPoints.get(playIndex).getGpsTime());
					startText.setText(filteredPoints.get(playIndex).getSpeed()+" km/h");
					// Distance so far is this point's odometer value minus the first one. Example:
					// 12.345 is shown as "12.3".
					double travelled = Double.parseDouble(filteredPoints.get(playIndex).getMil())-Double.parseDouble(filteredPoints.get(0).getMil() );
					DecimalFormat df= new DecimalFormat("###0.0");
					try{
						endText.setText(df.format(travelled)+ "公里");
					}catch (Exception e){
						e.printStackTrace();
					}
					// The same off-screen check as on the first frame, repeated each tick so the
					// camera follows the car.
					Point centerScreen = baiduMap.getMapStatus().targetScreen;
					Point curPoiScreen = baiduMap.getProjection().toScreenLocation(trailPoints.get(playIndex));
					// 需要更新地图中心点
					if (curPoiScreen.x < 0 || curPoiScreen.x > centerScreen.x * 2 || curPoiScreen.y < 0 || curPoiScreen.y > centerScreen.y * 2) {
						baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(trailPoints.get(playIndex)));
					}
					// The step is read when the tick runs, so a speed change applies from the next
					// frame. Re-posting here keeps the loop going until the end test is reached.
					playIndex=playIndex+speedSteps[speedIndex];
					playHandler.sendEmptyMessageDelayed(1, playDelay);
				}
			}
		} };

	/**
	 * The map SDK is initialized before setContentView because the layout inflates a MapView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		// 设置不显示默认标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 百度地图SDK初始化
		SDKInitializer.initialize(getApplicationContext());
		// 界面布局
		setContentView(R.layout.activity_move_trail);
		// 其他初始化
		mainHandler = new Handler(Looper.getMainLooper());
		initViews();
		initData();
	}

	/**
	 * Reads the vehicle and time range from the launching intent and starts the track query; the
	 * rest of the flow continues in resultCallback.
	 */
	private void initData() {
		vehicle = (VehicleModel) getIntent().getSerializableExtra("model");
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");
		stopTime = getIntent().getStringExtra("stopTime");
		//设置顶部车辆信息和时间显示文本
		carNameText.setText(vehicle.getLicense());
		timeText.setText(startTime + "  --  " + endTime);
		httpRequest = NoHttp.createStringRequest("http://www.fleet-tracker.example:81/vHelpSvr.asmx/GetHis" , RequestMethod.POST);
		QryPraModel qryPraModel = new QryPraModel();
		qryPraModel.setGpsID(vehicle.getGpsID());
		qryPraModel.setIndxPg(1);
		// Page 1 with a page size of 100000, so the whole range comes back in one response.
		qryPraModel.setCntPerPg(100000);
		qryPraModel.setQryType(8);
		qryPraModel.setStTime(startTime);
		qryPraModel.setSpTime(endTime);
		showLoading("正在获取数据...");
		httpRequest.add("sPra", com.alibaba.fastjson.JSON.toJSONString(qryPraModel));
		Log.e("轨迹查询数据", "转换之后" + com.alibaba.fastjson.JSON.toJSONString(qryPraModel));
		// Both follow-up queries and all address lookups reuse this queue, so it must exist before
		// resultCallback runs.
		requestQueue = NoHttp.newRequestQueue();
		// 将请求添加到请求队列
		requestQueue.add(1, httpRequest, resultCallback);
		addressCache = new AddressCache(this);
	}

	/**
	 * Called only after the track list is non-empty; its response, under id 3, is what triggers
	 * initMap.
	 */
	public void requestStops(){
		httpRequest = NoHttp.createStringRequest("http://www.fleet-tracker.example:81/vHelpSvr.asmx/getStop", RequestMethod.POST);
		QryPraModel qryPraModel = new QryPraModel();
		qryPraModel.setGpsID(vehicle.getGpsID());
		qryPraModel.setIndxPg(1);
		qryPraModel.setCntPerPg(100000);
		qryPraModel.setCsRole("2");
		qryPraModel.setQryType(4);
		qryPraModel.setStTime(startTime);
		qryPraModel.setSpTime(endTime);
		qryPraModel.setExtraPra(stopTime);
		httpRequest.add("sPra", com.alibaba.fastjson.JSON.toJSONString(qryPraModel));
		Log.e("获取停留","转换之后" + com.alibaba.fastjson.JSON.toJSONString(qryPraModel));
		// 将请求添加到请求队列
		requestQueue.add(3, httpRequest, resultCallback);
	}


	private void initViews() {
		//顶部文本控件
		carNameText = (TextView) findViewById(R.id.tv_carName);
		startText = (TextView) findViewById(R.id.tv_start_position);
		endText = (TextView) findViewById(R.id.tv_end_position);
		timeText = (TextView) findViewById(R.id.tv_time);
		//顶部切换和返回按钮
		backButton = (ImageButton) findViewById(R.id.ib_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		//底部控制按钮
		mapView = (MapView) findViewById(R.id.bmapView);
		fastBackButton = (ImageButton) findViewById(R.id.ib_fast_back);
		playButton = (ImageButton) findViewById(R.id.ib_play);
		fastForwardButton = (ImageButton) findViewById(R.id.ib_fast_go);
		fastPlayButton=(ImageButton) findViewById(R.id.ib_fast_play);
		backButton.setOnClickListener(this);
		fastBackButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		fastForwardButton.setOnClickListener(this);
		fastPlayButton.setOnClickListener(this);
		fastBackButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Back always works; every other button is ignored until initMap has built trailPoints.
		if (v == backButton) {
			finish();
		}
		// 没有轨迹时不播放
		else if (trailPoints == null) {
			return;
		}
//		播放器底部的切换和返回按钮点击响应
		else if (v == fastBackButton){
			// Slowing down only acts during normal play. The pending tick is replaced so the frame
			// restarts with the new step after a full delay.
			if (playing){
				if (speedIndex > 0){
					speedIndex--;
					if(speedIndex<=0)
						speedIndex=0;
					// 重新绘制
					playHandler.removeMessages(1);
					playHandler.sendEmptyMessageDelayed(1, playDelay);
				}
				if (speedIndex == 0){
					fastBackButton.setVisibility(View.INVISIBLE);
				}
				if (speedIndex <4){
					fastForwardButton.setVisibility(View.VISIBLE);
				}
			}
		}
		else if (v == fastForwardButton){
			// The mirror of fast-back: speedIndex goes up to at most 4, the forward button hides
			// at the top, and fast-back shows again.
			if (playing){
				if (speedIndex<4){
					fastForwardButton.setVisibility(View.VISIBLE);
					speedIndex++;
					if(speedIndex >= 4){
						speedIndex = 4;
					}
					// 重新绘制
					playHandler.removeMessages(1);
					playHandler.sendEmptyMessageDelayed(1, playDelay);
				}
				if (speedIndex == 4){
					fastForwardButton.setVisibility(View.INVISIBLE);
				}
				if (speedIndex > 0){
					fastBackButton.setVisibility(View.VISIBLE);
				}
			}
		}
		else if (v == playButton){
			// Starting resets the speed to step 5 and the delay to 500 ms but keeps playIndex, so
			// after a pause playback resumes at the same point.
			if (!playing){
				playDelay = 500;
				fastPlayButton.setVisibility(View.GONE);
				Log.e("MoveTraiAcitivity", "开始");
				speedIndex = 0;
				playing = true;
				playHandler.removeMessages(2);
				playHandler.sendEmptyMessageDelayed(1, playDelay);
				playButton.setBackgroundResource(R.drawable.btn_play_pause);
			}
			else{
				// Pausing cancels the pending tick. The what=2 message is not acted on by
				// handleMessage.
				Log.e("MoveTraiAcitivity", "pause");
				fastPlayButton.setVisibility(View.VISIBLE);
				playHandler.removeMessages(1);
				playHandler.sendEmptyMessage(2);
				playing = false;
				playButton.setBackgroundResource(R.drawable.btn_play_start);
			}
		}

		else if (v == fastPlayButton){
			// Fast play uses the largest step (25) every 100 ms and needs no explicit stop, since
			// the end branch clears fastPlaying.
			if (!playing && !fastPlaying){
				fastPlaying = true;
				speedIndex = 4;
				playDelay = 100;
				playHandler.sendEmptyMessageDelayed(1, playDelay);
			}
		}
	} 
	/**
	 * Fills in each stop's address, checking the in-memory cache first, then AddressCache, then a
	 * network lookup. Network answers arrive later and update the StopResultModel in place.
	 */
	private void resolveStopAddresses(){
		for (int i = 0; i < stopResults.size(); i++) {

			LatLng latLng = new LatLng(stopResults.get(i).getSp_Lat(),stopResults.get(i).getSp_Lng());
			final String key = latLng.latitude + "," + latLng.longitude;
			String cached = MapGeoUtil.getCachedValue(key);
			// The key is the raw stop coordinates joined as "lat,lng", shared with the cacheValue
			// call on success.
			final int stopIndex = i;
			if(cached!=null)
				stopResults.get(i).setSp_Add(cached);
			else if(addressCache.getAddress(latLng)!=null)
			{
				String address =addressCache.getAddress(latLng) ;

				stopResults.get(i).setSp_Add(address);
			}
			else{
				// The lookup sends longitude as X and latitude as Y, plus a random digit 0..9 as
				// C.
				Request<String> locationRequest = NoHttp.createStringRequest("http://" + ServerConfig.serverHost + ":8091/ajaxhandle/GetLocation.ashx",RequestMethod.POST);
				locationRequest.add("X", latLng.longitude);
				locationRequest.add("Y",latLng.latitude);
				locationRequest.add("C", (int)(Math.random()*10));

				// This request has its own listener, so id 1 here does not reach resultCallback's
				// track branch.
				requestQueue.add(1, locationRequest, new OnResponseListener<String>() {
					@Override
					public void onFailed(int i, Response<String> response) {
						stopResults.get(stopIndex).setSp_Add("位置信息读取失败！");
					}

					@Override
					public void onSucceed(int what, Response<String> response) {
						// A successful answer is stored in both caches before it is applied, so
						// later visits for the same stop skip the network.
						if(what==1){
							try {

									addressCache.saveAddress(latLng,response.get());
									MapGeoUtil.cacheValue(key,response.get());
									stopResults.get(stopIndex).setSp_Add(response.get());

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onStart(int i) {

					}

					@Override
					public void onFinish(int i) {

					}
				});

			}
		}
	}
//处理点的数据（只保留与前一个点速度不同的点）
	private void filterPoints() {
		// The first point is always kept. Example: speeds 0,0,30,30,45 keep indices 0, 2 and 4.
		filteredPoints.add(stempList.get(0));
		for (int i = 1; i < stempList.size(); i++) {
			// 取得当前点与前一个点的速度
			int currentSpeed = stempList.get(i).getSpeed();
			int preSpeed = stempList.get(i - 1).getSpeed();
			// 只有与前一个点速度不同才添加到数组
			if (currentSpeed != preSpeed) {
				filteredPoints.add(stempList.get(i));
			}
		}
		Log.e("MoveTraiAcitivity", "整理后点的数量："+filteredPoints.size());
	}
	
	BitmapDescriptor startIcon;
	BitmapDescriptor endIcon;
	BitmapDescriptor spareIcon;
	BitmapDescriptor stopIcon;
	/**
	 * Holds the full-route polyline after initMap and then the latest partial line during
	 * playback; the first frame reads it for the initial heading.
	 */
	public Polyline trailLine;
	MarkerOptions startMarkerOptions;
	MarkerOptions endMarkerOptions;
	MarkerOptions[] stopMarkerOptions;
	/**
	 * Parallel to stopResults by index. Both arrays are sized in initMap and reused by the first
	 * playback frame.
	 */
	Marker[] stopMarkers;

	/**
	 * Runs once the stop response is handled, whether it succeeded or failed. It needs
	 * filteredPoints to be non-empty, which holds because requestStops runs only after the empty
	 * check.
	 */
	private void initMap() {
		dismissLoading();
			
			// 根据组件ID获取地图控件
			baiduMap = mapView.getMap();
			baiduMap.setMyLocationEnabled(true);
			baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			mapZoom = 10.0f;
			baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
				@Override
				public void onMapStatusChangeStart(MapStatus status) {

				}

				@Override
				public void onMapStatusChangeFinish(MapStatus status) {
					mapZoom = status.zoom;
				}

				@Override
				public void onMapStatusChange(MapStatus status) {

				}
			});
			baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, null));

			// 构建Marker图标
			startIcon = BitmapDescriptorFactory.fromResource(R.drawable.s_start);
			endIcon = BitmapDescriptorFactory.fromResource(R.drawable.e_end);
		stopIcon = BitmapDescriptorFactory.fromResource(R.drawable.stop);
			geoCoder = GeoCoder.newInstance();
			// 位置转换，并且初始化中心点和绘制轨迹的经纬度
			convertTrail();
			// center and trailPoints exist only after convertTrail above, and it also sets
			// zoomLevel and the first map status.
			Log.e("MoveTraiAcitivity","lat:"+center.latitude);

	
			// 构建MarkerOption，用于在地图上添加Mark

				startMarkerOptions = new MarkerOptions().position(trailPoints.get(0))
				.icon(startIcon).zIndex(1);

			Marker startMarker =(Marker) baiduMap.addOverlay(startMarkerOptions);
			endMarkerOptions = new MarkerOptions().position(trailPoints.get(trailPoints.size() - 1)).icon(endIcon).zIndex(2);
		final	Marker endMarker = (Marker)baiduMap.addOverlay(endMarkerOptions);

		// Stop coordinates are converted separately, because they come from the stop query rather
		// than from trailPoints.
		int stopCount = stopResults.size() ;
		stopMarkerOptions = new MarkerOptions[stopCount];
			stopMarkers = new Marker[stopCount];
				for(int j = 0; j < stopCount; j++) {
					LatLng stopLatLng = new LatLng(stopResults.get(j).getSp_Lat(),stopResults.get(j).getSp_Lng());
					stopLatLng = convertToBaidu(stopLatLng);
					stopMarkerOptions[j] = new MarkerOptions().position(stopLatLng ).icon(stopIcon).zIndex(4);
					stopMarkers[j] = (Marker) baiduMap.addOverlay(stopMarkerOptions[j]);
					Bundle bundle = new Bundle();
					bundle.putSerializable("stopResultModel", stopResults.get(j));
					stopMarkers[j].setExtraInfo(bundle);

				}

			OverlayOptions overlayOptions = new PolylineOptions().width(10).color(Color.BLUE).points(trailPoints);
			trailLine = (Polyline) baiduMap.addOverlay(overlayOptions);
			trailLine.setZIndex(3);

		// Markers are told apart by z-index: 1 is the start, 2 is the end, and stop markers carry
		// the model in their extra info.
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// The address shown comes from what fetchStartAddress stored on the first filtered
				// point; it is null until that lookup succeeds.
				if(marker.getZIndex()==startMarker.getZIndex()){
					timeText.setText(filteredPoints.get(0).getGpsTime());
					startText.setText(filteredPoints.get(0).getAddr());
					endText.setText("");
				}
				else if(marker.getZIndex()==endMarker.getZIndex()){
					timeText.setText(filteredPoints.get(filteredPoints.size()-1).getGpsTime());
					startText.setText(filteredPoints.get(filteredPoints.size()-1).getAddr());
					endText.setText("");
				}
				else if(marker.getExtraInfo()!=null){
					// The stop address may still show the placeholder from the stop query if the
					// lookup in resolveStopAddresses has not finished.
					StopResultModel stopResultModel = ((StopResultModel)marker.getExtraInfo().get("stopResultModel"));
					timeText.setText(stopResultModel.getSp_StTime() + " -- " + stopResultModel.getSp_SpTime());
					startText.setText("停留时长：" + stopResultModel.getSp_Dur());
					endText.setText(stopResultModel.getSp_Add());
				}
				// Returning true marks the click as handled.
				return true;
			}
		});


		// The receiver is registered here, not in onCreate, so onDestroy unregisters it only if
		// the map was set up.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		receiver = new SDKReceiver();
		registerReceiver(receiver, iFilter);
		
	}
	
	/**
	 * Converts a single point from the SDK's COMMON coordinate type into the map's own
	 * coordinates, the same conversion convertTrail applies to every point.
	 */
	public static LatLng convertToBaidu(LatLng gpsLatLng) {
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.COMMON);
		converter.coord(gpsLatLng);
		return converter.convert();
	}
	

	/* 数据的转换 BAIDU*/
	public void convertTrail() {
		// One converter is reused: each coord() call replaces the input before convert().
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.COMMON);
		trailPoints = new ArrayList<LatLng>();
		double latSum = 0;
		double lonSum = 0;
		for (int i = 0; i < filteredPoints.size(); i++) {
			String latStr = filteredPoints.get(i).getLat();
			String lonStr = filteredPoints.get(i).getLng();
			double lat = Double.parseDouble(latStr);
			double lon = Double.parseDouble(lonStr);
			LatLng latLng = new LatLng(lat, lon);
			converter.coord(latLng);
			LatLng desLatLng = converter.convert();
			trailPoints.add(desLatLng);
			latSum += desLatLng.latitude;
			lonSum += desLatLng.longitude;
		}
		Log.e("MoveTraiAcitivity", "latSum:"+latSum+",lonSum"+lonSum);
		// The center is a plain average. Example: latitudes 30.0, 30.2 and 30.4 give 30.2.
		center = new LatLng(latSum/trailPoints.size(), lonSum/trailPoints.size());
		computeBounds();
	}

	// 设置bounds，以根据点的边界确定缩放的大小
	private double distance = 0;
	private static double EARTH_RADIUS = 6378.137;


	/**
	 * The distance is the bounding box's diagonal, from the north-east corner (max lat, max lng)
	 * to the south-west corner.
	 */
	private void computeBounds() {
		List<Double> latList = new ArrayList<Double>();
		List<Double> lonList = new ArrayList<Double>();

		for (int i = 0; i < trailPoints.size(); i++) {
			double lat = trailPoints.get(i).latitude;
			double lng = trailPoints.get(i).longitude;
			latList.add(lat);
			lonList.add(lng);
		}
		double maxLatitude = Collections.max(latList);
		double minLatitude = Collections.min(latList);
		double maxLongitude = Collections.max(lonList);
		double minLongitude = Collections.min(lonList);
		// 计算地图两个点之间的距离（km）
		distance = calculateDistance(maxLatitude, maxLongitude, minLatitude,
				minLongitude);
		Log.i("info", "maxLatitude==" + maxLatitude + ";minLatitude=="
				+ minLatitude + ";maxLongitude==" + maxLongitude
				+ ";minLongitude==" + minLongitude);
		Log.e("info", "distance==" + distance); 
		
		// 根据经纬度距离调整地图显示级别
		adjustZoom();
	}
	
	/**
	 * Picks the first scale, in meters, larger than the diagonal. Example: 3.2 km is 3200 m, the
	 * first match is 5000 at i=8, so zoomLevel = 18-8+6 = 16. Above 2,000,000 m nothing matches
	 * and the map status is left unchanged.
	 */
	private void adjustZoom(){
		// 各缩放级别对应的比例尺（米），第一个大于轨迹范围的值决定缩放级别
		int[] scales ={10,20,50,100,200,500,1000,2000,5000,10000,20000,25000,50000,100000,200000,500000,1000000,2000000};
		for (int i=0; i<scales.length;i++){
			// The comparison is strict, so a diagonal exactly equal to a scale moves on to the
			// next larger one.
			if ((scales[i] - distance*1000 )>0){
				zoomLevel = 18-i+6;
				//设置中心点和缩放级别
				baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus((new MapStatus.Builder().target(center).zoom(zoomLevel).build())));
				return;
			}
		}
	}
	/**
	 * 根据两点间经纬度坐标（double值），计算两点间距离，单位为千米
	 */
	public static double calculateDistance(double lat1, double lng1, double lat2, double lng2) {
		// Haversine great-circle distance on a sphere of radius EARTH_RADIUS km.
		double radLat1 = toRadians(lat1);
		double radLat2 = toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = toRadians(lng1) - toRadians(lng2);
		// Example: two points 0.01° apart in latitude give a ≈ 1.745e-4 rad and s ≈ 1.113 km.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		return s;
	}
	
	private static double toRadians(double d) {
		return d * Math.PI / 180;
	}
	
	/**
	 * 百度地图SDK权限认证广播监听<br>
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class SDKReceiver extends BroadcastReceiver {
		/**
		 * Shows a toast for each of the two actions registered in initMap; any other action is
		 * ignored.
		 */
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("permission check error")) {
				showToast("key 验证出错!");
			} else if (action.equals("network error")) {
				showToast("网络出错!");
			}
		}
	}

	/**
	 * Looks up the first filtered point's address through the location service, using the raw
	 * coordinates rather than the converted ones.
	 */
	private void fetchStartAddress(){
		startText.setText("起点：正在获取中...");
		double lat = Double.parseDouble(filteredPoints.get(0).getLat());
		double lon = Double.parseDouble(filteredPoints.get(0).getLng());
		LatLng point = new LatLng(lat,lon);

		Request<String> locationRequest = NoHttp.createStringRequest("http://" + ServerConfig.serverHost + ":8091/ajaxhandle/GetLocation.ashx",RequestMethod.POST);
		locationRequest.add("X", point.longitude);
		locationRequest.add("Y",point.latitude);
		locationRequest.add("C", (int)(Math.random()*10));

		requestQueue.add(1, locationRequest, new OnResponseListener<String>() {

			@Override
			public void onFailed(int i, Response<String> response) {
				startText.setText("起点：读取位置超时");
			}

			@Override
			public void onSucceed(int what, Response<String> response) {

				if(what==1){
					try {
						// Only the text before the first full-width comma is kept. It is stored
						// for the end-of-playback reset and for the start marker click.
						String addressStr = response.get().split("，")[0];
						startText.setText("起点："+addressStr);
						startAddress = "起点："+addressStr;
						filteredPoints.get(0).setAddr(addressStr);

					} catch (Exception e) {
						e.printStackTrace();
					}




				}
			}

			@Override
			public void onStart(int i) {

			}

			@Override
			public void onFinish(int i) {

			}
		});

	}
	
	/**
	 * Same lookup as fetchStartAddress, but for the last filtered point; its result feeds
	 * endAddress and the end marker click.
	 */
	private void fetchEndAddress(){
		endText.setText("终点：正在获取中...");
		double lat = Double.parseDouble(filteredPoints.get(filteredPoints.size()-1).getLat());
		double lon = Double.parseDouble(filteredPoints.get(filteredPoints.size()-1).getLng());
		LatLng point = new LatLng(lat,lon);

		Request<String> locationRequest = NoHttp.createStringRequest("http://" + ServerConfig.serverHost + ":8091/ajaxhandle/GetLocation.ashx",RequestMethod.POST);
		locationRequest.add("X", point.longitude);
		locationRequest.add("Y",point.latitude);
		locationRequest.add("C", (int)(Math.random()*10));

		requestQueue.add(1, locationRequest, new OnResponseListener<String>() {

			@Override
			public void onFailed(int i, Response<String> response) {
				endText.setText("终点：读取位置超时");
			}

			@Override
			public void onSucceed(int what, Response<String> response) {

				if(what==1){
					try {
						// Same trimming as for the start: only the text before the first
						// full-width comma is shown.
						String addressStr = response.get().split("，")[0];
						endText.setText("终点："+addressStr);
						endAddress = "终点："+addressStr;
						filteredPoints.get(filteredPoints.size()-1).setAddr(addressStr);
					} catch (Exception e) {
						e.printStackTrace();
					}




				}
			}

			@Override
			public void onStart(int i) {

			}

			@Override
			public void onFinish(int i) {

			}
		});

	}

	/**
	 * Any earlier dialog is dismissed first, so only one loading dialog is open at a time.
	 */
	private void showLoading(String msg) {
		dismissLoading();
		loadingDialog = DialogToastUtil.createLoadingDialog(this, msg);
		loadingDialog.show();
	}

	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onDestroy() {
		// The map view's lifecycle is forwarded here, and the receiver and icons are released when
		// they were created.
		super.onDestroy();
		if(receiver!=null)
			unregisterReceiver(receiver);
		// 在Activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mapView.onDestroy();

		if(geoCoder!=null)
			geoCoder.destroy();
		if(startIcon!=null)
			startIcon.recycle();
		if(endIcon!=null)
		endIcon.recycle();

		if(spareIcon!=null)
		spareIcon.recycle();


		// Removing pending ticks stops playHandler from drawing after the activity is gone.
		playHandler.removeMessages(1);

	}

	/**
	 * 提示信息
	 * 
	 * @param msg
	 */
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

}
