/*
 * Robolectric tests of the event guard on a local VX1000. A baseline is locked from the
 * processor's registers, and each 60 s check then compares fresh reads with it and names the first
 * difference, until the guard's end time stops it. The processor field holds the current
 * ProcessorStandIn, so nextCheck() can close it and answer the following check with other
 * registers. The end time comes either from a chosen hour count or from a custom date and time
 * picked in two dialogs.
 */
package app.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.widget.TimePicker;
import java.time.Duration;
import java.util.Calendar;
import org.junit.Test;
import standin.ProcessorStandIn;

/** Event guard on VX1000 against the processor stand-in. */
public class GuardTest extends AppTest {
    /** Healthy: cards P1 #000, P1 #001 and P2 #000 at 45 C, the screen of ReadTest, layer 1 on HDMI 2 with signal. */
    static final String HEALTHY = String.join("\n",
            "0001000000 00000000 0101", "0001000000 0000000A 805A", "0001000100 00000000 0101", "0001000100 0000000A 805A",
            "0001010000 00000000 0101", "0001010000 0000000A 805A", ReadTest.SCREEN,
            "0000000000 12000213 01", "0000000000 01000113 620001", "0000000000 21000113 610000");

    /**
     * Replaced by lock() and nextCheck(); the old one is closed before the next is opened.
     */
    private ProcessorStandIn processor;

    private String guard() {
        return text(activity.eventGuardStatus);
    }

    /**
     * The baseline is taken from whatever registers the processor answers when Lock current OK is
     * pressed.
     */
    private void lock(String registers) throws Exception {
        processor = processor(registers);
        start();
        unlock(LicenseMode.LOCAL, ControllerModel.VX1000);
        click("Lock current OK");
    }

    /** Restarts the processor with other registers and lets the next 60 s guard check run. */
    private void nextCheck(String registers) throws Exception {
        processor.close();
        processor = processor(registers);
        // 61 s is one second more than the check interval, so at least one check has come due;
        // settle() then waits for its reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        settle();
    }

    /**
     * A negative count of days gives a date in the past, which is used to test that a custom end
     * is refused.
     */
    private static Calendar inDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar;
    }

    /**
     * Custom opens a date dialog, and accepting it opens a time dialog; the time is always set to
     * 10:30.
     */
    private void pickCustomEnd(Calendar day) {
        click("Custom");
        DatePickerDialog datePicker = (DatePickerDialog) dialog();
        datePicker.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        press(datePicker, AlertDialog.BUTTON_POSITIVE);
        AlertDialog timePicker = dialog();
        // The time dialog's picker is found by searching its view tree for the first TimePicker.
        TimePicker picker = all(timePicker.getWindow().getDecorView(), TimePicker.class).get(0);
        picker.setHour(10);
        picker.setMinute(30);
        press(timePicker, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void hoursAndACustomEndSetGuardUntil() {
        start();
        unlock(LicenseMode.LOCAL, ControllerModel.VX1000);
        // Before any choice is made, the guard shows 72 hours.
        assertTrue(guard(), guard().startsWith("Event guard: IDLE\nGuard until: "));
        assertTrue(guard().contains("(72h)"));
        click("48h");
        assertEquals(48, activity.guardHours);
        // The expected text is built from computeGuardEnd() in local time; Calendar months start
        // at 0, hence the +1.
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(activity.computeGuardEnd());
        assertTrue(guard(), guard().contains(String.format("Guard until: %04d-%02d-%02d %02d:%02d (48h)", end.get(Calendar.YEAR),
                end.get(Calendar.MONTH) + 1, end.get(Calendar.DAY_OF_MONTH), end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE))));

        Calendar day = inDays(3);
        pickCustomEnd(day);
        assertEquals("Custom guard end set", status());
        assertTrue(guard(), guard().contains(String.format("Guard until: %04d-%02d-%02d 10:30 (custom)", day.get(Calendar.YEAR),
                day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH))));

        // A day two days back is refused: customGuardEndMs goes back to 0 and the text falls back
        // to the hour count.
        pickCustomEnd(inDays(-2));
        assertEquals("Custom time must be in future", status());
        assertEquals(0L, activity.customGuardEndMs);
        assertTrue(guard(), guard().contains("(" + activity.guardHours + "h)"));
    }

    @Test
    public void lockingAHealthyProcessorStartsTheGuardAndStopReturnsToReady() throws Exception {
        lock(HEALTHY);
        assertEquals("Guard locked", status());
        assertTrue(activity.eventGuardActive);
        assertTrue(guard(), guard().startsWith("Event guard: ACTIVE 7"));
        // The baseline counts follow HEALTHY: two cards answer on P1 and one on P2.
        assertTrue(guard(), guard().contains("Baseline: P1:2  P2:1\nWatching: ports P1:2  P2:1 | config 4 module(s), X0 Y0, 256x256"
                + " | input HDMI 2 | signal HDMI 2"));

        click("Stop guard");
        assertFalse(activity.eventGuardActive);
        assertTrue(guard(), guard().startsWith("Event guard: READY"));
        assertEquals("Guard stopped", status());
    }

    @Test
    public void lockingSaysWhyItCannot() throws Exception {
        // SCREEN alone has no card registers, so no card answers.
        lock(ReadTest.SCREEN);
        assertEquals("Cannot lock baseline\nNo receiving cards found", guard());
        assertEquals("Baseline failed", status());
        assertFalse(activity.eventGuardActive);

        processor.close();
        // Changing the last byte of this register makes HDMI 2 read as having no signal.
        processor = processor(HEALTHY.replace("0000000000 01000113 620001", "0000000000 01000113 620000"));
        click("Lock current OK");
        assertEquals("Cannot lock baseline\nNo signal on selected input: HDMI 2", guard());

        processor.close();
        // 80AA reads as 85 C, as P1 #001 shows in ReadTest, which is over the 80 C limit in the
        // alert text.
        processor = processor(HEALTHY.replace("0001010000 0000000A 805A", "0001010000 0000000A 80AA"));
        click("Lock current OK");
        assertEquals("Cannot lock baseline\nTemperature alert present", guard());
        assertFalse(activity.eventGuardActive);
    }

    @Test
    public void aCheckRaisesTheAlertNamed() throws Exception {
        lock(HEALTHY);
        nextCheck(HEALTHY);
        assertTrue(guard(), guard().contains("Last check NORMAL\nNow: ports P1:2  P2:1"));
        assertEquals("Guard normal", status());

        // Dropping the P2 card's first register leaves P2 with 0 of the 1 card in the baseline.
        nextCheck(HEALTHY.replace("0001010000 00000000 0101", ""));
        assertTrue(guard(), guard().contains("ALERT: P2 0/1"));
        assertEquals("Guard alert", status());

        // Changing the screen config register makes the read config differ from the baseline.
        nextCheck(HEALTHY.replace("0000000000 24000002 0001000100000000", "0000000000 24000002 0002000100000000"));
        assertTrue(guard(), guard().contains("ALERT: config screen changed"));

        // Input value 02 is DVI 1, as in GridTest.
        nextCheck(HEALTHY.replace("0000000000 12000213 01", "0000000000 12000213 02"));
        assertTrue(guard(), guard().contains("ALERT: input changed HDMI 2 -> DVI 1"));

        nextCheck(HEALTHY.replace("0000000000 01000113 620001", "0000000000 01000113 620000"));
        assertTrue(guard(), guard().contains("ALERT: no signal on selected input HDMI 2"));

        nextCheck(HEALTHY.replace("0001010000 0000000A 805A", "0001010000 0000000A 80AA"));
        assertTrue(guard(), guard().contains("ALERT: temperature > 80 C"));
        assertTrue(activity.guardAlert);

        // At the end time the next poll finishes the guard instead of checking.
        activity.guardEndMs = System.currentTimeMillis() - 1;
        // With the end time one millisecond in the past, this poll ends the guard; the asserts
        // follow without settle().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(activity.eventGuardActive);
        assertEquals("Guard finished", status());
        // The finished guard reports READY and ends with a Finished line.
        assertTrue(guard(), guard().startsWith("Event guard: READY") && guard().endsWith("\nFinished"));
    }
}
