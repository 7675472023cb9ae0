// Stand-in for Play services' GoogleApi (not available here): a typed handle with no behaviour.
package com.google.android.gms.common.api;

public class c_2<O extends a_2.d_2> {
}
