// Stand-in for Play services' GoogleApi (see the README): a typed handle with no behaviour.
package com.google.android.gms.common.api;

public class GoogleApi<O extends Api.ApiOptions> {
}
