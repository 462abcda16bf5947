// Stand-in for the GY one-tap login SDK com.g.gysdk (not served; a sign-in service): the pre-login result, with the
// operator's privacy terms (empty unless a test sets them).
package com.g.gysdk;

public class GyPreloginResult {
    private String privacyName = "";
    private String privacyUrl = "";

    public String getPrivacyName() {
        return privacyName;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    /** A test's own operator terms. */
    public void setPrivacy(String privacyName, String privacyUrl) {
        this.privacyName = privacyName;
        this.privacyUrl = privacyUrl;
    }
}
