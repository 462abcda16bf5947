/*
 * Launches a screen that hosts the web client for one URL, which is passed through the Intent and
 * on to a new XYCloudFragment.
 */
package net.dravator.xycloud.dravator_xycloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravator.client.ui.activity.AbsClientActivity;

public class XYCloudActivity extends AbsClientActivity {
    private String o2oUrl;

    public static void start(Context context, String o2oUrl) {
        Intent starter = new Intent(context, XYCloudActivity.class);
        // Uses the fragment's KEY_URL as the extra name, so the activity and the fragment share
        // one key.
        starter.putExtra(XYCloudFragment.KEY_URL, o2oUrl);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the URL is already set if the base class calls getUrl or
        // addClientFragment during onCreate.
        o2oUrl = getIntent().getStringExtra(XYCloudFragment.KEY_URL);
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getUrl() {
        return o2oUrl;
    }

    @Override
    public void addClientFragment() {
        add(XYCloudFragment.newInstance(o2oUrl));
    }

}
