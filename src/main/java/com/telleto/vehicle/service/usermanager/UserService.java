/*
 * Shows the signed-in account saved in the "config" preferences, lets the user log out, and runs
 * an in-app update. The update starts at the check button. readLocalVersion stores the installed
 * versionCode, and fetchLatestVersion asks the version service for verLevel and compares the two.
 * showUpdateDialog asks the user to confirm, and asks a second time when wifiConnected is false.
 * fetchTokenTask then fetches temporary OSS credentials into aliyunToken and starts a worker
 * thread for downloadApk. downloadApk builds an OSS client from that token, streams the object to
 * external storage, checks its signature and opens the system installer. networkReceiver is
 * registered in onStart and unregistered in onStop, and keeps wifiConnected current in between.
 */
package com.telleto.vehicle.service.usermanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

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
import com.telleto.client.MyApplication;
import com.telleto.client.ServerConfig;
import com.telleto.model.AliyunToken;
import com.telleto.model.Version;
import com.telleto.util.ButtonDialogFragment;
import com.telleto.util.DialogToastUtil;
import com.telleto.vehicle.LoginActivity;
import com.telleto.vehicle.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks from both the version-check and logout buttons itself; the back button gets its
 * own listener in setupBackButton.
 */
public class UserService extends Activity implements View.OnClickListener {
	private TextView peopleNumView;// 工号
	private TextView peopleIdView;// 姓名
	private Button checkVersionButton;
	private Button exitButton;// 退出按钮
	private RequestQueue requestQueue;// 请求队列
	private OSS oss;
	/**
	 * bucketName and apkFileName together name the OSS object to download; apkFileName is also the
	 * local file name under the external storage root, so downloadApk and installApk must use the
	 * same value.
	 */
	private String bucketName = "apksfortoc";
	/**
	 * apk 对象在 阿里云中的文件名 称， 安卓端存储到sd卡上 的文件的名称
	 */
	private String apkFileName = "车助手.apk";
	String emptyText = "";
	/**
	 * Filled by readLocalVersion before the server reply is compared. It stays 0 if the package
	 * lookup fails, so any positive verLevel would then offer an update.
	 */
	private int localVersionCode;
	public String versionName;
	private String endpoint = ServerConfig.ossEndpoint;

	/**
	 * Scratch holder that both the version response and the token response overwrite; it is read
	 * only inside the callback that just set it.
	 */
	private JSONObject responseJson;
	/**
	 * Set by fetchTokenTask before the download thread starts, and read by initOssClient, so a
	 * download never begins without credentials.
	 */
	private AliyunToken aliyunToken;
	/**
	 * Changed only by the wifi NETWORK_STATE_CHANGED broadcast and false until one arrives; it
	 * decides whether the mobile-data warning is shown.
	 */
	private boolean wifiConnected;
	private boolean networkConnected;
	private GetObjectRequest getObjectRequest;
	/**
	 * Created on the UI thread in showProgressDialog, then updated by the OSS progress callback
	 * and dismissed at 100% or on failure.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.people);

		// 将Activity加入到list集合里
		MyApplication.getInstance().addActivity(this);
		// 实例化请求队列
		requestQueue = NoHttp.newRequestQueue();
		// initViews must run before loadAccount, because loadAccount writes into the views it
		// looks up.
		initViews();
		loadAccount();

		setupBackButton();
		
	}


	/**
	 * 初始化控件
	 */
	private void initViews() {
		peopleNumView = (TextView) findViewById(R.id.PeopleNum);
		peopleIdView = (TextView) findViewById(R.id.peopleId);
		checkVersionButton = (Button) findViewById(R.id.btn_checkVersion);
		exitButton = (Button) findViewById(R.id.people_Exit);
		exitButton.setOnClickListener(this);
		checkVersionButton.setOnClickListener(this);
	}

	/**
	 * 加载账户信息
	 */
	private void loadAccount() {
		// Missing keys default to "", so after logout the fields show blank instead of failing.
		SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
		String account = sharedPreferences.getString("account", "");
		String csName = sharedPreferences.getString("csName", "");
		peopleNumView.setText(account);
		peopleIdView.setText(csName);
	}

	private void setupBackButton() {
		ImageButton backButton = (ImageButton) findViewById(R.id.PeopleImageview);
		// Back only finishes this screen; the stored account is left in place.
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A single receiver listens for three actions, and onReceive branches on the action.
		// Registering here and unregistering in onStop means the flags are updated only while the
		// activity is started.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");//监听wifi是关闭还是开启
		filter.addAction("android.net.wifi.STATE_CHANGE");//监听wifi是否连接上一个有效网络
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");//监听wifi连接状态(wifi正在连接、已连接、正在关闭、已关闭)和其它类型网络(2G 3G 4G)连接状态
		registerReceiver(networkReceiver, filter);
	}
	
	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_checkVersion:
			checkUpdate();
			break;
		case R.id.people_Exit:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.ser_war);
			builder.setTitle("系统提示");
			builder.setMessage("确定退出账号吗？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Logout puts null for each key, which removes it, so a later read gets the
					// caller's default value.
					SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);// 存入数据
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("account", null);
					editor.putString("cs_id", null);
					editor.putString("cs_role", null);
					editor.putString("attchid", null);
					editor.putString("permission", null);
					// commit writes synchronously, so the cleared values are on disk before the
					// login screen starts and reads them.
					editor.commit();

					// 通过Intent进行跳转页面
					Intent intent = new Intent();
					intent.setClass(UserService.this, LoginActivity.class);
					startActivity(intent);
					finish();
					// 将Activity从list集合取出
					MyApplication.getInstance().exitApp();
				}

			}).setNegativeButton("取消", null).show();
			break;

		default:
			break;
		}
	}


	/**
	 * 检查更新
	 */
	private void checkUpdate() {
		// readLocalVersion is synchronous and the fetch is asynchronous, so localVersionCode is
		// already set when the response callback compares it.
		readLocalVersion();
		fetchLatestVersion();
	}


	/**
	 * 获取车助手apk的版本号和版本名称
	 */
	private void readLocalVersion() {
		// 获取packagemanager的实例
		PackageInfo packageInfo;
		try {

			// Flag 0 asks for basic package info only; versionCode is the int compared against the
			// server's verLevel.
			packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
			localVersionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName;
			Log.i("UserService", "当前版本信息： localVersionCode = " + localVersionCode + ", localVersionName = "
					+ versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
	/**
	 * 从服务器获取最新的版本信息
	 */
	private void fetchLatestVersion() {
		// 向服务器发出最新版本请求

		Request request = NoHttp.createStringRequest("http://updates.example:81/vHelpSvr.asmx/getLastAppVer", RequestMethod.POST);
		// What-code 10 tags this request. The start, finish and failure callbacks do nothing, so a
		// failed check gives the user no feedback.
		requestQueue.add(10, request, new OnResponseListener<String>() {
			/**
			 * 访问服务器请求成功执行的方法
			 */
			@Override
			public void onSucceed(int what, Response<String> response) {
				try {
					// 通过Json将response转换成JsonObject对象
					Log.e("UserService", "得到的版本结果： " + response.get());

					// Expects {"obj":{verID, verLevel, uptTime, fileName, fileM, verKey}}. Any
					// missing or mistyped key throws JSONException, which is only printed, and no
					// dialog or toast appears.
					responseJson = new JSONObject(response.get());
					JSONObject jsonObject = responseJson.getJSONObject("obj");

					Version version = new Version();
					version.verID = jsonObject.getInt("verID");
					version.verLevel = jsonObject.getInt("verLevel");
					version.uptTime = jsonObject.getString("uptTime");
					version.fileName = jsonObject.getString("fileName");
					version.fileM = jsonObject.getDouble("fileM");
					version.verKey = jsonObject.getString("verKey");

					// Strictly less-than: with local 12 and verLevel 13 the dialog opens, while
					// with verLevel 12 or lower the "already latest" toast appears. Only verLevel
					// and fileM drive behaviour here.
					if (localVersionCode < version.verLevel) {
						Log.e("UserService", "发现新版本 ：" + version.verLevel);
						showUpdateDialog(version.fileM);
					} else {
						DialogToastUtil.showToast(UserService.this, "已经是最新版本", 150);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			/**
			 * 网络请求失败执行的方法
			 */
			@Override
			public void onFailed(int arg0, Response<String> arg1) {

			}

			@Override
			public void onStart(int arg0) {
			}

			@Override
			public void onFinish(int arg0) {
			}
		});

	}

	/**
	 * 弹出升级询问框，未连接wifi时再提示下载将消耗流量
	 */
	public void showUpdateDialog(double fileM) {
		// One fractional digit with an optional integer part: 12.34 becomes "12.3", and 0.5
		// becomes ".5" because the leading zero is dropped.
		DecimalFormat df = new DecimalFormat("#.0");

		ButtonDialogFragment dialogFragment = new ButtonDialogFragment();
		dialogFragment.showConfirm("提示", "发现新版本，是否升级?\r\n文件大小:" + df.format(fileM) + "M", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On wifi the token fetch starts at once; otherwise a second confirmation guards
				// the download. Both cancel listeners are empty, so declining just closes the
				// dialog.
				if (wifiConnected) {
					handler.post(fetchTokenTask);
				} else {
					ButtonDialogFragment dialogFragment2 = new ButtonDialogFragment();
					dialogFragment2.showConfirm("提示", "下载将消耗流量，是否继续?", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							handler.post(fetchTokenTask);
						}
					},
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}, UserService.this.getFragmentManager());
				}
			}
		},
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				},
				getFragmentManager());
	}

	/**
	 * 初始化阿里云的客户端
	 */
	private void initOssClient() {

		// STS credentials need all three token parts together; the client signs every OSS call
		// with them until they expire.
		OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
				aliyunToken.getAccessKeyId(), 
				aliyunToken.getAccessKeySecret(),
				aliyunToken.getSecurityToken());
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
		conf.setSocketTimeout(15 * 1000); // socket超时15秒
		conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
		conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
		// Turns on the OSS SDK's own logging, which the progress callback writes to through
		// OSSLog.logDebug.
		OSSLog.enableLog();
		// Uses the application context so the client does not keep a reference to this activity.
		oss = new OSSClient(UserService.this.getApplicationContext(), endpoint, credentialProvider, conf);

	}

	/**
	 * Created while the activity is constructed on the main thread, so posted tasks run on the
	 * main looper.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Runs on the main thread but only enqueues a request; the real work happens in the response
	 * callback.
	 */
	private Runnable fetchTokenTask = new Runnable() {
		
		@Override
		public void run() {

			Request request = NoHttp.createStringRequest("http://" + ServerConfig.serverHost + ":81/eSeal.asmx/postMsg", RequestMethod.POST);
			
			// Sent as form field sMsg; the type value tells the service which message this is.
			request.add("sMsg", "{'type':26}");
			
			// What-code 0 tags the token request, separate from the version request's 10.
			requestQueue.add(0, request, new OnResponseListener<String>() {
			
				/**
				 * 访问服务器请求成功执行的方法
				 */
				@Override
				public void onSucceed(int what, Response<String> response) {
					try {
						// 结果中含有访问密钥，不写入日志
						Log.e("UserService", "阿里云服务Token结果：");
						// Requires obj to hold accessKeyId, accessKeySecret, expiration,
						// securityToken and uptTime; if any is missing, JSONException stops before
						// the download starts.
						responseJson = new JSONObject(response.get());
						JSONObject jsonObject = responseJson.getJSONObject("obj");
						aliyunToken = new AliyunToken();
						aliyunToken.setAccessKeyId(jsonObject.getString("accessKeyId"));
						aliyunToken.setAccessKeySecret(jsonObject.getString("accessKeySecret"));
						aliyunToken.setExpiration(jsonObject.getString("expiration"));
						aliyunToken.setSecurityToken(jsonObject.getString("securityToken"));
						aliyunToken.setUptTime(jsonObject.getString("uptTime"));
						
						// downloadApk runs off the main thread. OSS callbacks then arrive on SDK
						// threads, so UI work inside them goes through runOnUiThread.
						new Thread(){
							@Override
							public void run() {
								super.run();
								downloadApk();
							}
						}.start();
						
						showProgressDialog();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
				/**
				 * 网络请求失败执行的方法
				 */
				@Override
				public void onFailed(int arg0, Response<String> arg1) {
					// The only visible reaction to a failed token request; nothing is retried.
					DialogToastUtil.showToast(UserService.this, "网络异常",110);
				}
				
				@Override
				public void onFinish(int arg0) {
				}
				
				@Override
				public void onStart(int arg0) {
				}
			});
			
		}
	};
	
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// wifi开关状态变化
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				// State changes are only logged; none of them touches wifiConnected.
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);

				switch (wifiState) {
					case WifiManager.WIFI_STATE_DISABLED:
						Log.d("UserService", "wifi 关闭");
						break;
					case WifiManager.WIFI_STATE_DISABLING:
						Log.d("UserService", "wifi 关闭中");
						break;
					case WifiManager.WIFI_STATE_ENABLED:
						Log.d("UserService", "wifi 开启");
						break;
					case WifiManager.WIFI_STATE_ENABLING:
						Log.d("UserService", "wifi 开启中");
						break;
						
				}
			}

			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					NetworkInfo.State state = networkInfo.getState();
					// Only CONNECTED counts. Connecting, disconnecting and the other states all
					// set wifiConnected to false, and the SSID is only logged.
					boolean isConnected = state == NetworkInfo.State.CONNECTED;

					if (isConnected) {

						WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						Log.d("UserService", "连接到网络 " + wifiInfo.getSSID());
						wifiConnected = true;
					} else {
						wifiConnected = false;
					}
				}
			}
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo gprs = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
				if (null != networkInfo) {
					// Any connected network, mobile or wifi, sets networkConnected.
					if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
						networkConnected = true;
					} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						if (NetworkInfo.State.DISCONNECTING == networkInfo.getState()) {

						}
					}
				}
			}
			
		}
	};
	
	/**
	 * Horizontal style with a 0–100 range. Not cancelable, so the user cannot dismiss it
	 * mid-download; handleResult and handleFailure make it cancelable again.
	 */
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(UserService.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("正在下载：车助手");
		progressDialog.setProgress(0);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
    /**
     * 从阿里云下载最新版本的APK
     */
	private void downloadApk() {
    	// Must come first because it reads aliyunToken; each download builds a fresh client with
    	// the latest token.
    	initOssClient();
        getObjectRequest = new GetObjectRequest(bucketName, apkFileName);
        getObjectRequest.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
            OSSLog.logDebug("getobj_progress: " + currentSize+"  total_size: " + totalSize, false);
            // Multiplying before dividing keeps precision, and long avoids overflow. For example,
            // 5242880 * 100 / 10485760 gives 50. Integer division truncates, so 100 is reached
            // only when currentSize equals totalSize.
            long progress = (currentSize* 100)/totalSize;
            
			progressDialog.setProgress((int)progress);
			if (progress == 100) {
				// Dismissal is posted to the UI thread because this callback runs on an SDK
				// thread.
				UserService.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				});
				
			}
            
            }
        });
        // Returns immediately; the outcome arrives later in onSuccess or onFailure.
        this.oss.asyncGetObject(getObjectRequest, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                handleResult(request, result);
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                handleFailure(request, clientException, serviceException);
            }

            // Copies the object stream to the local file, then installs it only if its signature
            // matches this app, and deletes it otherwise.
            public void handleResult(final GetObjectRequest request, final GetObjectResult result) {
            	progressDialog.setCancelable(true);
                long contentLength = result.getContentLength();
                // The target file is set only when external storage is mounted; otherwise a "no SD
                // card" toast is posted.
                boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                InputStream is = null;
                FileOutputStream fos = null;
                File file = null;
              
                if (sdCardExist) {
                	// 从阿里云下载的APK文件，存放到外部存储中
                    file = new File(Environment.getExternalStorageDirectory(), apkFileName);
                    // Creates the parent directory only when neither the file nor its parent
                    // exists yet.
                    if (!file.exists() && !file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                }else {
                	runOnUiThread(new Runnable() {
                		public void run() {
                			DialogToastUtil.showToast(UserService.this, "无SD卡", 150);
                		}
                	});
				}
 
                is = result.getObjectContent();
                try {
                    fos = new FileOutputStream(file);
                    int length = -1;
                    // 创建临时变量存储长度，每次读取到内容的长度
                    byte[] buffer = new byte[200 * 1024];// 设置成200kb，每次读取到内容用byte接收
                    // Copies until read returns -1. Only length bytes are written each pass,
                    // because the last chunk is usually shorter than the 200 KB buffer.
                    while ((length = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                    }
                    // Flushed before the signature check so the archive on disk is complete when
                    // PackageManager parses it.
                    fos.flush();
                    Log.e("ContentType", result.getMetadata().getContentType());
                    if (isSignedLikeThisApp(file)) {
                        installApk();
                    } else {
                        Log.e("UserService", "安装包签名与当前应用不一致");
                        file.delete();
                    }
                } catch (Exception e) {
                    // Any I/O or parsing failure is only printed; the progress dialog is already
                    // cancelable by this point.
                    e.printStackTrace();
                } finally {
                    // Runs whether or not the copy worked. Each stream is null-checked because
                    // opening can fail before it is assigned.
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Either exception may be null: the client one means a local or network error, and the
            // service one carries the server's error code, request id and host id.
            public void handleFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
            	progressDialog.setCancelable(true);
            	progressDialog.dismiss();
            	runOnUiThread(new Runnable() {
            		public void run() {
            			DialogToastUtil.showToast(UserService.this, "下载失败", 150);
            		}
            	});
                // Request exception
                if (clientException != null) {
                    // Client exception
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // Service exception
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
       
        
	}
	/*
	 * 校验安装包的包名和签名与当前应用一致
	 */
	private boolean isSignedLikeThisApp(File apk) {
		// Rejects the archive if it cannot be parsed, carries no signatures or declares another
		// package name, so only an update of this same app gets through.
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			// Arrays.equals compares the signature arrays element by element, so count and order
			// must match exactly. An installed package with no signatures always fails.
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && installed.signatures.length > 0
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/*
	 *安装应用
	 */
	private void installApk() {
		// The same ACTION_VIEW intent is aimed at the package-archive MIME type, which opens the
		// system installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			boolean b = getPackageManager().canRequestPackageInstalls();
		}
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			Uri contentUri = FileProvider.getUriForFile(this, "com.telleto.vehicle.fileprovider", new File(Environment.getExternalStorageDirectory(), apkFileName));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
			
		}else {
			intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), apkFileName)),
					"application/vnd.android.package-archive");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
	    startActivity(intent);
		
	}
	
	 @Override
	    protected void onStop() {
	        super.onStop();
	        // Pairs with the registration in onStart; unregistering a receiver that was never
	        // registered would throw.
	        unregisterReceiver(networkReceiver);
	    }
}
