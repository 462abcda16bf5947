/*
 * Base activity for QR scanning that returns the decoded text to its caller. onCreate reads a
 * ScanConfig from the extras, sets the base layout, inflates the subclass layout into a ViewStub,
 * binds the QRCodeScanView and applies the config, then asks for camera permission. Camera
 * scanning starts in onResume, after a short delay and only when permission is granted, and stops
 * in onStop. A decoded result, from the camera through onScanQRCodeSuccess or from an album image
 * through onActivityResult, leaves via finishActivity as the "KEY_RESULT" extra. Each permission
 * request shows the inform dialog, which onRequestPermissionsResult dismisses.
 */
package com.dravator.zxing;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ViewStub;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dravator.zxing.utils.ImageUtils;
import com.dravator.zxing.utils.PermissionUtil;
import com.dravator.zxing.view.QRCodeScanView;
import com.dravator.zxing.view.QRCodeView;
import com.dravator.zxing.view.ScanView;

/**
 * Subclasses must supply getLayoutId; the view calls back through the QRCodeView.Delegate methods
 * below.
 */
public abstract class ScanBaseActivity extends AppCompatActivity implements QRCodeView.Delegate {

    protected Context context;
    // 扫码配置
    protected ScanConfig scanConfig;
    // 扫码视图控件
    protected QRCodeScanView scanView;
    /**
     * At most one inform dialog exists at a time; it is created on demand and set back to null
     * when dismissed.
     */
    private PermissionApplyInformDialog permissionApplyInformDialog;
    /**
     * Runs the delayed scan start on the main thread; onStop clears it so a pending start cannot
     * fire after the activity stops.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Request codes that onRequestPermissionsResult and onActivityResult use to tell the camera,
     * storage and picker callbacks apart.
     */
    private static final int PERMISSION_CAMERA_REQUEST_CODE = 16;
    private static final int PERMISSION_READ_EXTERNAL_STORAGE_REQUEST_CODE = 17;

    private static final int SELECT_PICTURE_REQUEST_CODE = 18;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // The config must be read before initWidget, because initScanView reads scanConfig; the
        // stub is inflated before initWidget runs its findViewById calls.
        initBundle(getIntent().getExtras());
        setContentView(getContentView());

        // 最后初始化控件
        initViewStub();
        initWidget(savedInstanceState);
        initPermission();
    }

    /**
     * 获得内容 View 的布局 id
     */
    protected int getContentView() {
        return R.layout.zxing_activity_scan_base;
    }

    /**
     * 进行 viewStub 初始化
     */
    protected void initViewStub() {
        // ViewStub can inflate only once and is replaced in the hierarchy afterwards, so this must
        // run a single time per activity.
        ViewStub stub = findViewById(R.id.zxing_view_stub);
        stub.setLayoutResource(getLayoutId());
        stub.inflate();
    }

    /**
     * 初始化 bundle 数据
     */
    protected void initBundle(Bundle bundle) {
        // Missing extras, or extras without a parcelable under "KEY_CONFIG", both fall back to a
        // default ScanConfig.
        if (bundle == null) {
            scanConfig = new ScanConfig();
        } else {
            // Extras without KEY_CONFIG get the default config too.
            scanConfig = bundle.getParcelable("KEY_CONFIG");
            if (scanConfig == null) {
                scanConfig = new ScanConfig();
            }
        }
    }

    /**
     * 获取 viewStub 的 layoutId
     */
    protected abstract int getLayoutId();

    /**
     * 初始化控件
     */
    protected void initWidget(Bundle savedInstanceState) {
        // The layout must contain zxing_scan_view, otherwise setDelegate throws; the delegate is
        // wired before the config is applied.
        scanView = findViewById(R.id.zxing_scan_view);
        scanView.setDelegate(this);

        initScanView(scanView.getScanView());
    }

    /**
     * 初始化扫码视图配置
     */
    protected void initScanView(ScanView scanViewHolder) {
        // 设置扫描方框宽度
        if (scanConfig.getScanWindowWidth() != 0) {
            // Each setting in this method is applied only when it differs from 0, 0.0F, an empty
            // string or false, so those values mean "keep the ScanView default" and cannot be
            // forced through the config.
            scanViewHolder.setRectWidth(scanConfig.getScanWindowWidth());
        }

        if (!TextUtils.isEmpty(scanConfig.getScanTipContent())) {
            scanViewHolder.setTipText(scanConfig.getScanTipContent());
        }

        if (scanConfig.getScanLineColor() != 0) {
            scanViewHolder.setScanLineColor(scanConfig.getScanLineColor());
        }

        if (scanConfig.getScanLineDrawable() != 0) {
            // The drawable setting is a resource id, decoded into a bitmap here each time the view
            // is set up.
            scanViewHolder.setScanLineBitmap(BitmapFactory.decodeResource(getResources(), scanConfig.getScanLineDrawable()));
        }

        if (scanConfig.getBorderColor() != 0) {
            scanViewHolder.setBorderColor(scanConfig.getBorderColor());
        }

        if (scanConfig.getMaskColor() != 0) {
            scanViewHolder.setMaskColor(scanConfig.getMaskColor());
        }

        if (scanConfig.getCornerColor() != 0) {
            scanViewHolder.setCornerColor(scanConfig.getCornerColor());
        }

        // 设置四个角的长度
        if (scanConfig.getCornerLength() != 0) {
            scanViewHolder.setCornerLength(scanConfig.getCornerLength());
        }

        // 设置四个角的宽度
        if (scanConfig.getCornerWidth() != 0) {
            scanViewHolder.setCornerSize(scanConfig.getCornerWidth());
        }

        // Boolean options propagate only when true; a false in the config leaves whatever the view
        // already has.
        if (scanConfig.isOnlyDecodeScanBoxArea()) {
            scanViewHolder.setOnlyDecodeScanBoxArea(scanConfig.isOnlyDecodeScanBoxArea());
        }

        if (scanConfig.isShowLocationPoint()) {
            scanViewHolder.setShowLocationPoint(scanConfig.isShowLocationPoint());
        }

        // 扫描线移动的时间
        if (scanConfig.getAnimTime() != 0) {
            scanViewHolder.setAnimTime(scanConfig.getAnimTime());
        }

        // 边框的宽度
        if (scanConfig.getBorderSize() != 0) {
            scanViewHolder.setBorderSize(scanConfig.getBorderSize());
        }

        // 扫描线的左右内边距
        if (scanConfig.getScanLineMargin() != 0) {
            scanViewHolder.setScanLineMargin(scanConfig.getScanLineMargin());
        }

        // 扫描框的垂直偏移
        if (scanConfig.getVerticalBias() != 0.0F) {
            scanViewHolder.setVerticalBias(scanConfig.getVerticalBias());
        }

        // 将提示扫描文字显示在扫描框之下
        if (scanConfig.isTipTextBelowRect()) {
            scanViewHolder.setTipTextBelowRect(scanConfig.isTipTextBelowRect());
        }

        // 扫描提示文字背景的圆角
        if (scanConfig.getTipBackgroundRadius() != 0) {
            scanViewHolder.setTipBackgroundRadius(scanConfig.getTipBackgroundRadius());
        }
    }

    /**
     * 初始化扫描使用的相机权限
     */
    protected void initPermission() {
        // 进行权限判断
        if (!checkPermissionGranted(Manifest.permission.CAMERA)) {
            // 显示权限申请告知对话框
            showPermissionApplyInformDialog(getString(R.string.camera_permission_apply_tip), getString(R.string.camera_permission_use_instructions));
            // 请求相机权限
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSION_CAMERA_REQUEST_CODE);
        }
    }

    /**
     * 显示权限申请告知对话框
     *
     * @param title   标题
     * @param content 权限申请告知内容
     */
    public void showPermissionApplyInformDialog(String title, String content) {
        // Because the dialog is reused until dismissed, a second call while it exists keeps the
        // first title and content.
        if (permissionApplyInformDialog == null) {
            permissionApplyInformDialog = new PermissionApplyInformDialog(this, title, content);
        }

        if (!permissionApplyInformDialog.isShowing()) {
            permissionApplyInformDialog.show();
        }
    }

    /**
     * 消除权限申请告知对话框
     */
    public void dismissPermissionApplyInformDialog() {
        // Dropping the reference after dismissal lets the next request build a dialog with its own
        // texts.
        if (permissionApplyInformDialog != null && permissionApplyInformDialog.isShowing()) {
            permissionApplyInformDialog.dismiss();
            permissionApplyInformDialog = null;
        }
    }

    /**
     * 请求读取存储卡权限
     */
    protected void requestReadExternalStoragePermission() {
        String permission;

        // READ_MEDIA_IMAGES is chosen only when both the device and the app's targetSdkVersion are
        // at least 33; otherwise READ_EXTERNAL_STORAGE is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            // SDK >= 33 && targetSdk >= 33 时使用 READ_MEDIA_IMAGES
            permission = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }

        // Already granted: the album opens at once, with no inform dialog or request.
        if (checkPermissionGranted(permission)) {
            openAlbum();
            return;
        }

        // 显示权限申请告知对话框
        showPermissionApplyInformDialog(getString(R.string.album_permission_apply_tip), getString(R.string.album_permission_use_instructions));
        // 请求读取存储权限
        ActivityCompat.requestPermissions(
                this,
                new String[]{permission},
                PERMISSION_READ_EXTERNAL_STORAGE_REQUEST_CODE);
    }

    /**
     * 打开相册
     */
    protected void openAlbum() {
        Intent intent;
        // 判断 SDK 版本是不是 33 及以上 && targetSdkVersion 的版本是不是 33 及以上
        // Android 13 新增 ACTION_PICK_IMAGES 获取列表图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            // Same double version check as the permission choice, so the picker matches the
            // permission that was requested.
            intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        // The chosen image comes back in onActivityResult under SELECT_PICTURE_REQUEST_CODE.
        startActivityForResult(intent, SELECT_PICTURE_REQUEST_CODE);
    }

    /**
     * 检测权限是否已授权
     *
     * @param permission 权限
     * @return 已授权（true）/ 未授权（false）
     */
    protected boolean checkPermissionGranted(String permission) {
        // True only when ContextCompat reports PERMISSION_GRANTED for this activity.
        boolean isGranted = false;

        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            isGranted = true;
        }

        return isGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 初始化权限完成后消除权限申请告知对话框
        dismissPermissionApplyInformDialog();

        // A camera denial, including an empty grantResults from an interrupted request, opens the
        // settings prompt; a storage denial is ignored and only a grant opens the album.
        if (requestCode == PERMISSION_CAMERA_REQUEST_CODE) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // 用户拒绝权限
                showPermissionDialog();
            }
        } else if (requestCode == PERMISSION_READ_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户授予权限，则进行相册选择图片逻辑
                openAlbum();
            }
        }
    }

    /**
     * 显示权限不足的提示对话框
     */
    protected void showPermissionDialog() {
        // The positive path sends the user to system settings and leaves the activity open; the
        // cancel button finishes it without a result.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.requests_for_permissions));
        builder.setMessage(getString(R.string.camera_permission_tip, getString(R.string.app_name)));
        builder.setNegativeButton(getString(R.string.go_open), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // 跳转到系统设置
                PermissionUtil.gotoPermission(context);
            }
        }).setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finishActivity();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 结束当前 Activity
     */
    protected void finishActivity() {
        // A null result skips setResult, so the caller receives the default canceled result with
        // no data.
        finishActivity(null);
    }

    /**
     * 结束当前 Activity
     *
     * @param result 操作结果
     */
    protected void finishActivity(String result) {
        if (!TextUtils.isEmpty(result)) {
            Intent intent = new Intent();
            intent.putExtra("KEY_RESULT", result);
            this.setResult(RESULT_OK, intent);
        }

        finish();
    }

    /**
     * Intentionally empty; subclasses may override these delegate callbacks.
     */
    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {

    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // 判断 result，如果为空：当前无法解析当前二维码。否则：完成扫描，返回 result
        if (TextUtils.isEmpty(result)) {
            // An empty decode keeps the activity open and restarts spotting so the user can try
            // again.
            Toast.makeText(context, R.string.qrcode_no_code, Toast.LENGTH_SHORT).show();
            scanView.startSpot();
        } else {
            finishActivity(result);
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Permission is checked on every resume, so returning from settings with the camera now
        // granted starts scanning; the 50 ms post runs on the main looper and onStop drops it if
        // it has not run yet.
        if (checkPermissionGranted(Manifest.permission.CAMERA) && scanView != null) {
            // Deferred 50 ms on the main looper before starting camera preview and scanning;
            // onStop drops it if it has not run yet.
            handler.postDelayed(() -> {
                scanView.startSpotAndShowRect();
            }, 50);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Clears the pending start before stopping the view, so a start queued in onResume cannot
        // run after stop.
        handler.removeCallbacksAndMessages(null);
        if (scanView != null) {
            scanView.stopSpotAndHiddenRect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses a dialog still showing when the activity is destroyed, before the scan view is
        // released.
        dismissPermissionApplyInformDialog();
        if (scanView != null) {
            scanView.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick with data is handled; its content Uri is turned into a file path
        // by ImageUtils and decoded by the scan view, whose result arrives through
        // onScanQRCodeSuccess.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_PICTURE_REQUEST_CODE:
                    if (data != null) {
                        Uri uri = data.getData();
                        String path = ImageUtils.getPath(context, uri);

                        if (scanView != null) {
                            scanView.decodeQRCode(path);
                        }
                    }

            }
        }
    }
}
