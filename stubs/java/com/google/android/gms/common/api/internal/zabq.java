// Stand-in for Play services' API client type, zabq (see the README): only used as a parameter
// type.
package com.google.android.gms.common.api.internal;

public class zabq<T> {
}
