/*
 * Only shows the QR-code layout; backAction takes a View, the signature an android:onClick
 * attribute needs, and closes the screen.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.os.Bundle;
import android.view.View;

import com.taltanix.daijia.consumer.uyclient.R;

/** 二维码页 */
public class TwoDimensionCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_dimension_code);
    }

    public void backAction(View view) {
        finish();
    }
}
