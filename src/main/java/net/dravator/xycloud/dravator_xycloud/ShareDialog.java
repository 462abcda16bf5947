package net.dravator.xycloud.dravator_xycloud;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dravator.client.bridge.data.ShareData;

/**
 * 页面分享：确认后把分享内容交给 Flutter 的 share 方法
 */
public class ShareDialog extends BaseBottomDialog {
    private final ShareData shareData;

    public ShareDialog(ShareData shareData) {
        this.shareData = shareData;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.dravator_xycloud_layout_share;
    }

    @Override
    protected int getBackgroundColorRes() {
        return R.color.dravator_xycloud_dialog_background;
    }

    @Override
    protected void initWidget(@Nullable Bundle savedInstanceState) {
        TextView title = findViewById(R.id.dravator_xycloud_share_title);
        title.setText(shareData.getTitle());
        findViewById(R.id.dravator_xycloud_share).setOnClickListener(v -> {
            XYCloudManager.INSTANCE.invokeFlutterMethod("share", ClassToMap.objectToMap(shareData), null);
            dismiss();
        });
        findViewById(R.id.dravator_xycloud_share_cancel).setOnClickListener(v -> dismiss());
    }
}
