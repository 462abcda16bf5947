package com.dravator.zxing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

import java.io.IOException;

/**
 * 相机预览（android.hardware.Camera）加上方的扫码遮罩；开始识别后逐帧识别，识别到码即停止识别并回调
 */
public class QRCodeScanView extends QRCodeView implements Camera.PreviewCallback, SurfaceHolder.Callback {
    // 平均亮度低于此值视为环境变暗
    private static final int DARK_LUMINANCE = 60;
    private final SurfaceView surfaceView;
    private final ScanView scanView;
    private Camera camera;
    private boolean surfaceCreated;
    private boolean spotting;
    private boolean decoding;
    private Boolean dark;

    public QRCodeScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scanView = new ScanView(context);
        addView(scanView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ScanView getScanView() {
        return scanView;
    }

    /**
     * 打开相机并开始识别
     */
    public void startSpot() {
        spotting = true;
        startCamera();
    }

    /**
     * 开始识别并显示扫描框
     */
    public void startSpotAndShowRect() {
        startSpot();
        scanView.setVisibility(VISIBLE);
    }

    /**
     * 停止识别、关闭相机并隐藏扫描框
     */
    public void stopSpotAndHiddenRect() {
        spotting = false;
        stopCamera();
        scanView.setVisibility(INVISIBLE);
    }

    public void onDestroy() {
        spotting = false;
        stopCamera();
        delegate = null;
        decodeExecutor.shutdownNow();
    }

    /**
     * 识别图片文件中的码，结果（没有码时为空字符串）回调给代理
     */
    public void decodeQRCode(String path) {
        decodeExecutor.execute(() -> {
            Result result = null;
            Bitmap bitmap = null;
            if (path != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                // 大图先缩小到边长约 1024 以内再识别
                options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(path, options);
            }
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                result = decode(new RGBLuminanceSource(width, height, pixels), true);
            }
            postResult(result == null ? null : result.getText());
        });
    }

    private void startCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            camera.setDisplayOrientation(90);
        }
        camera.setPreviewCallback(this);
        if (surfaceCreated) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            stopCamera();
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    private void stopCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceCreated = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceCreated = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!spotting || decoding || camera == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        reportBrightness(data, width, height);
        Rect crop = scanView.isOnlyDecodeScanBoxArea() ? frameRect(width, height) : new Rect(0, 0, width, height);
        decoding = true;
        decodeExecutor.execute(() -> {
            Result result = decode(new PlanarYUVLuminanceSource(data, width, height, crop.left, crop.top, crop.width(), crop.height(), false), false);
            mainHandler.post(() -> {
                decoding = false;
                if (result == null || !spotting) {
                    return;
                }
                // 识别到码后停止识别，由调用方决定是否重新开始
                spotting = false;
                if (scanView.isShowLocationPoint() && result.getResultPoints() != null) {
                    ResultPoint[] points = result.getResultPoints();
                    PointF[] viewPoints = new PointF[points.length];
                    for (int i = 0; i < points.length; i++) {
                        viewPoints[i] = toView(points[i].getX() + crop.left, points[i].getY() + crop.top, width, height);
                    }
                    scanView.setLocationPoints(viewPoints);
                }
                if (delegate != null) {
                    delegate.onScanQRCodeSuccess(result.getText());
                }
            });
        });
    }

    /**
     * 预览画面是否横竖与视图相反（竖屏时相机画面旋转了 90 度）
     */
    private boolean isRotated(int frameWidth, int frameHeight) {
        return (frameWidth > frameHeight) != (getWidth() > getHeight());
    }

    /**
     * 扫描框在预览帧中的位置
     */
    private Rect frameRect(int frameWidth, int frameHeight) {
        Rect rect = scanView.getFramingRect();
        int viewWidth = Math.max(1, getWidth());
        int viewHeight = Math.max(1, getHeight());
        Rect frame;
        if (isRotated(frameWidth, frameHeight)) {
            frame = new Rect(rect.top * frameWidth / viewHeight, (viewWidth - rect.right) * frameHeight / viewWidth,
                    rect.bottom * frameWidth / viewHeight, (viewWidth - rect.left) * frameHeight / viewWidth);
        } else {
            frame = new Rect(rect.left * frameWidth / viewWidth, rect.top * frameHeight / viewHeight,
                    rect.right * frameWidth / viewWidth, rect.bottom * frameHeight / viewHeight);
        }
        if (!frame.intersect(0, 0, frameWidth, frameHeight) || frame.isEmpty()) {
            frame.set(0, 0, frameWidth, frameHeight);
        }
        return frame;
    }

    /**
     * 预览帧中的点在本视图中的位置
     */
    private PointF toView(float x, float y, int frameWidth, int frameHeight) {
        if (isRotated(frameWidth, frameHeight)) {
            return new PointF(getWidth() - y * getWidth() / frameHeight, x * getHeight() / frameWidth);
        }
        return new PointF(x * getWidth() / frameWidth, y * getHeight() / frameHeight);
    }

    /**
     * 根据预览帧的平均亮度通知环境明暗变化
     */
    private void reportBrightness(byte[] data, int width, int height) {
        long sum = 0;
        int count = 0;
        for (int i = 0; i < width * height && i < data.length; i += 10) {
            sum += data[i] & 0xFF;
            count++;
        }
        boolean isDark = count > 0 && sum / count < DARK_LUMINANCE;
        if (dark == null || dark != isDark) {
            dark = isDark;
            if (delegate != null) {
                delegate.onCameraAmbientBrightnessChanged(isDark);
            }
        }
    }
}
