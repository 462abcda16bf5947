package com.dravator.zxing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.dravator.zxing.R;

/**
 * 扫码遮罩：扫描框外的遮罩、边框、四个角、移动的扫描线和提示文字
 */
public class ScanView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint tipPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Rect framingRect = new Rect();
    private final float density = getResources().getDisplayMetrics().density;

    private int rectWidth;
    private String tipText;
    private int scanLineColor = Color.parseColor("#00C853");
    private Bitmap scanLineBitmap;
    private int borderColor = Color.WHITE;
    private int maskColor = Color.parseColor("#99000000");
    private int cornerColor = Color.parseColor("#00C853");
    private int cornerLength = dp(20);
    private int cornerSize = dp(3);
    private boolean onlyDecodeScanBoxArea;
    private boolean showLocationPoint;
    private int animTime = 1000;
    private int borderSize = dp(1);
    private int scanLineMargin;
    private float verticalBias = 0.5F;
    private boolean tipTextBelowRect;
    private int tipBackgroundRadius;
    private PointF[] locationPoints;

    public ScanView(Context context) {
        super(context);
        tipText = context.getString(R.string.zxing_scan_tip);
        tipPaint.setColor(Color.WHITE);
        tipPaint.setTextSize(dp(14));
    }

    private int dp(float dp) {
        return (int) (dp * density + 0.5F);
    }

    public void setRectWidth(int rectWidth) {
        this.rectWidth = rectWidth;
        invalidate();
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
        invalidate();
    }

    public void setScanLineColor(int scanLineColor) {
        this.scanLineColor = scanLineColor;
        invalidate();
    }

    public void setScanLineBitmap(Bitmap scanLineBitmap) {
        this.scanLineBitmap = scanLineBitmap;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        invalidate();
    }

    public void setCornerColor(int cornerColor) {
        this.cornerColor = cornerColor;
        invalidate();
    }

    public void setCornerLength(int cornerLength) {
        this.cornerLength = cornerLength;
        invalidate();
    }

    public void setCornerSize(int cornerSize) {
        this.cornerSize = cornerSize;
        invalidate();
    }

    public void setOnlyDecodeScanBoxArea(boolean onlyDecodeScanBoxArea) {
        this.onlyDecodeScanBoxArea = onlyDecodeScanBoxArea;
    }

    public boolean isOnlyDecodeScanBoxArea() {
        return onlyDecodeScanBoxArea;
    }

    public void setShowLocationPoint(boolean showLocationPoint) {
        this.showLocationPoint = showLocationPoint;
    }

    public boolean isShowLocationPoint() {
        return showLocationPoint;
    }

    public void setAnimTime(int animTime) {
        this.animTime = animTime;
    }

    public void setBorderSize(int borderSize) {
        this.borderSize = borderSize;
        invalidate();
    }

    public void setScanLineMargin(int scanLineMargin) {
        this.scanLineMargin = scanLineMargin;
        invalidate();
    }

    public void setVerticalBias(float verticalBias) {
        this.verticalBias = verticalBias;
        invalidate();
    }

    public void setTipTextBelowRect(boolean tipTextBelowRect) {
        this.tipTextBelowRect = tipTextBelowRect;
        invalidate();
    }

    public void setTipBackgroundRadius(int tipBackgroundRadius) {
        this.tipBackgroundRadius = tipBackgroundRadius;
        invalidate();
    }

    /**
     * 识别到的二维码定位点（本视图坐标），为 null 时不显示
     */
    void setLocationPoints(PointF[] locationPoints) {
        this.locationPoints = locationPoints;
        invalidate();
    }

    /**
     * 扫描框在本视图中的位置
     */
    Rect getFramingRect() {
        int width = getWidth();
        int height = getHeight();
        int size = rectWidth > 0 ? Math.min(rectWidth, width) : Math.min(width, height) * 2 / 3;
        int left = (width - size) / 2;
        int top = (int) ((height - size) * verticalBias);
        framingRect.set(left, top, left + size, top + size);
        return framingRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect rect = getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);

        // 遮罩
        paint.setColor(maskColor);
        canvas.drawRect(0, 0, width, rect.top, paint);
        canvas.drawRect(0, rect.top, rect.left, rect.bottom, paint);
        canvas.drawRect(rect.right, rect.top, width, rect.bottom, paint);
        canvas.drawRect(0, rect.bottom, width, height, paint);

        // 边框
        paint.setColor(borderColor);
        canvas.drawRect(rect.left, rect.top, rect.right, rect.top + borderSize, paint);
        canvas.drawRect(rect.left, rect.bottom - borderSize, rect.right, rect.bottom, paint);
        canvas.drawRect(rect.left, rect.top, rect.left + borderSize, rect.bottom, paint);
        canvas.drawRect(rect.right - borderSize, rect.top, rect.right, rect.bottom, paint);

        // 四个角
        paint.setColor(cornerColor);
        canvas.drawRect(rect.left, rect.top, rect.left + cornerLength, rect.top + cornerSize, paint);
        canvas.drawRect(rect.left, rect.top, rect.left + cornerSize, rect.top + cornerLength, paint);
        canvas.drawRect(rect.right - cornerLength, rect.top, rect.right, rect.top + cornerSize, paint);
        canvas.drawRect(rect.right - cornerSize, rect.top, rect.right, rect.top + cornerLength, paint);
        canvas.drawRect(rect.left, rect.bottom - cornerSize, rect.left + cornerLength, rect.bottom, paint);
        canvas.drawRect(rect.left, rect.bottom - cornerLength, rect.left + cornerSize, rect.bottom, paint);
        canvas.drawRect(rect.right - cornerLength, rect.bottom - cornerSize, rect.right, rect.bottom, paint);
        canvas.drawRect(rect.right - cornerSize, rect.bottom - cornerLength, rect.right, rect.bottom, paint);

        // 扫描线，animTime 内从扫描框顶部移到底部
        int lineHeight = scanLineBitmap != null ? scanLineBitmap.getHeight() : dp(2);
        int lineTop = rect.top + (int) ((rect.height() - lineHeight) * (SystemClock.uptimeMillis() % animTime) / (float) animTime);
        RectF line = new RectF(rect.left + scanLineMargin, lineTop, rect.right - scanLineMargin, lineTop + lineHeight);
        if (scanLineBitmap != null) {
            canvas.drawBitmap(scanLineBitmap, null, line, paint);
        } else {
            paint.setColor(scanLineColor);
            canvas.drawRect(line, paint);
        }

        // 提示文字，显示在扫描框之上或之下
        if (tipText != null && tipText.length() > 0) {
            StaticLayout layout = new StaticLayout(tipText, tipPaint, width - dp(48), Layout.Alignment.ALIGN_CENTER, 1.0F, 0, false);
            int padding = dp(8);
            float textWidth = 0;
            for (int i = 0; i < layout.getLineCount(); i++) {
                textWidth = Math.max(textWidth, layout.getLineWidth(i));
            }
            float top = tipTextBelowRect ? rect.bottom + dp(16) : rect.top - dp(16) - layout.getHeight() - 2 * padding;
            RectF background = new RectF((width - textWidth) / 2 - padding, top, (width + textWidth) / 2 + padding, top + layout.getHeight() + 2 * padding);
            paint.setColor(Color.parseColor("#66000000"));
            canvas.drawRoundRect(background, tipBackgroundRadius, tipBackgroundRadius, paint);
            canvas.save();
            canvas.translate(dp(24), top + padding);
            layout.draw(canvas);
            canvas.restore();
        }

        // 定位点
        if (locationPoints != null) {
            paint.setColor(cornerColor);
            for (PointF point : locationPoints) {
                canvas.drawCircle(point.x, point.y, dp(5), paint);
            }
        }

        postInvalidateDelayed(16, rect.left, rect.top, rect.right, rect.bottom);
    }
}
