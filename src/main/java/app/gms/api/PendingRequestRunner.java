package app.gms.api;

final class PendingRequestRunner implements Runnable {
    final y3.l_2 request;
    final ConnectionController controller;

    PendingRequestRunner(ConnectionController connectionController, y3.l_2 pendingRequest) {
        this.controller = connectionController;
        request = pendingRequest;
    }

    @Override
    public final void run() {
        // The request captured at construction is handed over unchanged when this runnable
        // executes.
        ConnectionController.dispatchPendingRequest(this.controller, request);
    }
}
