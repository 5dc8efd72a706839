/*
 * Drives the suit picker that home opens from its frame button. Solid-colour 8x8 PNGs are written
 * to the suit folder, one is picked from the grid, and the test checks the static selected name,
 * the two saved preferences, the suit drawn over the area on return, and that touches pass through
 * the suit. A second test opens the grid with no suit folder and then with an empty one. Both give
 * an empty grid, and returning home leaves the suit view without a bitmap.
 */
package best.edtphoto.arabman_suitchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuitTest {

    private static void writeSuit(Context context, String name, int color) throws IOException {
        File dir = new File(context.getFilesDir(), "arab_man_suit");
        dir.mkdirs();
        Bitmap suit = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        suit.eraseColor(color);
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            suit.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static int thumbnailPixel(GridView cells, int position) {
        Drawable thumb = ((ImageView) cells.getChildAt(position)).getDrawable();
        // Returns 0 until the thumbnail is a bitmap. That never equals Color.BLUE, so the wait
        // keeps going while the thumbnail loads.
        return thumb instanceof BitmapDrawable ? ((BitmapDrawable) thumb).getBitmap().getPixel(2, 2) : 0;
    }

    @Test
    public void pickedSuitIsShownOverThePhoto() throws IOException {
        // The selected name is static and survives between tests, so each test starts it at null.
        Best_Photo_SelectAssetActivity.selectedFileName = null;
        ActivityController<Best_Photo_HomeActivity> controller =
                Robolectric.buildActivity(Best_Photo_HomeActivity.class).setup();
        Best_Photo_HomeActivity home = controller.get();
        // Mixed-case names check that the grid ignores case when it orders suits.
        writeSuit(home, "a_red.png", Color.RED);
        writeSuit(home, "B_blue.png", Color.BLUE);
        writeSuit(home, "c_green.png", Color.GREEN);
        home.findViewById(R.id.capture).performClick();
        // The wait covers the captured photo reaching the eraser view, which the eraser button and
        // its options depend on.
        AppDriver.idleUntil(() -> Best_Photo_HomeActivity.eraseView != null
                && Best_Photo_HomeActivity.eraseView.drawnBitmap != null);
        home.findViewById(R.id.erasephoto).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.eraseoptionlay).getVisibility());

        // Frame closes the eraser options before it opens the suit grid.
        home.findViewById(R.id.frame).performClick();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.eraseoptionlay).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.linearseekbar).getVisibility());
        Intent next = shadowOf(home).getNextStartedActivity();
        // Home is paused and stopped, as if covered by the grid, so that restart and resume can
        // later replay the return.
        controller.pause().stop();

        Best_Photo_SelectAssetActivity grid =
                Robolectric.buildActivity(Best_Photo_SelectAssetActivity.class, next).setup().get();
        GridView cells = grid.findViewById(R.id.gridView1);
        // Sorted ignoring case: a_red, B_blue, c_green; the second thumbnail is the blue suit.
        AppDriver.idleUntil(() -> cells.getChildCount() == 3 && thumbnailPixel(cells, 1) == Color.BLUE);
        cells.performItemClick(cells.getChildAt(1), 1, 1);
        assertTrue(grid.isFinishing());
        assertEquals("B_blue.png", Best_Photo_SelectAssetActivity.selectedFileName);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        assertEquals("B_blue.png", prefs.getString("position", null));
        // Picking the second cell stores the file name under "position" and "s1" under "name".
        assertEquals("s1", prefs.getString("name", null));

        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        View area = home.findViewById(R.id.rl_sub_main);
        Bitmap screen = Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888);
        area.draw(new Canvas(screen));
        // The centre of the area is blue, so the picked suit is drawn over the photo.
        assertEquals(Color.BLUE, screen.getPixel(area.getWidth() / 2, area.getHeight() / 2));
        // The suit lets touches through to the photo beneath.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // A false result means the suit view does not consume the touch.
        assertFalse(home.findViewById(R.id.realimageview).dispatchTouchEvent(down));
    }

    @Test
    public void missingOrEmptySuitFolderGivesAnEmptyGrid() {
        Best_Photo_SelectAssetActivity.selectedFileName = null;
        ActivityController<Best_Photo_HomeActivity> controller =
                Robolectric.buildActivity(Best_Photo_HomeActivity.class).setup();
        Best_Photo_HomeActivity home = controller.get();
        home.findViewById(R.id.frame).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        controller.pause().stop();

        Best_Photo_SelectAssetActivity grid =
                Robolectric.buildActivity(Best_Photo_SelectAssetActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((GridView) grid.findViewById(R.id.gridView1)).getCount());
        // Even with no suits, the grid screen puts one view into its ad container.
        assertEquals(1, ((android.view.ViewGroup) grid.findViewById(R.id.ad_view_container)).getChildCount());
        grid.findViewById(R.id.imageViewBack).performClick();
        assertTrue(grid.isFinishing());
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView suit = home.findViewById(R.id.realimageview);
        // With no suit picked, the suit view holds a BitmapDrawable whose bitmap is null.
        assertNull(((BitmapDrawable) suit.getDrawable()).getBitmap());

        new File(home.getFilesDir(), "arab_man_suit").mkdirs();
        // A folder that exists but is empty gives the same empty grid as a missing folder.
        grid = Robolectric.buildActivity(Best_Photo_SelectAssetActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((GridView) grid.findViewById(R.id.gridView1)).getCount());
    }
}
