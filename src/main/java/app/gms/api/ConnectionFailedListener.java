package app.gms.api;

import com.google.android.gms.common.ConnectionResult;

/**
 * Receives the result of a connection that could not be established.
 */
public interface ConnectionFailedListener {

  /**
   * Called when the connection cannot be established.
   *
   * @param result the result describing the failure.
   */
  void onConnectionFailed(ConnectionResult result);
}
