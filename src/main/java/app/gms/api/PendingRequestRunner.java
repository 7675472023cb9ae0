/*
 * Runnable that, when run, passes its controller and stored pending request to
 * ConnectionController.dispatchPendingRequest, so the dispatch happens whenever the Runnable is
 * executed.
 */
package app.gms.api;

import com.google.android.gms.signin.internal.zak;

final class PendingRequestRunner implements Runnable {
    final zak request;
    final ConnectionController controller;

    PendingRequestRunner(ConnectionController connectionController, zak pendingRequest) {
        this.controller = connectionController;
        request = pendingRequest;
    }

    @Override
    public final void run() {
        ConnectionController.dispatchPendingRequest(this.controller, request);
    }
}
