// Stand-in for the iFlytek speech SDK (not served): reports whether an engine started.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
