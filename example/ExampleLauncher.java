/*
 * Runs ExampleActivity under Robolectric as one JUnit test, waits for the first real-name
 * heartbeat, and renders the topmost window into a PNG. Nothing is asserted, and the test fails
 * only if a step throws.
 */
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part for ExampleActivity, with Robolectric as the Android host: mvn -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleLauncher {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(ExampleActivity.class).setup();
        Thread.sleep(300); // the first heartbeat comes from a Timer thread
        // Runs the tasks that the heartbeat and the SDK callbacks posted to the main looper, so
        // any dialog they open exists before the capture.
        shadowOf(Looper.getMainLooper()).idle();

        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The last window view is the topmost one, for example a dialog above the activity, so the
        // picture shows what the player would see first.
        View top = windows.get(windows.size() - 1);
        Bitmap screen = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
        top.draw(new Canvas(screen));
        // The path is relative to the working directory, so the target directory must already
        // exist when the test runs from the project root.
        try (FileOutputStream out = new FileOutputStream("target/example.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
