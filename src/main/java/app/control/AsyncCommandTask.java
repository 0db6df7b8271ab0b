/*
 * Runs the remote client's prepareServiceGrid call with the arguments captured at construction,
 * then hands the outcome back through the activity's handler. The task does not return a value. It
 * packs either the call's return value or a Failure into a ResponseHandler with selector 0 and
 * posts that handler, so the result is processed wherever the handler's queue runs rather than on
 * the thread that ran this task.
 */
package app.control;

import cz.calvotia.novastar.MainActivity;

import b.Failure;

/**
 * Holds every argument for one grid-preparation call, so the call uses the values as they were
 * when the task was created even if the activity's settings change before it runs.
 */
public final class AsyncCommandTask implements Runnable {
    public final MainActivity activity;
    public final String nodeHost;
    public final String processorHost;
    public final int sourceIndex;
    public final String sourceLabel;
    public final int clusterColumns;
    public final int clusterRows;
    public final ConfigScreenReadback configScreen;

    public AsyncCommandTask(MainActivity activity, String nodeHost, String processorHost, int sourceIndex, String sourceLabel, int clusterColumns, int clusterRows, ConfigScreenReadback configScreen) {
        this.activity = activity;
        this.nodeHost = nodeHost;
        this.processorHost = processorHost;
        this.sourceIndex = sourceIndex;
        this.sourceLabel = sourceLabel;
        this.clusterColumns = clusterColumns;
        this.clusterRows = clusterRows;
        this.configScreen = configScreen;
    }

    @Override
    public final void run() {
        Object result;
        MainActivity mainActivity = this.activity;
        // Any Throwable is wrapped as a Failure, so a ResponseHandler is always posted, even when
        // the call throws.
        try {
            result = mainActivity.remoteClient.prepareServiceGrid(nodeHost, processorHost, sourceIndex, sourceLabel, clusterColumns, clusterRows, configScreen);
        } catch (Throwable t) {
            result = new Failure(t);
        }
        // Selector 0 picks which response path ResponseHandler takes, and a Failure result reaches
        // that same handler.
        ResponseHandler runnable = new ResponseHandler(result, mainActivity, 0);
        mainActivity.handler.post(runnable);
    }
}
