package app.control;

import b.Failure;
import cz.calvotia.novastar.MainActivity;

/**
 * Sends one ApiRequest off the UI thread. It then posts the result or a Failure to
 * ResultHandler in mode 2.
 */
public final class RemoteCallTask implements Runnable {
    public final MainActivity activity;
    public final String address;
    public final int port;
    public final ApiRequest request;

    public RemoteCallTask(MainActivity mainActivity, String str, int i, ApiRequest taurusApiCommand) {
        this.activity = mainActivity;
        this.address = str;
        this.port = i;
        this.request = taurusApiCommand;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        String str = this.address;
        int i = this.port;
        ApiRequest taurusApiCommand = this.request;
        Object result2;
        try {
            result2 = mainActivity.remoteClient.sendNovaStarRequest(str, i, taurusApiCommand);
        } catch (Throwable e) {
            // Catching every Throwable means the handler always gets a result to show.
            result2 = new Failure(e);
        }
        mainActivity.handler.post(new ResponseHandler(result2, mainActivity, 2));
    }
}
