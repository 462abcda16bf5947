/*
 * A Parcelable set of scan-screen display options that is passed to the scan screen. The parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, each boolean as one
 * byte, so adding or reordering a field needs the same change in both methods. The fields are
 * package-private and exposed only through getters, so only code in this package can set them.
 */
package com.dravator.zxing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 扫码界面配置，通过 KEY_CONFIG 传给扫码界面；0、空值或 false 表示使用扫码视图的默认值
 */
public class ScanConfig implements Parcelable {
    // 扫描框宽度
    int scanWindowWidth;
    // 扫描提示文字
    String scanTipContent;
    int scanLineColor;
    // 扫描线图片资源
    int scanLineDrawable;
    int borderColor;
    int maskColor;
    int cornerColor;
    int cornerLength;
    int cornerWidth;
    boolean onlyDecodeScanBoxArea;
    boolean showLocationPoint;
    // 扫描线移动一次的时间（毫秒）
    int animTime;
    int borderSize;
    int scanLineMargin;
    float verticalBias;
    boolean tipTextBelowRect;
    int tipBackgroundRadius;

    public ScanConfig() {
    }

    /**
     * 由 {@link ScanManager#openScan()} 创建的配置
     */
    public ScanConfig(ScanManager scanManager) {
        // Calls the empty constructor and reads nothing from scanManager, so every option keeps
        // its zero, false or null default.
        this();
    }

    protected ScanConfig(Parcel in) {
        scanWindowWidth = in.readInt();
        // readString can return null, matching writeString for a tip that was never set.
        scanTipContent = in.readString();
        scanLineColor = in.readInt();
        scanLineDrawable = in.readInt();
        borderColor = in.readInt();
        maskColor = in.readInt();
        cornerColor = in.readInt();
        cornerLength = in.readInt();
        cornerWidth = in.readInt();
        // Any nonzero byte reads as true, which mirrors the 1 or 0 that writeToParcel writes.
        onlyDecodeScanBoxArea = in.readByte() != 0;
        showLocationPoint = in.readByte() != 0;
        animTime = in.readInt();
        borderSize = in.readInt();
        scanLineMargin = in.readInt();
        // The only float field; readFloat keeps the read position aligned with the writeFloat in
        // writeToParcel.
        verticalBias = in.readFloat();
        tipTextBelowRect = in.readByte() != 0;
        tipBackgroundRadius = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(scanWindowWidth);
        dest.writeString(scanTipContent);
        dest.writeInt(scanLineColor);
        dest.writeInt(scanLineDrawable);
        dest.writeInt(borderColor);
        dest.writeInt(maskColor);
        dest.writeInt(cornerColor);
        dest.writeInt(cornerLength);
        dest.writeInt(cornerWidth);
        // Booleans are written as single bytes, 1 or 0, which the parcel constructor reads back
        // with a != 0 test.
        dest.writeByte((byte) (onlyDecodeScanBoxArea ? 1 : 0));
        dest.writeByte((byte) (showLocationPoint ? 1 : 0));
        dest.writeInt(animTime);
        dest.writeInt(borderSize);
        dest.writeInt(scanLineMargin);
        dest.writeFloat(verticalBias);
        dest.writeByte((byte) (tipTextBelowRect ? 1 : 0));
        dest.writeInt(tipBackgroundRadius);
    }

    @Override
    public int describeContents() {
        // The contents hold no file descriptors, so no special flags are reported.
        return 0;
    }

    /**
     * The framework looks up this public static field by the name CREATOR to rebuild instances
     * from a parcel.
     */
    public static final Creator<ScanConfig> CREATOR = new Creator<ScanConfig>() {
        @Override
        public ScanConfig createFromParcel(Parcel in) {
            return new ScanConfig(in);
        }

        @Override
        public ScanConfig[] newArray(int size) {
            // Returns an array of nulls of the requested size, used when a parcel holds an array
            // of configs.
            return new ScanConfig[size];
        }
    };

    public int getScanWindowWidth() {
        return scanWindowWidth;
    }

    public String getScanTipContent() {
        return scanTipContent;
    }

    public int getScanLineColor() {
        return scanLineColor;
    }

    public int getScanLineDrawable() {
        return scanLineDrawable;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getMaskColor() {
        return maskColor;
    }

    public int getCornerColor() {
        return cornerColor;
    }

    public int getCornerLength() {
        return cornerLength;
    }

    public int getCornerWidth() {
        return cornerWidth;
    }

    public boolean isOnlyDecodeScanBoxArea() {
        return onlyDecodeScanBoxArea;
    }

    public boolean isShowLocationPoint() {
        return showLocationPoint;
    }

    public int getAnimTime() {
        return animTime;
    }

    public int getBorderSize() {
        return borderSize;
    }

    public int getScanLineMargin() {
        return scanLineMargin;
    }

    public float getVerticalBias() {
        return verticalBias;
    }

    public boolean isTipTextBelowRect() {
        return tipTextBelowRect;
    }

    public int getTipBackgroundRadius() {
        return tipBackgroundRadius;
    }
}
