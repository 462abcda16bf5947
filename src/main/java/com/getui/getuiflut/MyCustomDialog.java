package com.getui.getuiflut;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 以给定视图为内容的对话框
 */
public class MyCustomDialog extends Dialog {

    public MyCustomDialog(Context context, View view, int themeResId) {
        super(context, themeResId);
        setContentView(view);
    }
}
