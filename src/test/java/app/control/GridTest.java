/*
 * Robolectric tests that start a processor answering with fixed registers and, where needed, a
 * grid node that records each HTTP request, then unlock MainActivity as a local VX1000 and press
 * the grid and mapping buttons. Each test checks the status line and the activity's fields against
 * what reached the node or the processor. processor() and http() always come before start(), and
 * unlock() always comes before any click.
 */
package app.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import standin.HttpStandIn;
import standin.ProcessorStandIn;

/** Service grid and mapping on VX1000, whose layer 1 shows DVI 1 (source 2) at first. */
public class GridTest extends AppTest {
    /**
     * Register reply that puts layer 1 on input 02, which the app names DVI 1 and later sends as
     * returnSourceIndex 2.
     */
    static final String ON_DVI = "0000000000 12000213 02";

    /**
     * Fails with an index error when no frame has been recorded.
     */
    private static String last(List<String> frames) {
        return frames.get(frames.size() - 1);
    }

    @Test
    public void gridOnReachesTheNodeWithSourceClustersAndReturnInput() throws Exception {
        processor(ON_DVI);
        HttpStandIn node = http(HttpStandIn.gridNode());
        start();
        unlock(LicenseMode.LOCAL, ControllerModel.VX1000);
        // Twelve columns and zero rows are typed in first; the asserts below show that Grid on
        // replaces them with 8 and 1 before anything is sent.
        activity.serviceGridClusterCols.setText("12");
        activity.serviceGridClusterRows.setText("0");
        click("Grid on");
        assertEquals("8", text(activity.serviceGridClusterCols));
        assertEquals("1", text(activity.serviceGridClusterRows));
        // sourceIndex 1 is HDMI 2, the grid input. returnSourceIndex 2 is the DVI 1 input read
        // from ON_DVI, which is kept so that Grid off can go back to it.
        assertEquals("POST /api/service-grid {\"enabled\":true,\"processorHost\":\"127.0.0.1\",\"sourceIndex\":\"1\",\"sourceLabel\":\"HDMI 2\","
                + "\"clusterColumns\":\"8\",\"clusterRows\":\"1\",\"outputWidth\":\"1920\",\"outputHeight\":\"1080\",\"scaleMode\":\"pixel\","
                + "\"returnSourceIndex\":\"2\"}", node.requests.get(0));
        assertEquals("Grid updated", status());
        assertEquals(Integer.valueOf(2), activity.returnSourceIndex);
        assertTrue(activity.serviceGridActive);
        // The return index is also saved in preferences; the default of -1 would show a missing
        // key.
        assertEquals(2, activity.prefs().getInt("service_grid_return_source_index", -1));
    }

    @Test
    public void withTheNodeDownTheInputIsSwitchedDirectlyAndRestored() throws Exception {
        // No node is started here, so the grid call fails and the app switches the processor input
        // itself.
        processor(ON_DVI);
        start();
        unlock(LicenseMode.LOCAL, ControllerModel.VX1000);
        click("Grid on");
        assertEquals("Grid input: HDMI 2  return: DVI 1", status());
        assertEquals(Integer.valueOf(2), activity.returnSourceIndex);
        // Idling the main looper for 500 ms lets the posted status read run before settle() waits
        // for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
        assertTrue(text(activity.processorStatus), text(activity.processorStatus).contains("Input L1: HDMI 2"));

        click("Grid off");
        assertEquals("Restored input: DVI 1", status());
        assertEquals(null, activity.returnSourceIndex);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
        assertTrue(text(activity.processorStatus), text(activity.processorStatus).contains("Input L1: DVI 1"));
    }

    @Test
    public void mappingClosesAnActiveGridFirstThenSendsItsFrames() throws Exception {
        ProcessorStandIn processor = processor(ON_DVI);
        HttpStandIn node = http(HttpStandIn.gridNode());
        start();
        unlock(LicenseMode.LOCAL, ControllerModel.VX1000);
        click("Grid on");
        click("Show mapping");
        // The second request is the disable that Show mapping sends because the grid was active.
        assertEquals(2, node.requests.size());
        assertTrue(node.requests.get(1), node.requests.get(1).startsWith("POST /api/service-grid {\"enabled\":false,"));
        assertTrue(node.requests.get(1), node.requests.get(1).endsWith("\"returnSourceIndex\":\"2\"}"));
        assertFalse(activity.serviceGridActive);
        // This fragment is the body of DisplayCommands.writeFrame("FF01FFFFFF", "88000001", "05")
        // in ProtocolTest; Close mapping sends the same frame with data 01.
        assertTrue(last(processor.frames), last(processor.frames).contains(" FE FF 01 FF FF FF 01 00 88 00 00 01 01 00 05 "));
        assertEquals("Sent Show mapping", status());

        click("Close mapping");
        // There are still only two requests: the grid is already off, so closing the mapping talks
        // only to the processor.
        assertEquals(2, node.requests.size());
        assertTrue(last(processor.frames), last(processor.frames).contains(" FE FF 01 FF FF FF 01 00 88 00 00 01 01 00 01 "));
        assertEquals("Sent Close mapping", status());
    }
}
