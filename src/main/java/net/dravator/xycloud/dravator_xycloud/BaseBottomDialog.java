/*
 * Turns the base dialog into a sheet anchored to a screen edge. In portrait it spans the full
 * width at the bottom; in landscape it spans the full height at the end side. Each orientation has
 * its own theme and window animation. The landscape flag set in onAttach picks the theme and
 * animation in onCreate and the window layout in onStart. The animation reaches the window only
 * 500 ms after each resume and is removed again on stop.
 */
package net.dravator.xycloud.dravator_xycloud;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

public abstract class BaseBottomDialog extends BaseDialog {

    protected int animation;

    @Override
    protected void setDialogTheme() {
        setStyle(STYLE_NO_TITLE, isLandscape ? getDialogLandscapeTheme() : getDialogTheme());
        // Only the resource id is stored here; it is applied to the window later, in onResume.
        animation = isLandscape ? R.style.Animation_Dialog_BaseRight : R.style.Animation_Dialog_BaseBottom;
    }

    @Override
    protected int getDialogTheme() {
        return R.style.Theme_Dialog_BaseBottom;
    }

    protected int getDialogLandscapeTheme() {
        return R.style.Theme_Dialog_BaseBottom_Right;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.dravator_xycloud_layout_dialog_base_bottom;
    }

    @Override
    public void onResume() {
        super.onResume();
        // rootView exists by now because onCreateView runs before onResume. The dialog or its
        // window may be gone by the time the delayed task runs, hence the null checks.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = getDialog();
                if (dialog != null) {
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.setWindowAnimations(animation);
                    }
                }
            }
        }, 500);
    }

    @Override
    public void onStop() {
        super.onStop();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Zero means no window animation, so the window has none while stopped and when it
                // comes back, until the delayed task in onResume sets it again.
                window.setWindowAnimations(0);
            }
        }
    }

    @Override
    protected void onStartWindowConfig(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = getBackgroundAmount();
        if (isLandscape) {
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.END;
        } else {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
        }
        window.setAttributes(params);
    }


    @Override
    protected GradientDrawable getGradientDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        float radius = dpToPx(10);
        // Radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the two top corners get the 10 dp rounding.
        gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        gradientDrawable.setColor(ContextCompat.getColor(context, getBackgroundColorRes()));
        return gradientDrawable;
    }
}
