/*
 * Non-cancellable dialog that shows a title and an explanation while a runtime permission is being
 * requested. Both strings are fixed at construction and are only written into the layout in
 * onCreate.
 */
package com.dravator.zxing;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 权限申请告知对话框
 */
public class PermissionApplyInformDialog extends Dialog {

    private String title;
    private String content;

    public PermissionApplyInformDialog(Context context, String title, String content) {
        // 主题为 R.style.Theme_Dialog
        super(context, R.style.Theme_Dialog);
        this.title = title;
        this.content = content;
        // 设置对话框不可取消，点击外围也不可取消
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Top gravity keeps the notice at the top of the screen while the system permission prompt
        // appears.
        getWindow().setGravity(Gravity.TOP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zxing_layout_permission_apply_inform);
        final TextView tvTitle = findViewById(R.id.tv_inform_title);
        final TextView tvContent = findViewById(R.id.tv_inform_content);

        // The texts are set once from the constructor values; a different title needs a new dialog
        // instance.
        tvTitle.setText(title);
        tvContent.setText(content);
    }
}
