/*
 * Lets an admin pick a gateway from a list loaded from the server. onCreate binds the adapter to
 * the gates list and posts one request. The callback refills that same list and tells the adapter
 * to redraw. When a row is chosen, the adapter calls returnGate, which hands the gateway back to
 * the caller and closes the screen.
 */
package com.telleto.vehicle.admin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.alibaba.fastjson.JSON;
import com.telleto.model.WlGate;
import com.telleto.util.DialogToastUtil;
import com.telleto.vehicle.R;
import com.telleto.vehicle.adapter.WlGateAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 网关选择: 列出网关, 点选一个以结果码 1000 和 "wlGate" 返回
 */
public class SearchWlGateActivity extends Activity {

    /**
     * Callers have to test for this code rather than RESULT_OK to know a gateway was chosen.
     */
    public static final int RESULT_GATE = 1000; // 选中网关的结果码

    private ListView gateListView;
    private WlGateAdapter adapter;
    /**
     * The adapter holds this very list, so replies change it in place with clear and addAll;
     * assigning a new list here would leave the adapter showing the old rows.
     */
    private List<WlGate> gates = new ArrayList<WlGate>();
    /**
     * Every instance of this screen creates its own NoHttp queue when it is constructed.
     */
    private RequestQueue requestQueue = NoHttp.newRequestQueue(); // 网络请求队列

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_wlgate);
        ImageButton backButton = (ImageButton) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gateListView = (ListView) findViewById(R.id.lv_wlgate);
        adapter = new WlGateAdapter(gates, this);
        gateListView.setAdapter(adapter);
        // The list is requested once, at creation; there is no reload later.
        requestGateList();
    }

    private void requestGateList() {
        Request request = NoHttp.createStringRequest(
                "http://www.vehicle-service.example:81/vHelpSvr.asmx/GetLsGate",
                RequestMethod.POST);
        // The value 1 is the NoHttp "what" tag passed back to the callbacks, and none of them
        // reads it.
        requestQueue.add(1, request, gateListCallback);
    }

    private OnResponseListener<String> gateListCallback = new OnResponseListener<String>() {
        @Override
        public void onStart(int what) {
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            try {
                Log.e("网关列表", response.get());
                JSONObject responseJson = new JSONObject(response.get());
                // Only code 1 replaces the rows. Any other code leaves the previous rows as they
                // were and shows nothing.
                if (responseJson.getInt("code") == 1) {
                    gates.clear();
                    // The "obj" array is turned back into text so that fastjson can map each
                    // element to a WlGate.
                    gates.addAll(JSON.parseArray(responseJson.getJSONArray("obj").toString(), WlGate.class));
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // A reply that cannot be parsed is only logged, and the list stays unchanged.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            // Every failure is shown as the same timeout toast, whatever its cause.
            DialogToastUtil.showToast(SearchWlGateActivity.this, "请求超时", 110);
        }

        @Override
        public void onFinish(int what) {
        }
    };

    /**
     * 返回选中的网关(WlGateAdapter 点选时调用)
     */
    public void returnGate(WlGate wlGate) {
        Intent intent = new Intent();
        intent.putExtra("wlGate", wlGate);
        // setResult has to come before finish so that the caller receives the gateway.
        setResult(RESULT_GATE, intent);
        finish();
    }
}
