/*
 * Shows one message as a white card with rounded corners. The Builder creates the dialog for an
 * activity and sets its padding. Callers then set the public message and cancelable fields.
 * onCreate reads message and padding when the dialog is first shown, so they must be set before
 * the first show, while show applies cancelable again on every call.
 */
package com.dravator.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 显示一条消息的简单弹窗
 */
public class AlertPopup extends Dialog {
    public boolean cancelable;
    public CharSequence message;
    private int horizontalPadding;
    private int verticalPadding;

    private AlertPopup(Activity activity) {
        super(activity);
    }

    /**
     * Converts dp to pixels using the system display density, rounded to the nearest pixel: at
     * density 2.75, dp(5) is 13.75 + 0.5, which truncates to 14.
     */
    public static int dp(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5F);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(getContext());
        textView.setText(message);
        textView.setTextColor(Color.parseColor("#333333"));
        textView.setTextSize(16);
        textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        textView.setBackground(background);
        setContentView(textView);
        if (getWindow() != null) {
            // The window's own background is made transparent so only the rounded drawable is
            // visible around the text.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    @Override
    public void show() {
        // Set again on every show, so a change to cancelable between shows takes effect; the same
        // flag controls both the back key and touches outside the dialog.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        super.show();
    }

    public static class Builder {
        public final AlertPopup popup;

        public Builder(Activity activity) {
            popup = new AlertPopup(activity);
        }

        /**
         * 消息的水平、垂直内边距（像素）
         */
        public Builder setSize(int horizontalPadding, int verticalPadding) {
            popup.horizontalPadding = horizontalPadding;
            popup.verticalPadding = verticalPadding;
            return this;
        }
    }
}
