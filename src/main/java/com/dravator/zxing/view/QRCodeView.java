package com.dravator.zxing.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 二维码识别视图：用 zxing 在后台线程识别，结果回到主线程交给 {@link Delegate}
 */
public abstract class QRCodeView extends FrameLayout {
    protected Delegate delegate;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected final ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * 识别图像中的码，先用 HybridBinarizer，失败再用 GlobalHistogramBinarizer
     *
     * @return 识别结果，没有码时为 null
     */
    protected static Result decode(LuminanceSource source, boolean tryHarder) {
        MultiFormatReader reader = new MultiFormatReader();
        if (tryHarder) {
            reader.setHints(Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
        } else {
            reader.setHints(null);
        }
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            try {
                return reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            } catch (Exception ignored) {
                return null;
            }
        }
    }

    /**
     * 在主线程把识别结果交给代理，无法识别时为空字符串
     */
    protected void postResult(String result) {
        mainHandler.post(() -> {
            if (delegate != null) {
                delegate.onScanQRCodeSuccess(result == null ? "" : result);
            }
        });
    }

    public interface Delegate {
        /**
         * 识别完成
         *
         * @param result 识别结果，为空表示没有识别到码
         */
        void onScanQRCodeSuccess(String result);

        /**
         * 相机环境亮度发生变化
         *
         * @param isDark 是否变暗
         */
        void onCameraAmbientBrightnessChanged(boolean isDark);

        /**
         * 打开相机出错
         */
        void onScanQRCodeOpenCameraError();
    }
}
