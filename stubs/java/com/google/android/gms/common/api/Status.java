// Stand-in for Play services' Status (not available here): a status code; zero or below is success.
package com.google.android.gms.common.api;

public class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** Whether the call succeeded (SUCCESS is 0, SUCCESS_CACHE is -1). */
    public boolean q() {
        return statusCode <= 0;
    }
}
