package app.gms.api;

final class ConnectionLostNotifier implements Runnable {
    final ConnectionController controller;

    ConnectionLostNotifier(ConnectionController connectionController) {
        controller = connectionController;
    }

    @Override
    public final void run() {
        // Reads the callbacks when run, not when built, so it uses whatever the controller holds
        // then.
        ConnectionController.getCallbacks(controller).onAuthorizationFailed(new j3.b_2(4));
    }
}
