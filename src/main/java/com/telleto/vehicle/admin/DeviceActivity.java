/*
 * Screen for reading and writing one device's parameters through its gateway. On creation it
 * fetches the gateway list over HTTP, caches the raw reply in preferences and fills the gateway
 * field with the first gateway's IMEI. The gateway can also be picked in SearchWlGateActivity, and
 * the device id can be scanned with CaptureActivity. The read and set buttons build packets from
 * the hex gateway and device ids, plus five numeric parameters for set. Each sends its packet and
 * shows a non-cancelable progress dialog guarded by a 60-second timer. The next message passed to
 * onMessage cancels the timer, closes the dialog, and then reports the result or fills the
 * parameter fields.
 */
package com.telleto.vehicle.admin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.google.zxing.activity.CaptureActivity;
import com.telleto.client.ServerConfig;
import com.telleto.model.WlGate;
import com.telleto.util.DialogToastUtil;
import com.telleto.util.PacketUtil;
import com.telleto.vehicle.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备参数界面
 */
public class DeviceActivity extends MyActivity {

    private ImageButton backButton; // 返回按钮
    private ImageButton scanButton; // 扫描按钮
    private Button readButton; // 读取按钮
    private Button setButton; // 设置按钮,设置参数

    private EditText gateIdInput; // 网关ID

    private EditText deviceIdInput; // 设备ID

    private EditText channelInput; // 通道

    private EditText doorTempInput; // 库门温度

    private EditText updateCycleInput; // 上传周期

    private EditText rateInput; // 获取率

    private EditText tempDeviationInput; // 探头温度偏差

    private String deviceNo; // 设备ID
    private String gateId; // 网关ID

    private String channel; // 通道

    private String doorTemp; // 库门温度

    private String rate; // 获取率

    private String updateCycle; // 上传周期

    private String tempDeviation; // 探头温度偏差

    /**
     * Set by gateListCallback from the most recent list response that parsed as JSON.
     */
    private JSONArray gateArray;
    private JSONObject resultJson;

    /**
     * Queue used by requestGateList. The what value 1 given there tags the gateway-list request in
     * the callback.
     */
    private RequestQueue requestQueue = NoHttp.newRequestQueue(); // 网络请求队列

    private Dialog progressDialog; //进度条对话框

    /**
     * Gateways parsed from the list response. Entries are appended, and only the first is used, to
     * prefill the gateway field.
     */
    private List<WlGate> gates = new ArrayList<WlGate>();

    int pendingCount = 0;

    /**
     * At most one timeout is pending at a time. Each send cancels the previous timer before
     * scheduling a new one, and onMessage and onStop cancel it too.
     */
    private Timer timeoutTimer; // 超时定时器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device);
        initViews();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_return);
        readButton = (Button) findViewById(R.id.device_read);
        setButton = (Button) findViewById(R.id.device_set);
        scanButton = (ImageButton) findViewById(R.id.device_scan);
        gateIdInput = (EditText) findViewById(R.id.gate_id);
        deviceIdInput = (EditText) findViewById(R.id.device_id);
        channelInput = (EditText) findViewById(R.id.chanel);
        doorTempInput = (EditText) findViewById(R.id.temp_door);
        updateCycleInput = (EditText) findViewById(R.id.update_cycle);
        rateInput = (EditText) findViewById(R.id.get_rate);
        tempDeviationInput = (EditText) findViewById(R.id.temp_deviation);

        bindClickListeners();
        requestGateList();

    }

    /**
     * 绑定按钮点击事件
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        readButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The read payload holds 12 values: 8 from the gateway id followed by 4 from the
                // device id.
                final int[] data = new int[12];
                deviceNo = deviceIdInput.getText().toString();
                gateId = gateIdInput.getText().toString();
                // The length checks run before any conversion, so a short id only shows a toast
                // and nothing is sent.
                if (deviceNo.length() < 8) {
                    DialogToastUtil.showToast(DeviceActivity.this, "设备号不正确", 110);
                    return;
                }
                if (gateId.length() < 16) {
                    DialogToastUtil.showToast(DeviceActivity.this, "网关号不正确", 110);
                    return;
                }
                final char[] gateIdChars = gateId.toCharArray();
                final char[] deviceNoChars = deviceNo.toCharArray();
                int[] gateIdBytes = PacketUtil.hexToBytes(gateIdChars);
                // Only the first 8 converted gateway values and the first 4 device values are
                // copied, so anything after them is not sent.
                for (int i = 0; i < 8; i++) {
                    data[i] = gateIdBytes[i];
                }
                int[] deviceNoBytes = PacketUtil.hexToBytes(deviceNoChars);
                for (int i = 0; i < 4; i++) {
                    data[i + 8] = deviceNoBytes[i];
                }
                // Type byte 0x84 is the value onMessage matches to fill the parameter fields from
                // the reply.
                byte[] packet = PacketUtil.buildPacket((byte) 0x84, imeiBytes, data, new byte[]{0x00, 0x0C});
                PacketUtil.sendPacket(packet, DeviceActivity.this);

                showProgress("读取中，请耐心等待...");
                // The fields are cleared so that values from an earlier read or another gateway
                // are not left showing if this read gets no answer.
                channelInput.setText("");
                doorTempInput.setText("");
                rateInput.setText("");
                updateCycleInput.setText("");
                tempDeviationInput.setText("");

                // Cancelling first keeps a single pending timeout even when the button is pressed
                // again before a reply.
                if(timeoutTimer != null){
                    timeoutTimer.cancel();

                }

                timeoutTimer = new Timer();

                // If 60000 ms (60 s) pass with no message, the timer closes the dialog and posts a
                // timeout toast to the UI thread. A message that arrives first cancels this timer
                // in onMessage.
                timeoutTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if(timeoutTimer != null) {
                            timeoutTimer.cancel();
                            dismissProgress();
                        }
                        runOnUiThread(new Runnable(){
                            public void run(){
                                DialogToastUtil.showToast(DeviceActivity.this, "连接超时！", 140);
                            }
                        });
                    }

                }, 60000);


            }
        });

        setButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                deviceNo = deviceIdInput.getText().toString();
                gateId = gateIdInput.getText().toString();
                if (deviceNo.length() < 8) {
                    DialogToastUtil.showToast(DeviceActivity.this, "设备号不正确", 110);
                    return;
                }
                if (gateId.length() < 16) {
                    DialogToastUtil.showToast(DeviceActivity.this, "网关号不正确", 110);
                    return;
                }
                final char[] gateIdChars = gateId.toCharArray();
                final char[] deviceNoChars = deviceNo.toCharArray();
                doorTemp = doorTempInput.getText().toString();
                channel = channelInput.getText().toString();
                updateCycle = updateCycleInput.getText().toString();
                tempDeviation = tempDeviationInput.getText().toString();
                rate = rateInput.getText().toString();
                // All five parameters must be non-empty. An empty one stops with a toast before
                // anything is sent.
                if(doorTemp.equals("") || channel.equals("") || updateCycle.equals("") || tempDeviation.equals("") || rate.equals("") ) {
                    DialogToastUtil.showToast(DeviceActivity.this, "请填写完整！", 110);
                    return;
                }
                // The set payload holds 17 values: 8 gateway values and 4 device values, then
                // channel, door temperature, rate, upload cycle and deviation. These five come in
                // the same order that onMessage reads from bytes 8 to 12 of a read reply.
                final int[] data = new int[17];
                int[] gateIdBytes = PacketUtil.hexToBytes(gateIdChars);
                for (int i = 0; i < 8; i++) {
                    data[i] = gateIdBytes[i];
                }

                int[] deviceNoBytes = PacketUtil.hexToBytes(deviceNoChars);
                for (int i = 0; i < 4; i++) {
                    data[i + 8] = deviceNoBytes[i];
                }

                // Each parameter is parsed as a decimal int; for example, channel text "3" puts 3
                // in data[12].
                data[12] = Integer.parseInt(channel);
                data[13] = Integer.parseInt(doorTemp);
                data[14] = Integer.parseInt(rate);
                data[15] = Integer.parseInt(updateCycle);
                data[16] = Integer.parseInt(tempDeviation);

                // Type byte 0x83 is what onMessage matches to report a successful set.
                byte[] packet = PacketUtil.buildPacket((byte) 0x83, imeiBytes, data, new byte[]{0x00, 0x09});

                PacketUtil.sendPacket(packet, DeviceActivity.this);

                showProgress("配置中，请耐心等待...");

                if(timeoutTimer != null){
                    timeoutTimer.cancel();
                }
                timeoutTimer = new Timer();

                timeoutTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if(timeoutTimer != null) {
                            timeoutTimer.cancel();
                            dismissProgress();
                        }
                        runOnUiThread(new Runnable(){
                            public void run(){
                                DialogToastUtil.showToast(DeviceActivity.this, "连接超时！", 140);
                            }
                        });
                    }

                }, 60000);

            }
        });

        scanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DeviceActivity.this, CaptureActivity.class);
                // Request code 1002 tells onActivityResult to put the scanned text into the device
                // id field.
                startActivityForResult(intent, 1002);
            }
        });
        // Tapping the gateway field opens the gateway search. Request code 1001 brings the chosen
        // gateway back to onActivityResult.
        gateIdInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(DeviceActivity.this, SearchWlGateActivity.class);
                startActivityForResult(intent, 1001);
            }
        });

    }

    /**
     * Receives the gateway-list response queued by requestGateList.
     */
    private OnResponseListener<String> gateListCallback = new OnResponseListener<String>() {
        @Override
        public void onFailed(int what, Response<String> response) {
            // Any failure of the list request is shown as a request timeout.
            DialogToastUtil.showToast(DeviceActivity.this, "请求超时", 110);
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            try {
                String result = response.get();
                // The raw response is stored before parsing and replaces everything in the
                // gateResult preferences. It is therefore kept even when code is not 1 or parsing
                // fails.
                SharedPreferences preferences = getSharedPreferences(
                        "gateResult", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                editor.putString("gates", result);
                editor.commit();
                Log.e("网关列表", result);
                // what 1 matches the tag passed to requestQueue.add in requestGateList.
                if (what == 1) { // 请求网关列表
                    resultJson = new JSONObject(result);
                    int code = resultJson.getInt("code");
                    if (code == 1) {
                        gateArray = resultJson.getJSONArray("obj");
                        // Each array element becomes a WlGate. A missing or mistyped key throws,
                        // the catch below logs it, and gates keeps only the elements parsed before
                        // that point.
                        for (int i = 0; i < gateArray.length(); i++) {
                            JSONObject obj = (JSONObject) gateArray.get(i);
                            WlGate wlGate = new WlGate();
                            wlGate.setGateID(obj.getInt("gateID"));
                            wlGate.setAlarm(obj.getInt("alarm"));
                            wlGate.setChannel(obj.getInt("channel"));
                            wlGate.setDpContact(obj.getString("dpContact"));
                            wlGate.setDpName(obj.getString("dpName"));
                            wlGate.setGateAddr(obj.getString("gateAddr"));
                            wlGate.setGateName(obj.getString("gateName"));
                            wlGate.sethCycle(obj.getInt("hCycle"));
                            wlGate.setHwVer(obj.getInt("hwVer"));
                            wlGate.setImei(obj.getString("imei"));
                            wlGate.setPort(obj.getString("port"));
                            wlGate.setSfVer(obj.getInt("sfVer"));
                            wlGate.setSimNo(obj.getString("simNo"));
                            wlGate.setTempNum(obj.getInt("tempNum"));
                            gates.add(wlGate);
                        }
                        if(gates != null && gates.size() > 0) {

                            // The first gateway's IMEI becomes the default gateway id; an empty
                            // list leaves the field as it was.
                            gateIdInput.setText(gates.get(0).getImei());
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStart(int what) {
        }

        @Override
        public void onFinish(int what) {
        }
    };

    /**
     * Called once from initViews. The response goes to gateListCallback.
     */
    private void requestGateList() {
        Request request = NoHttp.createStringRequest(
                "http://www.vehicle-service.example:81/vHelpSvr.asmx/GetLsGate",
                RequestMethod.POST);
        requestQueue.add(1, request, gateListCallback);
    }

    @Override
    public void onMessage(final byte[] buffer) {
        StringBuffer sbuffer = new StringBuffer();
        // Integer.toHexString widens each byte as a signed int, so 0x84 is logged as ffffff84 and
        // 0x12 as 12.
        for (int i = 0; i < buffer.length; i++) {
            sbuffer.append(Integer.toHexString(buffer[i]) + ",");
        }
        Log.e("网关返回的16进制信息", sbuffer.toString());

        // Any incoming message ends the wait, whatever its type: the timer is cancelled and the
        // dialog closed.
        if(timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        dismissProgress();
        Log.e("设备参数接收到的结果", Arrays.toString(buffer));
        // An 11-byte message whose byte 4 is 0x02 is reported as a failure before its type is
        // checked.
        if(buffer.length == 11 && buffer[4] == 0x02) {
            DialogToastUtil.showToast(DeviceActivity.this, "操作失败！", 110);
        }else {
            // Byte 3 holds the type sent in the request. Other types change nothing beyond closing
            // the dialog.
            switch (buffer[3]) {
                case (byte)0x83:

                    DialogToastUtil.showToast(DeviceActivity.this, "设置成功！", 110);
                    break;
                case (byte)0x84:
                    // Bytes 8 to 12 are shown as signed Java bytes, so a raw 0xF6 appears as -10.
                    channelInput.setText(String.valueOf(buffer[8]));
                    doorTempInput.setText(String.valueOf(buffer[9]));
                    rateInput.setText(String.valueOf(buffer[10]));
                    updateCycleInput.setText(String.valueOf(buffer[11]));
                    tempDeviationInput.setText(String.valueOf(buffer[12]));
                    break;
            }
        }



    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent or missing extras returns here, for example when a picker is closed
        // without choosing anything.
        if(data == null) {
            return;
        }
        Bundle bundle = data.getExtras();
        if (bundle == null) {
            return;
        }
        // Gateway search returns its own result code rather than RESULT_OK. The parameter fields
        // are cleared because they belonged to the previously chosen gateway.
        if (requestCode == 1001 && resultCode == SearchWlGateActivity.RESULT_GATE) {
            WlGate wlGate = (WlGate) data.getSerializableExtra("wlGate");
            if (wlGate != null) {
                gateIdInput.setText(wlGate.getImei());
                channelInput.setText("");
                doorTempInput.setText("");
                rateInput.setText("");
                updateCycleInput.setText("");
                tempDeviationInput.setText("");
            }
        } else if (resultCode == RESULT_OK) {
            if (requestCode == 1002) {
                String barcode = bundle.getString("result");
                if (barcode != null && !barcode.equals("")) {
                    deviceIdInput.setText(barcode);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the same server flag and starts the same polling as the settings screen; unlike
        // that screen, this one does not start or stop GetMsgService.
        ServerConfig.isServer = true;
        startNetworkPolling();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen cancels the timer and closes the dialog, so no timeout toast appears
        // later.
        if(timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        dismissProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 失去焦点的控件
        if (this.getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }

        return super.onTouchEvent(event);
    }

    /**
     * Any existing dialog is closed first, so only one is shown at a time. It is not cancelable,
     * so only an incoming message, the timeout or onStop closes it.
     */
    public void showProgress(String msg) {
        dismissProgress();
        progressDialog = DialogToastUtil.createLoadingDialog(DeviceActivity.this, msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Nulling the field makes later calls do nothing until showProgress creates a new dialog.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
