/*
 * Shows a list of tracked vehicles, split into online and offline tabs, or a list of wireless
 * temperature devices when the toggle is on; it also checks for and installs app upgrades.
 * reloadData calls either fetchVehicles or fetchTempDevices, and both post to requestQueue with
 * the shared responseCallback. That callback branches on the request's what code (1 or 8), refills
 * the activity's lists and rebuilds VehicleListAdapter, whose getCount copies the list chosen by
 * tempMode, onlineMode and searching into the rows that getView reads. A Handler timer repeats the
 * refresh every 60 seconds and the lifecycle methods stop it. Upgrades run in order:
 * checkAppUpdate, showUpdateDialog, fetchTokenTask, downloadApk, then installApk after a signature
 * check.
 */
package com.telleto.vehicle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.baidu.mapapi.model.LatLng;
import com.telleto.db.AddressCache;
import com.telleto.db.TgpsInfoDao;
import com.telleto.db.VehicleDao;
import com.telleto.client.MyApplication;
import com.telleto.client.ServerConfig;
import com.telleto.model.AlarmType;
import com.telleto.model.AliyunToken;
import com.telleto.model.TgpsInfo;
import com.telleto.model.VehicleModel;
import com.telleto.model.Version;
import com.telleto.util.ButtonDialogFragment;
import com.telleto.util.DialogToastUtil;
import com.telleto.util.MapGeoUtil;
import com.telleto.util.StatusBitUtil;
import com.telleto.util.TimeCheckUtil;
import com.telleto.util.VehicleDataUtil;
import com.telleto.vehicle.service.gps.TrackActivity;
import com.telleto.vehicle.service.vehicle.VehicleDetails;
import com.telleto.vehicle.service.vehicle.VehicleDetailsMap;
import com.telleto.vehicle.service.wirelesstemp.WirelessMpChartActivity;
import com.telleto.widgets.adapterview.ListView;
import com.telleto.widgets.adapterview.core.PullToRefreshLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Shared by every response callback; each parse overwrites these with the latest server reply,
	 * so they only hold the most recent response.
	 */
	public String responseText = "";
	public JSONObject jsonResult;
	public JSONArray jsonArray;
	//定时刷新，每次执行后重新排队
	Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			try {
				// Re-posting itself before the reload means an exception thrown by reloadData
				// still leaves the next run queued.
				handler.postDelayed(this, refreshInterval);
				forceRefresh = true;
				reloadData(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private RequestQueue requestQueue;
	private RadioButton onlineRadio ;
	private RadioButton offlineRadio ;
	private RelativeLayout mainLayout;
	private EditText searchInput;
	private ImageView clearButton;
	private Button cancelButton;
	/**
	 * Chooses which tab's list getCount copies into currentVehicles; only onCheckedChanged sets
	 * it.
	 */
	private boolean onlineMode = true;
	/**
	 * Page state: 1 before the first load, 2 once loaded, 3 while a detail, track or map page
	 * opened from a row is showing; onResume uses it to decide between a full reload and just
	 * restarting the timer.
	 */
	private int pageState = 1;
	private SharedPreferences configPrefs;
	/**
	 * Rebuilt by the adapter's getCount on every pass and then read by position in getView and the
	 * row click handlers, so it must not be filled anywhere else.
	 */
	private List<VehicleModel> currentVehicles = new ArrayList<VehicleModel>();
	private List<VehicleModel> onlineVehicles= new ArrayList<VehicleModel>();
	private List<VehicleModel> offlineVehicles= new ArrayList<VehicleModel>();
	private List<TgpsInfo> tempDevices = new ArrayList<TgpsInfo>();   //无线温度设备
	/**
	 * Holds the search result for temperature devices; getCount uses it instead of tempDevices
	 * while searching is true.
	 */
	private List<TgpsInfo> filteredTempDevices = new ArrayList<TgpsInfo>();
	private LinearLayout searchLayout;
	/**
	 * Filtered copies of the offline and online lists, filled by filterVehicles and shown instead
	 * of the full lists while searching is true.
	 */
	private List<VehicleModel> filteredOffline = new ArrayList<VehicleModel>();
	private List<VehicleModel> filteredOnline= new ArrayList<VehicleModel>();
	private ListView listView;
	private VehicleListAdapter listAdapter;
	private Handler handler = new Handler();
	/**
	 * 60 * 1000 ms, so the list refreshes one minute after the timer was last restarted.
	 */
	private final int refreshInterval = 60 * 1000; 
	/**
	 * True while a search query drives the list; the TextWatcher sets it and reloadData and the
	 * cancel button clear it.
	 */
	private Boolean searching = false;
	/**
	 * Time of the first back press in milliseconds, used by onKeyDown to detect a second press
	 * within 2000 ms.
	 */
	private long lastBackPressTime = 0;
	private RadioGroup radioGroup ;
	/**
	 * True while the temperature toggle is checked; it switches both the fetch in reloadData and
	 * the row layout in getView.
	 */
	private boolean tempMode = false;
	private ToggleButton tempToggle;
	private boolean forceRefresh = false;
	private int localVersionCode ;
	public String localVersionName;
	private VehicleDao vehicleDao;
	private TgpsInfoDao tgpsInfoDao;
	private AddressCache addressCache;
	private WifiManager wifiManager;
	/**
	 * OSS bucket and object key of the upgrade package; apkFileName is also the file name written
	 * to external storage and read back by installApk.
	 */
	private String ossBucket = "apksfortoc";
	private String apkFileName = "车助手.apk";
	private OSS oss;
	private GetObjectRequest getObjectRequest;
	String keyword ="";
	/**
	 * Recomputed from the permission bits for every vehicle row in getView, so they always reflect
	 * the last row bound.
	 */
	boolean oilEnabled = false;
	boolean tempEnabled = false;
	boolean lockerEnabled = false;
	boolean mgtEnabled = false;
	private AliyunToken aliyunToken;
	private String ossEndpoint = ServerConfig.ossEndpoint;
	
	private String csId;
	private String csRole;
	private String attchId;
	private String permission;
	
	/**
	 * Set only by networkReceiver from Wi-Fi network state broadcasts; showUpdateDialog skips the
	 * mobile-data warning when it is true.
	 */
	private boolean wifiConnected;
	private boolean networkConnected;
	
	ProgressDialog progressDialog;
	
	/**
	 * Sets up views, the request queue, the adapter and the pull-to-refresh callbacks, then
	 * schedules the first load 500 ms later and starts the version check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_fragment);
		MyApplication.getInstance().addActivity(this);
		initViews();
		requestQueue = NoHttp.newRequestQueue();
		searching = false;
		listView = (ListView)findViewById(R.id.image_list);
		listAdapter = new VehicleListAdapter();
		listView.getListView().setAdapter(listAdapter);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE); 
		addressCache = new AddressCache(this);
		// Both pull gestures wait 500 ms and then call reloadData, which also restarts the refresh
		// timer.
		listView.setLoadDataListener(new PullToRefreshLayout.LoadDataListener() {
			@Override
			public void onRefresh() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						forceRefresh = false;
						reloadData(true);
					}
				}, 500);
			}
			@Override
			public void onLoadMore() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						reloadData(false);
					}}, 500);
			}
		});
		
		// The first load runs only while pageState is still 1 and then moves it to 2, so onResume
		// on the first start does not trigger a second fetch.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (pageState == 1) {
					reloadData(true);
					pageState = 2;
				}
			}
		}, 500);

		//读取本地版本号
		readLocalVersion();
		//检测升级
		checkAppUpdate();
		//绑定搜索框事件
		bindSearchListeners();
	}

	/**
	 * Reads versionCode and versionName from PackageManager; checkAppUpdate compares
	 * localVersionCode against the server's verLevel. If the lookup fails, localVersionCode stays
	 * 0.
	 */
	private void readLocalVersion() {
		try {
			PackageInfo packageInfo = getApplicationContext()
					.getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			localVersionCode = packageInfo.versionCode;
			localVersionName = packageInfo.versionName;
			Log.i("VehicleActivity", "当前版本信息： localVersionCode = " + localVersionCode + ", localVersionName = " + localVersionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues a POST (what 10) and parses the server's "obj" node into a Version. A dialog appears
	 * only when the local versionCode is lower than verLevel. A missing JSON field throws
	 * JSONException, which is caught and logged, and a failed request is ignored.
	 */
	private void checkAppUpdate() {
		Request request = NoHttp.createStringRequest("http://www.vehicle-service.example:81/vHelpSvr.asmx/getLastAppVer", RequestMethod.POST);
		requestQueue.add(10,request, new OnResponseListener<String>() {
			@Override
			public void onSucceed(int what, Response<String> response) {
				try {
					Log.e("VehicleActivity", "得到的版本结果： " + response.get());
					jsonResult = new JSONObject(response.get());
					Version version = new Version();
					JSONObject verNode = jsonResult.getJSONObject("obj");
					version.verID = verNode.getInt("verID");
					version.verLevel = verNode.getInt("verLevel");
					version.uptTime = verNode.getString("uptTime");
					version.fileName = verNode.getString("fileName");
					version.fileM = verNode.getDouble("fileM");
					version.verKey = verNode.getString("verKey");
					if (localVersionCode < version.verLevel) {
						// version.verLevel 比本地高，更新
						Log.e("VehicleActivity", "发现新版本 ：" + version.verLevel);
						showUpdateDialog(version.fileM);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(int what, Response<String> response) {

			}

			@Override
			public void onStart(int what) {
			}

			@Override
			public void onFinish(int what) {
			}
		});
	}

	//version.verLevel 比本地高，更新
	public void showUpdateDialog(double fileM){
		// The "#.0" pattern prints one decimal with an optional integer part: 12.345 becomes
		// "12.3" and 0.5 becomes ".5".
		DecimalFormat df=new DecimalFormat("#.0");
		final ButtonDialogFragment dialog = new ButtonDialogFragment();
		dialog.showConfirm("提示",
				"发现新版本，是否升级?\r\n文件大小:"+df.format(fileM)+"M",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On Wi-Fi the token fetch starts at once; otherwise a second dialog asks
						// before downloading over mobile data. wifiConnected starts false, so the
						// warning shows until a Wi-Fi connected broadcast arrives.
						if (wifiConnected) {
							handler.post(fetchTokenTask);
						} else {
							final ButtonDialogFragment trafficDialog = new ButtonDialogFragment();
							trafficDialog.showConfirm("提示","下载将消耗流量，是否继续?",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											handler.post(fetchTokenTask);
										}
									},
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									},getFragmentManager());
						}
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				},getFragmentManager());
	}

	/**
	 * Requests temporary OSS credentials from the server (what 0), stores them in aliyunToken and
	 * then starts the download. The progress dialog is shown on the callback thread before a new
	 * Thread runs downloadApk, because the OSS setup and download must not block the UI thread.
	 */
	private Runnable fetchTokenTask = new Runnable() {
		@Override
		public void run() {
			Request request = NoHttp.createStringRequest("http://" + ServerConfig.serverHost + ":81/eSeal.asmx/postMsg",RequestMethod.POST);
			// The request body is the fixed JSON message with type 26 sent as the sMsg form field.
			request.add("sMsg","{'type':26}");
			requestQueue.add(0,request,new OnResponseListener<String>() {
				@Override
				public void onSucceed(int what, Response<String> response) {
					try {
						jsonResult = new JSONObject(response.get());
						JSONObject tokenObj = jsonResult.getJSONObject("obj");
						aliyunToken = new AliyunToken();
						aliyunToken.setAccessKeyId(tokenObj.getString("accessKeyId"));
						aliyunToken.setAccessKeySecret(tokenObj.getString("accessKeySecret"));
						aliyunToken.setExpiration(tokenObj.getString("expiration"));
						aliyunToken.setSecurityToken(tokenObj.getString("securityToken"));
						aliyunToken.setUptTime(tokenObj.getString("uptTime"));
						//开始下载 显示进度
						showDownloadProgress();
						new Thread() {  //访问网络 放置另一个线程
							@Override
							public void run() {
								super.run();
								downloadApk();
							}
						}.start();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed(int what,Response<String> response) {
					// A failed token request only shows a toast; no progress dialog has been
					// opened yet at this point.
					DialogToastUtil.showToast(VehicleActivity.this,"网络异常",110);
				}

				@Override
				public void onStart(int what) {
				}
				
				@Override
				public void onFinish(int what) {
				}
			});
		}
	};

	/**
	 * Builds a fresh OSS client for each download from the STS key id, secret and security token
	 * in aliyunToken, so aliyunToken must already be filled. The client uses 15 s connect and
	 * socket timeouts, up to 5 concurrent requests and 2 retries.
	 */
	private void initOss() {
		OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(aliyunToken.getAccessKeyId(), aliyunToken.getAccessKeySecret(),
				aliyunToken.getSecurityToken());
		ClientConfiguration conf = new ClientConfiguration();

		conf.setConnectionTimeout(15 * 1000);
		conf.setSocketTimeout(15 * 1000);
		conf.setMaxConcurrentRequest(5);
		conf.setMaxErrorRetry(2);
		OSSLog.enableLog();
		oss = new OSSClient(this.getApplicationContext(), ossEndpoint,
				credentialProvider, conf);
	}

	/**
	 * Fetches the package object asynchronously. Progress callbacks update the dialog, and on
	 * success the stream is copied to external storage and installApk is called. Failures only
	 * make the dialog cancelable and log the error details.
	 */
	private void downloadApk() {
		initOss();
		getObjectRequest = new GetObjectRequest(ossBucket, apkFileName);
		getObjectRequest.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
			@Override
			public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
				OSSLog.logDebug("getobj_progress: " + currentSize + "  total_size: " + totalSize, false);
				// Percentage in whole numbers by integer division: 512 bytes of 2048 gives 512 *
				// 100 / 2048 = 25.
				long progress = currentSize * 100L / totalSize;
				progressDialog.setProgress((int) progress);
				// Dismissal is posted to the UI thread because OSS reports progress on its own
				// threads.
				if (progress == 100L)
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
						}
					});
			}
		});
		oss.asyncGetObject(getObjectRequest, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
			@Override
			public void onSuccess(GetObjectRequest request, GetObjectResult result) {

				// 请求成功
				InputStream inputStream = null;
				FileOutputStream fos = null;
				try {
					result.getContentLength();
					// Copies the stream in chunks of 204800 bytes (200 KiB) until read returns -1.
					byte[] buffer = new byte[204800];
					int len;

					boolean hasSD = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
					File file = null;
					// With storage mounted, the target is the storage root plus apkFileName, and
					// any missing parent directories are created first.
					if (hasSD) {
						file = new File(Environment.getExternalStorageDirectory(),apkFileName);
						if (!file.exists()) {
							File parentDir = file.getParentFile();
							if(!parentDir.exists())
							{
								parentDir.mkdirs();
							}
						}
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToast("无SD卡");
							}
						});
					}
					inputStream = result.getObjectContent();
					fos = new FileOutputStream(file);
					while ((len = inputStream.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}

					Log.e("ContentType",result.getMetadata().getContentType());
					// installApk runs only after the whole stream has been written, so the
					// signature check sees the complete file.
					installApk();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
							if (fos != null) {
								fos.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			@Override
			public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
				// The dialog was made non-cancelable when shown; on failure it becomes cancelable
				// so the user can dismiss it, since no progress callback will reach 100 to close
				// it.
				progressDialog.setCancelable(true);
				// 请求异常
				if (clientException != null) {
					// 本地异常如网络异常等
					clientException.printStackTrace();
				}
				if (serviceException != null) {
					// 服务异常
					Log.e("ErrorCode", serviceException.getErrorCode());
					Log.e("RequestId", serviceException.getRequestId());
					Log.e("HostId", serviceException.getHostId());
					Log.e("RawMessage", serviceException.getRawMessage());
				}
			}
		});
	}

	/**
	 * Non-cancelable horizontal progress bar from 0 to 100, which the OSS progress listener fills.
	 */
	private void showDownloadProgress() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载：车助手");
		progressDialog.setProgress(0);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void installApk() {
		File apk = new File(Environment.getExternalStorageDirectory(),apkFileName);
		if (!isSignedLikeThisApp(apk)) {
			Log.e("VehicleActivity", "安装包签名与当前应用不一致");
			apk.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.N) {
			Uri contentUri = FileProvider.getUriForFile(this, "com.telleto.vehicle.fileprovider", apk);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(contentUri,"application/vnd.android.package-archive");
			startActivity(intent);
		} else {
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			startActivity(intent);
		}
	}

	// 安装包的包名和签名须与当前应用一致
	private boolean isSignedLikeThisApp(File apk) {
		// Returns false when the archive cannot be parsed (null info), when its package name
		// differs, when this app reports no signatures, or when the signature arrays differ.
		// Arrays.equals compares element by element, so order and count must match too.
		PackageInfo archive = getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		try {
			Signature[] own = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			return archive != null && getPackageName().equals(archive.packageName) && own != null && own.length > 0
					&& Arrays.equals(own, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * For request code 5, a granted first result installs the package; otherwise the
	 * unknown-app-sources settings screen is opened with request code 6.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 5) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				installApk();
			} else {
				Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
				startActivityForResult(settingsIntent, 6);
			}
		}
	}

	/**
	 * Loads session values from the "config" preferences and binds the views. permission must hold
	 * a decimal integer, because Integer.parseInt throws otherwise. Bit 6 of it controls whether
	 * the temperature toggle is shown at all.
	 */
	public void initViews() {
		configPrefs = getSharedPreferences("config", Context.MODE_PRIVATE);
		csId = configPrefs.getString("cs_id", "");
		csRole = configPrefs.getString("cs_role", "");
		attchId = configPrefs.getString("attchid", "");
		permission = configPrefs.getString("permission", "");
		mainLayout = (RelativeLayout) findViewById(R.id.car_main);
		searchLayout = (LinearLayout)findViewById(R.id.searchBox);
		searchInput = (EditText) findViewById(R.id.search_et_input);
		clearButton = (ImageView) findViewById(R.id.search_iv_delete);
		cancelButton = (Button) findViewById(R.id.cancel);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchInput.setText("");
			}
		});
		onlineRadio = (RadioButton)findViewById(R.id.frg_zx);
		offlineRadio = (RadioButton)findViewById(R.id.frg_lx);
		onlineRadio.setOnCheckedChangeListener(this);
		offlineRadio.setOnCheckedChangeListener(this);
		radioGroup = (RadioGroup)findViewById(R.id.main_radio);
		tempToggle = (ToggleButton)findViewById(R.id.temp_btn);
		if(StatusBitUtil.isBit6Set(Integer.parseInt(permission))){
			tempToggle.setVisibility(View.VISIBLE);
		}else {
			tempToggle.setVisibility(View.GONE);
		}
		// The toggle is unchecked before its listener is attached, so this call cannot trigger a
		// device fetch.
		tempToggle.setChecked(false);
		tempToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				// Turning temperature mode on fetches devices immediately and hides the
				// online/offline tabs. Turning it off shows the tabs again and leaves the vehicle
				// lists to the next timed refresh.
				if(checked)
				{
					tempMode = true;
					fetchTempDevices();
					radioGroup.setVisibility(View.GONE);
					setRefreshTimer(true);
				}
				else
				{
					tempMode = false;
					radioGroup.setVisibility(View.VISIBLE);
					setRefreshTimer(true);
				}
			}
		});
	}

	//获取所有无线温度记录仪设备
	private void fetchTempDevices() {
		// Posts the session ids with what code 8, so responseCallback parses the reply into
		// tempDevices.
		Request request = NoHttp.createStringRequest("http://www.vehicle-service.example:81/vHelpSvr.asmx/GetTGpsInfoByCSID",RequestMethod.POST);
		request.add("csID",csId);
		request.add("csRole",csRole);
		request.add("attchId",attchId);
		Log.e("url", request.getCacheKey());

		requestQueue.add(8,request,responseCallback);
	}

	/**
	 * Posting without removing can queue refreshTask twice, so callers that need exactly one
	 * pending run call it with false and then true.
	 */
	public void setRefreshTimer(boolean enable){
		if(enable)
		{
			//添加Runnable
			handler.postDelayed(refreshTask, refreshInterval);
		}
		else
		{
			//解除Runnable
			handler.removeCallbacks(refreshTask);
		}
	}

	/**
	 * Always returns to the list view and clears the search before fetching. The body never reads
	 * firstPage, so both pull gestures fetch the same data. Removing and re-adding refreshTask
	 * restarts the 60 s countdown with one pending run.
	 */
	public void reloadData(boolean firstPage ){
		mainLayout.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.GONE);
		searchInput.setText("");
		// Order matters: setText("") fires the TextWatcher, which sets searching back to true and
		// filters, so the flag is cleared only afterwards.
		searching = false;
		if(tempMode)
		{
			//取无线温度
			fetchTempDevices();
			setRefreshTimer(false);
			setRefreshTimer(true);
		}
		else
		{
			//车辆跟踪
			fetchVehicles();
			setRefreshTimer(false);
			setRefreshTimer(true);
		}
	}

	/**
	 * Creates a new request queue each time, so later per-row address requests go through this
	 * latest queue. When csId is empty, the timer stops and nothing is sent.
	 */
	private void fetchVehicles() {
		requestQueue = NoHttp.newRequestQueue();
		Log.e("csid", csId);
		Log.e("csrole", csRole);
		Log.e("attchID", attchId);
		Log.e("permission",permission);
		if (csId.equals(""))
		{
			setRefreshTimer(false);
			return ;
		}
		Request request = NoHttp.createStringRequest("http://www.vehicle-service.example:81/vHelpSvr.asmx/GetLastGpsInfoByCSID",RequestMethod.POST);
		request.add("csID",csId);
		request.add("csRole",csRole);
		request.add("attchId",attchId);
		request.add("permission",permission);
		Log.e("url", request.getCacheKey());

		// What code 1 routes the reply to the vehicle branch of responseCallback.
		requestQueue.add(1,request,responseCallback);
	}

	public void showToast(String content){
		Toast.makeText(this,content,Toast.LENGTH_SHORT).show();
	}

	/**
	 * Any down, move or up touch restarts the refresh countdown, so a timed refresh comes 60 s
	 * after the last touch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:// 开始计时
				setRefreshTimer(false);
				setRefreshTimer(true);
				break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Only the newly checked button acts. The offline tab stops the timer and the online tab
	 * restarts it. Installing a new adapter makes getCount copy the matching list again.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked)
		{
			switch (buttonView.getId())
			{
				case R.id.frg_lx:
					onlineMode = false;
					setRefreshTimer(false);
					listAdapter = new VehicleListAdapter();
					listView.getListView().setAdapter(listAdapter);
					break;
				case R.id.frg_zx:
					onlineMode = true;
					setRefreshTimer(true);
					listAdapter = new VehicleListAdapter();
					listView.getListView().setAdapter(listAdapter);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Serves rows from either tgpsList (temperature mode) or currentVehicles. Both are refilled in
	 * getCount, which ListView calls before asking for views, so getView's positions index the
	 * lists built by that pass.
	 */
	public class VehicleListAdapter extends BaseAdapter {
		private List<TgpsInfo> tgpsList = new ArrayList<>();

		/**
		 * Copies the list chosen by tempMode, onlineMode and searching into the row list and
		 * returns its size. currentVehicles is cleared even in temperature mode.
		 */
		@Override
		public int getCount() {
			currentVehicles.clear();
			if(tempMode)
			{
				tgpsList.clear();
				if(searching)
				{
					for (int i = 0; i < filteredTempDevices.size(); i++)
					{
						tgpsList.add(filteredTempDevices.get(i));
					}
				}else{
					for (int i = 0; i < tempDevices.size(); i++)
					{
						tgpsList.add(tempDevices.get(i));
					}
				}
				return tgpsList.size();
			}else {
				if (onlineMode) {
					if (searching) {
						for (int i = 0; i < filteredOnline.size(); i++) {
							currentVehicles.add(filteredOnline.get(i));
						}
					} else {
						for (int i = 0; i < onlineVehicles.size(); i++) {
							currentVehicles.add(onlineVehicles.get(i));
						}
					}
				} else {
					if (searching) {
						for (int i = 0; i < filteredOffline.size(); i++) {
							currentVehicles.add(filteredOffline.get(i));
						}
					} else {
						for (int i = 0; i < offlineVehicles.size(); i++) {
							currentVehicles.add(offlineVehicles.get(i));
						}
					}
				}
				return currentVehicles.size();
			}
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Reuses the row's ViewHolder from the view tag when convertView is recycled. It then
		 * binds either the wireless layout or the vehicle layout and sets fresh click listeners
		 * that capture this position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup viewGroup) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(VehicleActivity.this, R.layout.vehicle_listview_item, null);
				holder = new ViewHolder();
				holder.carNumText = (TextView) convertView.findViewById(R.id.carNum_textView);
				holder.timeText = (TextView) convertView.findViewById(R.id.time_textview);
				holder.speedText = (TextView) convertView.findViewById(R.id.speed_textview);
				holder.tempText = (TextView) convertView.findViewById(R.id.temp_textview);
				holder.addressText = (TextView) convertView.findViewById(R.id.address_textview);
				holder.oilText = (TextView) convertView.findViewById(R.id.oil_textview);
				holder.lockText = (TextView) convertView.findViewById(R.id.open_lock_textview);
				holder.doorText = (TextView) convertView.findViewById(R.id.open_door_textview);
				holder.alarmText = (TextView) convertView.findViewById(R.id.alarm_textView);
				holder.alarmTextSecondary = (TextView)convertView.findViewById(R.id.alarm_textView1);
				holder.detailText = (TextView) convertView.findViewById(R.id.detail_textview);
				holder.trackText = (TextView) convertView.findViewById(R.id.guiji_textview);
				holder.contentLayout = (LinearLayout)convertView.findViewById(R.id.linear_layout);
				holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.ll_detail);
				holder.trackLayout = (LinearLayout) convertView.findViewById(R.id.ll_guiji);
				holder.mapLayout = (LinearLayout) convertView.findViewById(R.id.map_layout);
				holder.licenseText = (TextView) convertView.findViewById(R.id.tv_license);
				holder.updateTimeText = (TextView) convertView.findViewById(R.id.tv_time);
				holder.codeText = (TextView) convertView.findViewById(R.id.tv_code);
				holder.wirelessLayout = (LinearLayout)convertView.findViewById(R.id.ll_wireless);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			if(tempMode){
				final String lastDataTime = tgpsList.get(position).getLastDataTime();
				TgpsInfo tgpsinfo = tgpsList.get(position);
				// A null, empty, "null" or "NULL" time counts as no data, both for display and for
				// the click check below.
				if (lastDataTime != null && !lastDataTime.equals("null") &&!lastDataTime.equals("")&&!lastDataTime.equals("NULL")) {
					holder.updateTimeText.setText(lastDataTime);
				} else
					holder.updateTimeText.setText("暂无数据");

				holder.contentLayout.setVisibility(View.GONE);
				holder.wirelessLayout.setVisibility(View.VISIBLE);

				// Falls back to csName, which the response parser fills from the device's license
				// field.
				if(tgpsinfo.getAsName() != null && !tgpsinfo.getAsName().equals("null"))
					holder.licenseText.setText(tgpsinfo.getAsName());
				else
					holder.licenseText.setText(tgpsinfo.getCsName());
				final String sn = tgpsList.get(position).getSN();
				//点击 跳转
				if (sn != null && !sn.equals("null")&&!sn.equals("")&&!sn.equals("NULL")){
					holder.codeText.setText(sn);
				} else
					holder.codeText.setText("未绑定");
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//如果有时间数据 则跳转到 折线图 否则toast提示
						if (sn != null && !sn.equals("null")&&!sn.equals("")&&!sn.equals("NULL")) {
							if (lastDataTime != null && !lastDataTime.equals("null")&&!lastDataTime.equals("")&&!lastDataTime.equals("NULL")) {
								Intent intent = new Intent(VehicleActivity.this, WirelessMpChartActivity.class);
								Bundle mbundle = new Bundle();
								mbundle.putSerializable("tgps", tgpsList.get(position));
								// Keeps the first 16 characters of the last data time; for a
								// yyyy/MM/dd HH:mm:ss value that keeps the minutes and drops the
								// seconds.
								VehicleDataUtil.chartEndTime = tgpsList.get(position).getLastDataTime().substring(0, 16);
								intent.putExtra("flag", "vehicle");
								intent.putExtras(mbundle);
								startActivity(intent);
							} else {
								DialogToastUtil.showToast(VehicleActivity.this, "当前车辆暂无数据", 150);
							}
						} else {
							DialogToastUtil.showToast(VehicleActivity.this, "当前车辆未绑定设备！", 150);
						}
					}
				});
			}else {
				holder.wirelessLayout.setVisibility(View.GONE);
				holder.contentLayout.setVisibility(View.VISIBLE);
				holder.carNumText.setText(currentVehicles.get(position).getLicense());
				Date date = null;
				try {
					// The server time is parsed as yyyy/MM/dd HH:mm:ss and shown with dashes; if
					// parsing fails, the raw string is shown.
					date = serverFormat.parse(currentVehicles.get(position).getGpsTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				holder.timeText.setText(date == null ? currentVehicles.get(position).getGpsTime() : displayFormat.format(date));

				double speed = currentVehicles.get(position).getSpeed();
				int secs = currentVehicles.get(position).getSpSecs();
				Log.e("VehicleActivity","speed : " + currentVehicles.get(position).getSpeed() + ", spSecs : " + secs);
				if (speed != 0) {
					holder.speedText.setText("移动：" + speed + "km/h");
				}
				else{
					StringBuilder speedStr = new StringBuilder();
					speedStr.append("静止：");
					// Splits stationary seconds into parts: 90061 gives 1 day, 1 hour, 1 minute
					// and 1 second, so "1天1小时1分1秒"; 125 gives "2分5秒". Higher units appear only
					// when the day, hour or minute count is above zero.
					int day = secs / 24 / 3600;
					int hour = secs / 3600 % 24;
					int min = secs % 3600 / 60;
					int sec = secs % 60;
					if (day > 0) {
						speedStr.append(day + "天");
						speedStr.append(hour + "小时");
						speedStr.append(min + "分");
					}
					else if (hour > 0) {
						speedStr.append(hour + "时");
						speedStr.append(min + "分");
					}
					else if (min > 0) {
						speedStr.append(min + "分");
					}
					speedStr.append(sec + "秒");
					holder.speedText.setText(speedStr.toString());
				}
				// Permission bits decide which fields appear: bit 1 oil, bit 3 temperature, bit 2
				// lock, bit 5 door.
				oilEnabled = StatusBitUtil.isBit1Set(Integer.parseInt(permission));	//解析标志位
				//显示油量
				if(oilEnabled){
					holder.oilText.setText(currentVehicles.get(position).getOil() + "L");
				}else {
					holder.oilText.setVisibility(View.GONE);
				}
				tempEnabled = StatusBitUtil.isBit3Set(Integer.parseInt(permission));	//解析标志位
				//显示温度
				if (tempEnabled) {
					int temp1 = currentVehicles.get(position).getPos_temp1();
					int temp2 = currentVehicles.get(position).getPos_temp2();
					String tempString = "" + temp1 + "℃";
					// A second sensor value of 0 repeats the first: temp1 5 and temp2 0 show
					// "5℃/5℃", while temp2 7 shows "5℃/7℃".
					if (temp2 == 0) {
						tempString = tempString + "/" + temp1 + "℃";
					} else {
						tempString = tempString + "/" + temp2 + "℃";
					}
					holder.tempText.setText(tempString);
				} else {
					holder.tempText.setVisibility(View.GONE);
				}
				//判断锁的状态 是否安装
				int lockerIsOpen = currentVehicles.get(position).getPos_lockerIsOpen();
				lockerEnabled = StatusBitUtil.isBit2Set(Integer.parseInt(permission));	//解析标志位
				if (lockerEnabled){
					// Value 1 shows open and 0 shows closed; any other value leaves the previous
					// text of a recycled row in place.
					if(lockerIsOpen == 1)
						holder.lockText.setText("开");
					else if (lockerIsOpen == 0)
						holder.lockText.setText("关");
				}
				else
				{
					holder.lockText.setVisibility(View.GONE);
				}
				//判断门是否开关
				int mgtIsOpen = currentVehicles.get(position).getPos_mgtIsOpen();
				mgtEnabled = StatusBitUtil.isBit5Set(Integer.parseInt(permission));	//解析标志位
				if (mgtEnabled) {
					String doorStatus = StatusBitUtil.describeDoorStatus(mgtIsOpen);
					// The door text is hidden when describeDoorStatus reports the status as not
					// present.
					if(doorStatus.equals("不存在")){
						holder.doorText.setVisibility(View.GONE);
					}else {
						holder.doorText.setText(doorStatus);
						holder.doorText.setVisibility(View.VISIBLE);
					}
				} else {
					holder.doorText.setVisibility(View.GONE);
				}
				//显示当前位置
				holder.addressText.setText(currentVehicles.get(position).getAddress()); //获取中文地址
				holder.addressText.setVisibility(View.VISIBLE);
				//跳转轨迹
				holder.trackLayout.setOnClickListener(new View.OnClickListener() {  //进入轨迹查询

					@Override
					public void onClick(View v) {
						pageState = 3;
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("model", currentVehicles.get(position));
						intent.putExtras(bundle);
						intent.setClass(VehicleActivity.this, TrackActivity.class);  //轨迹查询
						startActivity(intent);
					}
				});

				if (currentVehicles.get(position).getAlarm() == 0) {
					holder.alarmText.setVisibility(View.GONE);
					holder.alarmTextSecondary.setVisibility(View.GONE);
				} else {
					// Both alarm views are hidden first, then one is shown by text length. The
					// limit is 7 characters when the door column is shown and 18 otherwise; longer
					// text goes to the secondary view.
					holder.alarmText.setVisibility(View.GONE);
					holder.alarmTextSecondary.setVisibility(View.GONE);
					String alarmDescription = AlarmType.describeAlarms(currentVehicles.get(position).getAlarm());
					if (mgtEnabled) {
						if (alarmDescription.length() > 7) {
							holder.alarmTextSecondary.setVisibility(View.VISIBLE);
							holder.alarmTextSecondary.setText(alarmDescription);
						} else {
							holder.alarmText.setVisibility(View.VISIBLE);
							holder.alarmText.setText(alarmDescription);
						}
					} else {
						if (alarmDescription.length() > 18) {
							holder.alarmTextSecondary.setVisibility(View.VISIBLE);
							holder.alarmTextSecondary.setText(alarmDescription);
						} else {
							holder.alarmText.setVisibility(View.VISIBLE);
							holder.alarmText.setText(alarmDescription);
						}
					}
				}
				holder.addressText.setText("正在读取位置信息...");
				// The vehicle model tagged on the address view lets a late network reply check
				// that the recycled row still shows the same vehicle.
				holder.addressText.setTag(currentVehicles.get(position)); // 迟到的地址只写回仍显示该车的行

				// A stored address is reused. A latitude of exactly 0 is treated as no fix and
				// stored as such, so later binds skip the lookup.
				if (currentVehicles.get(position).getAddress() == null) {
					if (currentVehicles.get(position).getLat() == 0) {
						holder.addressText.setText("未定位");
						currentVehicles.get(position).setAddress("未定位");
					} else {
						double lat = currentVehicles.get(position).getLat();
						double lng = currentVehicles.get(position).getLng();
						final LatLng geoPt = new LatLng(lat, lng);
						// Lookup order: in-memory cache keyed by "lat,lng", then addressCache
						// keyed by LatLng, then a network request. Each hit is written back into
						// the model.
						String memoryAddress = MapGeoUtil.getCachedValue(lat+","+lng);
						if(memoryAddress !=null){
							currentVehicles.get(position).setAddress(memoryAddress);
							holder.addressText.setText(memoryAddress);
						}else if(addressCache.getAddress(geoPt) != null)
						{
							String cachedAddress = addressCache.getAddress(geoPt);
							currentVehicles.get(position).setAddress(cachedAddress);
							holder.addressText.setText(cachedAddress);
						}
						else{
							// Sends longitude as X, latitude as Y and a random integer from 0 to 9
							// as C. The reply is saved to both caches and the model even if the
							// row has since been recycled.
							Request request = NoHttp.createStringRequest("http://" + ServerConfig.serverHost + ":8091/ajaxhandle/GetLocation.ashx",RequestMethod.POST );
							request.add("X", geoPt.longitude);
							request.add("Y", geoPt.latitude);
							request.add("C",(int)(Math.random()*10));
							final ViewHolder holderRef = holder;
							final VehicleModel shownVehicle = currentVehicles.get(position);
							requestQueue.add(1, request, new OnResponseListener<String>() {
								@Override
								public void onSucceed(int what, Response<String> response) {
									if (what == 1) {
										try {
											addressCache.saveAddress(geoPt,response.get());
											shownVehicle.setAddress(response.get());
											if (holderRef.addressText.getTag() == shownVehicle)
												holderRef.addressText.setText(response.get());
											MapGeoUtil.cacheValue(geoPt.latitude+","+geoPt.longitude,response.get());
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}

								@Override
								public void onFailed(int what, Response<String> response) {
									if (holderRef.addressText.getTag() == shownVehicle)
										holderRef.addressText.setText("读取位置超时");
								}

								@Override
								public void onStart(int what) {
								}

								@Override
								public void onFinish(int what) {
								}
							});
						}
					}
				} else {
					holder.addressText.setText(currentVehicles.get(position).getAddress());
				}
				// The detail link opens VehicleDetails and a tap elsewhere on the row opens
				// VehicleDetailsMap, both with the model and permission. Setting pageState to 3
				// makes onResume only restart the timer on return.
				holder.detailLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						pageState = 3;
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("model", currentVehicles.get(position));
						bundle.putSerializable("permission", permission);
						intent.putExtras(bundle);
						intent.setClass(VehicleActivity.this, VehicleDetails.class);
						startActivity(intent);
					}
				});
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pageState = 3;
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("model", currentVehicles.get(position));
						bundle.putSerializable("permission", permission);
						intent.putExtras(bundle);
						intent.setClass(VehicleActivity.this, VehicleDetailsMap.class);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}

		/**
		 * Holds the row's child views in the view tag so recycled rows skip findViewById.
		 * contentLayout holds the vehicle fields and wirelessLayout the temperature device fields,
		 * and getView shows one of them.
		 */
		private class ViewHolder {
			TextView carNumText; //车牌号
			TextView timeText; //时间
			TextView tempText; //温度
			TextView lockText; //锁状态
			TextView doorText; //门状态
			TextView speedText; //速度
			TextView oilText; //油量
			TextView addressText; //地址
			TextView alarmText; //报警状态
			TextView alarmTextSecondary;
			TextView detailText; //查看详细数据
			TextView trackText; //历史轨迹
			LinearLayout detailLayout;
			LinearLayout trackLayout;
			LinearLayout mapLayout;
			LinearLayout contentLayout;

			TextView licenseText; //车牌号
			TextView updateTimeText; //更新时间
			TextView codeText; //设备号
			LinearLayout wirelessLayout;
		}
	}

	/**
	 * On a down touch, hides the keyboard when the focused view is an EditText and the touch falls
	 * outside it, then uses normal dispatch. Other actions go to the window first and fall back to
	 * onTouchEvent, which restarts the refresh timer.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			//判断是否为编辑框
			View v = getCurrentFocus();
			if (isTouchOutsideEditText(v, ev)) {
				Log.e("点击的V",(v== searchInput)+"" );
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null)
					imm.hideSoftInputFromWindow(v.getWindowToken(),0);
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Bounds come from the view's window position and size. The comparisons are strict, so a touch
	 * exactly on an edge pixel counts as outside. Non-EditText or null views always return false.
	 */
	public boolean isTouchOutsideEditText(View v, MotionEvent event) {
		if (v != null && v instanceof EditText) {
			int[] leftTop = {0, 0};
			v.getLocationInWindow(leftTop);//表示获取editText左上角坐标
			int left = leftTop[0];//editText左侧
			int top = leftTop[1];//editText上侧
			int bottom = top + v.getHeight();//editText底侧
			int right = left + v.getWidth();//editText右侧
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 搜索框，搜索按钮操作事件
	 */
	private void bindSearchListeners() {
		// The search button swaps the list for the search box, focuses it, opens the keyboard and
		// stops the timer; a timed reloadData would otherwise clear the query and close the search
		// box.
		ImageButton searchButton = (ImageButton ) findViewById(R.id.search);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.VISIBLE);
				searchInput.setFocusable(true);
				searchInput.setFocusableInTouchMode(true);
				searchInput.requestFocus();
				searchInput.findFocus();
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				setRefreshTimer(false);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the TextWatcher first, so searching is reset after it,
				// and then the timer restarts.
				searchInput.setText("");
				mainLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
				searching = false;
				setRefreshTimer(true);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			}
		});

		searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
			}
		});

		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every text change re-filters and installs a new adapter, including the change to
				// empty text, which keeps every entry.
				searching = true;
				VehicleActivity.this.filterVehicles("" + s);
				if (searchInput.getText().toString().length() == 0) {
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				Log.e("变化前 s", "" + s);
				if (s == "") {
					clearButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.e("变化后 s", "" + s);
				if (searchInput.getText().toString().length() == 0) {
					clearButton.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Rebuilds the filtered lists from the full lists, then installs a new adapter. Temperature
	 * devices match when asName contains the query as typed or upper-cased. Vehicles match only on
	 * the upper-cased query, and the tab labels show the filtered counts. An empty query keeps
	 * every entry, since indexOf of an empty string is 0.
	 */
	public void  filterVehicles(String query) {
		if(tempMode)
		{
			filteredTempDevices.clear();
			for (int i = 0; i < tempDevices.size(); i++)
			{
				if(query.equals("")){
					filteredTempDevices.add(tempDevices.get(i));
				}
				else
				{
					if(tempDevices.get(i).getAsName().contains(query) || tempDevices.get(i).getAsName().contains(query.toUpperCase()))
					{
						filteredTempDevices.add(tempDevices.get(i));
					}
				}
			}
		}
		else {
			filteredOnline.clear();
			for (int i = 0; i < onlineVehicles.size(); i++) {
				if (query == "") {
					filteredOnline.add(onlineVehicles.get(i));
				} else {
					String upperQuery = query.toUpperCase();
					if (onlineVehicles.get(i).getAsName().indexOf(upperQuery) != -1) {
						filteredOnline.add(onlineVehicles.get(i));
					}
				}
			}
			filteredOffline.clear();
			for (int i = 0; i < offlineVehicles.size(); i++) {
				if (query == "") {
					filteredOffline.add(offlineVehicles.get(i));
				} else {
					String upperQuery = query.toUpperCase();
					if (offlineVehicles.get(i).getAsName().indexOf(upperQuery) != -1) {
						filteredOffline.add(offlineVehicles.get(i));
					}
				}
			}
			onlineRadio.setText("在线车辆（" + filteredOnline.size() + "）");
			offlineRadio.setText("离线车辆（" + filteredOffline.size() + "）");
		}
		listAdapter = new VehicleListAdapter();
		listView.getListView().setAdapter(listAdapter);
	}

	/**
	 * pageState 2 reloads at once, and 3 (back from a row's page) becomes 2 and only restarts the
	 * timer. The network receiver registered here is unregistered in onStop, so the two calls stay
	 * paired across resume and stop.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (pageState == 2) {
			reloadData(true);
		}
		//从其他页面返回，恢复定时刷新
		if (pageState == 3) {
			pageState = 2;
			setRefreshTimer(true);
		}
		//网络变化 切换和断开
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver,intentFilter);
	}

	/**
	 * Shared by both list fetches and branches on the what code. Code 1 parses vehicles and code 8
	 * parses temperature devices; each refills its lists, stores them through its DAO and installs
	 * a new adapter. A missing JSON field throws JSONException, so that reply installs no adapter.
	 * onFinish always ends the pull-to-refresh animation.
	 */
	private OnResponseListener<String> responseCallback = new OnResponseListener<String>() {
		@Override
		public void onSucceed(int what, Response<String> response) {
			try {
				if (what == 1) {
					// Both tabs are cleared before the server code is checked, and the raw reply
					// replaces everything in the "carsSession" preferences before parsing.
					onlineVehicles.clear();
					offlineVehicles.clear();
					responseText = response.get();
					jsonResult = new JSONObject(responseText);
					SharedPreferences sharedPreferences = getSharedPreferences("carsSession", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.clear();
					editor.putString("cars",responseText);
					editor.commit();
					Log.e("cars",responseText);
					int code = jsonResult.getInt("code");
					if (code == 1) {
						jsonArray = jsonResult.getJSONArray("obj");
						List<VehicleModel> vehicleModelList = new ArrayList<>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj1 = (JSONObject) jsonArray.get(i);
							VehicleModel vehicleModel = new VehicleModel();
							vehicleModel.setGpsID(jsonObj1.getInt("gpsID"));
							vehicleModel.setGpsTime(jsonObj1.getString("gpsTime"));
							vehicleModel.setAsName(jsonObj1.getString("asName"));
							vehicleModel.setLicense(jsonObj1.getString("license"));
							vehicleModel.setContact(jsonObj1.getString("contact"));
							vehicleModel.setTel(jsonObj1.getString("tel"));
							vehicleModel.setLat(jsonObj1.getDouble("lat"));
							vehicleModel.setLng(jsonObj1.getDouble("lng"));
							vehicleModel.setDirect(jsonObj1.getInt("direct"));
							vehicleModel.setSpeed(jsonObj1.getDouble("speed"));
							vehicleModel.setMil(jsonObj1.getDouble("mil"));
							vehicleModel.setAlarm(jsonObj1.getInt("alarm"));
							vehicleModel.setStatus(jsonObj1.getInt("status"));
							vehicleModel.setOil(jsonObj1.getInt("oil"));
							vehicleModel.setPos_temp1(jsonObj1.getInt("pos_temp1"));
							vehicleModel.setPos_temp2(jsonObj1.getInt("pos_temp2"));
							vehicleModel.setPos_lockerIsOpen(jsonObj1.getInt("pos_lockerIsOpen"));
							vehicleModel.setPos_lockerIsSnap(jsonObj1.getInt("pos_lockerIsSnap"));
							vehicleModel.setPos_lockerIsCom(jsonObj1.getInt("pos_lockerIsCom"));
							vehicleModel.setPos_lockerIsExist(jsonObj1.getInt("pos_lockerIsExist"));
							vehicleModel.setPos_mgtIsOpen(jsonObj1.getInt("pos_mgtIsOpen"));
							vehicleModel.setSpSecs(jsonObj1.getInt("spSecs"));
							vehicleModelList.add(vehicleModel);

							// A vehicle counts as online when TimeCheckUtil accepts its gpsTime as
							// within fifteen minutes; otherwise it goes to the offline tab.
							boolean online = TimeCheckUtil.isWithinFifteenMinutes(jsonObj1.getString("gpsTime")); //比较离线时间
							if (online)
							{
								onlineVehicles.add(vehicleModel);
							}
							else
							{
								offlineVehicles.add(vehicleModel);

							}

						}
						// The DAO is created on first use and replaceAll saves the full parsed
						// list, whatever the online/offline split.
						if (vehicleDao == null) {
							vehicleDao = new VehicleDao(VehicleActivity.this);
						}
						vehicleDao.replaceAll(vehicleModelList);
						onlineRadio.setText("在线车辆（" + onlineVehicles.size() + "）");
						offlineRadio.setText("离线车辆（" + offlineVehicles.size() + "）");
						listAdapter = new VehicleListAdapter();
						listView.getListView().setAdapter(listAdapter);
						listAdapter.notifyDataSetChanged();
					} else if (code == 0) {
						Toast.makeText(VehicleActivity.this, "没有数据返回", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(VehicleActivity.this, "未知错误", Toast.LENGTH_LONG).show();
					}
				} else if (what == 8) {
					Log.e("无线温度结果", response.get());
					responseText = response.get();
					jsonResult = new JSONObject(responseText);
					int code = jsonResult.getInt("code");
					// tempDevices is cleared only when the code is 1; any other code shows the
					// server's msg and keeps the previous devices.
					if (code == 1) {
						tempDevices.clear();
						jsonArray = jsonResult.getJSONArray("obj");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObj = (JSONObject) jsonArray.get(i);
							TgpsInfo tgpsInfo = new TgpsInfo();

							tgpsInfo.setAlarm(jsonObj.getInt("alarm"));
							tgpsInfo.setAsName(jsonObj.getString("asName"));
							tgpsInfo.setContainerID(jsonObj.getInt("containerID"));
							tgpsInfo.setCsName(jsonObj.getString("license"));
							tgpsInfo.setElec(jsonObj.getInt("elec"));
							tgpsInfo.setLastDataTime(jsonObj.getString("lastDataTime"));
							tgpsInfo.setLat(jsonObj.getDouble("lat"));
							tgpsInfo.setLng(jsonObj.getDouble("lng"));
							tgpsInfo.setSN(jsonObj.getString("SN"));
							tgpsInfo.setSpeed(jsonObj.getDouble("speed"));
							tgpsInfo.setTempDevID(jsonObj.getInt("tempDevID"));

							tempDevices.add(tgpsInfo);
						}
						if (tgpsInfoDao == null) {
							tgpsInfoDao = new TgpsInfoDao(VehicleActivity.this);
						}
						tgpsInfoDao.replaceAll(tempDevices);
						listAdapter = new VehicleListAdapter();
						listView.getListView().setAdapter(listAdapter);
						listAdapter.notifyDataSetChanged();
					} else {
						String msg = jsonResult.getString("msg");
						Toast.makeText(VehicleActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailed(int what, Response<String> response) {
			Log.e("onFailed", "onFailed");
			showToast("网络连接异常！");
		}

		@Override
		public void onStart(int what) {
		}

		@Override
		public void onFinish(int what) {
			Log.e("onFinish", "onFinish");
			listView.finishLoading(true, false);
		}
	};

	@Override
	protected void onDestroy() {
		Log.e("车辆查询onDestroy", "onDestroy");
		// Stops the refresh timer so no queued refreshTask runs after the activity is gone.
		setRefreshTimer(false);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.e("车辆查询onPause", "onPause");
		// Pausing stops timed refreshes; onResume starts them again by reloading or restarting the
		// timer.
		setRefreshTimer(false);
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.e("车辆查询onStop", "onStop");
		setRefreshTimer(false);
		// Stopping also unregisters the receiver that onResume registered.
		unregisterReceiver(networkReceiver);
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	//点击两次退出程序
		// The first back press records the time and shows a toast. A second press less than 2000
		// ms later finishes the activity and ends the process with System.exit(0). The back key is
		// always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
			if (System.currentTimeMillis()-lastBackPressTime>2000){
				Toast.makeText(getApplicationContext(),"再按一次退出程序",Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			}else{
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Logs Wi-Fi on/off changes and keeps wifiConnected in step with the Wi-Fi network's CONNECTED
	 * state for the upgrade dialog. On connectivity broadcasts it sets networkConnected when the
	 * reported network is connected.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				switch (wifiState) {
					case WifiManager.WIFI_STATE_DISABLED:
						Log.d("VehicleActivity","wifi 关闭");
						break;
					case WifiManager.WIFI_STATE_DISABLING:
						Log.d("VehicleActivity","wifi 关闭中");
						break;
					case WifiManager.WIFI_STATE_ENABLED:
						Log.d("VehicleActivity","wifi 开启");
						break;
					case WifiManager.WIFI_STATE_ENABLING:
						Log.d("VehicleActivity","wifi 开启中");
						break;
				}
			}

			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				Parcelable parcelableExtra = intent.getParcelableExtra (WifiManager.EXTRA_NETWORK_INFO);
				boolean connected = false;
				// wifiConnected is updated only when the broadcast carries network info; otherwise
				// it keeps its previous value.
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					State state = networkInfo.getState();
					connected = state == NetworkInfo.State.CONNECTED;
					if (connected) {
						Log.d("VehicleActivity","连接到网络 " + ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID());
						wifiConnected = true;
					} else {
						wifiConnected = false;
					}
				}
			}
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

				if (networkInfo != null) {
					State networkState = networkInfo.getState();

					if (State.CONNECTED == networkState) {
						networkConnected = true;
					} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
						State wifiState = networkInfo.getState();

						switch (wifiState) {
							case DISCONNECTING:
							default:

						}
					}
				}
			}
		}
	};
}
