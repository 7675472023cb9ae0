// Stand-in for Play services' Api (not available here): only its ApiOptions marker is used.
package com.google.android.gms.common.api;

public class a_2 {

    /** Options of an API (Api.ApiOptions). */
    public interface d_2 {
    }
}
