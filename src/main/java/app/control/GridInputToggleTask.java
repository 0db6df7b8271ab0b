package app.control;

import b.Failure;
import cz.calvotia.novastar.MainActivity;

/**
 * If sendGrid is true, reads the active input, stores it, then switches layer 0 to the grid input.
 * If false, switches back to the stored input and clears it.
 */
public final class GridInputToggleTask implements Runnable {
    public final MainActivity activity;
    public final boolean sendGrid;
    public final String address;
    public final int port;
    public final String inputLabel;

    public GridInputToggleTask(MainActivity activity, boolean sendGrid, String address, int port, String inputLabel) {
        this.activity = activity;
        this.sendGrid = sendGrid;
        this.address = address;
        this.port = port;
        this.inputLabel = inputLabel;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        Object result;
        if (sendGrid) {
            // read the currently active input so it can be restored later
            Object probe;
            try {
                // A failed probe becomes a Failure. The switch still goes ahead.
                probe = DisplayCommands.readStatusByte(mainActivity.remoteClient.exchange(address, port, DisplayCommands.readLayerInputFrame(), 1800).data());
            } catch (Throwable e) {
                probe = new Failure(e);
            }
            try {
                // A failed probe keeps the stored input, so a later restore can still use it.
                Integer previous = (Integer) (!(probe instanceof Failure) ? probe : mainActivity.returnSourceIndex);
                mainActivity.returnSourceIndex = previous;
                mainActivity.remoteClient.sendRawCommand(address, port, DisplayCommands.buildLayerFrame(0, mainActivity.serviceGridSourceIndex));
                String previousName;
                if (previous != null) {
                    previousName = DisplayCommands.getSourceName(mainActivity.model, previous);
                    if (previousName == null) {
                        // Shown when the source has no name for this controller type.
                        previousName = "--";
                    }
                } else {
                    previousName = "--";
                }
                result = "Grid input: " + inputLabel + "  return: " + previousName;
            } catch (Throwable e) {
                result = new Failure(e);
            }
        } else {
            try {
                Integer previous = mainActivity.returnSourceIndex;
                // A restore with no stored input ends here as a Failure.
                if (previous == null) {
                    throw new IllegalStateException("No stored previous input");
                }
                mainActivity.remoteClient.sendRawCommand(address, port, DisplayCommands.buildLayerFrame(0, previous));
                String restoredName = DisplayCommands.getSourceName(mainActivity.model, previous);
                // Cleared only after the restore frame was sent, so a failed restore can be tried
                // again.
                mainActivity.returnSourceIndex = null;
                result = "Restored input: " + restoredName;
            } catch (Throwable e) {
                result = new Failure(e);
            }
        }
        // Posts either a status string or a Failure to ResponseHandler in mode 5.
        mainActivity.handler.post(new ResponseHandler(result, mainActivity, 5));
    }
}
