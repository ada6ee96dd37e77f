/*
 * A settings screen that first joins the phone to the access point "TOC007_AP", then sends that
 * device a packet carrying a Wi‑Fi name, password, server IP and port. The connect button looks
 * for the access point in the scan results and enables an open-network configuration built by
 * createConfiguration. Tapping the name field opens WifiListActivity, and onActivityResult writes
 * the chosen name back. The set button validates the input, packs it into a payload, sends it with
 * PacketUtil, shows a wait dialog and starts a 6‑second timeout; onMessage handles the reply. The
 * timer and waitDialog are shared by the click handler, onMessage and onStop, and a receiver
 * registered in onStart and removed in onStop reports connection and weak signal.
 */
package com.telleto.vehicle.admin;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.telleto.client.ServerConfig;
import com.telleto.util.DialogToastUtil;
import com.telleto.util.PacketUtil;
import com.telleto.vehicle.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiSetActivity extends MyActivity {
    private ImageButton backButton;
    private EditText ipEdit;
    private EditText portEdit;
    private EditText nameEdit;
    private EditText passwordEdit;
    private Button setButton;
    private String ipText;
    private String portText;
    private String nameText;
    private String passwordText;
    /**
     * Obtained in onCreate before setListeners runs, because every click handler,
     * createConfiguration and the set check read it.
     */
    public WifiManager wifiManager;
    /**
     * At most one loading dialog exists at a time; null means none is showing.
     */
    private Dialog waitDialog;
    /**
     * The single pending timeout; it is replaced on each set press and cancelled by a matching
     * reply, by itself on first run, or by onStop.
     */
    private Timer timer;
    private Button connectButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wify_set);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        findViews();
        setListeners();
    }

    private void findViews() {
        backButton = (ImageButton) findViewById(R.id.back_return);
        ipEdit = (EditText) findViewById(R.id.wifi_ip);
        portEdit = (EditText) findViewById(R.id.wifi_port);
        nameEdit = (EditText) findViewById(R.id.wifi_name);
        passwordEdit = (EditText) findViewById(R.id.wifi_password);
        setButton = (Button) findViewById(R.id.wifi_set);
        connectButton = (Button) findViewById(R.id.connect_wifi);
    }

    /**
     * 设置各按钮的点击事件
     */
    private void setListeners() {
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When Wi‑Fi is off, enabling is only requested and nothing else happens, so the
                // user must press again once it is on.
                if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                    DialogToastUtil.showToast(WifiSetActivity.this, "WIFI没有打开", 110);
                    wifiManager.setWifiEnabled(true);
                } else {
                    // No new scan is started here, so the list is whatever the last scan left,
                    // possibly empty or null.
                    List<ScanResult> wifiList = wifiManager.getScanResults();
                    //判断扫描到的WIFI中是否包含指定名称的WIFI，有则连接
                    if (wifiList == null || wifiList.size() == 0) {
                        DialogToastUtil.showToast(WifiSetActivity.this, "附近没有WiFi", 110);
                    } else {
                        boolean found = false;
                        for (ScanResult wifi : wifiList) {

                            // ScanResult.SSID carries the bare name without quotes, unlike
                            // WifiInfo.getSSID and WifiConfiguration.SSID compared elsewhere in
                            // this class.
                            if (wifi.SSID.equals("TOC007_AP")) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            DialogToastUtil.showToast(WifiSetActivity.this, "没有找到WiFi:TOC007_AP", 110);//未找到指定WIFI，不连接
                            return;
                        }

                        //连接指定WIFI
                        int netId = -1;
                        // Type 0 yields an open-network configuration; a configuration already
                        // saved for this SSID is reused and keeps its networkId.
                        WifiConfiguration wifiConfig = createConfiguration("TOC007_AP", "", 0);

                        netId = wifiConfig.networkId;
                        // A newly constructed WifiConfiguration has networkId -1, so it must be
                        // registered with addNetwork to get a usable id.
                        if (netId == -1) {
                            netId = wifiManager.addNetwork(wifiConfig);
                        }
                        // Passing true asks the system to disable other networks so this one is
                        // tried; the result is only logged, and success is reported later by
                        // wifiStateReceiver.
                        final boolean result = wifiManager.enableNetwork(netId, true);
                        Log.e("enableNetwork", result + "");

                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Request code 1000 is the value onActivityResult checks before taking the chosen name.
        nameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(WifiSetActivity.this, WifiListActivity.class);
                startActivityForResult(intent, 1000);
            }
        });

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ipText = ipEdit.getText().toString();
                portText = portEdit.getText().toString();
                nameText = nameEdit.getText().toString();
                passwordText = passwordEdit.getText().toString();
                // getConnectionInfo returns the SSID wrapped in quotes, hence the quoted literal;
                // on any other network nothing is validated or sent.
                if (!wifiManager.getConnectionInfo().getSSID().equals("\"TOC007_AP\"")) {
                    DialogToastUtil.showToast(WifiSetActivity.this, "设备WIFI不正确", 110);
                    return;
                }
                String ipPattern = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\." +
                        "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                        "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." +
                        "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
                if (!ipText.matches(ipPattern)) {
                    DialogToastUtil.showToast(WifiSetActivity.this, "请输入正确的ip号", 110);
                    return;
                } else if (portText.equals("")) {
                    DialogToastUtil.showToast(WifiSetActivity.this, "请输入端口号", 110);
                    return;
                } else if (nameText.equals("")) {
                    DialogToastUtil.showToast(WifiSetActivity.this, "请选择WIFI名称", 110);
                    return;
                } else if (passwordText.equals("")) {
                    DialogToastUtil.showToast(WifiSetActivity.this, "请输入WIFI密码", 110);
                    return;
                }

                int nameLength = nameText.toCharArray().length;
                char[] nameChars = nameText.toCharArray();

                int passwordLength = passwordText.toCharArray().length;
                char[] passwordChars = passwordText.toCharArray();

                // 名称长度+名称、密码长度+密码、4段IP、端口低字节和高字节
                int payloadLength = nameLength + passwordLength + 8;
                // Example: name "Home" (4) and password "12345678" (8) give 4+8+8 = 20 entries: 4,
                // H, o, m, e, 8, the eight password chars, 192, 168, 1, 10, then the two port
                // bytes.
                int[] payload = new int[payloadLength];
                int i = 0;
                // Each length entry sits directly before its characters, which are stored as their
                // char codes.
                payload[i++] = nameLength;
                for (int j = 0; j < nameLength; j++) {
                    payload[i++] = nameChars[j];
                }

                payload[i++] = passwordLength;
                for (int j = 0; j < passwordLength; j++) {
                    payload[i++] = passwordChars[j];
                }
                // The regex already guaranteed exactly four segments, so after this loop exactly
                // two slots remain for the port.
                String[] ipSegs = ipText.split("\\.");
                for (int j = 0; j < ipSegs.length; j++) {
                    payload[i++] = Integer.parseInt(ipSegs[j]);
                }
                int portData = Integer.parseInt(portText);
                // Low byte first, then high byte: port 8080 = 0x1F90 is stored as 0x90, 0x1F; only
                // the low 16 bits are sent.
                payload[i++] = portData & 0xFF;
                payload[i++] = (portData >> 8) & 0xFF;

                // The command value 0x0C is the same one onMessage compares against when deciding
                // whether a reply answers this request.
                byte[] packet = PacketUtil.buildPacket((byte) 0x0C, imeiBytes, payload, new byte[]{0, 0x0A});
                PacketUtil.sendPacket(packet, WifiSetActivity.this);
                showWaitDialog("设置中，请稍后...");
                // Cancelling the previous timer first means repeated presses leave only one
                // timeout pending.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // Although a 6000 ms period is given, the task cancels the timer on its first run,
                // so the timeout fires once, 6 s after sending, unless onMessage or onStop cancels
                // it earlier.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (timer != null) {
                            timer.cancel();
                            dismissWaitDialog();
                        }
                        // TimerTask runs on the timer's own thread, so the toast is posted to the
                        // UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogToastUtil.showToast(WifiSetActivity.this, "连接超时！", 140);
                            }
                        });
                    }
                }, 6000, 6000);
            }
        });
    }

    /**
     * Looks up a saved configuration by quoted SSID and reuses it, otherwise creates one; the five
     * bitsets are cleared so no earlier security settings survive. Type 0 is open, 1 uses the
     * password as WEP key 0, 2 uses it as a WPA pre-shared key; any other type leaves only the
     * SSID set.
     */
    public WifiConfiguration createConfiguration(String ssid, String password, int type) {
        WifiConfiguration finalConfig = null;
        if (wifiManager != null) {
            List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration existingConfig : existingConfigs) {
                if (existingConfig != null) {
                    // Saved configurations store the SSID in quotes, so the bare name is wrapped
                    // before comparing.
                    if (existingConfig.SSID.equals("\"" + ssid + "\"")) {
                        finalConfig = existingConfig;
                        break;
                    }
                }
            }
        }
        if (finalConfig == null) {
            finalConfig = new WifiConfiguration();
        }
        finalConfig.allowedAuthAlgorithms.clear();
        finalConfig.allowedGroupCiphers.clear();
        finalConfig.allowedKeyManagement.clear();
        finalConfig.allowedPairwiseCiphers.clear();
        finalConfig.allowedProtocols.clear();
        finalConfig.SSID = "\"" + ssid + "\"";
        switch (type) {
            case 0:
                finalConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case 1:
                finalConfig.hiddenSSID = true;
                // Wrapping the key in quotes marks it as an ASCII passphrase rather than hex
                // digits.
                finalConfig.wepKeys[0] = "\"" + password + "\"";
                finalConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                finalConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                finalConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                finalConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                finalConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                finalConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                finalConfig.wepTxKeyIndex = 0;
                break;
            case 2:
                finalConfig.preSharedKey = "\"" + password + "\"";
                finalConfig.hiddenSSID = true;
                finalConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                finalConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                finalConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                finalConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                finalConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                finalConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                finalConfig.status = WifiConfiguration.Status.ENABLED;
                break;
        }
        return finalConfig;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 matches the request from nameEdit and 1001 is the result code WifiListActivity must
        // set; the "wifi" extra is read only in that case.
        if (requestCode == 1000 && resultCode == 1001) {
            String wifiName = data.getStringExtra("wifi");
            nameEdit.setText(wifiName);
        }
    }

    @Override
    public void onMessage(byte[] data) {
        // The dialog is closed for every incoming message, including ones that do not answer the
        // set request.
        dismissWaitDialog();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            sb.append(Integer.toHexString(data[i]) + ",");
        }
        Log.e("网关返回的16进制信息", sb.toString());

        // Only replies whose byte at index 3 equals 0x0C stop the timeout; the byte at index 12
        // equal to 0x01 is treated as success, any other value as failure.
        if (data[3] == 0x0C) {
            if (timer != null) {
                timer.cancel();
            }
            if (data[12] == 0x01) {
                DialogToastUtil.showToast(this, "设置成功!", 110);
            } else {
                DialogToastUtil.showToast(this, "操作失败，请重试!", 110);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only RSSI changes are listened for, so the receiver runs whenever the signal strength of
        // the current connection changes.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        registerReceiver(wifiStateReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ServerConfig.isServer = false;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling the timeout and the dialog here keeps the timeout toast from appearing after
        // the screen is left; unregisterReceiver pairs with the registration in onStart.
        toggleMsgService(false);
        if (timer != null) {
            timer.cancel();
        }
        dismissWaitDialog();
        unregisterReceiver(wifiStateReceiver);
    }


    public BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        private Context context;

        @Override
        public void onReceive(Context context, Intent intent) {
            this.context = context;

            WifiInfo wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();

            // A non-null BSSID means the device is associated with an access point; otherwise
            // nothing is reported.
            if (wifiInfo.getBSSID() != null) {
                String ssid = wifiInfo.getSSID();
                // This toast repeats on every RSSI change while connected to TOC007_AP, not just
                // once.
                if (ssid.equals("\"TOC007_AP\"")) {

                    DialogToastUtil.showToast(getApplicationContext(), "连接成功！", 140);
                }

                int rssi = wifiInfo.getRssi();

                // The raw dBm value is mapped to levels 0–4; only levels 1 and 2 trigger the
                // warning, so level 0 is not reported.
                rssi = WifiManager.calculateSignalLevel(rssi, 5);
                if (rssi <= 2 && rssi > 0) {
                    DialogToastUtil.showToast(getApplicationContext(), "当前网络信号不佳！", 140);
                }
                int speed = wifiInfo.getLinkSpeed();

            }
        }
    };

    /**
     * 显示等待加载框
     */
    public void showWaitDialog(String message) {
        // Closing any existing dialog first prevents stacking; since it cannot be cancelled by the
        // user, it closes only via dismissWaitDialog from onMessage, the timer or onStop.
        dismissWaitDialog();
        waitDialog = DialogToastUtil.createLoadingDialog(this, message);
        waitDialog.setCancelable(false);
        waitDialog.show();
    }

    private void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    // 触摸屏幕时隐藏软键盘
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When a view has focus the touch is consumed by hiding the keyboard and the hide result
        // is returned instead of the default handling.
        if (getCurrentFocus() != null)
            return ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        return super.onTouchEvent(event);
    }
}
