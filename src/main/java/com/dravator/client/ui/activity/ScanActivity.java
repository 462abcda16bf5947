/*
 * Scan screen on the base scan activity with its own layout; the album button asks for
 * read-storage permission through the base class.
 */
package com.dravator.client.ui.activity;

import android.os.Bundle;

import com.dravator.client.R;
import com.dravator.zxing.ScanBaseActivity;

/**
 * 扫码界面：相机扫码，或从相册选择图片识别
 */
public class ScanActivity extends ScanBaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    protected void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        findViewById(R.id.scan_album).setOnClickListener(v -> requestReadExternalStoragePermission());
    }
}
