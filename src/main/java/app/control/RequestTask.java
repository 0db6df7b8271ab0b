package app.control;

import cz.calvotia.novastar.MainActivity;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/**
 * Background job of two kinds: kind 0 sends a raw frame and kind 1 sends a command. Each kind
 * always posts exactly one result back through the activity handler.
 */
public final class RequestTask implements Runnable {
    public final int kind;

    public final String url;
    public final Object payload;
    public final String body;
    public final boolean flag;
    public final int code;
    public final int timeout;
    public final String label;
    public final MainActivity activity;

    /**
     * Kind 0: payload is the frame bytes.
     */
    public RequestTask(MainActivity activity, boolean flag, String url, String body, int code, byte[] payload, int timeout, String label) {
        this.kind = 0;
        this.activity = activity;
        this.flag = flag;
        this.url = url;
        this.body = body;
        this.code = code;
        this.payload = payload;
        this.timeout = timeout;
        this.label = label;
    }

    /**
     * Kind 1: payload is the ConfigScreenReadback passed on to sendCommand.
     */
    public RequestTask(MainActivity activity, boolean flag, String url, String body, String label, int code, int timeout, ConfigScreenReadback config) {
        this.kind = 1;
        this.activity = activity;
        this.flag = flag;
        this.url = url;
        this.body = body;
        this.label = label;
        this.code = code;
        this.timeout = timeout;
        this.payload = config;
    }

    @Override
    public final void run() {
        Object result;
        switch (this.kind) {
            case 0: {
                byte[] frame = (byte[]) this.payload;
                int i = MainActivity.COLOR_BLUE;
                MainActivity mainActivity = this.activity;
                String body = this.body;
                try {
                    // When flag is set and the url check passes, a command is sent to url before
                    // the frame. Any failure of that command is ignored.
                    if (this.flag && !StringsKt.isBlank(this.url)) {
                        try {
                            RemoteClient client = mainActivity.remoteClient;
                            int layer = mainActivity.serviceGridSourceIndex;
                            LinkedHashMap names = DisplayCommands.sourceNames;
                            client.configureServiceGrid(this.url, false, body, layer, DisplayCommands.getSourceName(mainActivity.model, layer), mainActivity.clusterColumns, mainActivity.clusterRows, null, this.timeout);
                        } catch (Throwable ignored) {
                        }
                        // Pending restore state and the cached state are cleared even if the
                        // command above threw.
                        mainActivity.serviceGridActive = false;
                        mainActivity.returnSourceIndex = null;
                    }
                    result = mainActivity.remoteClient.sendRawCommand(body, this.code, frame);
                } catch (Throwable thrown) {
                    // Failures are captured as a Failure instead of thrown, so SendResultHandler is
                    // always posted.
                    result = new b.Failure(thrown);
                }
                mainActivity.handler.post(new SendResultHandler(result, mainActivity, this.label, 0));
                return;
            }

            default: {
                int i = MainActivity.COLOR_BLUE;
                Ref.ObjectRef ref = new Ref.ObjectRef();
                MainActivity mainActivity = this.activity;
                // The cached state is reused, and the device is queried only when flag is set and
                // no state is cached.
                ref.element = mainActivity.returnSourceIndex;
                boolean flag = this.flag;
                String body = this.body;
                String label = this.label;
                try {
                    if (flag && ((Integer) ref.element) == null) {
                        Object state;
                        try {
                            RemoteClient client = mainActivity.remoteClient;
                            int port = mainActivity.model.port;
                            state = DisplayCommands.readStatusByte(client.exchange(body, port, DisplayCommands.readLayerInputFrame(), 1800).data());
                        } catch (Throwable thrown) {
                            state = new b.Failure(thrown);
                        }
                        // A failed query leaves the state null instead of failing the command.
                        if (state instanceof b.Failure) {
                            state = null;
                        }
                        ref.element = (Integer) state;
                    }
                    RemoteClient client = mainActivity.remoteClient;
                    String url = this.url;
                    int code = this.code;
                    int timeout = this.timeout;
                    result = client.configureServiceGrid(url, flag, body, mainActivity.serviceGridSourceIndex, label, code, timeout, (ConfigScreenReadback) this.payload, (Integer) ref.element);
                } catch (Throwable thrown) {
                    result = new b.Failure(thrown);
                }
                // ref is passed so CommandResultTask sees the state actually used, including one
                // queried just now.
                mainActivity.handler.post(new PiGridResultHandler(result, flag, mainActivity, ref, label));
                return;
            }
        }
    }
}
