/*
 * Screen for reading and writing a gateway's network settings over the message channel that
 * MyActivity provides. On creation it fetches the gateway list over HTTP and prefills the first
 * gateway's IMEI. The user can instead pick a gateway from SearchWlGateActivity or scan a code.
 * The read and set buttons build command packets with PacketUtil, show a blocking progress dialog
 * and arm a 10-second timeout. The reply arrives through onMessage, which cancels the timeout,
 * closes the dialog, and either fills the fields or reports the set result. Both buttons share the
 * timer and progressDialog fields, so a new command replaces any pending one.
 */
package com.telleto.vehicle.admin;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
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
 *
 * 设置网关参数页面
 */
public class GatewayActivity extends MyActivity {

    private EditText rfChannelText; // 信道
    private EditText devTimeText; // 设备上传周期
    private EditText gateTimeText; // 网关上传周期
    private EditText ipText; // IP地址
    private EditText portText; // 端口
    private EditText gatewayIdText; // 网关id

    private Button readButton;
    private Button setButton;

    private ImageButton backButton;
    private ImageButton scanButton; // 扫描信息

    /**
     * Last parsed gate-list response; written only in onSucceed.
     */
    private JSONObject responseJson = null;
    private RequestQueue requestQueue = NoHttp.newRequestQueue();

    private JSONArray gateArray = null;
    /**
     * Timeout for the pending read or set command; each new command cancels and replaces it, and
     * onMessage and onStop cancel it.
     */
    private Timer timer;
    /**
     * Loading dialog shown while a command awaits its reply; null when none is showing.
     */
    private Dialog progressDialog;

    // 网关设备号，设备上传周期，网关上传周期，ip地址，端口,信道
    private String deviceNo, devTime, uploadPeriod, ip, port, channel;

    /**
     * Gateways parsed from the list response, appended in response order; only the first is used,
     * to prefill the ID field.
     */
    private List<WlGate> gates = new ArrayList<WlGate>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway);
        findViews();
        setListeners();
        loadGateList(); // 网关设备下拉

    }

    // 获取网关列表信息
    private void loadGateList() {
        Request request = NoHttp.createStringRequest(
                "http://api.example:81/vHelpSvr.asmx/GetLsGate", RequestMethod.POST);
        // Request id 1 is the value onSucceed checks before parsing, so a response with another id
        // would be cached but not parsed.
        requestQueue.add(1, request, responseCallback);
    }

    private void findViews(){
        rfChannelText = (EditText) this
                .findViewById(R.id.gate_rf_chanle);
        devTimeText = (EditText) this
                .findViewById(R.id.dev_time);
        gateTimeText = (EditText) this
                .findViewById(R.id.gate_time);
        ipText = (EditText) this
                .findViewById(R.id.gate_ip);
        portText = (EditText) this
                .findViewById(R.id.gate_port);
        gatewayIdText = (EditText) this
                .findViewById(R.id.gateway_id);
        readButton = (Button) this.findViewById(R.id.gate_read);
        setButton = (Button) this.findViewById(R.id.gate_set);
        backButton = (ImageButton) this.findViewById(R.id.back_return);
        scanButton = (ImageButton) this.findViewById(R.id.gate_scan);
    }

    private void setListeners() {
        // 读取按钮
        readButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deviceNo = gatewayIdText.getText().toString(); // 设备号
                // Read accepts 8 or more characters while set requires 16; shorter input stops
                // here with a toast and sends nothing.
                if (deviceNo.length() < 8){
                    DialogToastUtil.showToast(GatewayActivity.this, "请选择网关设备号，或者扫描设备", 110); // 选择或者扫描设备
                    return;
                }
                // 将设备号转换为数值数组
                final int[] bytes = PacketUtil.hexToBytes(deviceNo.toCharArray());
                Log.e("设备号",Arrays.toString(bytes));
                // 通过设备号格式化命令包数据
                byte[] packet = PacketUtil.buildPacket((byte) -126,
                        imeiBytes, bytes, new byte[] { 0, 11 });
                PacketUtil.sendPacket(packet, GatewayActivity.this);

                // 立即赋值，消除残影
                rfChannelText.setText("");
                gateTimeText.setText("");
                ipText.setText("");
                portText.setText("");

                // 10秒后返回timer回调，若平台未响应，则提示连接超时
                showProgress("正在读取,请稍后...");
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // The period is 10 s, but the task cancels its own timer on the first run, so the
                // timeout fires once; onMessage cancels it earlier when any message arrives.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (timer != null) {
                            timer.cancel();
                            dismissProgress();
                        }
                        // TimerTask runs on the Timer's background thread, so the toast is posted
                        // to the UI thread.
                        runOnUiThread(new Runnable(){

                            @Override
                            public void run() {
                                DialogToastUtil.showToast(GatewayActivity.this, "连接超时！", 140);
                            }

                        });

                    }
                }, 10000, 10000);
            }
        });

        // 设置按钮
        setButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                deviceNo = gatewayIdText.getText().toString(); // 获取网关设备号
                // Each check stops at the first empty or invalid field with its own toast, so
                // nothing is sent unless every field passes.
                if (deviceNo.length() < 16) {
                    DialogToastUtil.showToast(GatewayActivity.this, "请选择网关设备号，或者扫描设备", 110); // 选择或者扫描设备
                    return;
                }
                devTime = devTimeText.getText().toString(); // 设备上传周期，暂不支持输入
                uploadPeriod = gateTimeText.getText().toString(); // 网关上传周期
                if (uploadPeriod.equals("")) {
                    DialogToastUtil.showToast(GatewayActivity.this, "请输入网关上传周期", 110);
                    return;
                }
                ip = ipText.getText().toString(); // IP地址
                if (!ip.matches("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$")) {
                    DialogToastUtil.showToast(GatewayActivity.this, "请输入正确的ip号", 110);
                    return;
                }

                port = portText.getText().toString(); // 端口号
                if (port.length() == 0) {
                    DialogToastUtil.showToast(GatewayActivity.this, "请输入端口口", 110);
                    return;
                }
                channel = rfChannelText.getText().toString(); // 通道号
                if (channel.equals("")) {
                    DialogToastUtil.showToast(GatewayActivity.this, "请输入信道号", 110);
                    return;
                }

                // Payload layout: 0–7 gateway ID, 8–11 IP octets, 12–13 port, 14–15 gateway
                // period, 16–17 device period, 18 channel; two-byte values go low byte first.
                int[] data = new int[19];

                int[] gateIdBytes = PacketUtil.hexToBytes(deviceNo.toCharArray());
                // 前8位为网关id
                for (int i = 0; i < 8; i++) {
                    data[i] = gateIdBytes[i];
                }
                // IP地址, 后4位
                String[] ips = ip.split("\\.");
                Log.e("ips", Arrays.toString(ips));

                // The regex guarantees exactly four numeric parts, so this loop fills data[8]
                // through data[11].
                for (int i = 0; i < ips.length; i++) {
                    data[i + 8] = Integer.parseInt(ips[i]);
                }
                //　端口号　12-13位
                int portInt = Integer.parseInt(port);
                data[12] = portInt & 255;
                data[13] = (portInt & 65280) >> 8;

                //网关上传周期　
                int gateTimeInt = Integer.parseInt(uploadPeriod);
                // Example: a period of 60 gives data[14]=60 and data[15]=0.
                data[14] = gateTimeInt & 255;
                data[15] = (gateTimeInt & 65280) >> 8;

                //设备上传周期 暂不支持，固定发送0xFFFF；未读取时为空
                if (!devTime.equals(""))
                    Integer.parseInt(devTime);
                // Always 65535 regardless of the field, so data[16] and data[17] are both 255.
                int devTimeInt = 65535;
                data[16] =  devTimeInt & 255;
                data[17] = (devTimeInt & 65280) >> 8;

                //信道号
                data[18] = Integer.parseInt(channel);

                // Command byte -127 is 129 when read unsigned, which is the value onMessage
                // matches for the set reply.
                byte[] packet = PacketUtil.buildPacket((byte) -127,
                        imeiBytes, data, new byte[] { 0, 10 });
                PacketUtil.sendPacket(packet, GatewayActivity.this);
                // The dialog is shown after sending, followed by the same once-firing 10 s timeout
                // as the read path.
                showProgress("正在配置,请稍后...");
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (timer != null) {
                            timer.cancel();
                            dismissProgress();
                        }
                        runOnUiThread(new Runnable(){

                            @Override
                            public void run() {
                                dismissProgress();
                                DialogToastUtil.showToast(GatewayActivity.this, "连接超时！", 140);
                            }

                        });

                    }
                }, 10000, 10000);
            }
        });

        // 返回退出按钮
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(GatewayActivity.this, CaptureActivity.class);
                // Request code 1002 routes the scanned text in onActivityResult.
                startActivityForResult(intent, 1002);
            }
        });

        gatewayIdText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(GatewayActivity.this, SearchWlGateActivity.class);
                // Request code 1001 expects SearchWlGateActivity.RESULT_GATE with a WlGate extra.
                startActivityForResult(intent, 1001);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A result that has no intent or no extras is ignored for both request codes, including a
        // gateway pick.
        if (data == null) {
            return;
        }
        // 扫描抛出的结果
        Bundle bundle = data.getExtras();
        if (bundle == null) {
            return;
        }
        // Read before branching, but only the scan branch uses it.
        String result = bundle.getString("result");

        if (requestCode == 1001 && resultCode == SearchWlGateActivity.RESULT_GATE) {
            WlGate wlGate = (WlGate) data.getSerializableExtra("wlGate");
            if (wlGate != null) {
                // Choosing a gateway clears the read-back fields so they cannot be taken for the
                // new gateway's settings.
                gatewayIdText.setText(wlGate.getImei());
                // 立即赋值，消除残影
                rfChannelText.setText("");
                gateTimeText.setText("");
                ipText.setText("");
                portText.setText("");
            }
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {

            // An empty or missing scan result keeps the current ID.
            if (result != null && !result.equals("")) {
                gatewayIdText.setText(result);
            }

        }
    }

    @Override
    public void onMessage(byte[] data) {

        // Any broadcast message closes the dialog and cancels the timeout, even one that is not a
        // reply to the pending command.
        dismissProgress();

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {

            // toHexString works on the sign-extended int, so negative bytes log as eight hex
            // digits; for example, -126 logs as ffffff82.
            sb.append(Integer.toHexString(data[i]) + ",");
        }
        Log.e("网关返回的16进制信息", sb.toString());

        // data[3] holds the command code; a value of 1 is reported as a timeout and processing
        // still continues.
        if (data[3] == 1) {
            DialogToastUtil.showToast(GatewayActivity.this, "连接超时！", 110);
        }
        if (timer != null) {
            timer.cancel();
        }
        Log.e("网关信息返回的结果", Arrays.toString(data));

        // An 11-byte message with data[4]==2 is a failure reply for either command and stops
        // processing here.
        if (data.length == 11) {
            if (data[4]==2) {
                DialogToastUtil.showToast(GatewayActivity.this, "操作失败！", 110);
                return;
            }
        }

        // (byte)130 equals -126, the read command byte, so this is the read reply; layout: 4–7 IP,
        // 8–9 port, 10–11 gateway period, 12–13 device period, 14 channel.
        if (data[3] == (byte) 130) {

            int[] datas = new int[data.length];

            for (int i = 0; i < data.length; i++) {
                // Masking turns Java's signed bytes into 0–255 (for example, -64 becomes 192), so
                // IP octets and multi-byte values never come out negative.
                datas[i] = data[i] & 255;
            }

            StringBuffer ip = new StringBuffer();
            String ip1 = ip.append(datas[4] + "").append(".")
                    .append(datas[5] + "").append(".").append(datas[6] + "")
                    .append(".").append(datas[7] + "").toString();
            ipText.setText(ip1);

            // Low byte first: datas[8]=144 and datas[9]=31 give 31*256+144 = 8080.
            int portNum = datas[9] << 8;
            portNum += datas[8];

            String gatePort = String.valueOf(portNum);
            portText.setText(gatePort);

            // 周期为低字节在前的两字节数值
            String gateTime = String.valueOf((datas[11] << 8) + datas[10]);
            gateTimeText.setText(gateTime);

            String deviceTime = String.valueOf((datas[13] << 8) + datas[12]);
            // The device period shown here comes from the reply, even though set always sends
            // 65535.
            devTimeText.setText(deviceTime);

            String rfChannel = String.valueOf(datas[14]);
            rfChannelText.setText(rfChannel);

        } else if (data[3] == (byte) 129) {
            if (data[4]==1) {
                DialogToastUtil.showToast(GatewayActivity.this, "设置成功！", 110);
            } else {
                DialogToastUtil.showToast(GatewayActivity.this, "设置失败！", 110);
            }
        }
    }

    /**
     * 获取到网关设备号回调
     */
    private OnResponseListener<String> responseCallback = new OnResponseListener<String>() {

        @Override
        public void onStart(int what) {
        }

        @Override
        public void onFinish(int what) {

        }

        @Override
        public void onFailed(int what, Response<String> response) {

            // Failure only shows a toast; the list is requested once, from onCreate, and is not
            // retried.
            DialogToastUtil.showToast(GatewayActivity.this, "请求超时", 110);
        }

        @Override
        public void onSucceed(int what, Response<String> response) {

            try {

                String result = response.get();
                // The raw body is cached under gateResult/gates before parsing, so it is stored
                // even when code is not 1 or parsing fails.
                SharedPreferences.Editor editor = getSharedPreferences("gateResult", MODE_PRIVATE).edit(); // 获取类实例
                editor.clear(); // 清除缓存
                editor.putString("gates", result);
                editor.commit();


                Log.e("网关列表", result);
                if (what == 1) {
                    // 列表信息解析
                    responseJson = new JSONObject(result);

                    // Only code 1 is treated as success; any other value leaves gates and the ID
                    // field unchanged.
                    if (responseJson.getInt("code") == 1) {
                        gateArray = responseJson.getJSONArray("obj"); // 对象队列
                        for (int i = 0; i < gateArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) gateArray.get(i);

                            WlGate wlGate = new WlGate();
                            wlGate.setGateID(jsonObject.getInt("gateID"));
                            wlGate.setAlarm(jsonObject.getInt("alarm"));
                            wlGate.setChannel(jsonObject.getInt("channel"));
                            wlGate.setDpContact(jsonObject.getString("dpContact"));
                            wlGate.setDpName(jsonObject.getString("dpName"));
                            wlGate.setGateAddr(jsonObject.getString("gateAddr"));
                            wlGate.setGateName(jsonObject.getString("gateName"));
                            wlGate.sethCycle(jsonObject.getInt("hCycle"));
                            wlGate.setHwVer(jsonObject.getInt("hwVer"));
                            wlGate.setImei(jsonObject.getString("imei"));
                            wlGate.setPort(jsonObject.getString("port"));
                            wlGate.setSfVer(jsonObject.getInt("sfVer"));
                            wlGate.setSimNo(jsonObject.getString("simNo"));
                            wlGate.setTempNum(jsonObject.getInt("tempNum"));
                            gates.add(wlGate);
                        }
                        // gates is initialised at declaration and never reassigned, so only the
                        // size check matters; the first gateway's IMEI is prefilled so the user
                        // can read it without choosing one.
                        if (gates!=null && gates.size()>0) {

                            WlGate wlGate = gates.get(0); // 获得第一个网关设备实例
                            gatewayIdText.setText(wlGate.getImei());
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Closing any previous dialog first keeps at most one open; it cannot be cancelled, so it
     * stays until a reply, the timeout or onStop.
     */
    public void showProgress(String content) {
        dismissProgress();
        progressDialog = DialogToastUtil.createLoadingDialog(this, content);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissProgress() {
        // The field is set to null so that repeated calls do nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ServerConfig.isServer = true;
        // startNetworkPolling in MyActivity then keeps GetMsgService running while a network is
        // connected.
        startNetworkPolling();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops a pending timeout so it cannot show a toast after the screen is hidden;
        // MyActivity.onStop unregisters the receiver and stops the service.
        if (timer != null) {
            timer.cancel();
        }
        dismissProgress();
    }

    /*
     * 点击屏幕空白区域隐藏软键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // When a view has focus, the touch is consumed by returning the result of hiding the
        // keyboard instead of passing it to the superclass.
        if (getCurrentFocus() != null) {
            return ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            0);
        }
        return super.onTouchEvent(event);
    }
}
