// Stand-in for the iFlytek speech SDK (not served): its result codes.
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** The platform engine could not start or failed. */
    public static final int ERROR_ENGINE_INIT_FAIL = 21001;
    /** Speaking was stopped before it completed. */
    public static final int ERROR_INTERRUPT = 20017;
}
