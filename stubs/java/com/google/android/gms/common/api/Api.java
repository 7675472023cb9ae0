// Stand-in for Play services' Api (see the README): only its ApiOptions marker is used.
package com.google.android.gms.common.api;

public class Api {

    public interface ApiOptions {
    }
}
