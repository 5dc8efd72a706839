/*
 * Runs under Robolectric like a test: it sets up the launcher, renders its whole window into a
 * bitmap, saves it as a PNG, then prints every visible text in view-tree order.
 */
package best.edtphoto.arabman_suitchanger;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.media.MediaStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Not a test: the README's start command. Robolectric, the host here, launches the launcher, draws
 * its window to target/start.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The provider is registered before the launcher starts, as in the tests.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        Activity launcher = Robolectric.buildActivity(Best_Photo_AppFirstActivity.class).setup().get();
        View window = launcher.getWindow().getDecorView();
        // The bitmap takes the window's size after setup, so the PNG covers the whole screen.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder is missing.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/start.png. On screen:");
        printTexts(window);
    }

    /**
     * Visits views depth first in child order. isShown also checks that every ancestor is visible,
     * and ViewGroups are always searched whatever their own type.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
