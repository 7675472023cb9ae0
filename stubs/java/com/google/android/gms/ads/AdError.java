// Stand-in for the ad SDK's AdError (not available here): a code, a domain and a message.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's getCause and cause-taking constructor.
 */
public class AdError {
    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getDomain() {
        return domain;
    }

    public String getMessage() {
        return message;
    }
}
