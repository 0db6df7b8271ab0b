/*
 * Starts a processor on port 5200 with registers from stubs/standin/registers.txt, along with the
 * cloud, the grid node and two processor API servers. It then launches MainActivity under
 * Robolectric and lets two seconds of startup run. The visible view tree is printed as indented
 * text, and the decor view is drawn as a 1280x800 PNG to target/screen.png.
 */
package app.control;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import standin.HttpStandIn;
import standin.ProcessorStandIn;

/**
 * The README's start, not a test (surefire leaves it out unless named): every stand-in runs on
 * this machine, MainActivity starts under Robolectric as its host would, and what the screen
 * shows is printed and drawn to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchScreen extends AppTest {
    /**
     * Views that are not VISIBLE are skipped together with all their children. EditText is tested
     * before TextView because it is a TextView subclass. A Spinner's children are not walked,
     * since its selected item has already been printed.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println(indent + "[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
        } else if (view instanceof TextView) {
            // Every line of multi-line text keeps the indent.
            System.out.println(indent + ((TextView) view).getText().toString().replace("\n", "\n" + indent));
        } else if (view instanceof Spinner) {
            System.out.println(indent + "<" + ((Spinner) view).getSelectedItem() + ">");
        }
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void launch() throws Exception {
        // try-with-resources closes every server when the method ends, whether it fails or not.
        try (ProcessorStandIn processor = new ProcessorStandIn(5200, Files.readString(Path.of("stubs/standin/registers.txt")));
                HttpStandIn cloud = HttpStandIn.cloud(18790); HttpStandIn node = HttpStandIn.gridNode();
                HttpStandIn taurus = HttpStandIn.processorApi(ControllerModel.TB60.port);
                HttpStandIn hSeries = HttpStandIn.processorApi(ControllerModel.H5.port)) {
            start();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            settle();
            View root = activity.getWindow().getDecorView();
            System.out.println("===== MainActivity =====");
            print(root, "");
            System.out.println("===== status: " + status() + " =====");
            // Measure and layout with exact 1280x800 specs give the decor view the bitmap's size
            // before draw().
            root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1280, 800);
            Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen drawn to target/screen.png");
        }
    }
}
