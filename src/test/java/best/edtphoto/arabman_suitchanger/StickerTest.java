/*
 * Places stickers on the home editing area and moves them with one-finger gestures. Two 20x20
 * stickers, red and then blue, are written to the stickers folder, and addSticker adds them
 * through the sticker grid. The tests read back the layout margins of each sticker's image, scale
 * handle and delete handle, plus the image's size and rotation. The home screen keeps a static
 * list of stickers and a static index of the touched sticker, and the tests read both.
 */
package best.edtphoto.arabman_suitchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerTest {

    private Best_Photo_HomeActivity home;
    private ViewGroup area;

    @Before
    public void startWithARedAndABlueSticker() throws IOException {
        // The list is static and outlives each activity, so it is cleared to keep indices starting
        // at 0.
        Best_Photo_HomeActivity.fingerViews.clear();
        home = AppDriver.startHome();
        area = home.findViewById(R.id.rl_sub_main);
        File dir = new File(home.getFilesDir(), "stickers");
        dir.mkdirs();
        for (int i = 0; i < 2; i++) {
            Bitmap sticker = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            // Each is a solid colour, sticker0 red and sticker1 blue, so the tests expect cell 0
            // to be red and cell 1 blue.
            sticker.eraseColor(i == 0 ? Color.RED : Color.BLUE);
            try (OutputStream out = new FileOutputStream(new File(dir, "sticker" + i + ".png"))) {
                sticker.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** Presses the sticker button, taps the given cell of the grid and hands its result back. */
    private Best_Photo_FingerView addSticker(int cell) {
        home.findViewById(R.id.addemoji).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // Code 501 is the request home uses for the sticker grid, and the result is routed back
        // under it.
        assertEquals(501, request.requestCode);
        Activity grid = Robolectric.buildActivity(Best_Photo_StickerGridActivity.class, request.intent).setup().get();
        GridView cells = grid.findViewById(R.id.sticker_gridView);
        // Thumbnails load asynchronously. The click waits until both cells exist and the chosen
        // one holds a bitmap.
        AppDriver.idleUntil(() -> cells.getChildCount() == 2
                && ((ImageView) cells.getChildAt(cell)).getDrawable() instanceof BitmapDrawable);
        cells.performItemClick(cells.getChildAt(cell), cell, cell);
        assertTrue(grid.isFinishing());
        // The grid's own result code and intent are handed back, as the system would on return.
        shadowOf(home).receiveResult(request.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The newest sticker is the last entry in home's list.
        return Best_Photo_HomeActivity.fingerViews.get(Best_Photo_HomeActivity.fingerViews.size() - 1);
    }

    /** One finger from (x0, y0) to (x1, y1) on the editing area, where stickers are placed. */
    private void gesture(int x0, int y0, int x1, int y1) {
        // A single move step goes straight to the end point, and the up event repeats it.
        AppDriver.touch(area, MotionEvent.ACTION_DOWN, x0, y0);
        AppDriver.touch(area, MotionEvent.ACTION_MOVE, x1, y1);
        AppDriver.touch(area, MotionEvent.ACTION_UP, x1, y1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FrameLayout.LayoutParams params(Best_Photo_FingerView sticker, int part) {
        // Each sticker's first child is a frame whose children 0, 1 and 2 are the image, the scale
        // handle and the delete handle.
        return (FrameLayout.LayoutParams) ((ViewGroup) sticker.getChildAt(0)).getChildAt(part).getLayoutParams();
    }

    /** "left,top" of the image, the scale handle and the delete handle. */
    private static String places(Best_Photo_FingerView sticker) {
        String places = "";
        for (int part = 0; part < 3; part++) {
            places += (part == 0 ? "" : " ") + params(sticker, part).leftMargin + "," + params(sticker, part).topMargin;
        }
        return places;
    }

    /** "left,top widthxheight" of the image. */
    private static String size(Best_Photo_FingerView sticker) {
        FrameLayout.LayoutParams image = params(sticker, 0);
        return image.leftMargin + "," + image.topMargin + " " + image.width + "x" + image.height;
    }

    @Test
    public void addTwoStickersThenDragScaleAndDeleteOne() {
        Best_Photo_FingerView red = addSticker(0);
        Best_Photo_FingerView blue = addSticker(1);
        // Tags follow the order stickers were added.
        assertEquals(0, red.getTag());
        assertEquals(1, blue.getTag());
        // Only the newest sticker shows its delete handle.
        assertEquals(View.GONE, red.topRightView.getVisibility());
        assertEquals(View.VISIBLE, blue.topRightView.getVisibility());
        // The text layer stays the area's last child, and so on top, after stickers are added.
        assertEquals(R.id.textstickerfrm, area.getChildAt(area.getChildCount() - 1).getId());
        Bitmap screen = Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888);
        area.draw(new Canvas(screen));
        // Both stickers cover (150, 150), and the later blue one is drawn above the red.
        assertEquals(Color.BLUE, screen.getPixel(150, 150));

        // A tap on the empty area deselects; a drag moves and selects only the sticker touched.
        gesture(10, 330, 10, 330);
        assertEquals(View.GONE, blue.topRightView.getVisibility());
        gesture(150, 150, 50, 50);
        // Blue started at image 100,100 with handles at 150,250 and 200,100. The drag of -100,-100
        // moves all three by that amount.
        assertEquals("0,0 50,150 100,0", places(blue));
        assertEquals(View.VISIBLE, blue.topRightView.getVisibility());
        assertEquals(1, Best_Photo_HomeActivity.touchedStickerIndex);
        // Blue now ends at 200, so (250, 250) touches only red. Red moves +20,+20 and becomes
        // selected, and blue loses its handle.
        gesture(250, 250, 270, 270);
        assertEquals("120,120 170,270 220,120", places(red));
        assertEquals("0,0 50,150 100,0", places(blue));
        assertEquals(View.GONE, blue.topRightView.getVisibility());
        assertEquals(0, Best_Photo_HomeActivity.touchedStickerIndex);

        // The handle 80 px below the centre (220, 220) pulled to 160 px doubles the size.
        gesture(220, 300, 220, 380);
        // 80 px to 160 px is a factor of 2, so 200x200 becomes 400x400. Around the centre 220,220
        // the left and top become 220 - 200 = 20.
        assertEquals("20,20 400x400", size(red));
        // The delete handle takes red off the area and leaves blue where it was.
        red.topRightView.performClick();
        assertNull(red.getParent());
        assertSame(area, blue.getParent());

        // Back closes the sticker grid without a result.
        home.findViewById(R.id.addemoji).performClick();
        Activity grid = Robolectric.buildActivity(Best_Photo_StickerGridActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        grid.findViewById(R.id.imageViewBack).performClick();
        assertTrue(grid.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(grid).getResultCode());
    }

    @Test
    public void handleTurnsAndScalesTheStickerAboutItsCentre() {
        Best_Photo_FingerView sticker = addSticker(0);
        View image = ((ViewGroup) sticker.getChildAt(0)).getChildAt(0);
        // Centre (200, 200). From straight below to straight left is a quarter turn clockwise.
        gesture(200, 300, 100, 200);
        // The distance from the centre stays 100 px, so the size is unchanged.
        assertEquals(90f, image.getRotation(), 0.01f);
        assertEquals("100,100 200x200", size(sticker));
        // From (-200, 100) to (200, 400) off the centre: a quarter turn back, twice as far.
        gesture(0, 300, 400, 600);
        assertEquals(0f, image.getRotation(), 0.01f);
        // The lengths are √50000 and √200000, a ratio of 2. So the 200x200 image becomes 400x400
        // about the centre (200, 200), with its corner at 0,0.
        assertEquals("0,0 400x400", size(sticker));
    }

    @Test
    public void dragMovesTheHandlesByTheFingerOffset() {
        Best_Photo_FingerView sticker = addSticker(0);
        AppDriver.touch(area, MotionEvent.ACTION_DOWN, 150, 150);
        // The first move is +40,+20. The idle between moves lets the sticker be laid out before
        // the second move.
        AppDriver.touch(area, MotionEvent.ACTION_MOVE, 190, 170);
        shadowOf(Looper.getMainLooper()).idle();
        // Laid out anew under the finger, the sticker still follows the finger's offset.
        AppDriver.touch(area, MotionEvent.ACTION_MOVE, 210, 180);
        AppDriver.touch(area, MotionEvent.ACTION_UP, 210, 180);
        shadowOf(Looper.getMainLooper()).idle();
        gesture(200, 200, 190, 210);
        // The first drag totals +60,+30, taking the image from 100,100 to 160,130, and the second
        // adds -10,+10 to reach 150,140. The handles keep their offsets of +50,+150 and +100,0.
        assertEquals("150,140 200,290 250,140", places(sticker));
    }
}
