// Stand-in for the GY one-tap login SDK com.g.gysdk (not served; a sign-in service). It signs nobody in: the login
// button runs the screen's click listener (an exception from it stops the login) and then answers
// onFailed as a phone with no usable SIM, unless a test's own call set a success.
package com.g.gysdk;

public class GYManager {
    /** No usable SIM card. */
    public static final int CODE_NO_SIM = -20301;
    public static final int CODE_SUCCESS = 30000;
    private static final GYManager INSTANCE = new GYManager();
    private final GyPreloginResult preLoginResult = new GyPreloginResult();
    private String testGyuid;

    public static GYManager getInstance() {
        return INSTANCE;
    }

    public GyPreloginResult getPreLoginResult() {
        return preLoginResult;
    }

    /** A test's own call: the next logins succeed with this gyuid (null: none does). */
    public void setTestSuccess(String gyuid) {
        testGyuid = gyuid;
    }

    public void eAccountLogin(EloginActivityParam param, int timeout, GyCallBack callBack) {
        if (param.loginButton == null || param.privacyCheckbox == null) {
            if (param.uiErrorListener != null) {
                param.uiErrorListener.onError("login button or privacy checkbox missing");
            }
            return;
        }
        param.loginButton.setOnClickListener(v -> {
            try {
                if (param.loginOnClickListener != null) {
                    param.loginOnClickListener.onClick(v);
                }
            } catch (RuntimeException stopped) {
                return;
            }
            if (testGyuid != null) {
                callBack.onSuccess(new GYResponse(true, testGyuid, "登录成功", CODE_SUCCESS));
            } else {
                callBack.onFailed(new GYResponse(false, null, "未检测到可用的SIM卡", CODE_NO_SIM));
            }
        });
    }
}
