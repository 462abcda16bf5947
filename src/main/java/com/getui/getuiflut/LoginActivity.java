/*
 * An Android Activity that draws a one-tap phone-number login screen from intent extras and passes
 * it to GYManager.eAccountLogin. onCreate reads the theme color, the night flag, which social
 * buttons to show, the logo sources and the agreement names and URLs. It styles the views, wires
 * the social and other-login clicks to the plugin's channel, and builds the agreement text. It
 * then hands the number, slogan, button, checkbox and agreement views to the SDK, whose success or
 * failure callback is forwarded to the same channel. The static instance, the loading dialog and
 * the handler are the state shared between these steps.
 */
package com.getui.getuiflut;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.g.gysdk.EloginActivityParam;
import com.g.gysdk.GYManager;
import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.g.gysdk.GyPreloginResult;

import java.util.HashMap;

public class LoginActivity extends Activity {
    static LoginActivity instance=null;
    private ProgressBar progressBar;
    /**
     * Created on the thread that constructs the activity, so posted runnables run on that thread's
     * looper; the logo fallback load uses it.
     */
    final Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, otherwise the framework throws;
        // hence it comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // The static field keeps this activity reachable from outside. It is overwritten by each
        // new instance and cleared in onDestroy.
        instance=this;

        // A value of "0" hides the matching social button; any other value shows it.
        String showQQ=getIntent().getStringExtra("showQQ");
        String showWechat=getIntent().getStringExtra("showWechat");
        String showSina=getIntent().getStringExtra("showSina");
        //themeColor 支持透明度主题色# 格式
        String themeColor = getIntent().getStringExtra("themeColor");



        // "1" selects the dark palette here and is checked again when the checkbox is unchecked;
        // any other value gives the light palette.
        String showNight=getIntent().getStringExtra("showNight");
        // A blank theme color falls back to #ff0000, so the parseColor calls further down get a
        // parseable value.
        if(themeColor.trim().equals("")){
            themeColor = "#ff0000";
        }

        RelativeLayout  loginLayout =  findViewById(R.id.login_layout);
        ImageView backButton=  findViewById(R.id.bt_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMdDialog();
                // The loading dialog cannot be cancelled by the user, so it is dismissed before
                // finishing.
                finish();
            }
        });
        TextView numberTextView =  findViewById(R.id.number_textview);
        TextView sloganTextView =  findViewById(R.id.slogan_textview);
        TextView loginTextView =  findViewById(R.id.login_text);
        LinearLayout fastLoginView =  findViewById(R.id.fast_login_View);
        CheckBox checkBox =  findViewById(R.id.privacy_checkbox);
        TextView privacyTextview =  findViewById(R.id.privacy_textview);
        LinearLayout otherLoginView =  findViewById(R.id.otherlogin_view);
        TextView otherLoginText =  findViewById(R.id.otherlogin_text);
        LinearLayout wxLayout= findViewById(R.id.wechat);
        LinearLayout sinaLayout= findViewById(R.id.sina);
        LinearLayout qqLayout= findViewById(R.id.qq);

        if(showNight.trim().equals("1")){
            loginLayout.setBackgroundColor(Color.parseColor("#262626"));

            backButton.setColorFilter(Color.parseColor("#dddddd"));
            numberTextView.setTextColor(Color.WHITE);
        }else {
            loginLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            backButton.setColorFilter(Color.parseColor("#333333"));
            numberTextView.setTextColor(Color.parseColor("#FF3D424C"));
        }

        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each social button requires the agreement checkbox; when it is unchecked a toast
                // is shown and nothing is sent over the channel.
                if (!checkBox.isChecked()) {
                    Toast.makeText(LoginActivity.this, "请同意服务条款", Toast.LENGTH_SHORT).show();
                    return;
                }

                HashMap<String,Object> params=new HashMap<>();
                // Only the method name tells the receiving side which button was tapped; the map
                // is empty.
                GetuiflutPlugin.instance.channel.invokeMethod("WECHAT", params);
            }
        });
        sinaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBox.isChecked()) {
                    Toast.makeText(LoginActivity.this, "请同意服务条款", Toast.LENGTH_SHORT).show();
                    return;
                }
                HashMap<String,Object> params=new HashMap<>();
                GetuiflutPlugin.instance.channel.invokeMethod("SINA", params);
            }
        });
        qqLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkBox.isChecked()) {
                    Toast.makeText(LoginActivity.this, "请同意服务条款", Toast.LENGTH_SHORT).show();
                    return;
                }
                HashMap<String,Object> params=new HashMap<>();
                GetuiflutPlugin.instance.channel.invokeMethod("QQ", params);

            }
        });
        if(showQQ.trim().equals("0")){
            qqLayout.setVisibility(View.GONE);
        }else {
            qqLayout.setVisibility(View.VISIBLE);
        }
        if(showWechat.trim().equals("0")){
            wxLayout.setVisibility(View.GONE);
        }else {
            wxLayout.setVisibility(View.VISIBLE);
        }
        if(showSina.trim().equals("0")){
            sinaLayout.setVisibility(View.GONE);
        }else {
            sinaLayout.setVisibility(View.VISIBLE);
        }

        loginTextView.setTextColor(Color.WHITE);
        otherLoginText.setTextColor(Color.parseColor(themeColor));
        Drawable fastLoginDrawable = getResources().getDrawable(R.drawable.login_bg);
        // SRC_IN keeps the drawable's shape and replaces its colour with the theme colour.
        fastLoginDrawable.setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_IN);
        fastLoginView.setBackgroundDrawable(fastLoginDrawable);

        Drawable otherLoginDrawable = getResources().getDrawable(R.drawable.login_bg);
        otherLoginDrawable.setColorFilter(Color.parseColor(themeColor), PorterDuff.Mode.SRC_IN);
        otherLoginView.setBackgroundDrawable(otherLoginDrawable);
        // Alpha 50 out of 255 leaves this background about 20% opaque, a pale version of the theme
        // colour behind the other-login text.
        otherLoginView.getBackground().setAlpha(50);
        otherLoginText.setTextColor(Color.parseColor(themeColor));

         // Unlike the social buttons, this link does not check the agreement box before calling
         // the channel.
         otherLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String,Object> params=new HashMap<>();
                GetuiflutPlugin.instance.channel.invokeMethod("gyOtherLogin", params);
            }
        });
        /*
         * 协议勾选框按钮事件监听
         */
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the state, so isChecked() reflects the new value.
                // A blank themeColor falls back to red, as in onCreate.
                if (checkBox.isChecked()) {

                    Drawable checkedDrawable = getResources().getDrawable(R.drawable.img_checked);
                    String checkBoxColor = LoginActivity.this.getIntent().getStringExtra("themeColor");
                    if(checkBoxColor.trim().equals("")){
                        checkBoxColor = "#ff0000";
                    }
                    checkedDrawable.setColorFilter(Color.parseColor(checkBoxColor), PorterDuff.Mode.SRC_IN);
                    checkBox.setBackground(checkedDrawable);
                } else {

                    Drawable uncheckedDrawable = getResources().getDrawable(R.drawable.img_unchecked);
                    String unCheckBoxColor = LoginActivity.this.getIntent().getStringExtra("unCheckBoxColor");
                    if(unCheckBoxColor.trim().equals("")){
                        unCheckBoxColor = "#e8e6e6";
                    }

                    if(showNight.trim().equals("1")){
                        uncheckedDrawable.setColorFilter(Color.parseColor(unCheckBoxColor), PorterDuff.Mode.SRC_IN);
                    }else {
                        uncheckedDrawable.setColorFilter(Color.parseColor(unCheckBoxColor), PorterDuff.Mode.SRC_IN);
                    }
                    checkBox.setBackground(uncheckedDrawable);
                }
            }
        });
        //设置Logo
        final ImageView logo_imageview =  findViewById(R.id.logo_imageview);
        // The app_icon extra is tried first; the listener below switches to logoPath when that
        // fails.
        Glide.with(this)
                .load(getIntent().getStringExtra("app_icon"))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        //应用图标加载失败时改用 logoPath
                        handler.post(new Runnable(){
                            @Override
                            public void run() {
                                Glide.with(LoginActivity.this)
                                        .load(getIntent().getStringExtra("logoPath"))
                                        .transform (new FitCenter (), new RoundedCorners(30))
                                        .placeholder(R.drawable.ic_launcher)
                                        .error(R.drawable.ic_launcher)
                                        .into(logo_imageview);
                            }
                        });
                        // Returning true tells Glide the failure is handled, so the error drawable
                        // of this first request is not applied over the fallback load.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide put the loaded drawable into the ImageView as
                        // usual.
                        return false;
                    }
                })
                .transform (new FitCenter (), new RoundedCorners(30))
                .placeholder(R.drawable.ic_launcher)
                .error(R.drawable.ic_launcher)
                .into(logo_imageview);

        initPrivacyTv(privacyTextview);
        // The agreement text view is filled before it is passed to the SDK along with the other
        // views.
        gyFastLogin(numberTextView, sloganTextView, loginTextView, checkBox, privacyTextview);

    }
    @Override
    protected void onDestroy() {
        // Clears the reference only if it still points here, so destroying an older instance does
        // not wipe a newer one that already replaced it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Converts density-independent pixels to pixels, rounding to the nearest integer for positive
     * inputs. For example, density 2.0 and 10.4 dip give 20.8 + 0.5 = 21.3, cast to 21.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /*-----------加载对话框start  ---------------*/
    private Dialog mMyDialog;
    private TextView tv_tip;
    /**
     * The dialog is created and shown only once, while mMyDialog is null. Later calls just replace
     * the tip text. It cannot be cancelled by back or an outside tap, so dismissMdDialog is the
     * only way it closes.
     */
    private void showMdDialog(String message) {
        //自定义视图
        if (mMyDialog == null) {
            LayoutInflater inflater = getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.layout_commit_dialog, null);

            // tv_tip stays null if the layout lacks this id, which is why the text is set only
            // after a null check.
            tv_tip = dialogView.findViewById(R.id.tv_commit_tips);

            mMyDialog = new MyCustomDialog(this, dialogView, R.style.DialogTheme);
            mMyDialog.setCancelable(false);
            mMyDialog.show();
        }
        if(tv_tip!=null)
        tv_tip.setText(message);
    }
    public void dismissMdDialog() {
        if (mMyDialog != null && mMyDialog.isShowing()) {
            mMyDialog.dismiss();
            // Resetting to null makes the next showMdDialog call inflate and show a new dialog
            // instead of only changing text.
            mMyDialog = null;
        }
    }

    /**
     * 设置协议文本，协议名称可点击打开对应网页
     */
    private void initPrivacyTv(TextView privacyTextview) {
        //设置动态协议布局的行间距
        privacyTextview.setLineSpacing(8f,1f);
        //使协议链接可点击
        privacyTextview.setMovementMethod(LinkMovementMethod.getInstance());

        // 动态协议布局中内容为 《协议名称》 的字样
        GyPreloginResult gyPreloginResult = GYManager.getInstance().getPreLoginResult();
        // Clearing first keeps repeated calls from appending a second copy of the sentence.
        privacyTextview.setText("");
        privacyTextview.append("我已阅读并同意");
        // The first agreement name and URL come from the SDK's pre-login result; the other two
        // come from intent extras.
        privacyTextview.append(generateSpan("《" + gyPreloginResult.getPrivacyName() + "》", gyPreloginResult.getPrivacyUrl()));
        privacyTextview.append("、");
        privacyTextview.append(generateSpan("《" + getIntent().getStringExtra("serviceName")+ "》", getIntent().getStringExtra("serviceUrl")));
        privacyTextview.append("和");
        privacyTextview.append(generateSpan("《" + getIntent().getStringExtra("privacyName")+ "》", getIntent().getStringExtra("privacyUrl")));
        privacyTextview.append("");
    }

    /**
     * Makes the whole name one clickable span; a tap opens WebViewActivity with the URL and the
     * name as its title.
     */
    private SpannableString generateSpan(final String name, final String url) {
        SpannableString spannableString = new SpannableString(name);
        spannableString.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent webView = new Intent(LoginActivity.this, WebViewActivity.class);
                        // NEW_TASK lets the activity start even when the click reaches here
                        // through a non-activity context.
                        webView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        webView.putExtra("url", url);
                        webView.putExtra("title", name);
                        LoginActivity.this.startActivity(webView);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        try {
                            // Reads themeColor again without the blank fallback used in onCreate.
                            // If parseColor throws, the catch skips both setters, so the default
                            // link colour and underline remain.
                            String checkBoxColor=LoginActivity.this.getIntent().getStringExtra("themeColor");
                            ds.setColor(Color.parseColor(checkBoxColor));
                            ds.setUnderlineText(false);
                        }catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                },
                0,
                name.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     *sdk接口执行一键登录
     */
    public void gyFastLogin(TextView numberTextView, TextView sloganTextView, final TextView loginText, final CheckBox mCheckBox, TextView privacyTextview){

        // The SDK receives this activity and its views through EloginActivityParam, together with
        // the login click listener and an error listener whose body is empty.
        EloginActivityParam eloginActivityParam = new EloginActivityParam()
                .setActivity(this)
                .setNumberTextview(numberTextView)
                .setSloganTextview(sloganTextView)
                .setLoginButton(loginText)
                .setPrivacyCheckbox(mCheckBox)
                .setPrivacyTextview(privacyTextview)
                .setUiErrorListener(new EloginActivityParam.UIErrorListener() {
                    @Override
                    public void onError(String errorMsg) {

                    }
                })
                .setLoginOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // An unchecked box shows a toast and then throws, so the listener stops
                        // before the loading dialog is shown.
                        if (!mCheckBox.isChecked()) {
                            Toast.makeText(LoginActivity.this, "请同意服务条款", Toast.LENGTH_SHORT).show();
                            throw new IllegalStateException("请先仔细阅读协议并勾选，然后再点击登录");
                        }

                        // The dialog closes only through dismissMdDialog, which this class calls
                        // only from the back button.
                        showMdDialog("正在登录");
                    }
                });

        // The timeout is passed as 5 * 1000, i.e. 5000. The callbacks forward the same four
        // response fields to the channel and differ only in the method name.
        GYManager.getInstance().eAccountLogin(eloginActivityParam, 5 * 1000, new GyCallBack() {
            @Override
            public void onSuccess(GYResponse gyResponse) {

                // Any exception raised while building or sending the map is printed and not
                // rethrown, so it does not escape the SDK callback.
                try {
                    HashMap<String,Object> params=new HashMap<String,Object>();
                    params.put("success",gyResponse.isSuccess());
                    params.put("gyuid", gyResponse.getGyuid());
                    params.put("msg", gyResponse.getMsg());
                    params.put("code", gyResponse.getCode());
                    GetuiflutPlugin.instance.channel.invokeMethod("gyLoginSuccess", params);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(GYResponse gyResponse) {

                try {
                    HashMap<String,Object> params=new HashMap<>();
                    params.put("success",gyResponse.isSuccess());
                    params.put("gyuid", gyResponse.getGyuid());
                    params.put("msg", gyResponse.getMsg());
                    params.put("code", gyResponse.getCode());
                    // The Dart side tells the two outcomes apart by method name; the success flag
                    // inside the map is sent with both.
                    GetuiflutPlugin.instance.channel.invokeMethod("gyLoginFailed", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
