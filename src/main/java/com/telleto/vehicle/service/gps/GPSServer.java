/*
 * Shows three buttons that each open another screen, plus a back button that closes this one.
 * Daily mileage opens PublicServer and retention opens StopSearchService, both with "value" set to
 * "1". Trail opens TrackActivity with "value" set to "6". The intent field is shared and
 * overwritten on every click, so it holds only the most recently started intent.
 */
package com.telleto.vehicle.service.gps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.telleto.client.MyApplication;
import com.telleto.vehicle.R;
import com.telleto.vehicle.service.pub.PublicServer;

public class GPSServer extends Activity implements View.OnClickListener {
    private Button dailyMileageButton;
    private Button retentionButton;
    private Button trailButton;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gpsserver);
        MyApplication.getInstance().addActivity(this);

        this.initBackButton();

        this.initButtons();
    }

    private void initBackButton() {
        // The back button gets its own anonymous listener, so closing the screen does not go
        // through the activity's onClick.
        ImageButton backButton = (ImageButton) this.findViewById(R.id.GpsImageview);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GPSServer.this.finish();
            }
        });
    }

    private void initButtons() {
        dailyMileageButton = (Button) this.findViewById(R.id.Dailymileage);
        dailyMileageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new Intent is built on each click instead of being reused, so one button's
                // extras are never carried into another button's launch.
                intent = new Intent(GPSServer.this, PublicServer.class);
                intent.putExtra("value", "1");
                //开启activity
                startActivity(intent);
            }
        });

        retentionButton = (Button) this.findViewById(R.id.Retentionindex);
        retentionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                intent = new Intent(GPSServer.this, StopSearchService.class);
                intent.putExtra("value", "1");
                //开启activity
                startActivity(intent);
            }
        });

        trailButton = (Button) this.findViewById(R.id.trail);
        trailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                intent = new Intent(GPSServer.this, TrackActivity.class);
                // Unlike the other two buttons, which send "1", the trail screen is started with
                // "value" set to "6".
                intent.putExtra("value", "6");
                //开启activity
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
