// Stand-in for Play services' API client type (not available here): only used as a parameter type.
package com.google.android.gms.common.api.internal;

public class m_2<T> {
}
