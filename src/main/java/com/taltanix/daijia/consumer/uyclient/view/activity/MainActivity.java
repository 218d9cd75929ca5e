/*
 * Builds the three tab fragments inside main_container once, reusing any that the FragmentManager
 * already restored under the tags tab0 to tab2, then shows one fragment at a time and hides the
 * rest. The checked radio id picks the tab, and showTab records the chosen index in the public
 * static currentItem. onCreate shows tab 0 every time, even after a restore.
 */
package com.taltanix.daijia.consumer.uyclient.view.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.taltanix.daijia.consumer.uyclient.R;
import com.taltanix.daijia.consumer.uyclient.view.fragment.NearDriverFragment;
import com.taltanix.daijia.consumer.uyclient.view.fragment.PersonalCenterFragment;
import com.taltanix.daijia.consumer.uyclient.view.fragment.SetUpFragment;

/** 主界面：附近司机 / 个人中心 / 更多 三个标签页 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /** 当前显示的标签页：0 附近司机，1 个人中心，2 更多 */
    public static int currentItem = 0;
    private Fragment[] fragments = new Fragment[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // After a configuration change the manager recreates the fragments itself, so looking
            // them up by tag first keeps a second copy from being added.
            fragments[i] = fm.findFragmentByTag("tab" + i);
            if (fragments[i] == null) {
                fragments[i] = i == 0 ? NearDriverFragment.newInstance()
                        : i == 1 ? PersonalCenterFragment.newInstance() : SetUpFragment.newInstance();
                ft.add(R.id.main_container, fragments[i], "tab" + i);
            }
        }
        // Transactions run in the order they are committed, so these fragments are added before
        // showTab's transaction shows or hides them.
        ft.commit();
        ((RadioGroup) findViewById(R.id.main_tabs)).setOnCheckedChangeListener(this);
        showTab(0);
    }

    private void showTab(int index) {
        currentItem = index;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                ft.show(fragments[i]);
            } else {
                ft.hide(fragments[i]);
            }
        }
        ft.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // An id not listed here leaves the current tab unchanged.
        switch (checkedId) {
            case R.id.main_tab_near:
                showTab(0);
                break;
            case R.id.main_tab_personal:
                showTab(1);
                break;
            case R.id.main_tab_more:
                showTab(2);
                break;
        }
    }

    public void backAction(View view) {
        finish();
    }
}
