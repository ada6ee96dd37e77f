/*
 * Checks a remote server for a newer release of this app. If one exists, it downloads the package
 * from an OSS bucket and hands it to the system installer. Control runs from the button click to
 * checkVersion, then showUpdateDialog, then tokenRequestTask on the main handler, then downloadApk
 * from a new thread, and finally the OSS completion callback, which writes the file, checks its
 * signature and calls installApk. The temporary OSS credentials must be stored in aliyunToken
 * before initOssClient runs, and the progress dialog must exist before the download callbacks
 * touch it. The package is always saved as apkFileName in the external storage root, and
 * launchInstaller rebuilds that same path instead of receiving it.
 */
package com.telleto.vehicle.service.version;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.telleto.client.ServerConfig;
import com.telleto.model.AliyunToken;
import com.telleto.model.Version;
import com.telleto.util.ButtonDialogFragment;
import com.telleto.util.DialogToastUtil;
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
 * Screen that shows the installed version name and starts the update check. Its state lives in
 * instance fields shared by several asynchronous callbacks.
 */
public class VersionActivity extends Activity {

    private static final String logTag = VersionActivity.class.getSimpleName();

    /**
     * Request code for the runtime request of the install-packages permission, checked again in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_INSTALL_RESULT = 1;
    /**
     * Request code passed when opening the unknown-sources settings screen.
     */
    private static final int PERMISSION_REQUEST_CODE = 2;

    private TextView oldVersionText;
    private Button checkVersionButton;
    private WifiManager wifiManager;
    /**
     * Shared by the version query and the token request.
     */
    private RequestQueue requestQueue = NoHttp.newRequestQueue();
    /**
     * Created during field initialisation, so it is bound to the thread that constructs the
     * activity, which is the main thread; tasks posted here run there.
     */
    private Handler handler = new Handler();
    private String ossEndpoint = ServerConfig.ossEndpoint; // 通过控制台或API创建的Bucket Endpoint
    private String ossBucket = "apksfortoc";

    /**
     * Serves both as the OSS object key and as the local file name, so renaming it changes what is
     * downloaded and where launchInstaller looks for it.
     */
    private String apkFileName = "车助手.apk";

    private OSS ossClient;
    private GetObjectRequest downloadRequest;
    /**
     * Stays 0 if the package lookup in loadLocalVersion fails, and then any positive server
     * verLevel counts as newer.
     */
    private int localVersionCode;
    public String localVersionName;

    ProgressDialog progressDialog;

    /**
     * Reassigned by each network callback with the latest parsed body, so the token reply replaces
     * the version reply once the download flow starts.
     */
    public JSONObject serverResponse;
    /**
     * Set only by tokenRequestTask and read by initOssClient, so the download must not start
     * before a token reply has been parsed.
     */
    private AliyunToken aliyunToken;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        oldVersionText = findViewById(R.id.tv_oldVersion);
        checkVersionButton = findViewById(R.id.btn_checkVersion);
        checkVersionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Runs after the views are bound because loadLocalVersion writes into oldVersionText.
        loadLocalVersion();
    }

    /**
     * Reads this package's own versionCode and versionName. On NameNotFoundException the fields
     * keep their defaults and the label stays unchanged.
     */
    private void loadLocalVersion() {
        PackageManager packageManager = getApplicationContext().getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            localVersionCode = packageInfo.versionCode;
            localVersionName = packageInfo.versionName;
            oldVersionText.setText("当前版本：" + localVersionName);
            Log.i(logTag, "当前版本信息： localVersionCode = " + localVersionCode + ", localVersionName = " + localVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks the update endpoint for the latest version and offers an update only when its verLevel
     * is above the installed versionCode. The reply must hold an "obj" object with verID,
     * verLevel, uptTime, fileName, fileM and verKey. A missing key or wrong type throws
     * JSONException, which is printed and ends the check without any message to the user.
     */
    private void checkVersion() {
        Request request = NoHttp.createStringRequest("http://www.update-server.example:81/vHelpSvr.asmx/getLastAppVer", RequestMethod.POST);
        // 10 is the what code NoHttp hands back to the listener; the listener does not use it.
        requestQueue.add(10, request, new OnResponseListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                try {
                    Log.e(logTag, "得到的版本结果： " + response.get());
                    serverResponse = new JSONObject(response.get());
                    JSONObject versionObj = serverResponse.getJSONObject("obj");

                    Version newVersion = new Version();
                    newVersion.verID = versionObj.getInt("verID");
                    newVersion.verLevel = versionObj.getInt("verLevel");
                    newVersion.uptTime = versionObj.getString("uptTime");
                    newVersion.fileName = versionObj.getString("fileName");
                    newVersion.fileM = versionObj.getDouble("fileM");
                    newVersion.verKey = versionObj.getString("verKey");

                    // Only verLevel drives the decision. For example, local 5 and server 6 shows
                    // the dialog, while a server value of 5 or less does nothing. Of the other
                    // parsed fields, only fileM is passed on.
                    if (localVersionCode < newVersion.verLevel) {
                        Log.e(logTag, "发现新版本 ：" + newVersion.verLevel);
                        showUpdateDialog(newVersion.fileM);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int i, Response<String> iResponse) {
            }

            @Override
            public void onStart(int i) {

            }


            @Override
            public void onFinish(int i) {

            }
        });
    }


    /**
     * Shows a confirm dialog with the download size in megabytes. Confirming on Wi-Fi starts the
     * token request at once; otherwise a second dialog asks about mobile data first. Both cancel
     * buttons do nothing.
     */
    public void showUpdateDialog(double fileM) {
        // The pattern keeps one decimal place and drops a leading zero: 12.34 becomes "12.3" and
        // 0.5 becomes ".5".
        DecimalFormat decimalFormat = new DecimalFormat("#.0");
        new ButtonDialogFragment().showConfirm("提示", "发现新版本，是否升级?\r\n" +
                "文件大小:" + decimalFormat.format(fileM) + "M", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isWifiConnected()) {
                    // Posting instead of calling directly lets this dialog callback return before
                    // the network request is queued.
                    handler.post(tokenRequestTask);
                } else {
                    new ButtonDialogFragment().showConfirm("提示", "下载将消耗流量，是否继续?", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.post(tokenRequestTask);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, getFragmentManager());
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, getFragmentManager());
    }


    // 判断网络连接
    public boolean isWifiConnected() {
        // Wi-Fi here means the currently active network is of Wi-Fi type. No active network, or a
        // null manager, counts as not Wi-Fi.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo wifiNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return wifiNetworkInfo != null && wifiNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return false;
    }


    /**
     * Builds the OSS client from the STS key id, secret and security token held in aliyunToken, so
     * it needs a parsed token reply first.
     */
    private void initOssClient() {
        OSSCredentialProvider stsProvider = new OSSStsTokenCredentialProvider(aliyunToken.getAccessKeyId(),
                aliyunToken.getAccessKeySecret(), aliyunToken.getSecurityToken());

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时，默认15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，默认15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求书，默认5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数，默认2次

        OSSLog.enableLog(); // 打印Log
        // A new client is built for each download, so each attempt uses the credentials fetched
        // just before it.
        ossClient = new OSSClient(getApplicationContext(), ossEndpoint, stsProvider, conf);
    }


    /**
     * Fetches temporary OSS credentials from the message endpoint, then shows the progress dialog
     * and starts downloadApk from a new thread.
     */
    private Runnable tokenRequestTask = new Runnable() {
        @Override
        public void run() {
            Request request = NoHttp.createStringRequest("http://" + ServerConfig.serverHost + ":81/eSeal.asmx/postMsg", RequestMethod.POST);
            // The type field in the message body selects the request kind. The reply's "obj" must
            // carry accessKeyId, accessKeySecret, expiration, securityToken and uptTime, or
            // JSONException stops the update before any dialog appears.
            request.add("sMsg", "{'type':26}");
            requestQueue.add(0, request, new OnResponseListener<String>() {
                @Override
                public void onSucceed(int what, Response<String> response) {
                    try {
                        Log.e(logTag, "阿里云服务Token结果：");
                        serverResponse = new JSONObject(response.get());
                        JSONObject ossResponse = serverResponse.getJSONObject("obj");

                        aliyunToken = new AliyunToken();
                        aliyunToken.setAccessKeyId(ossResponse.getString("accessKeyId"));
                        aliyunToken.setAccessKeySecret(ossResponse.getString("accessKeySecret"));
                        aliyunToken.setExpiration(ossResponse.getString("expiration"));
                        aliyunToken.setSecurityToken(ossResponse.getString("securityToken"));
                        aliyunToken.setUptTime(ossResponse.getString("uptTime"));

                        // dial progress while apk downloading
                        showProgressDialog();

                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                downloadApk();
                            }
                        }.start();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int i, Response<String> iResponse) {
                    // A transport failure on the token request shows a toast and ends the flow;
                    // the user must press the check button again.
                    DialogToastUtil.showToast(VersionActivity.this, "网络异常", 110);
                }

                @Override
                public void onStart(int i) {

                }

                @Override
                public void onFinish(int i) {

                }
            });
        }
    };

    /**
     * Requests the object apkFileName from ossBucket asynchronously. Progress callbacks move the
     * dialog, and the completion callback saves, checks and installs the package.
     */
    private void downloadApk() {
        initOssClient();
        downloadRequest = new GetObjectRequest(ossBucket, apkFileName);
        downloadRequest.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
                OSSLog.logDebug("getobj_progress: " + currentSize + "  total_size: " + totalSize, false);
                // Multiplying before dividing keeps whole-percent precision in integer arithmetic.
                // For example, 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
                long progress = currentSize * 100 / totalSize;
                progressDialog.setProgress((int) progress);
            }
        });
        ossClient.asyncGetObject(downloadRequest, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                InputStream inputStream = null;
                FileOutputStream fos = null;
                // The dialog closes before the copy to disk, so writing and the signature check
                // run with no progress shown.
                progressDialog.setProgress(100);
                progressDialog.dismiss();
                try {
                    result.getContentLength();
                    File apkFile = null;
                    // The package goes to the root of external storage only when that storage is
                    // mounted; otherwise a toast is posted to the UI thread.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        apkFile = new File(Environment.getExternalStorageDirectory(), apkFileName);
                        if (!apkFile.exists()) {
                            if (!apkFile.getParentFile().exists()) {
                                apkFile.getParentFile().mkdirs();
                            }
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(VersionActivity.this, "无SD卡", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    inputStream = result.getObjectContent();
                    // FileOutputStream truncates any earlier file with the same name, so a
                    // previous download is overwritten, not appended to.
                    fos = new FileOutputStream(apkFile);
                    // 开始读取数据
                    int len = 0;
                    // A 200 KiB copy buffer. Each pass writes only len bytes, so a short final
                    // read copies no leftover data.
                    byte[] buffer = new byte[204800];
                    while ((len = inputStream.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.flush();
                    // download successfully
                    Log.e("ContentType", result.getMetadata().getContentType());

                    // Installation goes ahead only when the saved file has this app's package name
                    // and signatures; otherwise the file is deleted without telling the user.
                    if (isSignedLikeThisApp(apkFile)) {
                        installApk();
                    } else {
                        Log.e(logTag, "安装包签名与当前应用不一致，已放弃安装");
                        apkFile.delete();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Either exception may be null: clientException covers failures on the client side
            // such as network errors, and serviceException covers an error reply from the service.
            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                progressDialog.setCancelable(true);
                progressDialog.dismiss();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(VersionActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                });
                if (clientException != null) {
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }

        });

    }

    /**
     * Compares the downloaded archive with the installed app. It returns false when the archive
     * can't be parsed, has no signatures or declares another package name. It returns true only
     * when both signature arrays match.
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        PackageManager packageManager = getPackageManager();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo ownInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals checks element by element in order using Signature.equals, so an app
            // signed with [A, B] does not match an archive listing [B, A].
            return ownInfo.signatures != null && Arrays.equals(ownInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载：车助手");
        progressDialog.setProgress(0);
        // Not cancellable, so the back key can't hide it during the download; onFailure re-enables
        // cancelling before dismissing it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * From Android O, installing packages needs the user to allow this app as an install source.
     * Until that is granted, a runtime request is made and its answer continues in
     * onRequestPermissionsResult. Earlier versions go straight to the installer.
     */
    private void installApk() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                launchInstaller();
            } else {
                ActivityCompat.requestPermissions(
                        this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
                        PERMISSION_REQUEST_INSTALL_RESULT);
            }
        } else {
            launchInstaller();
        }
    }

    /**
     * Opens the system installer on the saved package, rebuilding the path from apkFileName
     * instead of taking the file checked earlier.
     */
    public void launchInstaller() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(Environment.getExternalStorageDirectory(), apkFileName);
            // getUriForFile throws IllegalArgumentException unless a provider with this authority
            // is declared and covers the external storage path.
            Uri uri = FileProvider.getUriForFile(this, "com.telleto.vehicle" + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), apkFileName)),
                    "application/vnd.android.package-archive");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
        }
        startActivity(intent);
    }


    /**
     * Continues installApk after the install-permission request. A grant launches the installer; a
     * denial or empty result opens the unknown-sources settings so the user can allow this app
     * there.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST_INSTALL_RESULT) {
            // An empty grantResults array means the request was interrupted, and it is handled
            // like a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchInstaller();
            } else {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                startActivityForResult(intent, PERMISSION_REQUEST_CODE);
            }
        }
    }
}
