/*
 * Robolectric tests with native graphics that drive the home screen's camera flow from the capture
 * button through to the edited picture, and the bitmap helpers that the flow uses. A capture stops
 * and hides the preview. It places the static `Best_Photo_HomeActivity.eraseView` as the first
 * child of the layers container and shows `CropImageHolder.image` as the background. The frame is
 * mirrored for the facing, turned and fitted to cover the editing area. The `capture` and
 * `retakeDialog` helpers both press the same capture button, so which one applies depends on
 * whether a picture is already in place. These helpers and the static fields carry the state from
 * one step to the next.
 */
package best.edtphoto.arabman_suitchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import best.photo.cutshape.CropImageHolder;

import com.google.android.cameraview.CameraView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    @Test
    public void captureShowsTheTurnedPhotoInTheEditingArea() {
        // The preview must already be shown and running, since the capture below reads its frame.
        Best_Photo_HomeActivity home = AppDriver.startHome();
        CameraView camera = home.findViewById(R.id.cameraview);
        assertTrue(camera.isShown() && camera.isStarted());

        // On resume the preview turns to the front camera after 150 ms; switch to the back one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Facing 1 is what the preview holds after resume; the toggle button sets it to 0.
        assertEquals(1, camera.getFacing());
        home.findViewById(R.id.toggleButton1).performClick();
        assertEquals(0, camera.getFacing());
        capture(home);

        // The dialog is searched for among every shown dialog instead of taken as the latest,
        // because the help dialog opens after it and becomes the latest.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ProgressDialog).findFirst().get();
        assertEquals("Capturing", shadowOf(progress).getMessage().toString());
        // The capture helper only returns once the layers container has a child, and by then the
        // progress dialog is closed and the preview is stopped and hidden.
        assertFalse(progress.isShowing());
        assertFalse(camera.isStarted());
        assertEquals(View.INVISIBLE, camera.getVisibility());

        Best_Photo_HomeActivity.EraseView eraseView = Best_Photo_HomeActivity.eraseView;
        assertSame(eraseView, ((ViewGroup) home.findViewById(R.id.lineareraseviewparent)).getChildAt(0));
        View bg = home.findViewById(R.id.bg_image);
        assertEquals(View.VISIBLE, bg.getVisibility());
        // The background holds the very bitmap object kept in `CropImageHolder.image`, not a copy.
        assertSame(CropImageHolder.image, ((BitmapDrawable) ((ImageView) bg).getDrawable()).getBitmap());


        // The 640x480 frame turned a quarter clockwise and scaled to cover: its mark at (80, 80)
        // is now at the top right.
        View area = home.findViewById(R.id.rl_sub_main);
        Bitmap photo = eraseView.drawnBitmap;
        assertEquals(area.getWidth(), photo.getWidth());
        assertEquals(area.getHeight(), photo.getHeight());
        assertTrue(photo.getHeight() > photo.getWidth());
        // A quarter turn clockwise maps a pixel (x, y) of the 640x480 frame to (480 - y, x) in a
        // 480x640 picture, so (80, 80) lands at (400, 80) before scaling. For example, an area 320
        // wide and 342 high gives k = max(0.667, 0.534) = 0.667, and the mark is expected near
        // (266, 53). Scaled coordinates can be used as they are because the fit cuts overflow only
        // at the bottom, as the next test shows.
        float k = Math.max(area.getWidth() / 480f, area.getHeight() / 640f);
        assertTrue(redAt(photo, (int) (400 * k), (int) (80 * k)));
        // The unturned position must stay clear, which rules out a frame that was only scaled.
        assertFalse(redAt(photo, (int) (80 * k), (int) (80 * k)));

        // The help dialog is the last one shown after a capture; closing it through its own close
        // view must dismiss it.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.iv_close).performClick();
        assertFalse(help.isShowing());

        // The latest wake lock is read again after resume, because resuming may acquire a new lock
        // rather than the one released on pause.
        PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        assertFalse(screenOn.isHeld());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void frameIsScaledMirroredByFacingTurnedAndFitted() {
        Best_Photo_HomeActivity home = AppDriver.startHome();
        // 64x48 grey with a red mark around (8, 8), like the camera's frame in small.
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        for (int x = 4; x < 12; x++) {
            for (int y = 4; y < 12; y++) {
                frame.setPixel(x, y, Color.RED);
            }
        }

        // The longest side becomes 200 and the ratio is kept: 64x48 gives 200 by 48 * 200 / 64 =
        // 150, and 30x60 gives 30 * 200 / 60 = 100 by 200.
        assertSize(200, 150, home.scaleBitmapToSize(frame, 200));
        assertSize(100, 200, home.scaleBitmapToSize(Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888), 200));

        // Front facing (1, set 150 ms after resume) mirrors; the switch goes to 0, which does not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // A horizontal mirror moves column 8 to 64 - 1 - 8 = 55, so the mark leaves the left edge.
        Bitmap front = home.mirrorForFacing(frame);
        assertTrue(redAt(front, 55, 8));
        assertFalse(redAt(front, 8, 8));
        home.findViewById(R.id.toggleButton1).performClick();
        assertTrue(redAt(home.mirrorForFacing(frame), 8, 8));

        // A landscape frame needs 90 degrees and a portrait 48x64 frame needs none, with the same
        // second argument.
        assertEquals(90, home.getRequiredRotation(frame, true));
        assertEquals(0, home.getRequiredRotation(Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888), true));
        // Turning 64x48 by 90 degrees gives 48x64, and the mark at (8, 8) moves to (48 - 1 - 8, 8)
        // = (39, 8).
        Bitmap turned = home.rotateImage(frame, 90);
        assertSize(48, 64, turned);
        assertTrue(redAt(turned, 39, 8));

        // Covers 90 wide by 80 high: scale 90 / 48, the overflow cut at the bottom.
        Bitmap fitted = home.fitBitmapToView(turned, 80, 90);
        assertSize(90, 80, fitted);
        assertTrue(redAt(fitted, 75, 15));
        assertFalse(redAt(fitted, 15, 15));
    }

    @Test
    public void retakeAsksFirstAndYesRestartsThePreview() {
        Best_Photo_HomeActivity home = AppDriver.startHome();
        ViewGroup layers = home.findViewById(R.id.lineareraseviewparent);
        CameraView camera = home.findViewById(R.id.cameraview);
        capture(home);
        // The help dialog is dismissed first so that the next dialog found as the latest is the
        // retake question.
        ShadowDialog.getLatestDialog().dismiss();

        // Answering no keeps the captured picture layer and leaves the preview hidden.
        retakeDialog(home).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, layers.getChildCount());
        assertFalse(camera.isShown());

        AlertDialog retake = retakeDialog(home);
        assertEquals("Do you want to retake camera image?",
                ((TextView) retake.findViewById(android.R.id.message)).getText().toString());
        // Answering yes removes the picture layer, hides the background and restarts the preview.
        retake.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, layers.getChildCount());
        assertEquals(View.GONE, home.findViewById(R.id.bg_image).getVisibility());
        assertTrue(camera.isShown() && camera.isStarted());

        // A new capture follows, and the help dialog does not come back.
        capture(home);
        // Every dialog with a close view is counted across both captures; only one such dialog
        // means the help is shown once per activity.
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.iv_close) != null).count());
    }

    @Test
    public void captureBeforeTheAreaIsLaidOutFails() {
        // Resumed but never shown, so the editing area has no size to fit the picture to.
        Best_Photo_HomeActivity home = Robolectric.buildActivity(Best_Photo_HomeActivity.class)
                .create().start().resume().get();
        // The activity has not been made visible, so the editing area has no size, and the only
        // result is a failure toast with no layer added.
        home.findViewById(R.id.capture).performClick();
        AppDriver.idleUntil(() -> "Capturing failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.lineareraseviewparent)).getChildCount());
    }

    /**
     * Presses capture and runs the main looper until a layer appears in the container, which is
     * where the capture work finishes.
     */
    private static void capture(Best_Photo_HomeActivity home) {
        ViewGroup layers = home.findViewById(R.id.lineareraseviewparent);
        home.findViewById(R.id.capture).performClick();
        AppDriver.idleUntil(() -> layers.getChildCount() > 0);
    }

    /**
     * With a picture already in place, pressing capture opens the retake question instead of
     * capturing; the dialog is returned while it is still showing.
     */
    private static AlertDialog retakeDialog(Best_Photo_HomeActivity home) {
        home.findViewById(R.id.capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void assertSize(int w, int h, Bitmap bitmap) {
        // The sizes are compared as "WxH" strings, so a failure shows both dimensions at once.
        assertEquals(w + "x" + h, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private static boolean redAt(Bitmap bitmap, int x, int y) {
        // The limits allow for the colour changes that scaling and filtering bring, while a grey
        // or blended pixel still fails.
        int color = bitmap.getPixel(x, y);
        return Color.red(color) > 200 && Color.green(color) < 60 && Color.blue(color) < 60;
    }
}
