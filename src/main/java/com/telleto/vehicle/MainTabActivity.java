/*
 * Main screen that hosts three activities as tabs of a TabHost and switches between them when one
 * of three radio buttons is checked. The tab intents are built in onCreate, and addTabs registers
 * them under the tags that onCheckedChanged looks up. A fourth radio button is hidden. Two back
 * presses within two seconds end the application through MyApplication.
 */
package com.telleto.vehicle;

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

import com.telleto.client.MyApplication;

/**
 * 主界面activity
 */
@SuppressWarnings("deprecation")
public class MainTabActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "MainTabActivity";
    private TabHost tabHost;
    private Intent vehicleIntent;
    private Intent newsIntent;
    private Intent serversIntent ;
    private long lastBackPressTime = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must come before setContentView, since the framework rejects window features requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
         setContentView(R.layout.main_tab);
         // Built before addTabs, which reads these intents.
         vehicleIntent=new Intent(this,VehicleActivity.class);
         newsIntent=new Intent(this,NewsMessageActivity.class);
         serversIntent=new Intent(this,ServersActivity.class);

         ((RadioButton)findViewById(R.id.radio_button0)).setOnCheckedChangeListener(this);
         ((RadioButton)findViewById(R.id.radio_button1)).setOnCheckedChangeListener(this);
         ((RadioButton)findViewById(R.id.radio_button2)).setOnCheckedChangeListener(this);
         

       
             // Hidden and given no listener, so only three tabs can be selected.
             findViewById(R.id.radio_button3).setVisibility(View.GONE);
     

         // Assigns tabHost, which onCheckedChanged depends on.
         addTabs();
	    
	    
	    };
	
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the previous button also fires this callback; ignoring it makes each switch
		// happen once.
		if (isChecked) {
            switch (buttonView.getId()) {
            case R.id.radio_button0:
                // The tags must match those passed to createTabSpec in addTabs.
                tabHost.setCurrentTabByTag("A_TAB");
                break;
            case R.id.radio_button1:
                tabHost.setCurrentTabByTag("B_TAB");
                break;
            case R.id.radio_button2:
                tabHost.setCurrentTabByTag("C_TAB");
                break;
          
            }
        }
	}
	
	
	private void addTabs() {
    
        tabHost = getTabHost();
        // The first tab added is the one shown at start.
        tabHost.addTab(createTabSpec("A_TAB", R.string.main_home,R.drawable.user,vehicleIntent));
        tabHost.addTab(createTabSpec("B_TAB",R.string.main_news,R.drawable.user,newsIntent));
        tabHost.addTab(createTabSpec("C_TAB",R.string.main_manage_date,R.drawable.user,serversIntent));
  
       
       
    }
	
	private TabHost.TabSpec createTabSpec(String id, int label, int icon, Intent intent ) {    
        return tabHost.newTabSpec(id).setIndicator(getString(label),
                getResources().getDrawable(icon)).setContent(intent);
    }
	
	/*
	 * 当连续按两次后退键退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				// Runs before finish and System.exit so the application object can do its own exit
				// handling first.
				MyApplication.getInstance().exitApp();
				finish();
				System.exit(0);
			}
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}


	  
	
}
