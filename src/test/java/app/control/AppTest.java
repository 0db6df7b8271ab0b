package app.control;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import cz.calvotia.novastar.MainActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import standin.HttpStandIn;
import standin.ProcessorStandIn;

/** Starts MainActivity as the app does and drives it the way its user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MainActivity activity;

    /**
     * Every server a test opens through processor or http, closed in stopExecutor so its port is
     * free for the next test.
     */
    private final List<AutoCloseable> standIns = new ArrayList<>();

    /** Points the processor IP, grid node IP and cloud URL settings at this machine, unless a test set them. */
    protected MainActivity start() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("calvotia_app", 0);
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : new String[]{"processor_host", "service_grid_node_host"}) {
            // Keys a test has already written are left alone, so a test can point a setting
            // elsewhere before it calls start.
            if (!prefs.contains(key)) {
                editor.putString(key, "127.0.0.1");
            }
        }
        if (!prefs.contains("cloud_url")) {
            editor.putString("cloud_url", "http://127.0.0.1:18790");
        }
        editor.commit();
        // commit above stores the values synchronously before this runs. setup then drives the
        // activity through create, start and resume, so its views exist on return.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    protected ProcessorStandIn processor(String registers) throws Exception {
        // Port 5200 is the processor port the tests expect, for example in the "port":"5200" field
        // of a reported send.
        ProcessorStandIn processor = new ProcessorStandIn(5200, registers);
        standIns.add(processor);
        return processor;
    }

    protected HttpStandIn http(HttpStandIn server) {
        standIns.add(server);
        return server;
    }

    /** The licence check stays in force: a test starts behind it by setting the mode itself. */
    protected void unlock(LicenseMode mode, ControllerModel model) {
        activity.license = new LicenseValidation(mode, "Test licence", mode.typeName(), "Test org", mode.typeName(), "test");
        activity.mode = mode;
        activity.model = model;
        // rebuildControls makes the control area match the new mode and model; without it, the
        // buttons of the previous mode would remain.
        activity.rebuildControls();
    }

    /** Waits for the executor's work and runs what it posted to the main looper, until both are quiet. */
    protected void settle() {
        // Executor work can post to the looper, and looper work can submit to the executor, so the
        // two are drained in turns for up to 20 rounds.
        for (int round = 0; round < 20; round++) {
            try {
                // Waits up to 60 seconds on a no-op task; a timeout or interruption fails the test
                // as an AssertionError.
                activity.executor.submit(() -> { }).get(60, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // Returns once nothing is due on the main looper after an executor round; otherwise it
            // runs what is due and tries again.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected void click(String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("No button " + text);
        }
        view.performClick();
        settle();
    }

    protected static View find(View view, String text) {
        // Matches a Button whose whole text equals text. The search is depth-first, so the first
        // match in layout order wins.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The views of one class in a tree, in layout order. */
    protected static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root itself is included when it matches, ahead of its children.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(all(group.getChildAt(i), type));
            }
        }
        return found;
    }

    /** The dialog shown last, once its show listener has run. */
    protected AlertDialog dialog() {
        // settle runs first, so a dialog opened by executor work has been shown and its show
        // listener, such as LiteSignupListener, has run.
        settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected void press(AlertDialog dialog, int which) {
        // getButton returns null until the dialog is shown, which dialog() makes sure of.
        dialog.getButton(which).performClick();
        settle();
    }

    protected String status() {
        return activity.status.getText().toString();
    }

    protected static String text(TextView view) {
        return view.getText().toString();
    }

    @After
    public void stopExecutor() throws Exception {
        if (activity != null) {
            // The executor is stopped first, so no task is still talking to a server while that
            // server closes.
            activity.executor.shutdownNow();
        }
        for (AutoCloseable standIn : standIns) {
            standIn.close();
        }
    }
}
