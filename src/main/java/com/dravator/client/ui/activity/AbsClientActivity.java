/*
 * Activity base that creates an empty container in onCreate and then asks the subclass, through
 * addClientFragment, to place a fragment there using add. The fragment passed to add is remembered
 * so back presses and activity results reach it. A web fragment consumes the back press while its
 * page can still go back.
 */
package com.dravator.client.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dravator.client.R;
import com.dravator.client.ui.fragment.AbsClientFragment;

/**
 * 承载 H5 页面 Fragment 的界面
 */
public abstract class AbsClientActivity extends AbsBaseActivityKt {
    private Fragment fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The id must be set before addClientFragment runs, because the transaction in add
        // replaces whatever is in this container.
        container.setId(R.id.client_container);
        setContentView(container);
        addClientFragment();
    }

    public abstract String getUrl();

    public abstract void addClientFragment();

    public void add(Fragment fragment) {
        this.fragment = fragment;
        // replace drops any earlier fragment in the container, and the field now points only at
        // the newest one.
        getSupportFragmentManager().beginTransaction().replace(R.id.client_container, fragment).commit();
    }

    /**
     * 页面能后退时先后退页面
     */
    @Override
    public void onBackPressed() {
        if (fragment instanceof AbsClientFragment && ((AbsClientFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * 界面发起的扫码等结果交给页面 Fragment
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null) {
            // Results are forwarded by hand to the remembered fragment, after the activity's own
            // handling, so scans started from the activity reach the page.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
