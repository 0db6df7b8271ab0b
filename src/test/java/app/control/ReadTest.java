/*
 * Robolectric tests of the three processor reads on a local VX1000: status, receiving cards and
 * screen config. The register sets CARDS, STATUS and SCREEN each hold one register and its reply
 * per line. They are joined with newlines and handed to processor() before start(). Each read's
 * text, status line and widget state are then checked against those registers, and a last test
 * runs every read with no processor answering.
 */
package app.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.Button;
import java.util.List;
import org.junit.Test;
import standin.HttpStandIn;

/** Processor reads on VX1000, against the processor stand-in with registers written here. */
public class ReadTest extends AppTest {
    /** Cards P1 #000 (45 C), P1 #001 (85 C), P1 #003 and P2 #000; P1 #002 is missing. */
    static final String CARDS = String.join("\n",
            "0001000000 00000000 0101", "0001000000 0000000A 805A", "0001000000 0300000A B2", "0001000000 01000002 80",
            "0001000100 00000000 0101", "0001000100 0000000A 80AA", "0001000100 0300000A B1",
            "0001000300 00000000 0101", "0001000300 0000000A 8050",
            "0001010000 00000000 0101", "0001010000 0000000A 8064");
    /** Processor status registers: controller id, firmware, layer 1 input (HDMI 2) and display mode (Normal). */
    static final String STATUS = String.join("\n",
            "0000000000 02000000 5A01", "0000000000 04001004 04010203", "0000000000 12000213 01", "0000000000 04000013 0300");
    /** Screen config: a 256x256 window at 0,0 (four 128-pixel modules), right and bottom 256. */
    static final String SCREEN = String.join("\n",
            "0000000000 24000002 0001000100000000", "0000000000 46000002 00010001");

    @Test
    public void readStatusShowsTheStatusLinesAndSelectsTheCurrentButtons() throws Exception {
        // Card and status registers are combined so that the first-card readback fills in as well.
        processor(CARDS + "\n" + STATUS);
        start();
        unlock(LicenseMode.LOCAL, ControllerModel.VX1000);
        click("Read status");
        assertEquals(String.join("\n", "Controller: ID 5A 01", "Firmware: 4.1.2.3", "Brightness: 50%", "Input L1: HDMI 2",
                "Display: Normal", "Test pattern: 03 00"), text(activity.processorStatus));
        assertEquals("Status loaded", status());
        // The first card readback is P1 #000: 805A gives 0x5A / 2 = 45 C, and B2 gives 5.0 V.
        assertEquals("First receiving card readback\nP1 #000\nTemperature: 45 C\nVoltage: 5.0 V", text(activity.firstReceivingCardReadback));
        // The brightness slider follows the brightness that was read back.
        assertEquals(50, activity.brightnessSlider.getProgress());
        // Buttons that match the state read back get TEXT_DARK, and the others get TEXT_PRIMARY.
        assertEquals(activity.TEXT_DARK, ((Button) find(activity.controls, "Normal")).getCurrentTextColor());
        assertEquals(activity.TEXT_PRIMARY, ((Button) find(activity.controls, "Black")).getCurrentTextColor());
        assertEquals(activity.TEXT_DARK, ((Button) find(activity.controls, "Layer 1 - HDMI 2")).getCurrentTextColor());

        // Unlocking again as H5 changes the model without a restart; its status is the API
        // description, read without any processor register.
        unlock(LicenseMode.LOCAL, ControllerModel.H5);
        click("Read status");
        assertEquals("Model: H5\nAPI: H OpenAPI /open/api\nHTTP port: 8000\nAuth: no legacy code", text(activity.processorStatus));
        assertEquals("API mode", status());
    }

    @Test
    public void readReceivingCardsFindsTheHotCardAndCountsTheMissingProbes() throws Exception {
        processor(CARDS);
        start();
        unlock(LicenseMode.LOCAL, ControllerModel.VX1000);
        // performClick() without settle() lets the text set at the start of the scan be checked;
        // settle() then waits for the scan to finish.
        find(activity.controls, "Read receiving cards").performClick();
        assertEquals("Scanning P1, P2, P3, P4, P5, P6, P7, P8, P9, P10...", text(activity.receivingCardsStatus));
        settle();
        assertEquals("Cards loaded", status());
        assertEquals(4, activity.receivingCards.size());
        // P1 #001, at 80AA or 85 C, is the only card over 80 C.
        assertEquals(String.join("\n", "Receiving cards status: ALERT", "Total: 4 cards  P1: 3  P2: 1",
                "Missing probes: 81  ALERT > 80 C: P1#001"), text(activity.receivingCardsStatus));
        click("Show details");
        // The temperatures come from 5A, AA, 50 and 64 counted as half degrees: 45, 85, 40 and 50
        // C. B1 gives 4.9 V, and the cards that have no voltage register read invalid.
        assertTrue(text(activity.receivingCardsStatus).endsWith(String.join("\n", "P1 #000  model 01 01  45 C  5.0 V",
                "P1 #001  model 01 01  85 C  4.9 V", "P1 #003  model 01 01  40 C  invalid", "P2 #000  model 01 01  50 C  invalid")));
        assertEquals("Hide details", text(activity.detailsButton));
    }

    @Test
    public void readConfigScreenDrawsTheModulesAndPreparesTheGrid() throws Exception {
        processor(CARDS + "\n" + SCREEN);
        HttpStandIn node = http(HttpStandIn.gridNode());
        start();
        unlock(LicenseMode.LOCAL, ControllerModel.VX1000);
        click("Read config screen");
        // The four modules come from the 256x256 window in SCREEN.
        assertEquals(String.join("\n", "Status: OK  Port: P1, P2", "X:0  Y:0  256x256  Right:256  Bottom:256",
                "Modules: 4  visible:4  missing:0  cards:P1:3  P2:1"), text(activity.configScreenReadback));
        List tiles = CollectionUtilsKt.modules(activity.configGridView.config);
        // The fourth module is the one at 128,128.
        assertEquals(new LogicalWallModule(4, "P1, P2", 128, 128, 128, 128), tiles.get(3));
        assertEquals(4, activity.configGridView.items.size());
        // Laying out and drawing at 400x260 runs the grid view's drawing code; the test only needs
        // it not to throw.
        activity.configGridView.layout(0, 0, 400, 260);
        activity.configGridView.draw(new Canvas(Bitmap.createBitmap(400, 260, Bitmap.Config.ARGB_8888)));
        assertEquals("Config loaded, grid prepared", status());
        // Reading the config also sends a prepare request to the grid node with the source and the
        // screen window.
        String prepare = node.requests.get(0);
        assertTrue(prepare, prepare.startsWith("POST /api/service-grid/prepare {\"processorHost\":\"127.0.0.1\",\"sourceIndex\":\"1\",\"sourceLabel\":\"HDMI 2\""));
        assertTrue(prepare, prepare.endsWith("\"configScreen\":{\"status\":\"OK\",\"port\":\"P1, P2\",\"x\":0,\"y\":0,\"width\":256,\"height\":256,\"right\":256,\"bottom\":256}}"));
    }

    @Test
    public void eachReadReportsAProcessorThatDoesNotAnswer() {
        // No processor is started, so every read fails, and each reports its own message.
        start();
        unlock(LicenseMode.LOCAL, ControllerModel.VX1000);
        click("Read status");
        assertEquals("No readable status from processor", text(activity.processorStatus));
        assertEquals("Read failed", status());
        click("Read receiving cards");
        assertEquals("Receiving cards status: ALERT\nNo receiving cards found", text(activity.receivingCardsStatus));
        assertEquals("Cards read failed", status());
        click("Read config screen");
        assertTrue(text(activity.configScreenReadback), text(activity.configScreenReadback).startsWith("Config screen\nERROR: "));
        assertEquals("ERROR", activity.configReadback.status);
        assertEquals("Config failed", status());
        assertFalse(activity.configReadback.error.isEmpty());
    }
}
