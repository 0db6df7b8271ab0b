package app.control;

import cz.calvotia.novastar.MainActivity;

import b.Failure;
import b.Result;

/**
 * Runs one remote command off the handler's thread and posts the outcome back through the
 * activity's handler.
 */
public final class AsyncCommandTask implements Runnable {
    public final MainActivity activity;
    public final String token;
    public final String password;
    public final int port;
    public final String command;
    public final int timeoutMs;
    public final int mode;
    public final ConfigScreenReadback guardConfig;

    public AsyncCommandTask(MainActivity mainActivity, String token, String password, int port, String command, int timeoutMs, int mode, ConfigScreenReadback config) {
        this.activity = mainActivity;
        this.token = token;
        this.password = password;
        this.port = port;
        this.command = command;
        this.timeoutMs = timeoutMs;
        this.mode = mode;
        this.guardConfig = config;
    }

    @Override
    public final void run() {
        Object result;
        MainActivity mainActivity = this.activity;
        String token = this.token;
        String password = this.password;
        int port = this.port;
        String command = this.command;
        int timeoutMs = this.timeoutMs;
        int mode = this.mode;
        ConfigScreenReadback config = this.guardConfig;
        int color = MainActivity.COLOR_BLUE;
        // Any Throwable is wrapped as a Result.Failure, so a ResponseHandler is always posted,
        // even when the call throws.
        try {
            result = mainActivity.remoteClient.prepareServiceGrid(token, password, port, command, timeoutMs, mode, config);
        } catch (Throwable t) {
            result = new Failure(t);
        }
        // Posting through the handler makes ResponseHandler run on the handler's thread rather
        // than on the worker that ran this task.
        ResponseHandler runnable = new ResponseHandler(result, mainActivity, 0);
        mainActivity.handler.post(runnable);
    }
}
