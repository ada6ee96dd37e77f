/*
 * Admin settings screen: its buttons open the gateway, device, Wi-Fi, gate-service upload and APK
 * upload screens, and one button sends a registration packet whose reply is shown as a toast by
 * onMessage. Each time the screen resumes, it sets ServerConfig into server mode. If a network is
 * up but the application's socket client reports no connection, it starts GetMsgService. It then
 * starts network polling and makes sure the service is running. onStop stops the service again if
 * it is listed as running, which pairs with the start in onResume.
 */
package com.telleto.vehicle.admin;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;

import com.telleto.client.GetMsgService;
import com.telleto.client.MyApplication;
import com.telleto.client.ServerConfig;
import com.telleto.util.DialogToastUtil;
import com.telleto.util.PacketUtil;
import com.telleto.vehicle.LoginActivity;
import com.telleto.vehicle.R;

import java.util.Arrays;
import java.util.List;

/**
 * 管理员设置界面
 */
public class AdminSetActivity extends MyActivity {

    private Button gatewayBtn; // 网关按钮
    private Button deviceBtn; // 设备按钮
    private Button registerBtn; // 设备注册
    private Button wifiBtn; // Wifi按钮
    private Button uploadBtn; // Gate服务器上传按钮
    private Button uploadApkBtn; // apk版本上传按钮
    private ImageButton backBtn;

    /**
     * Held so onResume can reach the shared socket client and ask whether its connection is up.
     */
    private MyApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        app = (MyApplication) getApplication();
        gatewayBtn = (Button) findViewById(R.id.gatewayBtn);
        registerBtn = (Button) findViewById(R.id.registerBtn);
        deviceBtn = (Button) findViewById(R.id.deviceBtn);
        wifiBtn = (Button) findViewById(R.id.wifiBtn);
        uploadBtn = (Button) findViewById(R.id.btn_upload);
        uploadApkBtn = (Button) findViewById(R.id.btn_upload_apk);
        backBtn = (ImageButton) findViewById(R.id.back_btn);

        // Going back opens the login screen and finishes this one, so this screen is not left
        // beneath the login screen on the back stack.
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到登录界面
                Intent intent = new Intent(AdminSetActivity.this,
                        LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        gatewayBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(AdminSetActivity.this, GatewayActivity.class);
                startActivity(intent);
            }
        });

        deviceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(AdminSetActivity.this, DeviceActivity.class);
                startActivity(intent);
            }
        });
        registerBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Registration is sent from here instead of opening a screen. The packet carries
                // type byte 0x01, the inherited imeiBytes, this two-value payload and the given
                // length bytes. onMessage recognises the reply by the same 0x01 at byte 3.
                final int[] data = {1,1};
                byte[] packet = PacketUtil.buildPacket((byte)0x01, imeiBytes, data, new byte[]{0x00, 0x01});
                PacketUtil.sendPacket(packet, AdminSetActivity.this);
            }
        });

        wifiBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(AdminSetActivity.this, WifiSetActivity.class);
                startActivity(intent);
            }
        });

        uploadBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(AdminSetActivity.this,
                        UploadGateServiceActivity.class);
                startActivity(intent);
            }
        });

        uploadApkBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(AdminSetActivity.this, UploadApkActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Returns true as soon as any network the system reports is in the CONNECTED state. A null
     * array, or no connected entry, gives false.
     */
    private boolean isNetworkConnected() {
        // 获得手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] infos = cm.getAllNetworkInfo();
        if (infos != null) {
            for (int i = 0; i < infos.length; i++) {
                if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only messages whose byte 3 is 0x01, the type the register button sends, are handled. Byte 4
     * equal to 0x01 means success, and any other value is shown as failure. Other message types
     * are logged and dropped.
     */
    @Override
    public void onMessage(final byte[] buffer) {
        Log.e("注册结果", Arrays.toString(buffer));
        // 注册响应报文
        if (buffer[3] == 0x01) {
            if (buffer[4] == 0x01) {
                DialogToastUtil.showToast(this, "注册成功！", 110);
            } else {
                DialogToastUtil.showToast(this, "注册失败！", 110);
            }
        }
    }

    /**
     * Checks isServiceRunning first, so start is skipped when GetMsgService already runs and stop
     * is skipped when it does not.
     */
    @Override
    public void toggleMsgService(boolean status) {
        if (status) {
            if (!isServiceRunning(this,
                    "com.telleto.client.GetMsgService")) {
                Intent intent = new Intent(this, GetMsgService.class);
                startService(intent);
            }
        } else {
            if (isServiceRunning(this,
                    "com.telleto.client.GetMsgService")) {
                Intent intent = new Intent(this, GetMsgService.class);
                stopService(intent);
            }
        }
    }

    /**
     * Looks up a running service by its fully qualified class name. Only the first 30 services the
     * system returns are searched, so a match beyond them reads as not running. An empty list
     * returns false at once.
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(30);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ServerConfig.isServer = true;
        // The direct start only happens when some network is connected and the socket client
        // reports no connection. toggleMsgService below still starts the service if it is not
        // listed as running.
        if (isNetworkConnected()) {
            if (!app.getSocketClient().checkConnection()) {
                Intent intent = new Intent(this, GetMsgService.class);
                startService(intent);
            }
        }
        startNetworkPolling();
        toggleMsgService(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        toggleMsgService(false);

    }

}
