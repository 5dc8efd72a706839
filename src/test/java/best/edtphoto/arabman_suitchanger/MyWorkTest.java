/*
 * Drives the saved-pictures screen against JPEG files written into the app's picture folder,
 * reaching it either from the launcher's button or by building it directly. The tests select
 * pictures with their marks or with select-all, confirm deletion in a dialog, then supply the
 * system's answer to the delete request themselves, since nothing else sends it. They then check
 * the grid, the info text and the files left on disk. Tapping a picture hands its path to the next
 * screen, and each test's `myWork` and `list` hold the screen most recently opened.
 */
package best.edtphoto.arabman_suitchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyWorkTest {
    /**
     * Every test writes its pictures here, and the listing and deletion results are checked
     * against the same folder.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/ArabManSuitChanger");
    private Best_photo_MyWorkActivity myWork;
    private RecyclerView list;

    /**
     * The activity and the delete request use the media provider, so a provider class is
     * registered under the "media" authority before each test.
     */
    @Before
    public void registerMediaStore() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    @Test
    public void selectTwoAndDeleteThemThenOpenTheLast() throws IOException {
        save("Picture-1.jpg", "Picture-2.jpg", "Picture-3.jpg");
        Activity launcher = Robolectric.buildActivity(Best_Photo_AppFirstActivity.class).setup().get();
        launcher.findViewById(R.id.btn_mywork).performClick();
        // Builds the screen from the intent the launcher started, so it gets any extras the
        // launcher put on that intent.
        open(shadowOf(launcher).getNextStartedActivity());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(3, list.getChildCount());
        ImageView picture = list.getChildAt(0).findViewById(R.id.mainbg);
        // The thumbnail loads asynchronously, so the test waits for the drawable before it checks
        // the views around it.
        AppDriver.idleUntil(() -> picture.getDrawable() != null); // loaded through Glide
        assertEquals(View.GONE, myWork.findViewById(R.id.info_text).getVisibility());
        assertEquals(View.VISIBLE, myWork.findViewById(R.id.selectall).getVisibility());

        // The list shows names in reverse order, Picture-3, Picture-2, Picture-1, so marks 0 and 1
        // select Picture-3 and Picture-2, and Picture-1 is left behind.
        tap(mark(0));
        assertTrue(shows(mark(0), R.drawable.ic_select));
        assertEquals(View.VISIBLE, myWork.findViewById(R.id.deleteall).getVisibility());
        tap(mark(1));
        tap(myWork.findViewById(R.id.deleteall));
        // With two pictures selected the dialog uses the plural wording. The one-picture case
        // checks the singular wording.
        clickInDialog("Do you want to delete this images?", DialogInterface.BUTTON_POSITIVE);
        // Deletion goes through an intent-sender request with code 102, and the files are removed
        // only once deliverDeleteResult answers it.
        assertEquals(102, shadowOf(myWork).getLastIntentSenderRequest().requestCode);
        deliverDeleteResult();
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getChildCount());
        assertEquals(Arrays.asList("Picture-1.jpg"), Arrays.asList(folder.list()));

        // Tapping the last remaining picture passes its full path on and closes this screen.
        assertEquals(Arrays.asList(new File(folder, "Picture-1.jpg").getPath()), openedPaths());
        assertTrue(myWork.isFinishing());
    }

    @Test
    public void listsOnlyJpgFilesByNameIgnoringCaseReversed() throws IOException {
        // The .png file is left out. A case-insensitive order gives a, B, c, and the reverse is c,
        // B, a. A plain case-sensitive order would put B first and end as c, a, B.
        save("a.jpg", "B.jpg", "c.jpg", "d.png");
        open(null);
        assertEquals(Arrays.asList(folder + "/c.jpg", folder + "/B.jpg", folder + "/a.jpg"), openedPaths());
    }

    @Test
    public void selectAllTogglesAndBackClearsOnlyAFullSelection() throws IOException {
        save("Picture-1.jpg", "Picture-2.jpg");
        open(null);
        View selectAll = myWork.findViewById(R.id.selectall);
        // The first tap selects every picture and the second clears them all, and clearing also
        // hides the delete button.
        tap(selectAll);
        assertIcons(R.drawable.ic_select_all, R.drawable.ic_select);
        tap(selectAll);
        assertIcons(R.drawable.ic_unselect, R.drawable.ic_unselect_umg);
        assertEquals(View.GONE, myWork.findViewById(R.id.deleteall).getVisibility());

        // With every picture selected, back clears the selection and keeps the screen open.
        tap(selectAll);
        myWork.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(myWork.isFinishing());
        assertIcons(R.drawable.ic_unselect, R.drawable.ic_unselect_umg);

        // Only one of the two pictures is selected, so the singular message appears. Answering No
        // keeps the selection partial, and back then finishes the screen.
        tap(mark(1));
        tap(myWork.findViewById(R.id.deleteall));
        clickInDialog("Do you want to delete this image?", DialogInterface.BUTTON_NEGATIVE);
        myWork.onBackPressed();
        assertTrue(myWork.isFinishing());
    }

    @Test
    public void infoTextShowsWithoutFolderAndAfterDeletingAll() throws IOException {
        // No folder exists yet, so the screen shows the info text instead of the grid.
        open(null);
        assertNothingListed();

        save("Picture-1.jpg", "Picture-2.jpg");
        open(null);
        tap(myWork.findViewById(R.id.selectall));
        tap(myWork.findViewById(R.id.deleteall));
        // The dialog still counts two pictures, but only one file exists when the deletion is
        // confirmed. The screen must still end with nothing listed.
        new File(folder, "Picture-2.jpg").delete(); // removed outside the app before Yes
        clickInDialog("Do you want to delete this images?", DialogInterface.BUTTON_POSITIVE);
        deliverDeleteResult();
        assertNothingListed();
    }

    private void assertNothingListed() {
        assertEquals(View.VISIBLE, myWork.findViewById(R.id.info_text).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, myWork.findViewById(R.id.selectall).getVisibility());
    }

    private void open(Intent intent) {
        // Each call builds a fresh activity and replaces both fields, so helpers always act on the
        // latest screen. Idling runs the work that setup posted.
        myWork = Robolectric.buildActivity(Best_photo_MyWorkActivity.class, intent).setup().get();
        list = myWork.findViewById(R.id.myphotolist);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps every picture in turn and returns the paths handed to the share screen. */
    private List<String> openedPaths() {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).findViewById(R.id.mainbg).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads the intent
            // started by its own click, in screen order.
            paths.add(shadowOf(myWork).getNextStartedActivity().getStringExtra("path"));
        }
        return paths;
    }

    /** The system answers the delete request, an intent sender, through onActivityResult. */
    private void deliverDeleteResult() {
        // The code 102 must match the one the screen asked with, or it would not treat this as the
        // answer to its delete request.
        shadowOf(myWork).callOnActivityResult(102, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ImageView mark(int position) {
        return list.getChildAt(position).findViewById(R.id.selectionimg);
    }

    private static void tap(View view) {
        view.performClick();
        // Idling after each click lets posted updates to icons and visibility run before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(ImageView view, int drawable) {
        // Drawables loaded from the same resource share one ConstantState, so an identity check
        // tells which icon is shown.
        return view.getDrawable().getConstantState() == view.getContext().getDrawable(drawable).getConstantState();
    }

    private void assertIcons(int selectAllIcon, int markIcon) {
        assertTrue(shows(myWork.findViewById(R.id.selectall), selectAllIcon));
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(shows(mark(i), markIcon));
        }
    }

    private static void clickInDialog(String message, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is checked first, so a click never lands on the wrong dialog.
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void save(String... names) throws IOException {
        folder.mkdirs();
        // Every name gets the same tiny 4x4 JPEG; only the file names and the count matter to
        // these tests.
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        for (String name : names) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }
}
