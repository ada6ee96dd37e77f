package com.telleto.vehicle.admin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.a.a.f.d;
import com.a.a.f.f;
import com.a.a.f.h;
import com.a.a.f.i;
import com.a.a.m;
import com.a.a.p;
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

    public static final int RESULT_GATE = 1000; // 选中网关的结果码

    private ListView gateListView;
    private WlGateAdapter adapter;
    private List<WlGate> gates = new ArrayList<WlGate>();
    private h requestQueue = m.g(); // 网络请求队列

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
        requestGateList();
    }

    private void requestGateList() {
        f request = m.a(
                "http://www.vehicle-service.example:81/vHelpSvr.asmx/GetLsGate",
                p.POST);
        requestQueue.a(1, request, gateListCallback);
    }

    private d<String> gateListCallback = new d<String>() {
        @Override
        public void a(int what) {
        }

        @Override
        public void a(int what, i<String> response) {
            try {
                Log.e("网关列表", response.b());
                JSONObject resultJson = new JSONObject(response.b());
                if (resultJson.getInt("code") == 1) {
                    gates.clear();
                    gates.addAll(JSON.parseArray(resultJson.getJSONArray("obj").toString(), WlGate.class));
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void b(int what, i<String> response) {
            DialogToastUtil.showToast(SearchWlGateActivity.this, "请求超时", 110);
        }

        @Override
        public void b(int what) {
        }
    };

    /**
     * 返回选中的网关(WlGateAdapter 点选时调用)
     */
    public void returnGate(WlGate wlGate) {
        Intent intent = new Intent();
        intent.putExtra("wlGate", wlGate);
        setResult(RESULT_GATE, intent);
        finish();
    }
}
