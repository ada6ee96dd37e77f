/*
 * Shows a searchable list of team members that is fetched from the server each time the screen
 * resumes. onResume calls requestTeamList, which queues a POST under request code 1.
 * responseCallback parses the "obj" array into allMembers, skipping the admin account, copies it
 * into shownMembers and rebuilds the list through refreshList. The search box's watcher filters
 * allMembers into shownMembers on every edit. Both paths therefore share shownMembers as the
 * list's backing data, and each ends by rebuilding the adapter.
 */
package com.telleto.vehicle.admin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.telleto.model.SEnt;
import com.telleto.util.DialogToastUtil;
import com.telleto.util.PinyinUtil;
import com.telleto.vehicle.LoginActivity;
import com.telleto.vehicle.R;
import com.telleto.vehicle.adapter.EntAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class VehicleTeamActivity extends Activity{

	private ImageButton backButton;
	private ListView teamListView;
	private EditText  searchEdit;//搜索栏
	private TextView deleteIcon;//清理搜索框的小图标
	
	private JSONObject responseJson;
	private JSONArray teamArray;
	/**
	 * Every parsed member except the admin account; it is rebuilt only on a successful response
	 * and is the source for each search pass.
	 */
	private List<SEnt> allMembers = new ArrayList<SEnt>();//全部员工列表
	/**
	 * Backing list given to the adapter; it is cleared and refilled in place by either a fresh
	 * response or a search, and is never swapped for another list object.
	 */
	private List<SEnt> shownMembers = new ArrayList<SEnt>();//员工列表的显示
	private EntAdapter teamAdapter;
	private RequestQueue httpClient = NoHttp.newRequestQueue();
	private Timer refreshTimer;//刷新计时器
	/**
	 * Counted up by each type-1 message in messageHandler and set back to 1 by resetRefreshState.
	 */
	protected int refreshCount;//刷新计数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vehicle_team);
		
		searchEdit = (EditText) findViewById(R.id.et_search);
		deleteIcon = (TextView) findViewById(R.id.tv_delete_icon);
		
		teamListView = (ListView) findViewById(R.id.carTeam_listView);//车队列表
		
		// initSearch attaches listeners to searchEdit and deleteIcon, so it must run after both
		// views have been looked up above.
		initBackButton();
		initSearch();
	}

	public  void initBackButton(){
		backButton = (ImageButton) findViewById(R.id.admin_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes to the login screen and finishes this activity, so this screen is not left
				// behind it on the back stack.
				Intent intent = new Intent(VehicleTeamActivity.this,LoginActivity.class);
				startActivity(intent);	
				finish();
			}
		});	
	}

	private OnResponseListener<String> responseCallback = new OnResponseListener<String>() {

		@Override
		public void onStart(int what) {

		}

		@Override
		public void onFinish(int what) {

		}

		@Override
		public void onSucceed(int what, Response<String> response) {
			try {
				String result = response.get();
				// Only request code 1 is handled; a reply under any other code leaves both lists
				// untouched.
				switch (what) {
				case 1:
					Log.e("车队结果", result);
					responseJson = new JSONObject(result);
					// A server code other than 1 leaves allMembers, shownMembers and the displayed
					// list as they were.
					if (responseJson.getInt("code") == 1) {
					
						teamArray = responseJson.getJSONArray("obj");
						// Cleared before the loop so that repeated resumes replace the members
						// instead of appending duplicates.
						allMembers.clear();
						for(int i=0;i<teamArray.length();i++){
							JSONObject one = teamArray.getJSONObject(i);
							SEnt ent = new SEnt();
							//排除admin账号
							if (!one.getString("account").equals("admin")) {
								ent.setAccount(one.getString("account"));
								ent.setAddr(one.getString("addr"));
								ent.setContact(one.getString("contact"));
								ent.setCsID(one.getInt("csID"));
								ent.setCsName(one.getString("csName"));
								ent.setPermission(one.getInt("permission"));
								ent.setRole(one.getInt("role"));
								ent.setTel(one.getString("tel"));
								allMembers.add(ent);
							}
						}
						Log.e("车队数量", ""+allMembers.size());
						// Fresh data resets the shown list to all members, so any text already in
						// the search box is not reapplied until it is next edited.
						shownMembers.clear();
						shownMembers.addAll(allMembers);
						//刷新列表
						refreshList();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		//获取结果失败
		@Override
		public void onFailed(int what, Response<String> que) {
			DialogToastUtil.showToast(getApplicationContext(), "连接超时", 150);
		}

	};
	
	private void requestTeamList() {
		Request request = NoHttp
				.createStringRequest("http://www.fleet-svr.example:81/vHelpSvr.asmx/GetEntForAdmin",
						RequestMethod.POST);

		Log.e("url", request.getCacheKey());

		// Queued under code 1 so that the switch in onSucceed routes the reply to the
		// member-parsing branch.
		httpClient.add(1, request, responseCallback);
	}
	/*
	 * 刷新列表
	 */
	private void refreshList() {
		// Each call builds a new EntAdapter over the same shownMembers list and sets it on the
		// ListView, which redraws every row.
		if(teamAdapter!=null)
			teamAdapter = null;
		
		teamAdapter = new EntAdapter(this,shownMembers);
		if (shownMembers != null) {
			teamListView.setAdapter(teamAdapter);
			teamAdapter.notifyDataSetChanged();
		}
	}
	
	/*
	 * 初始化员工搜索列表
	 */
	private void initSearch() {
		//删除键 点击删除所有字符
		deleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
			}
		});
		
		//搜索框值改变时，刷新列表
		searchEdit.addTextChangedListener(new TextWatcher() {
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit shows the clear icon; afterTextChanged hides it again when the text
				// ends up empty.
				deleteIcon.setVisibility(View.VISIBLE);
			}
		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		
			@Override
			public void afterTextChanged(Editable s) {
				String searchText = s.toString();
				shownMembers.clear();
				if (searchText.length() == 0) {//搜索框为空时显示全部
					deleteIcon.setVisibility(View.GONE);
					shownMembers.addAll(allMembers);
				} else {
					deleteIcon.setVisibility(View.VISIBLE);
					//根据关键字匹配员工成员
					for (int i = 0; i < allMembers.size(); i++) {
						SEnt member = allMembers.get(i);
						// The upper-case copy lets lower-case input match upper-case letters, so
						// typing "ab" matches an account "AB12" through the second test below.
						String searchTextUpper = searchText.toUpperCase();
						String account = member.getAccount();//id
						String csName = member.getCsName();//名字
						
						// A member matches when the account or name contains the text as typed or
						// upper-cased, or when the full pinyin or pinyin initials of the name
						// contain the text as typed.
						if (account.contains(searchText) 
								|| account.contains(searchTextUpper)
								|| PinyinUtil.toPinyin(csName).contains(searchText)
								|| PinyinUtil.toPinyinInitials(csName).contains(searchText)
								|| csName.contains(searchText) 
								|| csName.contains(searchTextUpper)) {
							shownMembers.add(allMembers.get(i));
						}
					}
				}
				refreshList();
			}		
		});
	}
	
	
	/*
	 * 预览车辆信息
	 */
	public void openCarDetail(SEnt ent) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		//传递类类型也要实现Serializable接口,否则抛出异常
		bundle.putSerializable("ent", ent);
		intent.putExtras(bundle);
		// The chosen member travels to WlCarsActivity under the key "ent".
		intent.setClass(getApplicationContext(), WlCarsActivity.class);
		startActivity(intent);
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Requesting here rather than in onCreate reloads the list every time the screen comes
		// back to the front.
		requestTeamList();
	}
	//重置刷新状态
	private void resetRefreshState() {
		// The timer is cancelled only if one exists; the count then restarts at 1.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		refreshCount = 1;
	}
	
	
	//定时器刷新员工列表
	private Handler messageHandler = new Handler() {
		// Message 1 requests the list again and bumps the count; message 2 cancels the timer and
		// resets the count.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				requestTeamList();
				refreshCount++;
				break;
			case 2:
				resetRefreshState();
				break;
			}
		}
	};
	
	
	
	
}
