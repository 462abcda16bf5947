// Stand-in for the GY one-tap login SDK com.g.gysdk (not served; a sign-in service): the pre-login result, with the
// operator's privacy terms (empty).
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
}
