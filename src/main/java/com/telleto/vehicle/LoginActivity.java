/*
 * Shows the sign-in screen, prefills it from saved preferences, and sends the typed account and
 * password as a POST through a NoHttp request queue. The click handler stores the trimmed input in
 * fields and queues a request tagged 1. The shared listener later reads those same fields to save
 * the session and credentials, then opens either the admin or the regular tab screen. A loading
 * dialog is shown before each request and dismissed by the listener on success or failure.
 */
package com.telleto.vehicle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.telleto.model.Muser;
import com.telleto.util.DialogToastUtil;
import com.telleto.vehicle.admin.AdminTabActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	private ImageButton clearUsernameButton, clearPasswordButton;
	private EditText usernameEditText, passwordEditText;

	private Button loginButton;
	/**
	 * Time of the last back press in milliseconds; starting at 0 means the first press always
	 * shows the hint.
	 */
	private long lastBackPressTime = 0;

	/**
	 * Holds the last user name and, only when "remember" was checked, the password; read back in
	 * initViews on the next launch.
	 */
	private SharedPreferences userInfoPrefs;
	private SharedPreferences.Editor prefsEditor;
	private CheckBox rememberCheckBox;
	private RequestQueue requestQueue;
	private Dialog progressDialog;
	/**
	 * Set in onClick and read later in onSucceed, so a second login click before the reply
	 * overwrites what gets saved.
	 */
	private String userName;
	private String password;
	private JSONObject loginResponse;

	/**
	 * One listener serves the whole queue; onSucceed acts only on requests tagged 1.
	 */
	private OnResponseListener<String> responseListener = new OnResponseListener<String>() {
		@Override
		public void onSucceed(int what, Response<String> response) {
			// Dismissed first so the dialog closes whatever the reply contains.
			dismissProgressDialog();
			Log.e("aaa", "onSucceed");
			if (what == 1) {
				try {
					loginResponse = new JSONObject(response.get());
					// getInt throws JSONException when the body is not JSON or lacks "code"; the
					// catch below handles both cases.
					int code = loginResponse.getInt("code");
					Log.e("code", response.get());
					if (code == 1) {
						JSONObject obj = loginResponse
								.getJSONObject("obj");
						Muser muser = new Muser();
						muser.setAccount(obj.getString("account"));
						muser.setPsd(obj.getString("psd"));
						muser.setCsId(obj.getString("csID"));
						muser.setRole(obj.getString("role"));
						muser.setLogin_id(obj.getString("login_id"));
						muser.setLogin_attchId(obj
								.getString("login_attchId"));
						muser.setPermission(obj.getString("permission"));
						muser.setCsName(obj.getString("csName"));
						String msg = loginResponse.getString("msg");
						Intent intent = new Intent();
						SharedPreferences preferences = getSharedPreferences(
								"config", MODE_PRIVATE);
						// commit writes synchronously, so these values are stored before the next
						// screen starts.
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("account", muser.getAccount());
						editor.putString("cs_id", muser.getCsId());
						editor.putString("cs_role", muser.getRole());
						editor.putString("attchid",
								muser.getLogin_attchId());
						editor.putString("permission",
								muser.getPermission());
						editor.putString("csName", muser.getCsName());
						editor.putString("upswd",
								password);
						editor.commit();
						prefsEditor.putString("userName", userName);
						// Android treats a null putString value as a removal, so an unchecked box
						// leaves no saved password and initViews then shows the box unchecked.
						prefsEditor.putString("password", rememberCheckBox.isChecked() ? password : null);
						prefsEditor.commit();
						
						// Compares the name as typed, case-sensitively, not the account returned
						// by the server.
						if (userName.equals("admin")) {
							intent.setClass(LoginActivity.this,
									AdminTabActivity.class);
						}else {
							intent.setClass(LoginActivity.this,
									MainTabActivity.class);
						}
						
						startActivity(intent);
						// Finishing removes the login screen, so pressing back on the next screen
						// does not return here.
						LoginActivity.this.finish();
						
					} else if (code == 2) {
						// Code 2 shows the server's own message; any other code gets a fixed
						// message.
						String msg = loginResponse.getString("msg");
						Toast.makeText(LoginActivity.this, msg,
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(LoginActivity.this, "未知错误",
								Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					Toast.makeText(LoginActivity.this, "请求超时",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onStart(int what) {

		}

		@Override
		public void onFinish(int what) {

		}

		@Override
		public void onFailed(int what, Response<String> response) {
			// Network failure shows a fixed message and closes the dialog; the typed input stays
			// in the fields for a retry.
			Toast.makeText(LoginActivity.this, "连接超时", Toast.LENGTH_LONG).show();
			dismissProgressDialog();
		}

	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.denglu);
		initViews();
		bindClickListeners();

	}

	/**
	 * 点击事件绑定
	 */
	private void bindClickListeners() {
		loginButton.setOnClickListener(this);
		clearPasswordButton.setOnClickListener(this);
		clearUsernameButton.setOnClickListener(this);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// Must run before bindClickListeners, which uses the views assigned here.
		userInfoPrefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
		prefsEditor = userInfoPrefs.edit();
		requestQueue = NoHttp.newRequestQueue();
		loginButton = (Button) findViewById(R.id.login);
		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		rememberCheckBox = (CheckBox) findViewById(R.id.remember);
		clearPasswordButton = (ImageButton) findViewById(R.id.clear_password);
		clearUsernameButton = (ImageButton) findViewById(R.id.clear_username);
		String savedUserName = userInfoPrefs.getString("userName", null);
		String savedPassword = userInfoPrefs.getString("password", null);

		// Both clear buttons start hidden and appear only for fields that get prefilled below.
		clearUsernameButton.setVisibility(View.GONE);
		clearPasswordButton.setVisibility(View.GONE);
		if (savedUserName != null) {
			usernameEditText.setText(savedUserName);
			clearUsernameButton.setVisibility(View.VISIBLE);
		}
		if (savedPassword == null) {
			rememberCheckBox.setChecked(false);
		} else {
			passwordEditText.setText(savedPassword);
			clearPasswordButton.setVisibility(View.VISIBLE);
			rememberCheckBox.setChecked(true);
		}
		// Watchers are added after the prefill, so the setText calls above do not trigger them;
		// visibility was set by hand instead.
		addTextWatchers();

	}

	/*
	 * 监听输入框
	 */
	private void addTextWatchers() {
		usernameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Always shows the button; afterTextChanged then corrects it from the real length,
				// so the net result is visible exactly when the field is non-empty.
				clearUsernameButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				// Checks the text before the edit, so a later callback in this watcher overrides
				// what is set here.
				if (usernameEditText.getText().toString().length() == 0) {
					clearUsernameButton.setVisibility(View.GONE);
				} else {
					clearUsernameButton.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (usernameEditText.getText().toString().length() == 0) {
					clearUsernameButton.setVisibility(View.GONE);
				} else {
					clearUsernameButton.setVisibility(View.VISIBLE);
				}
			}
		});
		passwordEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same pattern as the user name watcher: shown here, then corrected from the final
				// length in afterTextChanged.
				clearPasswordButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (passwordEditText.getText().toString().length() == 0) {
					clearPasswordButton.setVisibility(View.GONE);
				} else {
					clearPasswordButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (passwordEditText.getText().toString().length() == 0) {
					clearPasswordButton.setVisibility(View.GONE);
				} else {
					clearPasswordButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_password:
			// Focus moves to the cleared field so the user can retype at once.
			usernameEditText.clearFocus();
			passwordEditText.setText("");
			passwordEditText.requestFocus();
			clearPasswordButton.setVisibility(View.GONE);
			break;
		case R.id.clear_username:
			passwordEditText.clearFocus();
			usernameEditText.setText("");
			usernameEditText.requestFocus();
			clearUsernameButton.setVisibility(View.GONE);
			break;
		case R.id.login:
			// Both values are trimmed, so input made only of spaces counts as empty and is
			// rejected below.
			userName = usernameEditText.getText().toString().trim();
			password = passwordEditText.getText().toString().trim();
			if (userName.equals("")) {
				Toast.makeText(LoginActivity.this, "用户名不可以为空",
						Toast.LENGTH_LONG).show();
			} else if (password.equals("")) {
				Toast.makeText(LoginActivity.this, "密码不可以为空",
						Toast.LENGTH_LONG).show();
			} else {
				Request request;
				request = NoHttp
						.createStringRequest("http://www.login-service.example:81/vHelpSvr.asmx/GetLogin",
								RequestMethod.POST);
				request.add("account", userName);
				request.add("psd", password);
				Log.e("user_name", userName);
				showProgressDialog("登陆中...");
				// Tag 1 matches the only case onSucceed handles; the request runs off the main
				// thread and replies through responseListener.
				requestQueue.add(1, request, responseListener);
				Log.e("url", request.getCacheKey());
			}
			break;

		default:
			break;
		}

	}

	/*
	 * 点击空白处时隐藏软键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Called for touches no child view consumed; when a view has focus, the keyboard is hidden
		// and that call's result is returned instead of the default handling.
		if (getCurrentFocus() != null) {
			InputMethodManager manager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
			return manager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	/*
	 * 当连续按两次后退键退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at t=10000 shows the hint; at t=11500 the gap of 1500 is at most
			// 2000, so the app exits; at t=12500 the gap of 2500 shows the hint again and resets
			// the time.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				finish();
				// Ends the whole process after finishing this screen.
				System.exit(0);
			}
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

	private void showProgressDialog(String progress) {
		// Closes any earlier dialog first, so repeated login clicks replace the dialog instead of
		// stacking a new one.
		dismissProgressDialog();
		progressDialog = DialogToastUtil.createLoadingDialog(this, progress);
		progressDialog.show();
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes later dismiss calls do nothing.
			progressDialog = null;
		}
	}

}
