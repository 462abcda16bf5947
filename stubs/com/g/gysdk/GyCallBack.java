// Stand-in for the GY one-tap login SDK com.g.gysdk (not served; a sign-in service): the login result.
package com.g.gysdk;

public interface GyCallBack {
    void onSuccess(GYResponse response);

    void onFailed(GYResponse response);
}
