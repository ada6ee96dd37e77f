/*
 * Uploads this app's own installed package to a fixed OSS bucket under a fixed object name. The
 * steps run as a chain of callbacks: a click resets the screen and asks the server for STS
 * credentials. The reply is stored in aliyunToken, and only then does uploadApk start an
 * asynchronous put. Progress and the final outcome are sent back to the UI thread. Because
 * aliyunToken is shared between these steps, uploadApk must only run after a token reply has been
 * parsed.
 */
package com.telleto.vehicle.admin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.telleto.client.ServerConfig;
import com.telleto.model.AliyunToken;
import com.telleto.util.DialogToastUtil;
import com.telleto.vehicle.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传安装包: 把本应用的安装包上传到升级下载读取的 Bucket 和文件名
 */
public class UploadApkActivity extends Activity {

    private String ossEndpoint = ServerConfig.ossEndpoint; // 通过控制台或API创建的Bucket Endpoint
    /**
     * The bucket and object name never change, so each successful upload replaces the object
     * stored under the same key.
     */
    private String ossBucket = "apksfortoc";
    private String apkFileName = "车助手.apk";

    private Button uploadButton;
    private ProgressBar uploadProgress;
    private TextView resultText;
    /**
     * Set in onCreate from sourceDir, which is the package file of the app that is running this
     * screen.
     */
    private String apkPath;
    private RequestQueue requestQueue = NoHttp.newRequestQueue();
    /**
     * Replaced on every token reply that parses completely; uploadApk reads its key id, key secret
     * and security token.
     */
    private AliyunToken aliyunToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_apk);
        apkPath = getApplicationInfo().sourceDir; // 本应用的安装包
        uploadProgress = (ProgressBar) findViewById(R.id.pb_upload);
        resultText = (TextView) findViewById(R.id.tv_upload_result);
        uploadButton = (Button) findViewById(R.id.btn_upload_apk);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the bar first means a bar left over from an earlier run does not show
                // as progress for this one.
                uploadProgress.setProgress(0);
                resultText.setText(R.string.upload_apk_token);
                requestToken();
            }
        });
        ImageButton backButton = (ImageButton) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 获取阿里云STS临时凭证, 成功后上传
    private void requestToken() {
        Request request = NoHttp.createStringRequest("http://" + ServerConfig.serverHost + ":81/eSeal.asmx/postMsg", RequestMethod.POST);
        // The server takes the message as the sMsg form field; type 26 is the request that this
        // code expects to answer with a credential object under "obj".
        request.add("sMsg", "{'type':26}");
        requestQueue.add(0, request, new OnResponseListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                try {
                    // The reply's status is not checked. A reply without "obj" throws a
                    // JSONException and ends up as an upload-failed message.
                    JSONObject tokenObj = new JSONObject(response.get()).getJSONObject("obj");
                    aliyunToken = new AliyunToken();
                    // getString throws if any of the five keys is missing, so uploadApk is reached
                    // only when all of them are present.
                    aliyunToken.setAccessKeyId(tokenObj.getString("accessKeyId"));
                    aliyunToken.setAccessKeySecret(tokenObj.getString("accessKeySecret"));
                    aliyunToken.setExpiration(tokenObj.getString("expiration"));
                    aliyunToken.setSecurityToken(tokenObj.getString("securityToken"));
                    aliyunToken.setUptTime(tokenObj.getString("uptTime"));
                    uploadApk();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showResult("上传失败：" + e.getMessage());
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // A network failure shows both a toast and the failure text, and no upload is
                // attempted.
                DialogToastUtil.showToast(UploadApkActivity.this, "网络异常", 110);
                showResult("上传失败：网络异常");
            }

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    private void uploadApk() {
        resultText.setText(R.string.upload_apk_uploading);
        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(
                aliyunToken.getAccessKeyId(), aliyunToken.getAccessKeySecret(), aliyunToken.getSecurityToken());
        // A new client is built for each upload, so it always uses the credentials that were just
        // fetched.
        OSS oss = new OSSClient(getApplicationContext(), ossEndpoint, credentialProvider);
        // Sends the file at apkPath to ossBucket under the key apkFileName.
        PutObjectRequest putRequest = new PutObjectRequest(ossBucket, apkFileName, apkPath);
        putRequest.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, final long currentSize, final long totalSize) {
                // The progress callback may arrive on an OSS worker thread, so the bar is updated
                // through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The product is computed as a long before the cast. For example,
                        // 3,000,000 bytes of 12,000,000 gives 300,000,000 / 12,000,000 = 25
                        // percent.
                        uploadProgress.setProgress((int) (currentSize * 100 / totalSize));
                    }
                });
            }
        });
        oss.asyncPutObject(putRequest, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                showResult("上传成功：" + ossBucket + "/" + apkFileName);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException,
                                  ServiceException serviceException) {
                // Uses the client exception's message when one is present; otherwise it shows the
                // service error code followed by the raw message.
                String message = clientException != null ? clientException.getMessage()
                        : serviceException.getErrorCode() + " " + serviceException.getRawMessage();
                showResult("上传失败：" + message);
            }
        });
    }

    /**
     * Routes every message through runOnUiThread, so both the NoHttp callbacks and the OSS
     * callbacks can call it.
     */
    private void showResult(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultText.setText(message);
            }
        });
    }
}
