/*
 * Shows a grid of service buttons, hides the ones the stored permission value does not allow, and
 * sends each tap to the matching screen. A QR scan comes back through onActivityResult. A web
 * address opens in a viewer. Any other text is posted as a device serial number, and
 * responseListener turns the JSON reply into a TempDev that it passes to WirelessChart. The
 * permission and account values come from the "config" preferences that WelcomeActivity writes
 * after login. Pressing back twice within two seconds ends the process.
 */
package com.telleto.vehicle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.google.zxing.activity.CaptureActivity;
import com.telleto.client.MyApplication;
import com.telleto.model.TempDev;
import com.telleto.util.DialogToastUtil;
import com.telleto.util.StatusBitUtil;
import com.telleto.util.VehicleDataUtil;
import com.telleto.vehicle.admin.AdminSetActivity;
import com.telleto.vehicle.service.alarm.AlarmActivity;
import com.telleto.vehicle.service.gps.GPSServer;
import com.telleto.vehicle.service.map.MapNavigationActivity;
import com.telleto.vehicle.service.oilmanager.OilService;
import com.telleto.vehicle.service.temperature.TemperatureActivity;
import com.telleto.vehicle.service.usermanager.UserService;
import com.telleto.vehicle.service.version.VersionActivity;
import com.telleto.vehicle.service.wirelesstemp.WirelessChart;

import org.json.JSONObject;

public class ServersActivity extends Activity implements OnClickListener {
	/**
	 * Holds the most recent parsed reply from the serial-number lookup and is overwritten on each
	 * successful response.
	 */
	public JSONObject responseJson;
	private Button gpsButton, fuelButton,mapButton, degreesButton, warningButton, userButton, introduceButton, scanButton,
			wirelessButton,versionButton;
	/**
	 * Visibility is toggled on these wrapping layouts rather than on the buttons, so a whole tile
	 * disappears together.
	 */
	private FrameLayout oilLayout, tempLayout,scanLayout,wirelessLayout; //无线测温
	/**
	 * One queue per activity instance; the scan lookup is queued with id 6, which the listener
	 * checks before handling a reply.
	 */
	private RequestQueue requestQueue = NoHttp.newRequestQueue();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.servers);
		MyApplication.getInstance().addActivity(this);
		gpsButton = (Button) findViewById(R.id.serversGps);
		fuelButton = (Button) findViewById(R.id.serversfuel);
		degreesButton = (Button) findViewById(R.id.serversdegrees);
		warningButton = (Button) findViewById(R.id.serverswarning);
		userButton = (Button) findViewById(R.id.serversUser);
		mapButton = (Button) findViewById(R.id.serversMap);
		introduceButton=(Button) findViewById(R.id.introduceBtn);
		scanButton=(Button)findViewById(R.id.scan);//扫描二维码
		wirelessButton=(Button)findViewById(R.id.wirelessBtn);//无线测温
		versionButton=(Button)findViewById(R.id.version);//升级

		oilLayout = (FrameLayout) findViewById(R.id.oil_layout);
		tempLayout = (FrameLayout) findViewById(R.id.tem_layout);
		scanLayout=(FrameLayout)findViewById(R.id.scan_layout);
		wirelessLayout=(FrameLayout)findViewById(R.id.wireless_layout);//无线测温

		// 根据用户权限隐藏油箱功能
		SharedPreferences settings = getSharedPreferences("config", Context.MODE_PRIVATE);
		// The permission bitmask is stored as a decimal string, and each check below parses it
		// again on its own.
		String strPermission = settings.getString("permission", null);
		boolean fuelAllowed = StatusBitUtil.isBit1Set(Integer
				.parseInt(strPermission));
		if (!fuelAllowed) {
			oilLayout.setVisibility(View.GONE);
		}
		// 判断用户权限
	    boolean tempAllowed = StatusBitUtil.isBit3Set(Integer
				.parseInt(strPermission));
		if (!tempAllowed) {
			tempLayout.setVisibility(View.GONE);
		}
		//扫描功能
		boolean scanAllowed =StatusBitUtil.isBit6Set(Integer
				.parseInt(strPermission));
		if(!scanAllowed){
			scanLayout.setVisibility(View.GONE);
		}
		//无线测温功能
		String account = settings.getString("account", null);
		// The wireless tile is forced visible only for this exact account value; for any other
		// account it keeps the visibility set in the layout.
		if(account.equals("56")){
			wirelessLayout.setVisibility(View.VISIBLE);
		}

		introduceButton.setOnClickListener(this);
		gpsButton.setOnClickListener(this);
		fuelButton.setOnClickListener(this);
		degreesButton.setOnClickListener(this);
		warningButton.setOnClickListener(this);
		userButton.setOnClickListener(this);
		mapButton.setOnClickListener(this);
		scanButton.setOnClickListener(this);
		wirelessButton.setOnClickListener(this);
		versionButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All buttons share this one listener and are told apart by view id; the scan button alone
		// expects a result back.
		switch (v.getId()) {
		case R.id.serversGps:
			openActivity(GPSServer.class);
			break;
			case R.id.serversMap:
                openActivity(MapNavigationActivity.class);
                break;
		case R.id.serversfuel:
			openActivity(OilService.class);
			break;
		case R.id.serversdegrees:
			openActivity(TemperatureActivity.class);
			break;
		case R.id.serverswarning:
			openActivity(AlarmActivity.class);
			break;
		case R.id.serversUser:
			openActivity(UserService.class);
			break;
		case R.id.introduceBtn:
			break;
		//扫描二维码
		case R.id.scan:
			Intent openCameraIntent = new Intent(ServersActivity.this,
					CaptureActivity.class);
			// Request code 0 is what onActivityResult matches to recognise a scan result.
			startActivityForResult(openCameraIntent, 0);
			break;
		case R.id.wirelessBtn://无线测温
			openActivity(AdminSetActivity.class);
			break;
		case R.id.version:
			openActivity(VersionActivity.class);
			break;
		}
	}

	/**
	 * Reused for every launch, so it only ever holds the most recently started intent.
	 */
	private Intent launchIntent;

	// 打开一个要活动
	public void openActivity(Class<?> cls) {
		launchIntent = new Intent(ServersActivity.this, cls);
		startActivity(launchIntent);
	}

	/**
	 * A cancelled scan or one with no extras returns early, before resultCode is even checked.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		Bundle bundle = data.getExtras();
		if (bundle == null) {
			return;
		}
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {// 扫描
				String result = bundle.getString("result");
				// A missing or empty scan result is ignored without any message.
				if (result != null && (!result.equals(""))) {
					if (result.startsWith("http://") || result.startsWith("https://")) {// 二维码
						// url方式
						Intent webIntent = new Intent();
						webIntent.setAction(Intent.ACTION_VIEW);
						Uri contentUrl = Uri.parse(result);
						webIntent.setData(contentUrl);
						startActivity(webIntent);
					} else {// 设备编号方式
						Request request = NoHttp.createStringRequest("http://www.server.example:81/vHelpSvr.asmx/GetTempDevBySN", RequestMethod.POST);
						request.add("SN", result);
						Log.e("sn",result);
						// The id 6 passed here must match the check in onSucceed, or the reply is
						// ignored.
						requestQueue.add(6, request, responseListener);
					}
				}
			}
		}
	}

	// 扫描到的设备信息
	private OnResponseListener<String> responseListener = new OnResponseListener<String>() {
		@Override
		public void onStart(int what) {

		}

		// A reply code of 1 means the device was found and its fields are copied into a TempDev;
		// any other code shows the server's "msg" text instead.
		public void onSucceed(int what, Response<String> response) {
			try {
				String body = response.get();
				if (what == 6) {
					Log.e("二维码内容",body);
					responseJson = new JSONObject(body);
					int code = responseJson.getInt("code");
					if (code == 1) {
						// Every key read below must exist with a matching type; one missing field
						// throws, the catch below only prints it, and the chart never opens.
						JSONObject obj = responseJson.getJSONObject("obj");
						TempDev tempdev = new TempDev();
						tempdev.setAlarm(obj.getInt("alarm"));
						tempdev.setBcCh(obj.getInt("bcCh"));
						tempdev.setBcCyc(obj.getInt("bcCyc"));
						tempdev.setContainerID(obj.getInt("containerID"));
						tempdev.setElec(obj.getInt("elec"));
						tempdev.setHwVer(obj.getInt("hwVer"));
						tempdev.setLastDataTime(obj.getString("lastDataTime"));
						tempdev.setLastWorkTime(obj.getString("lastWorkTime"));
						tempdev.setMacAddr(obj.getString("macAddr"));
						tempdev.setSensorCyc(obj.getInt("sensorCyc"));
						tempdev.setSfVer(obj.getInt("sfVer"));
						tempdev.setSN(obj.getString("SN"));
						tempdev.setSndCyc(obj.getInt("sndCyc"));
						tempdev.setTempDevID(obj.getInt("tempDevID"));
						tempdev.setTempDevName(obj.getString("tempDevName"));
						tempdev.setTempDevProp(obj.getInt("tempDevProp"));
						tempdev.setTempDevStat(obj.getInt("tempDevStat"));

						Intent intent = new Intent(ServersActivity.this, WirelessChart.class);
						Bundle bundle = new Bundle();
						// Tags the launch with the origin "servers" as a string extra, alongside
						// the serialized TempDev in the bundle.
						intent.putExtra("flag","servers");
						// This shared static field is set to the device's last work time before
						// the chart activity starts.
						VehicleDataUtil.chartEndTime = tempdev.getLastWorkTime();
						bundle.putSerializable("tempDev", tempdev);
						intent.putExtras(bundle);
						startActivity(intent);// 不需要校验  直接跳转
					}else {
						String msg = responseJson.getString("msg");
						DialogToastUtil.showToast(ServersActivity.this, msg, 110);
					}
				}
			} catch (Exception e) {
				// Parse errors are only printed, so the user sees nothing happen.
				e.printStackTrace();
			}
		}

		@Override
		public void onFailed(int what, Response<String> response) {

			// Every failure, not only a timeout, shows this same message.
			DialogToastUtil.showToast(ServersActivity.this, "连接超时！", 110);
		}

		@Override
		public void onFinish(int what) {

		}
	};

	//退出
	private long lastBackPressTime = 0;
	/**
	 * Two-press exit. With a first press at 10000 ms, the toast shows and the time is stored. A
	 * second press at 11500 ms (1500 ≤ 2000) exits. A press at 12500 ms instead shows the toast
	 * again and restarts the window. Because the field starts at 0, the first press always shows
	 * the toast.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK  && event.getAction() == KeyEvent.ACTION_DOWN) {
			long currentTime =System.currentTimeMillis();
			if ((currentTime - lastBackPressTime) > 2 * 1000){
				Toast.makeText(getApplicationContext(),"再按一次退出程序", Toast.LENGTH_SHORT).show();
				lastBackPressTime = currentTime;
			} else {
				this.finish();
				// After finishing this activity, the whole process is terminated.
				System.exit(0);
			}
			return true;
		}else {
			// Keys other than back, and back key-up events, get the default handling.
			return super.onKeyDown(keyCode, event);
		}
	}

}
