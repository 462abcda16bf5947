// Stand-in for the GY one-tap login SDK com.g.gysdk (not served; a sign-in service): one login result.
package com.g.gysdk;

public class GYResponse {
    private final boolean success;
    private final String gyuid;
    private final String msg;
    private final int code;

    public GYResponse(boolean success, String gyuid, String msg, int code) {
        this.success = success;
        this.gyuid = gyuid;
        this.msg = msg;
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getGyuid() {
        return gyuid;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }
}
