/*
 * Runnable that, when run, reports a failed authorization to the callbacks obtained from its
 * controller, passing a ConnectionResult with SIGN_IN_REQUIRED.
 */
package app.gms.api;

import com.google.android.gms.common.ConnectionResult;

final class ConnectionLostNotifier implements Runnable {
    final ConnectionController controller;

    ConnectionLostNotifier(ConnectionController connectionController) {
        controller = connectionController;
    }

    @Override
    public final void run() {
        ConnectionController.getCallbacks(controller).onAuthorizationFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
    }
}
