/*
 * Robolectric tests that drive MainActivity's controls and check what reaches the local processor
 * and HTTP servers: the bytes of each recorded frame, the HTTP request line with its body, the
 * status text and button colours. Each test calls start, then unlock with a mode and model, then
 * acts through click or drag, which settle before the asserts. Frames are matched with regular
 * expressions in which ".." leaves a byte unchecked, and assertChecksummed covers their last two
 * bytes.
 */
package app.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import standin.HttpStandIn;
import standin.ProcessorStandIn;

/** Sending commands: brightness, command grids, Lite tests, layer update, sections, cloud queue. */
public class CommandTest extends AppTest {
    /**
     * setProgress alone does not call onStopTrackingTouch, so the helper calls it to stand for the
     * end of a user drag and then settles.
     */
    private void drag(int progress) {
        activity.brightnessSlider.setProgress(progress);
        shadowOf(activity.brightnessSlider).getOnSeekBarChangeListener().onStopTrackingTouch(activity.brightnessSlider);
        settle();
    }

    /** Checks a recorded frame's checksum: 0x5555 plus every byte after the header, low byte first. */
    private static void assertChecksummed(String frame) {
        String[] bytes = frame.split(" ");
        // Worked case: body bytes summing to 0x1234 give 0x5555 + 0x1234 = 0x6789, expected as "89
        // 67". Only the low 16 bits are compared, so a sum past 0xFFFF wraps.
        int sum = 0x5555;
        // Starts after the two header bytes and stops before the two checksum bytes.
        for (int i = 2; i < bytes.length - 2; i++) {
            sum += Integer.parseInt(bytes[i], 16);
        }
        assertEquals(String.format("%02X %02X", sum & 0xFF, (sum >> 8) & 0xFF), bytes[bytes.length - 2] + " " + bytes[bytes.length - 1]);
    }

    private static String last(List<String> frames) {
        return frames.get(frames.size() - 1);
    }

    @Test
    public void aBrightnessDragReachesEachKindOfProcessor() throws Exception {
        ProcessorStandIn processor = processor("");
        HttpStandIn taurus = http(HttpStandIn.processorApi(ControllerModel.TB60.port));
        HttpStandIn hSeries = http(HttpStandIn.processorApi(ControllerModel.H5.port));
        start();
        unlock(LicenseMode.LOCAL, ControllerModel.VX1000);
        drag(40);
        assertEquals("40%", text(activity.brightnessLabel));
        String frame = last(processor.frames);
        // The pattern has 21 byte positions, which matches the "Sent 21 bytes" status asserted
        // below.
        assertTrue(frame, frame.matches("55 AA 00 .. FE FF 01 FF FF FF 01 00 01 00 00 02 01 00 66 .. .."));
        assertChecksummed(frame);
        assertEquals("Sent 21 bytes", status());

        // unlock switches the model in place, and the next drag goes out over HTTP instead of as a
        // frame.
        unlock(LicenseMode.LOCAL, ControllerModel.TB60);
        drag(75);
        // Each request is recorded as method, path and body on one line; this checks the first,
        // with an empty screenIdList.
        assertEquals("PUT /api/v1/screen/brightness {\"screenIdList\":[],\"brightness\":75}", taurus.requests.get(0));
        assertEquals("Sent PUT /api/v1/screen/brightness -> HTTP 200", status());

        unlock(LicenseMode.LOCAL, ControllerModel.H5);
        drag(10);
        String request = hSeries.requests.get(0);
        // sign and timeStamp differ on each run, so only their form is checked: 44 base64
        // characters for sign and digits for timeStamp.
        assertTrue(request, request.matches("POST /open/api/screen/writeBrightness \\{\"body\":\\{\"screenId\":0,\"deviceId\":0,\"brightness\":10},"
                + "\"sign\":\"[A-Za-z0-9+/=]{44}\",\"pId\":\"null\",\"timeStamp\":\"\\d+\"}"));
    }

    @Test
    public void aDisplayButtonSendsItsFrameIsHighlightedAndIsReportedInNodeMode() throws Exception {
        ProcessorStandIn processor = processor("");
        HttpStandIn cloud = http(HttpStandIn.cloud(18790));
        start();
        // A token is stored before unlock, and this NODE case expects a report at the cloud server
        // on the port that start wrote into cloud_url.
        activity.tokenStore().setToken("node-token");
        unlock(LicenseMode.NODE, ControllerModel.VX1000);
        click("Freeze");
        String frame = last(processor.frames);
        assertTrue(frame, frame.matches("55 AA 00 .. FE 00 00 00 00 00 01 00 04 00 00 13 02 00 04 00 .. .."));
        assertChecksummed(frame);
        assertEquals("Sent 22 bytes", status());
        // The pressed button turns TEXT_DARK, while its neighbour Normal stays TEXT_PRIMARY.
        assertEquals(activity.TEXT_DARK, ((Button) find(activity.controls, "Freeze")).getCurrentTextColor());
        assertEquals(activity.TEXT_PRIMARY, ((Button) find(activity.controls, "Normal")).getCurrentTextColor());
        String report = cloud.requests.get(0);
        assertTrue(report, report.startsWith("POST /api/debug-log {\"source\":\"tablet-vx-debug\",\"action\":\"send\",\"label\":\"Freeze\","
                + "\"model\":\"VX1000\",\"host\":\"127.0.0.1\",\"port\":\"5200\",\"timestampMs\":\""));
        // The report ends with the hex of the sent frame and its byte count, so it has to match
        // the frame the processor recorded.
        assertTrue(report, report.endsWith("\"requestHex\":\"" + frame + "\",\"bytesSent\":\"22\",\"ok\":\"true\"}"));
    }

    @Test
    public void aLiteTestSendsItsFramesInOrderAndFlashes() throws Exception {
        ProcessorStandIn processor = processor("");
        start();
        unlock(LicenseMode.LITE, ControllerModel.VX1000);
        // Looked up before the click so the same button's colour can be followed afterwards.
        Button red = (Button) find(activity.controls, "Red");
        click("Red");
        // One press sends three frames, and the asserts below check them in order.
        assertEquals(3, processor.frames.size());
        assertTrue(processor.frames.get(0).matches("55 AA 00 .. FE 00 01 FF FF FF 01 00 01 01 00 02 01 00 00 .. .."));
        assertTrue(processor.frames.get(1).matches("55 AA 00 .. FE 00 00 00 00 00 01 00 04 00 00 13 02 00 03 00 .. .."));
        assertTrue(processor.frames.get(2).matches("55 AA 00 .. FE 00 01 FF FF FF 01 00 01 01 00 02 01 00 02 .. .."));
        assertEquals("Sent Red", status());
        assertEquals(activity.TEXT_DARK, red.getCurrentTextColor());
        // Advancing the main looper clock by 400 ms lets the flash run out and returns the button
        // to TEXT_PRIMARY.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(activity.TEXT_PRIMARY, red.getCurrentTextColor());
    }

    @Test
    public void theLayerFormSendsItsFieldsClamped() throws Exception {
        ProcessorStandIn processor = processor("");
        start();
        unlock(LicenseMode.LOCAL, ControllerModel.VX1000);
        click("VX1000 layer update - Show");
        Button send = (Button) find(activity.controls, "Send layer update");
        // The form's EditText fields are taken in layout order from the button's parent, and the
        // nine values fill them in that order.
        List<EditText> fields = all((View) send.getParent(), EditText.class);
        // Includes a non-numeric entry and an out-of-range last value: 150, which the frame below
        // carries as 64, that is 100.
        String[] values = {"5", "9", "1", "ZZ", "10", "20", "1920", "1080", "150"};
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setText(values[i]);
        }
        click("Send layer update");
        String frame = last(processor.frames);
        // Sizes appear as four bytes, low byte first: 10 as 0A 00 00 00, 1920 as 80 07 00 00 and
        // 1080 as 38 04 00 00.
        assertTrue(frame, frame.matches("55 AA 00 .. FE 00 00 00 00 00 01 00 40 00 02 13 30 00 01 02 07 01 61 0A 00 00 00 14 00 00 00"
                + " 80 07 00 00 38 04 00 00( 00){26} 64 .. .."));
        assertChecksummed(frame);
        assertEquals("Sent 68 bytes", status());
    }

    @Test
    public void anOpenSectionStaysOpenAfterARebuild() {
        start();
        unlock(LicenseMode.LOCAL, ControllerModel.VX1000);
        click("Inputs - Show");
        // The rebuild replaces the buttons, so the section is looked up again by its new "Hide"
        // label.
        activity.rebuildControls();
        Button header = (Button) find(activity.controls, "Inputs - Hide");
        // The section body is the second child of the layout that holds the header.
        View body = ((LinearLayout) header.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, body.getVisibility());
        assertEquals(null, find(activity.controls, "Inputs - Show"));
    }

    @Test
    public void inCloudModeAButtonQueuesACommandAndABlankAgentIsNamed() throws Exception {
        HttpStandIn cloud = http(HttpStandIn.cloud(18790));
        start();
        activity.tokenStore().setToken("cloud-token");
        unlock(LicenseMode.CLOUD, ControllerModel.VX1000);
        // The looper is idled so the new spinner selection takes effect before the click.
        activity.connectionSpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        click("Black");
        // With no agent entered, the send is refused before any request is made.
        assertEquals("Cloud URL, token, agent required", status());
        assertTrue(cloud.requests.isEmpty());

        activity.cloudAgentInput.setText("stage-left");
        click("Black");
        // With an agent set, the command is queued by a POST whose payload carries the button's
        // model, group and label.
        assertEquals("POST /api/commands {\"agentId\":\"stage-left\",\"type\":\"set_display_mode\",\"payload\":{\"model\":\"VX1000\","
                + "\"group\":\"Display\",\"label\":\"Black\"}}", cloud.requests.get(0));
        assertEquals("Cloud queued", status());
    }
}
