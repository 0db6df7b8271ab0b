/*
 * Sends raw command frames to a device on a worker thread and posts the outcome to the UI thread.
 * The single-frame path reports a send event, with the sent hex or, on failure, the frame's hex
 * and error text, then hands the result to ResponseHandler mode 4. The list path sends the frames
 * in order and adds up the bytes sent. It reports no event and hands the total to
 * SendResultHandler mode 1.
 */
package app.control;

import b.Failure;
import kotlin.Pair;
import b.Result;
import kotlin.collections.MapsKt;
import cz.calvotia.novastar.MainActivity;

import java.util.Iterator;
import java.util.List;

public final class SendRunnable implements Runnable {
    // 0 sends a single frame, 1 sends a list of frames
    public final int mode;
    public final MainActivity activity;
    public final String address;
    public final int port;
    /**
     * Either a byte[] for mode 0 or a List of byte[] for mode 1, fixed by whichever constructor
     * ran.
     */
    public final Object payload;
    public final String label;

    public SendRunnable(MainActivity activity, String address, int port, byte[] frame, String label) {
        mode = 0;
        this.activity = activity;
        this.address = address;
        this.port = port;
        this.payload = frame;
        this.label = label;
    }

    public SendRunnable(MainActivity activity, List frames, String address, int port, String label) {
        mode = 1;
        this.activity = activity;
        this.payload = frames;
        this.address = address;
        this.port = port;
        this.label = label;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                {
                    MainActivity mainActivity = this.activity;
                    byte[] frame = (byte[]) this.payload;
                    Object result;
                    try {
                        result = mainActivity.remoteClient.sendRawCommand(address, port, frame);
                    } catch (Throwable e) {
                        result = new Failure(e);
                    }
                    // Result.exceptionOrNull separates the Failure made in the catch from a normal
                    // SendResult.
                    Throwable error = Result.exceptionOrNull(result);
                    if (error == null) {
                        Pair[] fields = new Pair[3];
                        SendResult sendResult = (SendResult) result;
                        fields[0] = new Pair("requestHex", sendResult.hex);
                        fields[1] = new Pair("bytesSent", String.valueOf(sendResult.bytesSent));
                        fields[2] = new Pair("ok", "true");
                        mainActivity.reportEvent("send", label, address, port, MapsKt.mapOf(fields));
                    } else {
                        // On failure, no SendResult exists, so the event carries the hex of the
                        // frame that was meant to go out.
                        String templateHex = DisplayCommands.toHexString(frame);
                        Pair templatePair = new Pair("templateHex", templateHex);
                        Pair okPair = new Pair("ok", "false");
                        String message = error.getMessage();
                        // A null message is reported as an empty string, so the event map holds no
                        // null value.
                        String errorText = message == null ? "" : message;
                        mainActivity.reportEvent("send", label, address, port, MapsKt.mapOf(templatePair, okPair, new Pair("error", errorText)));
                    }
                    // UI work is left to ResponseHandler on the handler's thread.
                    mainActivity.handler.post(new ResponseHandler(result, mainActivity, 4));
                    return;
                }
            default:
                {
                    MainActivity mainActivity = this.activity;
                    List frames = (List) this.payload;
                    Object result;
                    try {
                        // The first failing frame ends the loop. Frames before it have already
                        // been sent, and the partial byte total is dropped in favour of the
                        // Failure.
                        Iterator iterator = frames.iterator();
                        int totalSent = 0;
                        int index = 0;
                        while (iterator.hasNext()) {
                            Object next = iterator.next();
                            int nextIndex = index + 1;
                            if (index < 0) {
                                throw new ArithmeticException("Index overflow has happened.");
                            }
                            byte[] frame = (byte[]) next;
                            totalSent += mainActivity.remoteClient.sendRawCommand(address, port, frame).bytesSent;
                            // short pause between consecutive frames
                            if (index < frames.size() - 1) {
                                // The pause is skipped after the last frame. For 3 frames it runs
                                // after frames 0 and 1 only, so the two 90 ms waits add 180 ms.
                                Thread.sleep(90L);
                            }
                            index = nextIndex;
                        }
                        // The total becomes the result that SendResultHandler checks. An empty
                        // list sends nothing and reports success with 0.
                        result = totalSent;
                    } catch (Throwable e) {
                        result = new Failure(e);
                    }
                    // SendResultHandler mode 1 shows success without saving preferences.
                    mainActivity.handler.post(new SendResultHandler(result, mainActivity, this.label, 1));
                    return;
                }
        }
    }
}
