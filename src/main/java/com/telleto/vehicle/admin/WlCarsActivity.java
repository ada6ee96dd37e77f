/*
 * Shows the vehicles of the account passed in the "ent" intent extra, loads them from the server,
 * and lets a search box filter them locally by name or SN. The list reloads on pull-to-refresh,
 * whenever the screen resumes, and every 60 seconds while it is visible. All server replies arrive
 * at the single httpCallback listener, which branches on the request code: 9 is the vehicle list,
 * 6 is a device lookup by scanned SN, and 7 is a bind result. Binding runs as a chain: bindDevice
 * opens the scanner (request 11), onActivityResult looks up the SN, bindTempDev may ask for
 * confirmation, and a successful BindTemp reloads the list. The skipRefresh flag suppresses one
 * reload on resume after the chart or scanner screen is opened.
 */
package com.telleto.vehicle.admin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.alibaba.fastjson.JSON;
import com.google.zxing.activity.CaptureActivity;
import com.telleto.model.SEnt;
import com.telleto.model.TempDev;
import com.telleto.model.TgpsInfo;
import com.telleto.util.ConfirmDialog;
import com.telleto.util.DialogToastUtil;
import com.telleto.util.VehicleDataUtil;
import com.telleto.vehicle.R;
import com.telleto.vehicle.adapter.TgpsInfoAdapter;
import com.telleto.vehicle.service.wirelesstemp.WirelessMpChartActivity;
import com.telleto.widgets.adapterview.ListView;
import com.telleto.widgets.adapterview.core.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WlCarsActivity extends Activity {
    private ImageButton backButton;

    private EditText searchEditText;
    private TextView clearIcon;
    private ListView listView;

    private TgpsInfoAdapter adapter;

    private SEnt ent;
    /**
     * Filled from ent each time loadCars runs, so they stay zero until the first load;
     * showUploadPrompt forwards them to the upload screen.
     */
    private int csId, csRole;
    private JSONObject responseJson;
    private JSONArray objArray;
    private RequestQueue requestQueue= NoHttp.newRequestQueue();
    /**
     * allCars keeps the last full server result, while filteredCars is the list the adapter is
     * built over; filteredCars is rebuilt from allCars on every search edit and every reload.
     */
    private List<TgpsInfo> allCars=new ArrayList<TgpsInfo>();
    private List<TgpsInfo> filteredCars=new ArrayList<TgpsInfo>();


    private ConfirmDialog dialog;
    private TgpsInfo selectedInfo;
    /**
     * Set to 1 just before another screen is opened from here, so that the following onResume
     * skips its immediate reload; onResume resets it to 0.
     */
    private int skipRefresh = 0;
    /**
     * Interval in milliseconds, so 60000 means one automatic reload per minute.
     */
    private int refreshInterval= 60000;

    private Handler handler=new Handler();
    private Runnable refreshRunnable= new Runnable() {

        @Override
        public void run() {
            try {
                // The runnable reposts itself before loading, so the loop keeps going even if
                // loadCars throws inside the try.
                handler.postDelayed(this, refreshInterval);
                loadCars();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };



    /**
     * 控制刷新
     * */
    private void setAutoRefresh(boolean isRefresh){
        // postDelayed adds a callback without cancelling one already pending, so callers that want
        // to restart the countdown remove it first.
        if(isRefresh){
            handler.postDelayed(refreshRunnable,refreshInterval);
        }else{
            handler.removeCallbacks(refreshRunnable);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cars);
        searchEditText=(EditText) findViewById(R.id.et_search);
        clearIcon=(TextView) findViewById(R.id.tv_delete_icon);
        backButton=(ImageButton)findViewById(R.id.ib_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                finish();
            }
        });
        listView=(ListView) findViewById(R.id.lv_cars);
        listView.setLoadDataListener(new PullToRefreshLayout.LoadDataListener() {
            @Override
            public void onRefresh() {
                loadCars();
                //围绕上一次刷新时长为基准，来自动刷新
                setAutoRefresh(false);
                setAutoRefresh(true);
            }

            @Override
            public void onLoadMore() {

            }
        });

        bindListeners();

    }

    /**
     * 请求服务器返回车辆信息
     */

    private void loadCars(){
        // The "ent" extra is read again on every load, so the activity must be started with it;
        // csId and csRole are refreshed from it here.
        ent = (SEnt)getIntent().getSerializableExtra("ent");
        csId = ent.getCsID();
        csRole = ent.getRole();
        Request carRequest=
                NoHttp.createStringRequest("http://api.fleet-service.example:81/vHelpSvr.asmx/GetTGpsInfoByCSID", RequestMethod.POST);
        carRequest.add("csID",csId);
        carRequest.add("csRole",csRole);
        carRequest.add("attchId",0);
        Log.e("url", carRequest.getCacheKey());
        // Request code 9 sends the reply to the vehicle-list branch of httpCallback and to
        // onFinish, which ends the pull-to-refresh animation.
        requestQueue.add(9, carRequest, httpCallback);
    }

    private void bindListeners() {
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setText("");
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the clear icon on any change; afterTextChanged hides it again once the box
                // is empty.
                clearIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String input=editable.toString();
                filteredCars.clear();
                // An empty query restores the whole list, so clearing the box undoes any filter.
                if(input.length() == 0){
                    clearIcon.setVisibility(View.GONE);
                    filteredCars.addAll(allCars);
                }else{
                    clearIcon.setVisibility(View.VISIBLE);
                    for(int i=0;i<allCars.size();i++){
                        TgpsInfo tgpsInfo=allCars.get(i);
                        // Matching is a plain contains check on the input as typed and on its
                        // upper-cased form, e.g. "ab1" matches a name or SN containing "ab1" or
                        // "AB1" but not "Ab1".
                        String upperInput=input.toUpperCase();
                        Log.e("input",input+"");
                        if(tgpsInfo.getAsName().contains(input) || tgpsInfo.getAsName().contains(upperInput) || tgpsInfo.getSN().contains(input)||tgpsInfo.getSN().contains(upperInput)){
                            filteredCars.add(allCars.get(i));
                            Log.e("name",tgpsInfo.getAsName());
                        }
                    }
                }
                // The adapter is rebuilt after every keystroke, not just notified.
                refreshAdapter();
            }
        });
    }

    //adapter刷新
    private void refreshAdapter() {
        if(adapter !=null){
            adapter=null;
        }
        // The new adapter is built over the filteredCars list object, which is reused, so clearing
        // and refilling that list changes what this adapter shows.
        adapter= new TgpsInfoAdapter(this,filteredCars);
        if(filteredCars!=null){
            listView.getListView().setAdapter(adapter);//没有这句,adapter无效哦
            adapter.notifyDataSetChanged();
        }
        listView.finishLoading(true, false);
    }

    public void openWirelessChart(TgpsInfo info){
        //代表跳转
        if(info.getSN()!=null&&!info.getSN().equals("")&&!info.getSN().equals("null")){
            // Prevents the list from reloading when the user comes back from the chart.
            skipRefresh=1;
            Intent intent =new Intent(this,WirelessMpChartActivity.class);
            Bundle bundle=new Bundle();
            // The chart's end time is handed over through a static field on VehicleDataUtil rather
            // than through the bundle.
            VehicleDataUtil.chartEndTime=info.getLastDataTime();
            bundle.putSerializable("tgps",info);
            intent.putExtra("flag", "admin");
            intent.putExtras(bundle);
            startActivity(intent);
        }else{
            DialogToastUtil.showToast(this, "未绑定无线设备",110);
        }



    }


    public void bindDevice(TgpsInfo info) {
        // Remembered so that the later bind steps, which run after the scanner and a server
        // lookup, know which vehicle's containerID and alarm to apply.
        selectedInfo= info;
        Intent intent =new Intent();
        skipRefresh = 1;
        if(info.getSN()!=null&&!info.getSN().equals("")&&!info.getSN().equals("null")){
            // Passing a null device makes "yes" open the scanner instead of sending a bind
            // request.
            showBindConfirm("该车辆已绑定设备"+info.getSN()+"是否修改？", null);
        }else{
            //扫描二维码
            intent.setClass(getApplicationContext(), CaptureActivity.class);
            // Request code 11 is the code onActivityResult checks for scan results.
            startActivityForResult(intent, 11);
        }
    }

    /**
     * With a null tempDev, "yes" opens the scanner; with a device, "yes" binds it to
     * selectedInfo's vehicle through a BindTemp request with code 7.
     */
    private void showBindConfirm(String message,final TempDev tempDev) {
        dialog=new ConfirmDialog(this);
        dialog.setTitleText("提示");
        dialog.setMessageText(message);
        dialog.setYesButton("是",new ConfirmDialog.YesClickListener() {

            @Override
            public void onYesClick() {
                //扫描二维码
                if(tempDev==null){
                    Intent intent2 = new Intent();
                    intent2.setClass(getApplicationContext(), CaptureActivity.class);
                    startActivityForResult(intent2, 11);
                    dialog.dismiss();
                }else{
                    // Copies the target vehicle's container and alarm onto the device, just as the
                    // unbound path in bindTempDev does.
                    tempDev.setContainerID(selectedInfo.getContainerID());
                    tempDev.setAlarm(selectedInfo.getAlarm());
                    Request bindRequest=
                            NoHttp.createStringRequest("http://api.fleet-service.example:81/vHelpSvr.asmx/BindTemp",
                                    RequestMethod.POST);
                    Log.e("要绑定的数据", JSON.toJSONString(tempDev));
                    bindRequest.add("sTempDev", JSON.toJSONString(tempDev));
                    requestQueue.add(7,bindRequest, httpCallback);
                    dialog.dismiss();
                }
            }
        });

        dialog.setNoButton("否", new ConfirmDialog.NoClickListener() {

            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
        dialog.show();

    }


    /**
     * 处理扫描结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that carry no data or no extras are dropped without any message.
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK && requestCode==11) {
                String result = bundle.getString("result");
                if(result!=null&&!result.equals("")){
                    // A scanned http or https link is opened in a viewing activity instead of
                    // being treated as a device SN.
                    if (result.startsWith("http://")
                            || result.startsWith("https://")) {
                        Intent resultIntent = new Intent();
                        resultIntent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(result);
                        resultIntent.setData(uri);
                        startActivity(resultIntent);
                    }else{
                        //根据SN获取设备信息，然后绑定
                        Request bindRequest=
                                NoHttp.createStringRequest("http://api.fleet-service.example:81/vHelpSvr.asmx/GetTempDevBySN",
                                        RequestMethod.POST);
                        // Any other non-empty scan text is sent as an SN; the reply comes back to
                        // httpCallback as code 6.
                        bindRequest.add("SN", result);
                        Log.e("sn", result);
                        requestQueue.add(6, bindRequest, httpCallback);
                    }
                }

            }

        }
    }

    /**
     * 通过二维码，获取到无线设备之后，根据用户指定绑定按钮，执行绑定操作
     */
    private void bindTempDev(TempDev tempDev){
        // A non-zero containerID means the device is already bound to a vehicle, so the user must
        // confirm the change; with zero the bind request is sent at once.
        if(tempDev.getContainerID()!=0){
            showBindConfirm("设备"+tempDev.getSN()+"已经绑定了其他车辆，是否更换？", tempDev);
        }else{
            tempDev.setContainerID(selectedInfo.getContainerID());
            tempDev.setAlarm(selectedInfo.getAlarm());
            Request bindRequest=
                    NoHttp.createStringRequest("http://api.fleet-service.example:81/vHelpSvr.asmx/BindTemp",
                            RequestMethod.POST);
            Log.e("要绑定的数据", JSON.toJSONString(tempDev));
            bindRequest.add("sTempDev", JSON.toJSONString(tempDev));
            requestQueue.add(7,bindRequest, httpCallback);
        }
    }

    /**
     * One listener handles every request, and the what code given to requestQueue.add tells the
     * replies apart.
     */
    private OnResponseListener<String> httpCallback= new OnResponseListener<String>() {
        @Override
        public void onStart(int what) {

        }

        @Override
        public void onFinish(int what) {
            // Only the list request ends the pull indicator, and because this is onFinish it does
            // so after both success and failure.
            if(what==9){
                listView.finishLoading(true, false);
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {

            // Every failed request shows the same generic toast, whatever its code.
            DialogToastUtil.showToast(getApplicationContext(), "请求失败",150);

        }

        @Override
        public void onSucceed(int what, Response<String> response) {

            // Any exception, such as a missing JSON key or a malformed reply, is caught and only
            // printed, so the list and dialogs stay as they were.
            try {
                String result=response.get();
                //车辆列表返回结果
                if(what==9){
                    Log.e("结果", response.get());
                    responseJson=new JSONObject(result);
                    // A list reply whose code is not 1 is ignored without telling the user.
                    if(responseJson.getInt("code")==1){
                        boolean isNew=false;
                        // isNew is true when the list was empty before, whether on the first load
                        // or after an empty result; only then is a new adapter created, otherwise
                        // the existing one is notified.
                        if(allCars==null||allCars.size()==0){
                            isNew=true;
                        }else{
                            isNew=false;
                            allCars.clear();
                        }
                        objArray=responseJson.getJSONArray("obj");
                        for(int i=0;i<objArray.length();i++){
                            JSONObject object=(JSONObject) objArray.get(i);
                            TgpsInfo tgpsInfo =new TgpsInfo();
                            tgpsInfo.setAlarm(object.getInt("alarm"));
                            tgpsInfo.setAsName(object.getString("asName"));
                            tgpsInfo.setContainerID(object.getInt("containerID"));
                            // csName is filled from the "license" field, the same value that
                            // setLicense receives below.
                            tgpsInfo.setCsName(object.getString("license"));

                            tgpsInfo.setElec(object.getInt("elec"));
                            tgpsInfo.setLastDataTime(object.getString("lastDataTime"));
                            tgpsInfo.setLicense(object.getString("license"));
                            tgpsInfo.setLat(object.getDouble("lat"));
                            tgpsInfo.setLng(object.getDouble("lng"));
                            tgpsInfo.setSN(object.getString("SN"));
                            tgpsInfo.setSpeed(object.getDouble("speed"));
                            tgpsInfo.setTempDevID(object.getInt("tempDevID"));
                            allCars.add(tgpsInfo);
                        }
                        // A reload resets the visible list to every vehicle even if the search box
                        // still holds text; the filter is only applied again after the next edit.
                        filteredCars.clear();
                        filteredCars.addAll(allCars);
                        //列表此前为空时新建adapter
                        if(isNew){
                            refreshAdapter();
                        }else{
                            // Notifying is enough here because this adapter was built over
                            // filteredCars, which was just refilled.
                            adapter.notifyDataSetChanged();
                        }
                        listView.finishLoading(true, false);

                    }
                    //通过二维码设备SN返回结果
                }else if(what==6){
                    Log.e("二维码内容", result);
                    responseJson=new JSONObject(result);
                    if(responseJson.getInt("code")==1){
                        JSONObject tempdev= responseJson.getJSONObject("obj");
                        TempDev dev=new TempDev();
                        dev.setAlarm(tempdev.getInt("alarm"));
                        dev.setBcCh(tempdev.getInt("bcCh"));
                        dev.setBcCyc(tempdev.getInt("bcCyc"));
                        dev.setContainerID(tempdev.getInt("containerID"));
                        dev.setElec(tempdev.getInt("elec"));
                        dev.setHwVer(tempdev.getInt("hwVer"));
                        dev.setLastDataTime(tempdev.getString("lastDataTime"));
                        dev.setLastWorkTime(tempdev.getString("lastWorkTime"));
                        dev.setMacAddr(tempdev.getString("macAddr"));
                        dev.setSensorCyc(tempdev.getInt("sensorCyc"));
                        dev.setSfVer(tempdev.getInt("sfVer"));
                        dev.setSN(tempdev.getString("SN"));
                        dev.setSndCyc(tempdev.getInt("sndCyc"));
                        dev.setTempDevID(tempdev.getInt("tempDevID"));
                        dev.setTempDevName(tempdev.getString("tempDevName"));
                        dev.setTempDevProp(tempdev.getInt("tempDevProp"));
                        dev.setTempDevStat(tempdev.getInt("tempDevStat"));
                        bindTempDev(dev);
                    }else{
                        // The server's own msg text is shown when the SN lookup fails.
                        DialogToastUtil.showToast(WlCarsActivity.this, responseJson.getString("msg"),110);
                    }
                    //绑定结果
                }else if(what==7){
                    Log.e("绑定结果", result);
                    responseJson=new JSONObject(result);
                    if(responseJson.getInt("code")==1){
                        // On success the list is reloaded, and clearing the search box triggers
                        // afterTextChanged, which rebuilds filteredCars and the adapter from the
                        // current allCars before the new list arrives.
                        DialogToastUtil.createLoadingDialog(WlCarsActivity.this, "绑定成功！").show();
                        loadCars();
                        searchEditText.setText("");
                        clearIcon.setVisibility(View.GONE);
                    }else{
                        DialogToastUtil.createLoadingDialog(WlCarsActivity.this, "操作失败！").show();
                    }
                }




            } catch (Exception e) {
                e.printStackTrace();
            }

        }};

    /** 从其他页面返回时回叫 */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first start, so this branch performs the initial load; after
        // returning from the chart or scanner, only the timer is restarted and the flag is
        // cleared.
        if(skipRefresh==0){
            loadCars();
            setAutoRefresh(true);
        }else{
            skipRefresh=0;
            setAutoRefresh(true);
        }

    }
    @Override
    protected void onStop() {
        super.onStop();
        // The timer is stopped whenever the screen is hidden, so no reloads run in the background;
        // onResume starts it again.
        setAutoRefresh(false);

    }

    /**
     * Asks whether to view upload records and, on "yes", opens UploadServiceActivity with the
     * vehicle and the csId and csRole taken from the last loadCars.
     */
    public void showUploadPrompt(final TgpsInfo info) {
        dialog=new ConfirmDialog(this);
        dialog.setTitleText("提示");
        dialog.setMessageText("是否查看上传记录");
        dialog.setYesButton("是", new ConfirmDialog.YesClickListener() {
            @Override
            public void onYesClick() {
                Intent intent =new Intent(WlCarsActivity.this, UploadServiceActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("tgpsInfo", info);
                intent.putExtra("cs_id", csId);
                intent.putExtra("cs_role",csRole);
                intent.putExtras(bundle);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        dialog.setNoButton("否", new ConfirmDialog.NoClickListener() {

            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
