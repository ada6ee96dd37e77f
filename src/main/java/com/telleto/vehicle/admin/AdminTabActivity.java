/*
 * Bottom-menu host for the admin screens. A TabHost holds three tabs tagged A_TAB, B_TAB and
 * C_TAB, showing WarnsActivity, VehicleTeamActivity and AdminSetActivity. Three visible radio
 * buttons switch between the tabs by tag when checked. A fourth radio button is hidden and kept
 * unchecked. Pressing back twice within two seconds finishes the activity and ends the process.
 */
package com.telleto.vehicle.admin;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import com.telleto.vehicle.R;

/**
 * 管理员底部菜单
 */
public class AdminTabActivity extends TabActivity implements
        CompoundButton.OnCheckedChangeListener {

    private TabHost tabHost;// 定义TabHost对象
    /**
     * After initTabs runs, this refers to the same TabHost as tabHost; the switching code uses
     * this name.
     */
    private TabHost tabHost2;// 定义TabHost对象

    private Intent warnsIntent;// 报警预警Activity的意图
    private Intent vehicleTeamIntent; // 车队界面
    private Intent setIntent; // 设置

    private RadioButton hiddenRadio; // 隐藏radioButton
    private RadioButton homeRadio;// 报警radioButton
    private RadioButton teamRadio; // 车队界面
    private RadioButton setRadio;// 其他Radiobutton

    // 定义两次点击的间隔时间
    private static final long DOUBLE_CLICK_TIME = 2000;
    // 最后一次点击的时间
    private long lastBackTime = 0;


    // 初始化定义程序中的标签卡和单选按钮
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 定义程序无标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置main_tab.xml为视图页面
        setContentView(R.layout.main_tab);

        // 初始化意图对象
        warnsIntent = new Intent(this, WarnsActivity.class);
        vehicleTeamIntent = new Intent(this, VehicleTeamActivity.class);
        setIntent = new Intent(this, AdminSetActivity.class);

        // 获取程序中的组件
        hiddenRadio = (RadioButton) findViewById(R.id.radio_button0);
        homeRadio = (RadioButton) findViewById(R.id.radio_button1);
        teamRadio = (RadioButton) findViewById(R.id.radio_button2);
        setRadio = (RadioButton) findViewById(R.id.radio_button3);

        // 正式更改文字
        teamRadio.setText("车队");

        // 隐藏第一个RadioButton，人为地设置..
        hiddenRadio.setVisibility(View.GONE);
        // 初始化使能
        homeRadio.setChecked(true);
        // homeRadio is checked before any listener is attached, so this first check never reaches
        // onCheckedChanged.
        hiddenRadio.setChecked(false);
        homeRadio.setOnCheckedChangeListener(this);
        teamRadio.setOnCheckedChangeListener(this);
        setRadio.setOnCheckedChangeListener(this);

        // Tabs are added only after the intents are built, because each tab spec takes one of them
        // as its content.
        initTabs();

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Unchecking also fires this callback, so only the button that became checked drives the
        // switch. An id not listed here does nothing.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.radio_button1:
                    tabHost2.setCurrentTabByTag("A_TAB");
                    break;
                case R.id.radio_button2:
                    tabHost2.setCurrentTabByTag("B_TAB");
                    break;

                case R.id.radio_button3:
                    tabHost2.setCurrentTabByTag("C_TAB");
                    break;
                default:
                    break;

            }
        }
    }

    // 初始化标签卡
    private void initTabs() {
        // 实例化TabHost对象，得到TabHost
        tabHost = getTabHost();
        // 得到TabHost的引用
        tabHost2 = tabHost;
        // 添加tabSpec并设置它的属性
        tabHost2.addTab(createTabSpec("A_TAB", R.string.main_home,
                R.drawable.user, warnsIntent));
        tabHost2.addTab(createTabSpec("B_TAB", R.string.main_news,
                R.drawable.user, vehicleTeamIntent));
        tabHost2.addTab(createTabSpec("C_TAB", R.string.main_set,
                R.drawable.user, setIntent));
    }

    // 创建TabHost.TabSpec对象
    private TabHost.TabSpec createTabSpec(String specTag, int resLabelId,
                                          int resIconId, Intent intent) {
        // 创建TabHost.TabSpec对象
        return tabHost.newTabSpec(specTag)
                .setIndicator(getString(resLabelId),
                        getResources().getDrawable(resIconId))
                .setContent(intent);
    }

    // 当按下返回键时，两次退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下返回键时根据两次点击的间隔判断是否退出
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a first press at 10000 ms shows the toast and stores 10000. A second press
            // at 11500 is 1500 ms later, not over 2000, so the app exits. A second press at 12500
            // is 2500 ms later, so it only shows the toast again and restarts the window.
            if (System.currentTimeMillis() - lastBackTime > DOUBLE_CLICK_TIME) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                lastBackTime = System.currentTimeMillis();
            } else {
                finish();
                // System.exit ends the whole process after finish, not just this activity.
                System.exit(0);
            }
            // Returning true consumes the back press, so the default handling, which would finish
            // on the first press, never runs.
            return true;
        }

        // Other keys, and back events that are not key-down, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
