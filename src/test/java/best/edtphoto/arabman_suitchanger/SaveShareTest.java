/*
 * Walks the editing screen end to end: a photo is captured, then the last suit, the last sticker
 * and a text are added, the picture is saved, and the result is shared and deleted. Screens are
 * opened from the intents each one started, and results are handed back by hand. The saved file is
 * then checked three ways: its media row, its pixels, and the share intent. Other tests cover
 * saving with no picture, saving that fails on a blocked folder, the time-based file name, and the
 * back prompt that appears only when a picture is unsaved.
 */
package best.edtphoto.arabman_suitchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.providers.media.MediaStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/**
 * Native graphics makes drawing produce real pixels, so the saved picture's colours can be
 * checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest {

    @Before
    public void registerMediaStore() {
        // The save registers its file through the media provider, and the later delete request
        // goes to it too, so a provider is registered under "media".
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    @Test
    public void saveThenShareThenDelete() {
        Robolectric.buildActivity(Best_Photo_AppFirstActivity.class).setup(); // copies suits and stickers
        Best_Photo_HomeActivity home = AppDriver.startHomeAndCapture();
        home.findViewById(R.id.frame).performClick();
        clickLastItem(openNext(home, Best_Photo_SelectAssetActivity.class).findViewById(R.id.gridView1));
        // Pausing and resuming makes home go through onResume again, as it would on returning from
        // the suit grid.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home); // back with suit s3
        home.findViewById(R.id.addemoji).performClick();
        // Peeked, not taken: openNext takes the same intent next, and receiveResult needs it to
        // match the request.
        Intent request = shadowOf(home).peekNextStartedActivity();
        clickLastItem(openNext(home, Best_Photo_StickerGridActivity.class).findViewById(R.id.sticker_gridView));
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
        home.findViewById(R.id.addtext).performClick();
        request = shadowOf(home).peekNextStartedActivity();
        Best_Photo_AddTextActivity text = openNext(home, Best_Photo_AddTextActivity.class);
        ((EditText) text.findViewById(R.id.auto_fit_edit_text)).setText("Hi");
        text.findViewById(R.id.btn_ok).performClick();
        // The add-text screen's own result intent is handed back, so home receives the typed "Hi".
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(text).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        home.findViewById(R.id.save).performClick();
        assertEquals("Saving your image.....", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        // The save is not finished when the click returns. The test idles until home finishes
        // after writing the file.
        AppDriver.idleUntil(home::isFinishing);
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());
        // Peeked here so that openNext can still take the intent to the share screen further down.
        String path = shadowOf(home).peekNextStartedActivity().getStringExtra("path");
        // The saved file must be registered in the media table under its own path, in exactly one
        // row.
        try (Cursor row = home.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, "_data=?", new String[] {path}, null)) {
            assertEquals(1, row.getCount());
        }
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertNear(0x444444, saved, 10, 10);   // photo, not the text's close handle
        assertNear(0x5D4037, saved, 60, 300);  // suit s3
        assertNear(0x4CAF50, saved, 200, 200); // sticker4
        assertNear(0x000000, saved, 63, 75);   // the H of the text
        assertNear(0x444444, saved, 285, 120); // not the sticker's delete handle
        assertNear(0x444444, saved, 25, 70);   // not the text's border

        // The share screen is built from home's intent, so it shows the picture at the saved path.
        Best_Photo_ShareDeleteActivity share = openNext(home, Best_Photo_ShareDeleteActivity.class);
        ImageView shown = share.findViewById(R.id.Iv_Image);
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(saved));
        share.findViewById(R.id.img_share).performClick();
        // Share starts a chooser whose EXTRA_INTENT holds the actual send intent, and the
        // assertions read that inner intent.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND + " image/*", send.getAction() + " " + send.getType());
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Arab Man Suit Changer"));

        share.findViewById(R.id.img_delete).performClick();
        clickInDialog("Do you want to delete this image?", DialogInterface.BUTTON_POSITIVE);
        assertEquals(102, shadowOf(share).getLastIntentSenderRequest().requestCode);
        // The toast count is taken before the result so the check can show that answering the
        // request adds exactly one toast.
        int toasts = ShadowToast.shownToastCount();
        // The system answers the intent sender's request through onActivityResult.
        shadowOf(share).callOnActivityResult(102, Activity.RESULT_OK, null);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        Intent myWork = shadowOf(share).getNextStartedActivity();
        assertEquals(Best_photo_MyWorkActivity.class.getName(), myWork.getComponent().getClassName());
        // After deleting, the share screen opens the saved-pictures screen in a new task and
        // closes itself.
        assertTrue((myWork.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && share.isFinishing());
        assertFalse(new File(path).exists());
    }

    @Test
    public void savingNeedsAPictureAndNamesTheFileByTimeInTheAppFolder() throws IOException {
        // Home with no photo refuses to save. It shows a toast and starts nothing.
        Best_Photo_HomeActivity empty = AppDriver.startHome();
        empty.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Capture or add image to save it", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());

        Best_Photo_HomeActivity home = AppDriver.startHomeAndCapture();
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/ArabManSuitChanger");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile()); // a file where the folder goes: the picture cannot be written
        home.findViewById(R.id.save).performClick();
        // The save fails on the blocked folder, so home stays open and no share screen starts.
        AppDriver.idleUntil(() -> "Image not saved".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());

        // With the blocking file gone, the folder can be made and the save goes through.
        folder.delete();
        long before = System.currentTimeMillis();
        home.findViewById(R.id.save).performClick();
        AppDriver.idleUntil(home::isFinishing);
        long after = System.currentTimeMillis();
        File saved = new File(shadowOf(home).getNextStartedActivity().getStringExtra("path"));
        assertEquals(folder, saved.getParentFile());
        assertTrue(saved.getName(), saved.getName().matches("Picture-\\d+\\.jpg"));
        // Removing every non-digit leaves the millisecond stamp; "Picture-123.jpg" gives 123. The
        // stamp must fall between the two clock reads taken around the save.
        long millis = Long.parseLong(saved.getName().replaceAll("\\D", ""));
        assertTrue(before <= millis && millis <= after);
    }

    @Test
    public void backAsksOnlyWhenAPictureIsUnsaved() {
        // With no picture, back finishes at once without asking.
        Best_Photo_HomeActivity empty = AppDriver.startHome();
        empty.onBackPressed();
        assertTrue(empty.isFinishing());

        Best_Photo_HomeActivity home = AppDriver.startHomeAndCapture();
        home.onBackPressed();
        // No keeps the unsaved picture on screen, and Yes leaves without saving.
        clickInDialog("Do you want to go back without saving this image?", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        clickInDialog("Do you want to go back without saving this image?", DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    private static <T extends Activity> T openNext(Activity from, Class<T> type) {
        // Takes the next started intent, checks which screen it targets, and builds that screen
        // from it so its extras arrive.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void clickLastItem(AdapterView<?> grid) {
        // The last: Robolectric's decodeFile of a missing file makes an empty "null" among the suits.
        int last = grid.getAdapter().getCount() - 1;
        // getView with no view to reuse builds the cell for the last position. That position also
        // serves as the id for the item click.
        grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
    }

    /**
     * Asserts the latest dialog's message before pressing the given button, then idles so the
     * click's effects run.
     */
    private static void clickInDialog(String message, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertNear(int rgb, Bitmap bitmap, int x, int y) {
        int p = bitmap.getPixel(x, y), off = 0;
        // Adds the absolute differences of the blue, green and red bytes and ignores alpha. For
        // example, 0x464442 against 0x444444 gives 2 + 0 + 2 = 4, which passes under the 40 limit.
        for (int shift = 0; shift < 24; shift += 8) off += Math.abs((p >> shift & 255) - (rgb >> shift & 255));
        assertTrue(String.format("%d,%d is %06x", x, y, p & 0xFFFFFF), off < 40);
    }
}
