/*
 * Runs one network job off the UI thread and posts its outcome back through the activity handler.
 * Kind 0 sends a raw frame to host. Kind 1 configures the service grid, reading the layer input
 * state first when needed. Fields are shared between kinds: portOrColumns and screenIdOrRows mean
 * port and screen id for kind 0 but columns and rows for kind 1, and payload is a byte array or a
 * ConfigScreenReadback. Each result, success or b.Failure, goes to SendResultHandler or
 * PiGridResultHandler.
 */
package app.control;

import cz.calvotia.novastar.MainActivity;

import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

public final class RequestTask implements Runnable {
    /**
     * Kind is 0 from the raw-frame constructor and 1 from the service-grid one. run treats any
     * value other than 0 as the grid path.
     */
    public final int kind;

    public final String nodeHost;
    public final Object payload;
    public final String host;
    public final boolean enable;
    public final int portOrColumns;
    public final int screenIdOrRows;
    public final String label;
    public final MainActivity activity;

    public RequestTask(MainActivity activity, boolean enable, String nodeHost, String host, int port, byte[] payload, int screenId, String label) {
        this.kind = 0;
        this.activity = activity;
        this.enable = enable;
        this.nodeHost = nodeHost;
        this.host = host;
        this.portOrColumns = port;
        this.payload = payload;
        this.screenIdOrRows = screenId;
        this.label = label;
    }

    /**
     * Kind 1: payload is the ConfigScreenReadback passed on to configureServiceGrid.
     */
    public RequestTask(MainActivity activity, boolean enable, String nodeHost, String host, String label, int columns, int rows, ConfigScreenReadback config) {
        this.kind = 1;
        this.activity = activity;
        this.enable = enable;
        this.nodeHost = nodeHost;
        this.host = host;
        this.label = label;
        this.portOrColumns = columns;
        this.screenIdOrRows = rows;
        this.payload = config;
    }

    @Override
    public final void run() {
        Object result;
        switch (this.kind) {
            case 0: {
                byte[] frame = (byte[]) this.payload;
                MainActivity mainActivity = this.activity;
                try {
                    // When enable is set and a node host is given, a command is sent to the node
                    // before the frame. Any failure of that command is ignored.
                    if (this.enable && !StringsKt.isBlank(this.nodeHost)) {
                        try {
                            RemoteClient client = mainActivity.remoteClient;
                            int layer = mainActivity.serviceGridSourceIndex;
                            // Passes false for enable, together with the current source index, its
                            // source name, the cluster size, and screenIdOrRows as the screen id.
                            client.configureServiceGrid(this.nodeHost, false, host, layer, DisplayCommands.getSourceName(mainActivity.model, layer), mainActivity.clusterColumns, mainActivity.clusterRows, null, this.screenIdOrRows);
                        } catch (Throwable ignored) {
                        }
                        // These fields are cleared even when the node call throws, because the
                        // catch above swallows the failure.
                        mainActivity.serviceGridActive = false;
                        mainActivity.returnSourceIndex = null;
                    }
                    // portOrColumns holds the port here.
                    result = mainActivity.remoteClient.sendRawCommand(host, this.portOrColumns, frame);
                } catch (Throwable thrown) {
                    // Failures are captured as a Failure instead of thrown, so SendResultHandler is
                    // always posted.
                    result = new b.Failure(thrown);
                }
                mainActivity.handler.post(new SendResultHandler(result, mainActivity, this.label, 0));
                return;
            }

            default: {
                Ref.ObjectRef ref = new Ref.ObjectRef();
                MainActivity mainActivity = this.activity;
                // The cached state is reused, and the device is queried only when enable is set
                // and no state is cached.
                ref.element = mainActivity.returnSourceIndex;
                try {
                    if (enable && ref.element == null) {
                        Object state;
                        try {
                            RemoteClient client = mainActivity.remoteClient;
                            int port = mainActivity.model.port;
                            // The exchange is made with a timeout argument of 1800, and its reply
                            // data is reduced to one status byte.
                            state = DisplayCommands.readStatusByte(client.exchange(host, port, DisplayCommands.readLayerInputFrame(), 1800).data());
                        } catch (Throwable thrown) {
                            state = new b.Failure(thrown);
                        }
                        // A failed read leaves the state null, and that null is passed on as-is to
                        // configureServiceGrid.
                        if (state instanceof b.Failure) {
                            state = null;
                        }
                        ref.element = (Integer) state;
                    }
                    // For kind 1, portOrColumns and screenIdOrRows carry the columns and rows. The
                    // payload is passed as the readback, and the state is passed as null or an
                    // Integer.
                    result = mainActivity.remoteClient.configureServiceGrid(nodeHost, enable, host, mainActivity.serviceGridSourceIndex, label, portOrColumns, screenIdOrRows, (ConfigScreenReadback) this.payload, (Integer) ref.element);
                } catch (Throwable thrown) {
                    result = new b.Failure(thrown);
                }
                // ref is passed so PiGridResultHandler sees the state actually used, including one
                // queried just now.
                mainActivity.handler.post(new PiGridResultHandler(result, enable, mainActivity, ref, label));
                return;
            }
        }
    }
}
