/*
 * Splash screen that makes sure runtime permissions are granted, then tries to log in
 * automatically with the credentials saved in the "config" preferences. With no saved credentials
 * it opens LoginActivity after three seconds. Otherwise it posts them to the login service, and
 * loginListener saves the returned profile, including the permission string that ServersActivity
 * reads. After three seconds it then opens the admin or regular tab screen. A changed password, a
 * malformed reply or a network failure all lead back to LoginActivity.
 */
package com.telleto.vehicle;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.telleto.client.MyApplication;
import com.telleto.model.Muser;
import com.telleto.util.PermissionUtil;
import com.telleto.vehicle.admin.AdminTabActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**进入内容*/
public class WelcomeActivity extends Activity {
	private String account, password;
	private RequestQueue requestQueue = NoHttp.newRequestQueue();
	private JSONObject responseJson;

	private PermissionUtil permissionHelper;
	/**
	 * If any of these is denied, the flow detours through PermissionsActivity before login starts.
	 */
	private  String[] permissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CAMERA,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.CHANGE_WIFI_STATE,
			Manifest.permission.ACCESS_WIFI_STATE
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.welcome);

		permissionHelper = new PermissionUtil(this);
		// Exactly one path reaches loadLoginInfo: directly here, or later from onActivityResult
		// once the permission screen returns.
		if (permissionHelper.hasAnyDenied(permissions))
		{
			requestPermissions();
		}
		else
		{
			loadLoginInfo();
		}
	}

	private void loadLoginInfo()
	{
		SharedPreferences settings = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		account = settings.getString("account", null);
		// The password is read from "upswd"; the success handler below stores the account but
		// never writes this key.
		password = settings.getString("upswd", null);
		Log.e("account", account + "");
		// Only whether a password exists is logged, never its value.
		Log.e("password", password == null ? "null" : "***");
		if (account == null || password == null) {
			final Intent intent = new Intent();
			intent.setClass(WelcomeActivity.this, LoginActivity.class);
			// On this path the splash activity is not finished, unlike the successful-login path.
			Timer timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					startActivity(intent);
				}
			};
			timer.schedule(timerTask, 3000);
			return;
		}
		// 登入接口
		String url = "http://www.server.example:81/vHelpSvr.asmx/GetLogin";
		Request request = NoHttp.createStringRequest(url, RequestMethod.POST);
		request.add("account", account);
		request.add("psd", password);
		// The id 1 tags this request so that onSucceed handles only the login reply.
		requestQueue.add(1, request, loginListener);
		Log.e("url", request.getCacheKey());
	}

	// 用户信息
	private OnResponseListener<String> loginListener = new OnResponseListener<String>() {
		@Override
		public void onStart(int what) {
			Log.e("aaa", "onStart");
		}

		@Override
		public void onSucceed(int what, Response<String> response) {
			Log.e("aaa", "onSucceed");
			if (what == 1) {
				try {
					Log.e("code", response.get());
					responseJson = new JSONObject(response.get());
					int code = responseJson.getInt("code");
					// Code 1 is success and code 2 means the password changed; any other code
					// leaves the splash shown with no navigation.
					if (code == 1) {
						JSONObject obj = responseJson.getJSONObject("obj");
						Muser user = new Muser();
						user.setAccount(obj.getString("account"));
						user.setPsd(obj.getString("psd"));
						user.setCsId(obj.getString("csID"));
						user.setRole(obj.getString("role"));
						user.setLogin_id(obj.getString("login_id"));
						user.setLogin_attchId(obj.getString("login_attchId"));
						user.setPermission(obj.getString("permission"));
						user.setCsName(obj.getString("csName"));
						String msg = responseJson.getString("msg");

						final Intent intent = new Intent();

						SharedPreferences settings=getSharedPreferences("config", MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("account", user.getAccount());
						editor.putString("cs_id", user.getCsId());
						editor.putString("cs_role", user.getRole());
						editor.putString("attchid", user.getLogin_attchId());
						editor.putString("permission", user.getPermission());
						editor.putString("csName", user.getCsName());
						// commit writes synchronously, so the stored permission and ids are
						// already saved when the next screen starts.
						editor.commit();

						Timer timer = new Timer();
						TimerTask timerTask;
						// The target screen is chosen from the locally saved account, not from the
						// account the server returns.
						if(account.equals("admin")){
							intent.setClass(WelcomeActivity.this,AdminTabActivity.class);
						}else {
							intent.setClass(WelcomeActivity.this,MainTabActivity.class);
						}
						timerTask = new TimerTask() {
							@Override
							public void run() {
								startActivity(intent);
								finish();
							}
						};
						// The three-second delay keeps the splash visible. finish runs inside the
						// task, so back does not return to the splash.
						timer.schedule(timerTask, 3000);
					} else if (code == 2) {
						Toast.makeText(WelcomeActivity.this, "密码已被修改，请重新登录！", Toast.LENGTH_LONG).show();
						Intent intent = new Intent();
						intent.setClass(WelcomeActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}

				} catch (JSONException e) {
					// A malformed reply or a missing key sends the user to manual login instead.
					e.printStackTrace();
					startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
					finish();
				}
			}
		}

		@Override
		public void onFailed(int what, Response<String> response) {
			// Any request failure falls back to manual login.
			Intent intent = new Intent();
			Toast.makeText(getApplicationContext(), "网络连接超时", Toast.LENGTH_LONG).show();
			intent.setClass(WelcomeActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}

		@Override
		public void onFinish(int what) {
			Log.e("aaa", "onFinish");
		}
	};

	private void requestPermissions()
	{
		// The permission screen is started with request code 0, which onActivityResult checks.
		PermissionsActivity.startForResult(WelcomeActivity.this, 0, permissions);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 结果码 1 表示权限被拒绝
		if (requestCode == 0 && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
			finish();
		} else {
			loadLoginInfo();
		}
	}

}
