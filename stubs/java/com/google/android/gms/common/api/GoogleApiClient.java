// Stand-in for Play services' GoogleApiClient (see the README): an empty base class.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
