package best.edtphoto.arabman_suitchanger;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the app the way a person would: starts screens, waits for their work, touches views. */
final class AppDriver {

    private AppDriver() {
    }

    /** Runs the main looper and lets background tasks finish until the condition holds. */
    static void idleUntil(BooleanSupplier condition) {
        // 500 rounds with 10 ms sleeps give about 5 seconds of real time before the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The sleep lets background threads progress, since idling the looper only runs
                // work on the main thread.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the waiting goes on.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting");
    }

    static Best_Photo_HomeActivity startHome() {
        Best_Photo_HomeActivity home = Robolectric.buildActivity(Best_Photo_HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Captures with the back camera on a fresh home screen (150 ms after resume the app turns to
     * the front one) and waits until the photo is in the eraser view.
     */
    static Best_Photo_HomeActivity startHomeAndCapture() {
        Best_Photo_HomeActivity home = startHome();
        // Letting 200 ms pass puts the 150 ms switch to the front camera behind us, so the toggle
        // below is not undone by it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        home.findViewById(R.id.toggleButton1).performClick();
        home.findViewById(R.id.capture).performClick();
        ViewGroup layers = home.findViewById(R.id.lineareraseviewparent);
        // The capture finishes asynchronously; the eraser layer appearing marks that it is done.
        idleUntil(() -> layers.getChildCount() > 0);
        return home;
    }

    /** Sends one touch event at view coordinates (x, y); a pointer-less gesture of one finger. */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool only after dispatch has returned.
        event.recycle();
    }
}
