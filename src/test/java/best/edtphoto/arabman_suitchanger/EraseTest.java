/*
 * Robolectric tests of the editing area's erase tools after a capture: strokes that erase, undo,
 * redo and reset, the brush width and cursor seekbars, erasing and repairing after pan and pinch,
 * and the erase button's open and closed states. `captureAndPress` sets the fields `home`, `area`
 * and `eraseView` before each test touches anything. `touch` builds multi-pointer `MotionEvent`s,
 * sends them to the area and then draws the view. There are two ways to read the result. `render`
 * shows what the screen draws, including the cursor, in screen coordinates. `erased` reads the
 * alpha of the view's picture bitmap in picture coordinates.
 */
package best.edtphoto.arabman_suitchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;


import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraseTest {

    /**
     * These fields are empty until `captureAndPress` runs, so every test calls it before pressing
     * a button or stroking.
     */
    private Best_Photo_HomeActivity home;
    private View area;
    private Best_Photo_HomeActivity.EraseView eraseView;

    // The captured picture fills the 320x342 area 1:1; the brush sits 140 px above the finger.
    @Test
    public void strokeErasesUnderTheBrushAndUndoRedoResetWork() {
        captureAndPress(R.id.erasephoto);
        assertEquals(View.VISIBLE, home.findViewById(R.id.linearseekbar).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.eraseoptionlay).getVisibility());
        assertEquals(R.drawable.eraser1_press, iconOf(R.id.erasephoto));

        // The brush is 140 px above the finger, so a stroke along row 240 clears row 100, while
        // the row under the finger stays.
        stroke(40, 240, 280, 240);
        assertTrue(erased(160, 100));
        assertFalse(erased(160, 240));
        // The cursor is drawn in the theme colour at the stroke's end; it shows only in `render`,
        // not in the picture bitmap.
        assertEquals(home.getColor(R.color.themecolor), render().getPixel(280, 240));

        press(R.id.undo);
        assertFalse(erased(160, 100));
        press(R.id.redo);
        assertTrue(erased(160, 100));
        press(R.id.iv_reset);
        assertFalse(erased(160, 100));
        assertEquals("Reset Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void undoTakesTheNewestStrokeAndANewStrokeDropsTheRedoList() {
        captureAndPress(R.id.erasephoto);
        // These strokes clear rows 30 and 110; undo removes the newer one, at row 110.
        stroke(40, 170, 280, 170);
        stroke(40, 250, 280, 250);
        press(R.id.undo);
        assertTrue(erased(160, 30));
        assertFalse(erased(160, 110));
        press(R.id.redo);
        assertTrue(erased(160, 110));

        // A stroke made after an undo empties the redo list, so the redo that follows brings
        // nothing back. The stroke list then holds the row 170 stroke and the row 330 stroke.
        press(R.id.undo);
        stroke(40, 330, 280, 330);
        press(R.id.redo);
        assertFalse(erased(160, 110));
        assertTrue(erased(160, 190));
        assertEquals(2, Best_Photo_HomeActivity.eraseStrokes.size());
    }

    @Test
    public void brushWidthAppliesAbove25AndCursorOffsetIsTwiceItsProgress() {
        captureAndPress(R.id.erasephoto);
        SeekBar width = home.findViewById(R.id.eraserseekbar);
        // With progress 20 the cleared band reaches row 120 but not row 135, which is 35 px from
        // the brush row 100; progress 80 widens it to reach row 135.
        width.setProgress(20);
        stroke(20, 240, 120, 240);
        assertTrue(erased(70, 120));
        assertFalse(erased(70, 135));
        width.setProgress(80);
        stroke(200, 240, 300, 240);
        assertTrue(erased(250, 135));

        ((SeekBar) home.findViewById(R.id.cursorseekbar)).setProgress(30);
        stroke(20, 300, 120, 300);
        assertTrue(erased(70, 240));
        assertFalse(erased(70, 160));
    }

    @Test
    public void afterPanAndPinchStrokesEraseAndRestoreWhatIsUnderTheBrush() {
        captureAndPress(R.id.erasephoto);
        press(R.id.imgZoom);
        // In zoom mode one finger pans: this stroke moves the picture by (80 - 200, 180 - 100) =
        // (-120, 80).
        stroke(200, 100, 80, 180);
        touch(MotionEvent.ACTION_DOWN, 100, 150);
        for (int i = 0; i <= 10; i++) {
            // The pointer index 1 is shifted into the action's index bits, so this event reports
            // the second finger going down.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            // The fingers end at (70, 150) and (230, 190). Their distance goes from 100 to
            // sqrt(160² + 40²) ≈ 164.9, giving a zoom of about 1.65, and their line turns by
            // atan(40 / 160) ≈ 14 degrees.
            touch(action, 100 - 3 * i, 150, 200 + 3 * i, 150 + 4 * i);
        }
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 70, 150, 230, 190);
        touch(MotionEvent.ACTION_UP, 70, 150);
        // Moved by (-120, 80), zoomed 1.65 times and turned 14 degrees: the red mark is now here.
        Bitmap before = render();
        assertTrue(Color.red(before.getPixel(156, 119)) > 200 && Color.green(before.getPixel(156, 119)) < 60);

        // Checked on screen away from the cursor, which is drawn at the stroke's end (260, 119).
        press(R.id.erasephoto);
        // Row 259 puts the brush on row 119, the screen row of the moved mark.
        stroke(100, 259, 260, 259);
        assertEquals(0, Color.alpha(render().getPixel(156, 119)));
        assertEquals(before.getPixel(156, 259), render().getPixel(156, 259));
        // The picture bitmap is left intact at these raw screen coordinates, which shows that
        // strokes are mapped through the pan and pinch before erasing.
        assertFalse(erased(156, 119)); // where it would be on a picture never moved

        // Repair puts back the original pixels under the brush.
        press(R.id.iv_repair);
        stroke(100, 259, 260, 259);
        assertEquals(before.getPixel(156, 119), render().getPixel(156, 119));

        // A second press on repair switches it off, so the same stroke erases again.
        press(R.id.iv_repair);
        stroke(100, 259, 260, 259);
        assertEquals(0, Color.alpha(render().getPixel(156, 119)));
    }

    @Test
    public void eraseButtonNeedsAPictureAndClosingTheOptionsKeepsTheErasing() {
        // Clearing the static view makes the erase button find no picture, so it shows a toast
        // instead of the tools.
        Best_Photo_HomeActivity.eraseView = null; // as in a fresh process
        AppDriver.startHome().findViewById(R.id.erasephoto).performClick();
        assertEquals("Capture Image First", ShadowToast.getTextOfLatestToast());

        captureAndPress(R.id.erasephoto);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays out the open options
        stroke(40, 240, 280, 240);
        // Pressing erase while its options are open closes them and turns erasing off, so the next
        // stroke, at row 330, must leave row 190 untouched.
        press(R.id.erasephoto);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.eraseoptionlay).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.linearseekbar).getVisibility());
        assertEquals(R.drawable.eraser1_unpress, iconOf(R.id.erasephoto));
        stroke(40, 330, 280, 330);
        assertFalse(erased(160, 190));

        // The erased pixels outlast the closed options and a visit to the suit grid.
        press(R.id.frame);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnResume(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(erased(160, 100));
        assertEquals(1, Best_Photo_HomeActivity.eraseStrokes.size());
    }

    private void captureAndPress(int button) {
        home = AppDriver.startHomeAndCapture();
        area = home.findViewById(R.id.rl_sub_main);
        // The help dialog shown after a capture is dismissed so that it does not cover the editing
        // area during the strokes.
        ShadowDialog.getLatestDialog().dismiss();
        eraseView = Best_Photo_HomeActivity.eraseView;
        press(button);
    }

    private void press(int id) {
        home.findViewById(id).performClick();
    }

    private int iconOf(int id) {
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** One finger from (x0, y0) to (x1, y1); the screen draws the view after every event. */
    private void stroke(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        // Ten evenly spaced moves between the down and up events give 12 events; for example, a
        // stroke from x 40 to 280 moves 24 px per step.
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    /** Sends one event of one or two fingers (x, y pairs) to the editing area, then draws. */
    private void touch(int action, float... xy) {
        // Each pair of values is one finger, and the pointer ids follow the order of the pairs,
        // starting at 0.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; meta state, button state, device, edge flags,
        // source and flags are 0, and the x and y precision are 1.
        MotionEvent event = MotionEvent.obtain(now, now, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        area.dispatchTouchEvent(event);
        // The event goes back to the pool once the view has handled it, because `obtain` took it
        // from there.
        event.recycle();
        // Drawing after every event keeps drawing interleaved with input, as on a device screen.
        render();
    }

    private Bitmap render() {
        // The offscreen bitmap has the area's size, so its pixels are screen coordinates and
        // include the cursor overlay.
        Bitmap screen = Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888);
        eraseView.draw(new Canvas(screen));
        return screen;
    }

    private boolean erased(int x, int y) {
        // An alpha of 0 in the picture bitmap means erased; picture coordinates match the screen
        // only while the picture has not been moved.
        return Color.alpha(eraseView.drawnBitmap.getPixel(x, y)) == 0;
    }
}
