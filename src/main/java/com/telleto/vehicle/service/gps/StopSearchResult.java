/*
 * Lists the stops a vehicle made in a time window, fetched page by page from a remote service,
 * with each stop's duration, start time and address. loadData sets the page number and the
 * loadingMore flag. requestStops then builds a POST from the intent extras, and responseCallback
 * parses the reply into models, clearing them first unless more is being loaded. When a row has no
 * address, getView checks a memory cache, then a local AddressCache, then sends a remote location
 * request whose reply fills both caches and the row. Durations and start times are reformatted for
 * display.
 */
package com.telleto.vehicle.service.gps;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.baidu.mapapi.model.LatLng;
import com.telleto.client.MyApplication;
import com.telleto.client.ServerConfig;
import com.telleto.db.AddressCache;
import com.telleto.model.QryPraModel;
import com.telleto.model.StopResultModel;
import com.telleto.util.MapGeoUtil;
import com.telleto.vehicle.R;
import com.telleto.widgets.adapterview.ListView;
import com.telleto.widgets.adapterview.core.PullToRefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StopSearchResult extends Activity implements View.OnClickListener {

    private ListView listView;
    private StopSearchAdapter adapter;
    public ArrayList<Integer> dataList = new ArrayList<>();
    private TextView titleView;
    private ImageButton backButton;
    /**
     * A single NoHttp queue carries both the stop pages and every per-row location request. Each
     * is added with what = 1, but each has its own listener.
     */
    private RequestQueue httpClient = NoHttp.newRequestQueue();
    private Request<String> request;
    private List<StopResultModel> models = new ArrayList<>();
    /**
     * pageIndex counts from 1 and is sent as IndxPg. loadingMore tells the response callback
     * whether to append to models or replace them, and loadData sets both before each request.
     */
    private int pageIndex = 1;
    private boolean loadingMore = false;
    private QryPraModel queryModel;
    private JSONObject responseJson;
    private JSONArray itemArray;

    /**
     * Assigned in onCreate after initListeners. getView reads it only once models has rows, and
     * that first happens after the reply to the delayed first load.
     */
    private AddressCache addressCache;


    /**
     * Handles only the stop page replies; each location lookup in getView uses its own listener.
     */
    private OnResponseListener<String> responseCallback = new OnResponseListener<String>() {


        @Override
        public void onFailed(int what, Response<String> response) {
            showToast("网络连接异常！");
            listView.finishLoading(true, false);
        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            // The value 1 is the id requestStops gives the page request; any other id is ignored.
            if (what == 1) {
                // On a refresh, the old rows are dropped and the empty list is drawn at once,
                // before the reply is parsed.
                if (!loadingMore) {
                    models.clear();
                    adapter.notifyDataSetChanged();
                }
                Log.e("获取停留时间", "服务器有数据么" + response.get());

                try {
                    responseJson = new JSONObject(response.get());
                    // Only code 1 is parsed. Any other code adds nothing, so a refresh leaves the
                    // list empty.
                    if (responseJson.getInt("code") == 1) {
                        // The expected shape is code, then obj holding an lsObj array; a missing
                        // obj or lsObj throws JSONException into the catch below.
                        JSONObject obj = responseJson.getJSONObject("obj");
                        itemArray = obj.getJSONArray("lsObj");
                        // Every key is required. A missing one throws JSONException, which stops
                        // the page. Items already added stay in models and are shown.
                        for (int i = 0; i < itemArray.length(); i++) {
                            JSONObject jsonObject = itemArray.getJSONObject(i);
                            StopResultModel model = new StopResultModel();
                            model.setSp_ID(jsonObject.getString("sp_ID"));
                            model.setAsName(jsonObject.getString("asName"));
                            model.setSp_StTime(jsonObject.getString("sp_StTime"));
                            model.setSp_SpTime(jsonObject.getString("sp_SpTime"));
                            model.setSp_Dur(jsonObject.getString("sp_Dur"));
                            // getDouble accepts JSON numbers or numeric strings and throws on
                            // anything else.
                            model.setSp_Lng(jsonObject.getDouble("sp_Lng"));
                            model.setSp_Lat(jsonObject.getDouble("sp_Lat"));
                            // The server key is sp_Addr, but it is stored through setSp_Add, and
                            // getView reads it back through getSp_Add.
                            model.setSp_Add(jsonObject.getString("sp_Addr"));

                            models.add(model);
                        }

                        // A refresh installs a new adapter over the same models list, while a
                        // load-more only notifies the existing adapter.
                        if (!loadingMore) {
                            adapter = new StopSearchAdapter();
                            listView.getListView().setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                }

            }

        }

        @Override
        public void onStart(int what) {

        }

        @Override
        public void onFinish(int what) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stop_search_info);
        MyApplication.getInstance().addActivity(this);
        initViews();
        initListeners();
        addressCache = new AddressCache(this);
    }

    private void initViews() {
        // The adapter is attached while models is still empty, so the list shows no rows until the
        // first reply arrives.
        listView = (ListView) this.findViewById(R.id.image_list);

        adapter = new StopSearchAdapter();
        listView.getListView().setAdapter(adapter);

        backButton = (ImageButton) this.findViewById(R.id.back_return);

        this.titleView = (TextView) this.findViewById(R.id.MInformation_name);
        this.titleView.setText(this.getIntent().getStringExtra("license"));
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        listView.setLoadDataListener(new PullToRefreshLayout.LoadDataListener() {

            @Override
            public void onRefresh() {
                // Each pull waits one second before loading, using a Handler bound to the looper
                // of the thread that runs the callback.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadData(true);

                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadData(false);
                    }
                }, 1000);
            }
        });

        // Created in onCreate, so this Handler runs the first refresh on the main thread one
        // second after the screen is built.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(true);
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_return) {
            finish();
        }
    }

    /**
     * When ifRefresh is true, loading restarts at page 1 and replaces the rows; when false,
     * pageIndex advances and the rows are appended. For example, a refresh followed by two
     * load-mores requests pages 1, 2 and 3. finishLoading runs right after the request is queued,
     * not when its reply arrives.
     */
    public void loadData(boolean ifRefresh) {
        if (ifRefresh) {
            pageIndex = 1;
            loadingMore = false;
        } else {
            pageIndex++;
            loadingMore = true;
        }
        requestStops(pageIndex);

        listView.finishLoading(ifRefresh, true);
    }

    private void requestStops(int pageIndex) {
        // The time window comes from the launching intent: startTime goes to StTime, endTime goes
        // to SpTime and stopTime goes to ExtraPra.
        String startTime = this.getIntent().getStringExtra("startTime");
        String stopTime = this.getIntent().getStringExtra("stopTime");
        String endTime = this.getIntent().getStringExtra("endTime");

        request = NoHttp.createStringRequest("http://service.example:81/vHelpSvr.asmx/getStop", RequestMethod.POST);
        queryModel = new QryPraModel();
        // gpsID must be a decimal integer string, because Integer.parseInt throws
        // NumberFormatException on anything else, including a missing extra.
        queryModel.setGpsID(Integer.parseInt(getIntent().getStringExtra("gpsID")));
        // IndxPg takes the page number from loadData, and CntPerPg asks for ten rows per page.
        queryModel.setIndxPg(pageIndex);
        queryModel.setCntPerPg(10);
        queryModel.setCsRole("2");
        queryModel.setQryType(4);
        queryModel.setStTime(startTime);
        queryModel.setSpTime(endTime);
        queryModel.setExtraPra(stopTime);
        // The whole query is sent as a single form field, sPra, which holds the fastjson
        // serialization of queryModel.
        request.add("sPra", com.alibaba.fastjson.JSON.toJSONString(queryModel));
        Log.e("获取停留", "转换之后" + com.alibaba.fastjson.JSON.toJSONString(queryModel));
        httpClient.add(1, request, responseCallback);
    }


    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }


    private class StopSearchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            StopSearchViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(StopSearchResult.this, R.layout.stop_search_list, null);
                viewHolder = new StopSearchViewHolder();
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.alarm_time);
                viewHolder.locationView = (TextView) convertView.findViewById(R.id.alaram_location);
                viewHolder.startTimeView = (TextView) convertView.findViewById(R.id.alarm_startTime);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (StopSearchViewHolder) convertView.getTag();
            }

            // The placeholder is reset on every bind, so a recycled row does not keep showing the
            // previous stop's address while this one is looked up. The tag records which stop the
            // row now shows.
            viewHolder.locationView.setText("正在读取位置信息...");
            viewHolder.locationView.setTag(models.get(position));

            // A server address is used unless it is null or the literal text "null". Otherwise the
            // lookup tries the memory cache, then AddressCache, then the network.
            if (models.get(position).getSp_Add() != null && !models.get(position).getSp_Add().equals("null")) {
                viewHolder.locationView.setText(models.get(position).getSp_Add());

            } else {
                final LatLng location = new LatLng(models.get(position).getSp_Lat(), models.get(position).getSp_Lng());
                // The memory cache key is the latitude and longitude in Double's string form, so
                // 31.2 and 121.5 give "31.2,121.5".
                final String coordKey = location.latitude + "," + location.longitude;
                final String cached = MapGeoUtil.getCachedValue(coordKey);
                if (cached != null) {
                    // A hit from either cache is also written into the stop, so later binds of
                    // this row take the first branch with no lookup.
                    models.get(position).setSp_Add(cached);
                    viewHolder.locationView.setText(cached);
                } else {
                    if (addressCache.getAddress(location) != null) {
                        String address = addressCache.getAddress(location);
                        models.get(position).setSp_Add(address);
                        viewHolder.locationView.setText(address);
                    } else {
                        // The location service takes X as the longitude and Y as the latitude.
                        Request locationRequest = NoHttp.createStringRequest("http://" + ServerConfig.serverHost + ":8091/ajaxhandle/GetLocation.ashx", RequestMethod.POST);
                        locationRequest.add("X", location.longitude);
                        locationRequest.add("Y", location.latitude);
                        // C is a random int from 0 to 9, because Math.random() lies in [0,1) and
                        // the result is multiplied by 10 and truncated.
                        locationRequest.add("C", (int) (Math.random() * 10));

                        // The reply writes into this stop, and into this holder only while it still
                        // shows this stop.
                        final StopSearchViewHolder holder = viewHolder;
                        final StopResultModel item = models.get(position);
                        httpClient.add(1, locationRequest, new OnResponseListener<String>() {

                            @Override
                            public void onFailed(int what, Response<String> response) {
                                if (holder.locationView.getTag() == item)
                                    holder.locationView.setText("读取位置超时");
                            }

                            @Override
                            public void onSucceed(int what, Response<String> response) {
                                if (what == 1) {
                                    try {
                                        // The raw reply body is stored as the address in both
                                        // caches and in the model, so later binds at the same
                                        // coordinate key skip the request.
                                        addressCache.saveAddress(location, response.get());
                                        MapGeoUtil.cacheValue(coordKey, response.get());
                                        item.setSp_Add(response.get());
                                        if (holder.locationView.getTag() == item)
                                            holder.locationView.setText(response.get());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }

                            @Override
                            public void onStart(int what) {

                            }

                            @Override
                            public void onFinish(int what) {

                            }
                        });
                    }
                }

            }



            //停留时长格式为 [天.]时:分:秒
            String duration = models.get(position).getSp_Dur().replace(".", "天");
            // "02:03:04" is 8 characters, so it has no day part and becomes 2小时3分4秒, while
            // "00:05:09" has zero hours and no day, so it becomes 5分9秒. When the text is longer
            // than 8 characters, everything before the last 9 characters, followed by 天, becomes
            // the day prefix. A value shorter than 8 characters makes substring throw.
            int length = duration.length();
            String day = "";
            if (length > 8) {
                day = duration.substring(0, length - 9) + "天";
            }
            String hour = duration.substring(length - 8, length - 6);
            int minute = Integer.parseInt(duration.substring(length - 5, length - 3));
            int second = Integer.parseInt(duration.substring(length - 2, length));
            int hours = Integer.parseInt(hour);
            // Hours are shown whenever they are non-zero or a day part exists, so a stop with a
            // day part and zero hours still shows 0小时.
            if (hours != 0) {
                viewHolder.timeView.setText(day + hours + "小时" + minute + "分" + second + "秒");
            } else {
                if (day.equals("")) {
                    viewHolder.timeView.setText(minute + "分" + second + "秒");
                } else {
                    viewHolder.timeView.setText(day + hours + "小时" + minute + "分" + second + "秒");
                }

            }
            //对API返回的时间进行格式化
            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                // A start time with slashes, as in yyyy/MM/dd HH:mm:ss, is shown again with dashes.
                // Any other is shown as it came.
                date = formatter1.parse(models.get(position).getSp_StTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            viewHolder.startTimeView.setText((date != null ? formatter2.format(date) : models.get(position).getSp_StTime()) + " 开始停留");
            return convertView;
        }

        /**
         * Stored on each row view with setTag, so a recycled row reuses its three TextViews.
         */
        private class StopSearchViewHolder {
            TextView timeView;
            TextView locationView;
            TextView startTimeView;
        }
    }

}
