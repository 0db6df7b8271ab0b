package app.control;

import b.Failure;
import cz.calvotia.novastar.MainActivity;

/**
 * If sendGrid is true, reads the active input, stores it, then switches layer 0 to currentInput.
 * If false, switches back to the stored input and clears it.
 */
public final class GridInputToggleTask implements Runnable {
    public final MainActivity activity;
    public final boolean sendGrid;
    public final String address;
    public final int port;
    public final String inputLabel;

    public GridInputToggleTask(MainActivity mainActivity, boolean z, String str, int i, String str2) {
        this.activity = mainActivity;
        this.sendGrid = z;
        this.address = str;
        this.port = i;
        this.inputLabel = str2;
    }

    @Override
    public final void run() {
        String str2 = this.inputLabel;
        MainActivity mainActivity = this.activity;
        boolean z = this.sendGrid;
        String str = this.address;
        int i = this.port;
        Object result;
        if (z) {
            // read the currently active input so it can be restored later
            Object result2;
            try {
                // A failed probe becomes a Failure. The switch still goes ahead.
                result2 = DisplayCommands.readStatusByte(mainActivity.remoteClient.exchange(str, i, DisplayCommands.readLayerInputFrame(), 1800).data());
            } catch (Throwable e) {
                result2 = new Failure(e);
            }
            try {
                // A failed probe keeps the stored input, so a later restore can still use it.
                Integer previous = (Integer) (!(result2 instanceof Failure) ? result2 : mainActivity.returnSourceIndex);
                mainActivity.returnSourceIndex = previous;
                mainActivity.remoteClient.sendRawCommand(str, i, DisplayCommands.buildLayerFrame(0, mainActivity.serviceGridSourceIndex));
                String previousName;
                if (previous != null) {
                    int intValue = previous.intValue();
                    previousName = DisplayCommands.getSourceName(mainActivity.model, intValue);
                    if (previousName == null) {
                        // Shown when the source has no name for this controller type.
                        previousName = "--";
                    }
                } else {
                    previousName = "--";
                }
                result = "Grid input: " + str2 + "  return: " + previousName;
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
                int intValue = previous;
                mainActivity.remoteClient.sendRawCommand(str, i, DisplayCommands.buildLayerFrame(0, intValue));
                String string = DisplayCommands.getSourceName(mainActivity.model, intValue);
                // Cleared only after the restore frame was sent, so a failed restore can be tried
                // again.
                mainActivity.returnSourceIndex = null;
                result = "Restored input: " + string;
            } catch (Throwable e) {
                result = new Failure(e);
            }
        }
        // Posts either a status string or a Failure to ResultHandler in mode 5.
        mainActivity.handler.post(new ResponseHandler(result, mainActivity, 5));
    }
}
