package app.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void firstStartShowsTheLockedTokenCardInSoftKiosk() {
        start();
        assertEquals(LicenseMode.LOCKED, activity.mode);
        assertNotNull(find(activity.controls, "Insert existing token"));
        assertNotNull(find(activity.controls, "Get free Lite token"));
        assertEquals("Soft kiosk active", status());
        assertTrue(text(activity.tokenSummary).contains("No token connected"));
    }
}
