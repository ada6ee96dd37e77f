/*
 * Shows a line chart of wireless temperature readings for one container over a time window the
 * user can change. onCreate reads which container to show from the launching intent. Every
 * onResume resets the window from VehicleDataUtil.chartEndTime and posts a query through a NoHttp
 * queue. The string response is parsed into tempList, which the chart builders, the point-touch
 * toast and the history-screen launch all read. The start and end buttons hold the window text and
 * requestHistory reads it back from them, so any change to the window must reach the button text
 * before a request is sent.
 */
package com.telleto.vehicle.service.wirelesstemp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.alibaba.fastjson.JSON;
import com.telleto.client.MyApplication;
import com.telleto.model.QryPraModel;
import com.telleto.model.TempDev;
import com.telleto.model.TgpsInfo;
import com.telleto.model.WlTemp;
import com.telleto.util.VehicleDataUtil;
import com.telleto.util.DialogToastUtil;
import com.telleto.vehicle.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The time window is kept twice, in the startTime/endTime fields and in the two buttons' text.
 * requestHistory copies the button text back into the fields, so the buttons decide what is
 * queried.
 */
public class WirelessChart extends Activity {

    private LineChartView chartView;
    private Button startTimeButton;
    private Button endTimeButton;
    private TextView titleView;
    private TextView emptyView;
    private String endTime;
    private String startTime;
    /**
     * Set only when showEndPicker parses endTime; nothing shown here reads it back.
     */
    private String previousEndTime;
    /**
     * Value to fall back to when onStartTimeChanged rejects a start in the future; it is set only
     * when showStartPicker parses startTime.
     */
    private String previousStartTime;
    private JSONArray dataArray;
    private JSONObject responseJson;
    private FrameLayout historyLayout;

    private Dialog loadingDialog;
    private ImageButton backButton;

    /**
     * Chart points rebuilt on each successful response; all three point lists share x positions
     * and indexes with tempList.
     */
    private List<PointValue> valuePoints = new ArrayList<>();
    private List<AxisValue> timeLabels = new ArrayList<>();
    private List<AxisValue> spareLabels = new ArrayList<>();
    private List<PointValue> maxPoints = new ArrayList<>();
    private List<PointValue> minPoints = new ArrayList<>();
    /**
     * One queue for the activity; requests go in with what = 1, which onSucceed checks before
     * parsing.
     */
    public RequestQueue httpClient = NoHttp.newRequestQueue();
    /**
     * Readings from the last successful query, in reverse of the server array order; the point
     * index of a touched chart point is used directly as an index here.
     */
    public List<WlTemp> tempList = new ArrayList<>();
    /**
     * Start values that the first reading replaces; computeTempRange resets them before each scan.
     */
    private float maxTemp = -100;
    private float minTemp = 1000;
    /**
     * Width of the x axis in chart units; the points are spread evenly across it whatever their
     * count.
     */
    private int xSpan = 8;
    public TgpsInfo tgpsInfo;
    private TempDev tempDev;
    /**
     * Container id sent as gpsID in every query and passed on to the history screen; set once in
     * onCreate.
     */
    private int containerId = 0;
    /**
     * Vertical gap of the max and min bands from each reading; at 0 both bands sit exactly on the
     * readings.
     */
    private int tempOffset = 0;

    /**
     * Binds the views and the history and back clicks, then picks the container from the intent.
     * Loading is left to onResume, which runs right after and on every return to this screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wireless_chart);
        MyApplication.getInstance().addActivity(this);
        chartView = (LineChartView) findViewById(R.id.hello_chart);
        emptyView = (TextView) findViewById(R.id.hello_chart_sign);
        startTimeButton = (Button) findViewById(R.id.tv_startTime);
        endTimeButton = (Button) findViewById(R.id.tv_endTime);
        titleView = (TextView) findViewById(R.id.tv_title);
        historyLayout = (FrameLayout) findViewById(R.id.fl_history);
        historyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // An empty list comes from no query yet, a window with no readings, or a query
                // that kept nothing, so there is nothing for the history screen to show.
                if (tempList == null || tempList.size() == 0) {
                    DialogToastUtil.showToast(WirelessChart.this, "没有数据", 110);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(WirelessChart.this, WlHistoryActivity.class);
                    Bundle bundle = new Bundle();
                    // The history screen gets the same title, container and the button text of the
                    // window, so it shows the same span as the chart.
                    intent.putExtra("title", titleView.getText().toString());
                    intent.putExtra("containerID", containerId);
                    intent.putExtra("startTime", startTimeButton.getText().toString());
                    intent.putExtra("endTime", endTimeButton.getText().toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        backButton = (ImageButton) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The launching intent is expected to carry a "flag" extra; "servers" means a TempDev was
        // passed, anything else means a TgpsInfo under "tgps".
        if (getIntent().getStringExtra("flag").equals("servers")) {
            tempDev = (TempDev) getIntent().getSerializableExtra("tempDev");
            titleView.setText(tempDev.getSN());
            containerId = tempDev.getContainerID();
        } else {
            tgpsInfo = (TgpsInfo) getIntent().getSerializableExtra("tgps");
            // The licence is used as the title only when present and not the literal text "null";
            // otherwise the asset name stands in.
            if (tgpsInfo.getLicense() != null && !tgpsInfo.getLicense().equals("null")) {
                titleView.setText(tgpsInfo.getLicense());
            } else {
                titleView.setText(tgpsInfo.getAsName());
            }
            containerId = tgpsInfo.getContainerID();
        }
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Handles the responses of requestHistory. Failure and success both close the loading dialog,
     * so it never stays open after a reply.
     */
    public OnResponseListener<String> responseCallback
            = new OnResponseListener<String>() {
        @Override
        public void onFailed(int what, Response<String> response) {
            // 请求失败
            DialogToastUtil.showToast(getApplicationContext(), "网络连接超时！", 150);
            dismissLoading();
        }

        @Override
        public void onStart(int what) {

        }

        @Override
        public void onFinish(int what) {

        }

        // Parses a reply of the form {code, obj:[...]} into tempList. The list is replaced only
        // when code is 1, so any other code keeps the old readings and the old chart. Any parse
        // error, including a missing field or a tempVal that is not a number, falls to the catch
        // and only shows a toast.
        @Override
        public void onSucceed(int what, Response<String> response) {
            try {
                // Closed before parsing so the dialog goes away even when parsing throws.
                dismissLoading();
                Log.e("服务器响应结果", response.get());
                String responseStr = response.get();
                // Matches the what value that requestHistory passes to httpClient.add.
                if (what == 1) {
                    responseJson = new JSONObject(responseStr);
                    if (responseJson.getInt("code") == 1) {
                        // Cleared only after code 1 is confirmed; a failing item later in the loop
                        // leaves the list partly filled.
                        tempList.clear();
                        dataArray = responseJson.getJSONArray("obj");
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject item = (JSONObject) dataArray.get(i);
                            WlTemp wlTemp = new WlTemp();
                            wlTemp.setGateID(item.getInt("gateID"));
                            wlTemp.setGateName(item.getString("gateName"));
                            wlTemp.setMoisVal(item.getInt("moisVal"));
                            wlTemp.setTempDevID(item.getInt("tempDevID"));
                            wlTemp.setTempID(item.getInt("tempID"));
                            wlTemp.setTempTime(item.getString("tempTime"));
                            wlTemp.setTempVal(Float.parseFloat(item.getString("tempVal")));
                            // Inserting at index 0 reverses the array, so the last element of obj
                            // becomes the leftmost chart point.
                            tempList.add(0, wlTemp);
                        }
                        // An empty obj hides the chart and shows the no-data text rather than
                        // drawing a chart with no points.
                        if (tempList.size() != 0) {
                            chartView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            drawChart();
                        } else {
                            chartView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText("当前时间段内没有数据。");
                        }
                    }
                }
            } catch (Exception e) {
                DialogToastUtil.showToast(getApplicationContext(), "获取数据失败", 150);
            }
        }
    };

    /**
     * Runs on every resume, so any window the user picked is thrown away and the query is re-sent
     * each time the screen comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // VehicleDataUtil.chartEndTime must be in yyyy-MM-dd HH:mm form, or initDateRange fails to
        // parse it and leaves both buttons unchanged.
        endTime = VehicleDataUtil.chartEndTime;
        initDateRange();
        requestHistory();
        bindClickListeners();
    }

    /**
     * Sets the start to midnight of the end's day, or of the day before when the end is itself
     * midnight, so the window is never empty. For example, an end of 14:20 on day D gives a start
     * of 00:00 on D, and an end of 00:00 on D gives 00:00 on D-1.
     */
    public void initDateRange() {
        DateFormat fmt =new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date date = fmt.parse(endTime);
            endTimeButton.setText(endTime);
            endTime = endTimeButton.getText().toString();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            //结束时间为零点时，开始时间取前一天
            if (endTime.substring(0, 16).contains("00:00")) {
                calendar.add(Calendar.DAY_OF_MONTH, -1);
            }
            int year = calendar.get(Calendar.YEAR);
            // Calendar months count from 0, so 1 is added and values below 10 get a leading zero
            // to keep the two-digit form.
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            StringBuffer sb = new StringBuffer();
            sb.append(year + "-");
            if (month + 1 < 10) {
                sb.append("0");
            }
            sb.append(( month + 1) + "-");
            if (day < 10) {
                sb.append("0");
            }
            sb.append(day).append(" 00:00");
            startTime = sb.toString();
            startTimeButton.setText(startTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Listeners are set again on each resume; setting one replaces the last, so the buttons never
     * fire twice.
     */
    public void bindClickListeners() {
        endTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEndPicker();
            }
        });
        startTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStartPicker();
            }
        });
    }

    /**
     * Asks for a date and then a time, opening the time dialog from the date callback. startTime
     * changes only after both are chosen, so cancelling either dialog leaves the window unchanged.
     */
    public void showStartPicker() {
        final Calendar c = Calendar.getInstance();
        SimpleDateFormat fmt =new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            // Both dialogs open on the current start; if it fails to parse they open on the
            // current moment and previousStartTime is left as it was.
            c.setTime(fmt.parse(startTime));
            previousStartTime = startTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }


        Dialog alertDialog = new DatePickerDialog(
                this,
                DatePickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker dp,int year,int month,int day) {
                        String dayText = day+"";
                        String monthText = month+1+"";
                        // DatePicker months also count from 0; padding keeps the yyyy-MM-dd form
                        // the parsers expect.
                        if(month+1 < 10){
                            monthText = "0"+monthText;}
                        if(day < 10){
                            dayText = "0"+day; }
                        final String startDay = year+"-"+monthText+"-"+dayText+" ";

                        Dialog alertDialog = new TimePickerDialog(
                                WirelessChart.this,
                                TimePickerDialog.THEME_HOLO_LIGHT,
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker tp, int hh, int mm) {
                                        String hour = hh + "";
                                        String min = mm + "";
                                        if (hh < 10) {
                                            hour = "0" + hh;
                                        }
                                        if (mm < 10) {
                                            min = "0" + mm;
                                        }
                                        // The trailing space in startDay separates the date from
                                        // HH:mm, giving the 16-character form.
                                        startTime = startDay + hour + ":" + min;
                                        startTimeButton.setText(startTime);
                                        onStartTimeChanged();
                                    }
                                },
                                c.get(Calendar.HOUR_OF_DAY),
                                c.get(Calendar.MINUTE),
                                true);
                        alertDialog.setTitle("请选择时间");
                        alertDialog.getWindow().setGravity(Gravity.CENTER);
                        alertDialog.show();
                    }
                },
                c.get(Calendar.YEAR), // 传入年份
                c.get(Calendar.MONTH), // 传入月份
                c.get(Calendar.DAY_OF_MONTH) // 传入天数
        );
        alertDialog.setTitle("请选择日期");
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.show();

    }

    /**
     * Same two-step date then time flow as showStartPicker, applied to endTime and followed by
     * onEndTimeChanged.
     */
    public void showEndPicker() {
        final Calendar c = Calendar.getInstance();
        SimpleDateFormat fmt =new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            c.setTime(fmt.parse(endTime));
            previousEndTime = endTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Dialog alertDialog = new DatePickerDialog(
                this,
                DatePickerDialog.THEME_HOLO_LIGHT,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker dp,int year,int month,int day) {
                        String dayText = day+"";
                        String monthText = month+1+"";
                        if(month+1 < 10){
                            monthText = "0"+monthText;}
                        if(day < 10){
                            dayText = "0"+day; }
                        final String endDay = year+"-"+monthText+"-"+dayText+" ";

                        Dialog alertDialog = new TimePickerDialog(
                                WirelessChart.this,
                                TimePickerDialog.THEME_HOLO_LIGHT,
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker tp, int hh, int mm) {
                                        String hour = hh + "";
                                        String min = mm + "";
                                        if (hh < 10) {
                                            hour = "0" + hh;
                                        }
                                        if (mm < 10) {
                                            min = "0" + mm;
                                        }
                                        endTime = endDay + hour + ":" + min;
                                        endTimeButton.setText(endTime);
                                        onEndTimeChanged();
                                    }
                                },
                                c.get(Calendar.HOUR_OF_DAY),
                                c.get(Calendar.MINUTE),
                                true);
                        alertDialog.setTitle("请选择时间");
                        alertDialog.getWindow().setGravity(Gravity.CENTER);
                        alertDialog.show();

                    }
                },
                c.get(Calendar.YEAR), // 传入年份
                c.get(Calendar.MONTH), // 传入月份
                c.get(Calendar.DAY_OF_MONTH) // 传入天数
        );
        alertDialog.setTitle("请选择日期");
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.show();

    }

    /**
     * A start in the future is undone. A start that breaks the window rule moves the end instead,
     * so the start the user picked is kept.
     */
    public void onStartTimeChanged() {
        try {
            if (!VehicleDataUtil.isPast(startTime)) {
                DialogToastUtil.showToast(getApplicationContext(), "请不要超过当前时间", 150);
                startTime = previousStartTime;
                startTimeButton.setText(startTime);
                return;
            }
            // The window must pass VehicleDataUtil.isAfter(startTime, endTime) and span at most
            // 86400 seconds (24 * 60 * 60). Otherwise the end moves to midnight after the start's
            // day: a start of 14:30 on day D gives an end of 00:00 on D+1.
            if (!VehicleDataUtil.isAfter(startTime, endTime)
                    || VehicleDataUtil.secondsBetween(startTime, endTime) > 24 * 60 * 60) {
                setEndFromStart();
            }
            requestHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the start, a future end is clamped to the current minute rather than undone, and then
     * the start moves to that day's midnight.
     */
    public void onEndTimeChanged() {
        Date nowDate = new Date();
        try {
            if (!VehicleDataUtil.isPast(endTime)) {
                DialogToastUtil.showToast(getApplicationContext(), "已经超过当前时间", 150);
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                endTime = df.format(nowDate);
                endTimeButton.setText(endTime);
                setStartFromEnd();
            }
            // The same window rule is checked again after any clamping; when it fails, the start
            // moves to 00:00 on the end's day, so the end the user picked is kept.
            if (!VehicleDataUtil.isAfter(startTime, endTime)
                    || VehicleDataUtil.secondsBetween(startTime, endTime) > 24 * 60 * 60) {
                setStartFromEnd();
            }
            requestHistory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the start to 00:00 on the end's calendar day; an end of 10:15 on day D gives a start
     * of 00:00 on D. An end already at 00:00 therefore gives a start equal to the end.
     */
    public void setStartFromEnd() {
        DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Date end = new Date();
        try {
            end = fmt.parse(endTime);
            // Writes the end back in normalized yyyy-MM-dd HH:mm form so the button and the query
            // agree.
            endTimeButton.setText(fmt.format(end));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(end);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            StringBuffer sb = new StringBuffer();
            sb.append(year + "-");
            if (month + 1 < 10) {
                sb.append("0");
            }
            sb.append((month + 1) + "-");
            if (day < 10) {
                sb.append("0");
            }
            sb.append(day).append(" 00:00");
            startTime = sb.toString();
            startTimeButton.setText(startTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Moves the end to 00:00 on the day after the start's day. Adding DAY_OF_YEAR lets Calendar
     * roll over month and year ends, for example from the last day of a month to the 1st of the
     * next.
     */
    public void setEndFromStart() {
        DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date start = null;
        try {
            start = fmt.parse(startTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(start);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            Date end = calendar.getTime();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            StringBuffer sb = new StringBuffer();
            sb.append(year + "-");
            if (month + 1 < 10) {
                sb.append("0");
            }
            sb.append((month + 1) + "-");
            if (day < 10) {
                sb.append("0");
            }
            sb.append(day).append(" 00:00");
            endTime = sb.toString();
            endTimeButton.setText(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /* 根据开始时间和结束时间查询历史温度数据 */
    private void requestHistory() {
        // The button text is the source of truth here, so both fields are resynced before the
        // query model is built.
        startTime = startTimeButton.getText().toString();
        endTime = endTimeButton.getText().toString();
        QryPraModel qryPraModel = new QryPraModel();
        qryPraModel.setStTime(startTime);
        qryPraModel.setSpTime(endTime);
        qryPraModel.setGpsID(containerId);
        // showLoading first closes any open dialog, so requests made close together still show
        // only one.
        showLoading("正在加载...");
        Request request = NoHttp.createStringRequest("http://www.vehicle-service.example:81/vHelpSvr.asmx/GetWTemp", RequestMethod.POST);
        // The query model goes as a single JSON form field named sPra.
        request.add("sPra", JSON.toJSONString(qryPraModel));
        Log.e("历史温度请求数据", JSON.toJSONString(qryPraModel));
        httpClient.add(1, request, responseCallback);
    }

    /* 填充Value和Label内容，并设置相应的属性 */
    public void drawChart() {
        // The order matters only in that all four steps read the same tempList; computeTempRange
        // must run before configureChart, which uses its results for the visible range.
        buildTimeLabels();
        computeTempRange();
        buildDataPoints();
        configureChart();
    }

    /**
     * Places one x-axis label per reading at k * xSpan / n, showing only the HH:mm part of
     * tempTime. A tempTime that is not in yyyy-MM-dd HH:mm:ss form ends the loop, leaving labels
     * only for the readings before it.
     */
    private void buildTimeLabels() {
        try{
            timeLabels.clear();
            // With xSpan 8 and 16 readings the step is 0.5, so labels sit at 0, 0.5, ... 7.5.
            // drawChart runs only when the list is not empty, so n is never 0.
            float xStep = (float)xSpan/tempList.size();
            int numOfValues = tempList.size(); //通过点的数量来设置点
            SimpleDateFormat tempSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            for(int k = 0;k < numOfValues ;k++){
                Date date = tempSdf.parse(tempList.get(k).getTempTime());
                String time = dateFormat.format(date);
                timeLabels.add(new AxisValue(k* xStep).setLabel(time));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Readings all above 1000 or all below -100 leave the matching starting value in place, which
     * then becomes an edge of the visible range.
     */
    private void computeTempRange() {
        maxTemp = -100;
        minTemp = 1000;
        for(int i = 0;i < tempList.size() ;i++){
            if(maxTemp < tempList.get(i).getTempVal()){
                maxTemp = tempList.get(i).getTempVal();
            }
            if(minTemp > tempList.get(i).getTempVal()){
                minTemp = tempList.get(i).getTempVal();
            }
        }
    }

    /**
     * Uses the same step as buildTimeLabels, so point t lines up with label t and with tempList
     * index t.
     */
    private void buildDataPoints() {
        int numberOfPoints = tempList.size(); //通过值得数量来设置值
        valuePoints.clear();
        maxPoints.clear();
        minPoints.clear();
        float xStep = (float)xSpan/tempList.size();
        Log.e("beishu",""+tempOffset);
        for(int t = 0;t < numberOfPoints ;t++){
            valuePoints.add(new PointValue(t* xStep,tempList.get(t).getTempVal()));
            // The max and min lists place each reading shifted by tempOffset up and down.
            maxPoints.add(new PointValue(t* xStep,tempList.get(t).getTempVal()+tempOffset));
            minPoints.add(new PointValue(t* xStep,tempList.get(t).getTempVal()-tempOffset));
        }
    }

    /* 配置chart */
    public void configureChart(){
        //设置点的集合，得到曲线所有点的集合
        Line line = new Line(valuePoints);
        // Line order is readings, min, max, so lineIndex 0 in the touch callback is the reading
        // line. All three share point indexes.
        List<Line> lines = new ArrayList<Line>();
        Line lineMax = new Line(maxPoints);
        Line lineMin = new Line(minPoints);

        line.setColor(Color.RED);
        line.setStrokeWidth(1);
        line.setFilled(false);
        line.setCubic(false);

        line.setPointColor(Color.RED);
        line.setPointRadius(1);

        // Value labels appear only for the selected point, so a dense series is not cluttered.
        line.setHasLabels(true);

        line.setShape(ValueShape.CIRCLE);

        line.setHasLabelsOnlyForSelected(true);

        line.setAreaTransparency(3);

        lineMax.setColor(Color.RED);
        lineMax.setHasPoints(false);
        lineMax.setPointRadius(1);
        lineMax.setFilled(false);
        lineMax.setCubic(false);
        lineMax.setStrokeWidth(1);
        lineMax.setShape(ValueShape.CIRCLE);
        lineMax.setHasLabelsOnlyForSelected(true);

        lineMax.setHasLabels(false);
        // The max and min lines draw neither lines nor points, so only the red reading line is
        // visible; they still take part in the data.
        lineMax.setHasLines(false);
        lineMax.setAreaTransparency(1);



        lineMin.setHasLines(false);
        lineMin.setHasPoints(false);
        lineMin.setShape(ValueShape.CIRCLE);
        lineMin.setStrokeWidth(1);
        lineMin.setPointRadius(1);
        lineMin.setHasLabelsOnlyForSelected(true);
        lineMin.setHasLabels(false);
        lineMin.setAreaTransparency(1);
        lines.add(line);
        lines.add(lineMin);
        lines.add(lineMax);

        Axis axisX = new Axis();
        axisX.setInside(true);
        axisX.setTextColor(Color.WHITE);
        axisX.setTextSize(10);
        // Five characters fit an HH:mm label exactly.
        axisX.setMaxLabelChars(5);
        axisX.setValues(timeLabels);
        axisX.setHasLines(true);
        axisX.setLineColor(Color.rgb(71, 71, 71));

        Axis axisY = new Axis();
        axisY.setName("温度 / ℃");
        axisY.setTextSize(10);
        axisY.setTextColor(Color.RED);
        axisY.setHasLines(true);
        axisY.setAutoGenerated(true);
        axisY.setMaxLabelChars(5);
        axisY.setLineColor(Color.rgb(71, 71, 71));

        LineChartData data = new LineChartData(lines);

        data.setAxisYLeft(axisY);
        data.setAxisXBottom(axisX);
        data.setValueLabelTextSize(20);
        // Provisional range only; the viewport set at the end of this method replaces it.
        Viewport port = new Viewport(0, 5, 9, 0);

        //设置当前视图
        chartView.setCurrentViewport(port);

        //为图表设置数据
        chartView.setLineChartData(data);

        //设置图表为水平缩放
        chartView.setZoomType(ZoomType.HORIZONTAL);

        //设置最大缩放倍数
        chartView.setMaxZoom(100f);

        chartView.setZoomEnabled(true);

        chartView.setInteractive(true);
        chartView.setOnValueTouchListener(new LineChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                Log.e("x", lineIndex + "");
                Log.e("y", pointIndex + "");
                // pointIndex maps straight to tempList because every line was built with one point
                // per reading in list order. The toast shows the full tempTime and value whichever
                // line was hit.
                float temp = tempList.get(pointIndex).getTempVal();
                String date = tempList.get(pointIndex).getTempTime();
                Toast.makeText(getApplicationContext(), date + "，" + temp + "℃", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onValueDeselected() {

            }
        });
        // Copies the maximum viewport, then shows the x range 0 to xSpan and the y range from
        // minTemp to maxTemp. For readings from 18.5 to 24.0 the view spans exactly 18.5 to 24.0.
        Viewport viewport2 = new Viewport(chartView.getMaximumViewport());
        viewport2.left = 0;
        viewport2.right = xSpan;
        viewport2.bottom = minTemp;
        viewport2.top = maxTemp;
        chartView.setCurrentViewport(viewport2);
    }

    /**
     * Closes any earlier dialog first so the old one is not lost while still showing. Setting the
     * new one not cancelable means it stays up until a response arrives.
     */
    private void showLoading(String hint) {
        dismissLoading();
        loadingDialog = DialogToastUtil.createLoadingDialog(this, hint);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * Clearing the field after dismissing lets this be called more than once, from showLoading and
     * from both callbacks, without dismissing twice.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
