package app.gms.api;

/**
 * Receives the result of a connection that could not be established.
 */
public interface ConnectionFailedListener {

  /**
   * Called when the connection cannot be established.
   *
   * @param result the result describing the failure.
   */
  void onConnectionFailed(j3.b_2 result);
}
