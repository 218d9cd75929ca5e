/*
 * Shows the guide layout. Its start button stores isFirstIn false through the editor from
 * BaseActivity, opens the service agreement screen, and finishes this screen so that back does not
 * return to it.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.taltanix.daijia.consumer.uyclient.R;

/** 引导页：首次进入时显示 */
public class InstructionsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);
        findViewById(R.id.instructions_start).setOnClickListener(this);
    }

    public void backAction(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putBoolean("isFirstIn", false);
        // commit writes synchronously, so the flag is saved before the next screen starts.
        editor.commit();
        startActivity(new Intent(this, ServiceAgreementActivity.class));
        finish();
    }
}
