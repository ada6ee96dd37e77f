// Stand-in for the code-scanner screen (camera + decoder) of a copied-in zxing module. There is no camera here:
// it closes at once with RESULT_CANCELED. A scan's text reaches the caller as its activity result
// (RESULT_OK, extra "result"), which a run or test hands to the calling activity.
package com.google.zxing.activity;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
