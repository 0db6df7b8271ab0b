package app.control;

import b.Failure;
import cz.calvotia.novastar.MainActivity;

/**
 * Sends one ApiRequest off the UI thread. It then posts the result or a Failure to
 * ResponseHandler in mode 2.
 */
public final class RemoteCallTask implements Runnable {
    public final MainActivity activity;
    public final String address;
    public final int port;
    public final ApiRequest request;

    public RemoteCallTask(MainActivity activity, String address, int port, ApiRequest request) {
        this.activity = activity;
        this.address = address;
        this.port = port;
        this.request = request;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        Object result;
        try {
            result = mainActivity.remoteClient.sendNovaStarRequest(address, port, request);
        } catch (Throwable e) {
            // Catching every Throwable means the handler always gets a result to show.
            result = new Failure(e);
        }
        mainActivity.handler.post(new ResponseHandler(result, mainActivity, 2));
    }
}
