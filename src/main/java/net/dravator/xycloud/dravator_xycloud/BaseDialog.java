/*
 * Provides a DialogFragment whose subclasses supply a content layout and a background color, which
 * it places inside a root layout with a rounded, inset background. onAttach records the context
 * and whether the activity requests landscape, and onCreate applies the theme. onCreateView builds
 * the view once and reuses it on later shows, and onStart sizes and dims the window. Subclasses
 * customise it through protected hooks: theme, root layout, margins, drawable and dim amount, plus
 * initDialog, initBundle and initWidget for their own setup. Show and dismiss listeners set by
 * callers are handed to each new Dialog or called after the base dismissal.
 */
package net.dravator.xycloud.dravator_xycloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public abstract class BaseDialog extends DialogFragment {

    protected Context context;
    protected View rootView;
    protected boolean isLandscape;
    /**
     * Computed at construction from the system display metrics, so it is ready before the fragment
     * is attached. With density 2.0, 250 dp gives (int) 500.5 = 500 px.
     */
    protected int dialogWidth = (int) dpToPx(250);
    /**
     * Set by the ViewStub inflate listener; inflation of the stub is skipped once this is true.
     */
    private boolean isInflate;
    private DialogInterface.OnDismissListener onDismissListener;
    private DialogInterface.OnShowListener onShowListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // True only when an Activity context requests exactly SCREEN_ORIENTATION_LANDSCAPE. Sensor
        // or reverse landscape values and non-Activity contexts count as portrait.
        this.isLandscape = context instanceof Activity && ((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate because setStyle must be called before the Dialog is created;
        // isLandscape is already known from onAttach.
        setDialogTheme();
    }

    protected void setDialogTheme() {
        setStyle(STYLE_NO_TITLE, getDialogTheme());
    }

    protected int getDialogTheme() {
        return R.style.Theme_Dialog_Base;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                onStartWindowConfig(window);
            }
        }
    }

    /**
     * 设置 Window 的属性
     *
     * @param window
     */
    protected void onStartWindowConfig(Window window) {
        // A transparent window background lets the rounded drawable set on rootView show its
        // corners.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = getBackgroundAmount();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = dialogWidth;
        window.setAttributes(layoutParams);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only the first time. Later calls return the same view after
        // detaching it from any previous parent, since a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(getRootLayoutId(), container);
            // The margins, in pixels, inset the drawable inside the root view's bounds.
            InsetDrawable drawable = new InsetDrawable(getGradientDrawable(),
                    getContentLeftMargin(),
                    getContentTopMargin(),
                    getContentRightMargin(),
                    getContentBottomMargin());
            rootView.setBackground(drawable);
            // The root layout must contain a ViewStub with id dialog_stub. The listener and layout
            // resource are set before inflating so that the flag is recorded.
            ViewStub dialogStub = rootView.findViewById(R.id.dialog_stub);
            dialogStub.setOnInflateListener((stub, inflated) -> isInflate = true);
            dialogStub.setLayoutResource(getContentLayoutId());
            if (!isInflate) {
                dialogStub.inflate();
            }
            // Arguments go to initBundle before initWidget so widgets can use the parsed values;
            // both run once per view, not once per show.
            initBundle(getArguments());
            initWidget(savedInstanceState);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // Each show makes a new Dialog, so each one is set up, also when the view is reused.
        Dialog dialog = getDialog();
        if (dialog != null) {
            initDialog(dialog);
            dialog.setOnShowListener(onShowListener);
        }
        return rootView;
    }

    protected int getRootLayoutId() {
        return R.layout.dravator_xycloud_layout_dialog_base_center;
    }

    /**
     * Valid only after onCreateView has set rootView.
     */
    protected final <T extends View> T findViewById(@IdRes int id) {
        return rootView.findViewById(id);
    }

    /**
     * 内容区域的边距
     *
     * @return
     */
    protected int getContentLeftMargin() {
        return 0;
    }

    protected int getContentRightMargin() {
        return 0;
    }

    protected int getContentTopMargin() {
        return 0;
    }

    protected int getContentBottomMargin() {
        return 0;
    }

    protected abstract int getContentLayoutId();

    /**
     * 获取背景色
     *
     * @return
     */
    protected abstract int getBackgroundColorRes();

    /**
     * 获取背景 Drawable
     *
     * @return
     */
    protected GradientDrawable getGradientDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        float radius = dpToPx(10);
        gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        gradientDrawable.setColor(ContextCompat.getColor(context, getBackgroundColorRes()));
        return gradientDrawable;
    }

    /**
     * 获取背景阴影值
     *
     * @return
     */
    protected float getBackgroundAmount() {
        return 0.4f;
    }

    /**
     * dp 转换为 px 的方法
     *
     * @param dp
     * @return
     */
    protected float dpToPx(float dp) {
        // The 0.5 makes a later int cast round to the nearest value instead of truncating. At
        // density 2.75, 10 dp gives 28.0 and 250 dp gives 688.0.
        return dp * Resources.getSystem().getDisplayMetrics().density + 0.5f;
    }

    protected void initDialog(Dialog dialog) {
    }

    protected void initBundle(Bundle arguments) {
    }

    protected void initWidget(@Nullable Bundle savedInstanceState) {
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setOnShowListener(DialogInterface.OnShowListener onShowListener) {
        this.onShowListener = onShowListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The caller's listener runs after the fragment's own dismissal handling.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    public void show(FragmentManager fragmentManager) {
        // The simple class name is used as the fragment tag, so all instances of one class share a
        // tag.
        show(fragmentManager, getClass().getSimpleName());
    }

    public boolean isShowing() {
        // False before the Dialog exists or once the fragment has no Dialog.
        return getDialog() != null && getDialog().isShowing();
    }
}
