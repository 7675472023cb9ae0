// Stand-in for Play services' GoogleApiClient (not available here): an empty base class.
package com.google.android.gms.common.api;

public abstract class d_2 {
}
