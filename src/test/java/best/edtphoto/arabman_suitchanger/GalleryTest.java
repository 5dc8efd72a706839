/*
 * Robolectric tests of loading a picture from the gallery and cutting it out. The covered paths
 * are the pick intent and its result, the cut-out screen that traces an outline, done versus back,
 * EXIF orientation, decoding large pictures at a reduced sample size, the crop button's guard, and
 * rebuilding the home screen after a cancelled pick. Before each test `MediaStoreStandIn` is
 * registered for the `media` authority. `jpeg` writes a picture split into four coloured quarters
 * and inserts a row for it there. `pick` presses the gallery button, answers the pick with that
 * picture's URI and opens the cut-out screen, and `trace` turns picture fractions into touches on
 * that screen's view. `done` and `answer` hand the cut-out screen's result back to home, and
 * `assertColor` checks colours with a tolerance for JPEG loss.
 */
package best.edtphoto.arabman_suitchanger;

import static android.media.ExifInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import best.photo.cutshape.Best_Photo_CropPictureActivity;
import best.photo.cutshape.CropImageHolder;

import com.android.providers.media.MediaStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    @Before
    public void registerMediaStore() {
        // Registered before each test so that `jpeg`'s insert and the app's reads of the picture
        // resolve to that provider.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    @Test
    public void pickTraceDoneAndFlipShowTheMirroredCutOut() throws Exception {
        // Home is started from the intent the launcher's start button sends, so it gets the same
        // extras as in use.
        Activity launcher = Robolectric.buildActivity(Best_Photo_AppFirstActivity.class).setup().get();
        launcher.findViewById(R.id.btn_start).performClick();
        Best_Photo_HomeActivity home = Robolectric.buildActivity(Best_Photo_HomeActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        Activity crop = pick(home, jpeg(200, 300, ORIENTATION_NORMAL));
        assertSame(CropImageHolder.image, shown(home));
        // The points (0, 0), (1, 0) and (0, 1) enclose the triangle where x + y < 1.
        trace(crop, 0, 0, 1, 0, 0, 1); // the upper-left half, corner to corner
        done(home, crop);
        assertEquals(View.GONE, home.findViewById(R.id.toggleButton1).getVisibility());
        // The flip mirrors the cut-out. After the mirror, the red top-left quarter sits at the
        // right and blue at the left, and green moves to the bottom right. The point (0.15, 0.7)
        // comes from (0.85, 0.7), which lies outside the triangle, so it is transparent.
        home.findViewById(R.id.flip_btn).performClick();

        Bitmap cutOut = Best_Photo_HomeActivity.eraseView.drawnBitmap;
        assertColor(Color.RED, cutOut, 0.85, 0.2);
        assertColor(Color.BLUE, cutOut, 0.3, 0.1);
        assertColor(Color.GREEN, cutOut, 0.85, 0.7);
        assertColor(Color.TRANSPARENT, cutOut, 0.15, 0.7);
    }

    @Test
    public void pickedPictureFollowsItsExifOrientation() throws Exception {
        Best_Photo_HomeActivity home = AppDriver.startHome();
        pick(home, jpeg(200, 300, ORIENTATION_ROTATE_90));
        // A 90 degree EXIF turn makes the 200x300 picture 300 wide. The old bottom-left quarter,
        // green, comes to the top left, and red comes to the top right.
        assertEquals(300, shown(home).getWidth());
        assertColor(Color.GREEN, shown(home), 0.1, 0.1);
        assertColor(Color.RED, shown(home), 0.9, 0.1);
        // A horizontal flip brings blue to the top left; a vertical flip brings green and yellow
        // to the top.
        pick(home, jpeg(200, 300, ORIENTATION_FLIP_HORIZONTAL));
        assertColor(Color.BLUE, shown(home), 0.1, 0.1);
        pick(home, jpeg(200, 300, ORIENTATION_FLIP_VERTICAL));
        assertColor(Color.GREEN, shown(home), 0.1, 0.1);
        assertColor(Color.YELLOW, shown(home), 0.9, 0.1);

        // The URI's last segment is the media store id of a new picture, so the picker hands on
        // that row.
        Robolectric.setupContentProvider(Picker.class, "picker");
        pick(home, Uri.parse("content://picker/" + jpeg(200, 300, ORIENTATION_NORMAL).getLastPathSegment()));
        assertColor(Color.RED, shown(home), 0.1, 0.1);
    }

    /** A picker's provider, like many without a _data column, handing on the media store's pictures. */
    public static class Picker extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has only a display-name column and no rows, so the picture can be read
            // only through `openFile`.
            return new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the media store picture whose id is this URI's last path segment, in the same
            // mode.
            return getContext().getContentResolver().openFileDescriptor(Uri.withAppendedPath(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, uri.getLastPathSegment()), mode);
        }

        /**
         * The remaining operations are not needed by these tests and report nothing: a null type
         * or URI, or 0 rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void largePicturesAreDecodedAtTheSampleSizeOfTheirShape() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Landscape: the plain ratio 1000 / 320 = 3. Portrait: 1500 / 470 = 3.2, rounded to a power of two, 4.
        assertEquals(333, Best_Photo_HomeActivity.loadScaledBitmap(context,
                new Intent().setData(jpeg(1000, 600, ORIENTATION_NORMAL)), 320, 470).getWidth());
        assertEquals(375, Best_Photo_HomeActivity.loadScaledBitmap(context,
                new Intent().setData(jpeg(600, 1500, ORIENTATION_NORMAL)), 320, 470).getHeight());
    }

    @Test
    public void doneKeepsOnlyThePictureInsideTheOutlineAndBackChangesNothing() throws Exception {
        Best_Photo_HomeActivity home = AppDriver.startHome();
        Activity crop = pick(home, jpeg(200, 300, ORIENTATION_NORMAL));
        // Back finishes the cut-out screen, and its result leaves the flip button hidden.
        crop.findViewById(R.id.imageViewBack).performClick();
        answer(home, crop);
        assertEquals(View.GONE, home.findViewById(R.id.flip_btn).getVisibility());

        crop = pick(home, jpeg(200, 300, ORIENTATION_NORMAL));
        // Over 200x300 these points are (50, 60), (150, 60) and (50, 180), whose bounding box is
        // 100 by 120.
        trace(crop, 0.25, 0.2, 0.75, 0.2, 0.25, 0.6); // within x 50..150, y 60..180
        crop.findViewById(R.id.crop_done).performClick();
        Bitmap cutOut = Best_Photo_ErasePhotoActivity.eraseBitmap;
        assertSame(cutOut, CropImageHolder.image);
        assertEquals(100, cutOut.getWidth(), 1);
        assertEquals(120, cutOut.getHeight(), 1);
        // The box point (0.2, 0.2) is picture pixel (70, 84), in red, and (0.8, 0.1) is (130, 72),
        // in blue. The point (0.8, 0.8) is (130, 156); at row 156 the outline's edge is at x = 150
        // - 96 / 120 * 100 = 70, so this point lies outside and is transparent.
        assertColor(Color.RED, cutOut, 0.2, 0.2);
        assertColor(Color.BLUE, cutOut, 0.8, 0.1);
        assertColor(Color.TRANSPARENT, cutOut, 0.8, 0.8);
    }

    @Test
    public void cropNeedsAPictureAndACancelledPickRebuildsTheHome() throws Exception {
        Best_Photo_HomeActivity home = AppDriver.startHome();
        // With no picture loaded, the crop button shows a toast and starts nothing.
        home.findViewById(R.id.crop).performClick();
        assertEquals("Capture Image First", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        View gallery = home.findViewById(R.id.gallary);
        gallery.performClick();
        // After a cancelled pick the home screen rebuilds its views, so finding the gallery button
        // again returns a new view object.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNotSame(gallery, home.findViewById(R.id.gallary));

        done(home, pick(home, jpeg(200, 300, ORIENTATION_NORMAL)));
        home.findViewById(R.id.crop).performClick();
        // Once a picture is loaded, the crop button starts the cut-out screen for a result with
        // request code 503.
        assertEquals(503, shadowOf(home).getNextStartedActivityForResult().requestCode);
    }

    /** Presses the gallery button, answers the pick with the picture and opens the cut-out screen. */
    private static Activity pick(Activity home, Uri picture) {
        home.findViewById(R.id.gallary).performClick();
        Intent request = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, request.getAction());
        // The pick is answered as if the gallery returned this URI; the home screen then starts
        // the cut-out screen, which is built from that intent.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picture));
        return Robolectric.buildActivity(Best_Photo_CropPictureActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static void done(Activity home, Activity crop) {
        crop.findViewById(R.id.crop_done).performClick();
        answer(home, crop);
        View parent = home.findViewById(R.id.lineareraseviewparent);
        // The looper runs until the picture view is attached to the layers container and has a
        // bitmap drawn.
        AppDriver.idleUntil(() -> Best_Photo_HomeActivity.eraseView.getParent() == parent
                && Best_Photo_HomeActivity.eraseView.drawnBitmap != null);
    }

    /** Hands the cut-out screen's result back to the home screen. */
    private static void answer(Activity home, Activity crop) {
        assertTrue(crop.isFinishing());
        // The cut-out screen's start intent goes back with that screen's result code and no data,
        // as the home screen receives it.
        shadowOf(home).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), null);
    }

    /** Traces a closed outline through points given as fractions of the picture, shown fitted and centred. */
    private static void trace(Activity crop, double... points) {
        // The picture is shown scaled to fit and centred, so a fraction becomes offset + fraction
        // * size * scale, with the smaller of the two ratios as the scale.
        View view = ((ViewGroup) crop.findViewById(R.id.crop_frame)).getChildAt(0);
        float w = CropImageHolder.image.getWidth(), h = CropImageHolder.image.getHeight();
        float scale = Math.min(view.getWidth() / w, view.getHeight() / h);
        // The loop runs one step past the last point; the modulo brings it back to the first
        // point, so the outline closes with `ACTION_UP`. For example, three points give six
        // values: i = 0 goes down, i = 2 and 4 move, and i = 6 lifts at the first point.
        for (int i = 0; i <= points.length; i += 2) {
            AppDriver.touch(view, i == 0 ? MotionEvent.ACTION_DOWN : i < points.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
                    (view.getWidth() - w * scale) / 2 + (float) points[i % points.length] * w * scale,
                    (view.getHeight() - h * scale) / 2 + (float) points[(i + 1) % points.length] * h * scale);
        }
    }

    private static Bitmap shown(Activity home) {
        return ((BitmapDrawable) ((ImageView) home.findViewById(R.id.bg_image)).getDrawable()).getBitmap();
    }

    /** A JPEG in quarters, red blue over green yellow, with that EXIF orientation, in the MediaStore. */
    private static Uri jpeg(int width, int height, int orientation) throws Exception {
        int[] quarters = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW}, pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // The expression ((i / width) * 2 / height) * 2 is 0 for the top half and 2 for the
            // bottom, and (i % width) * 2 / width adds 0 or 1 for the column half. For example, in
            // a 200x300 picture, row 250 and column 150 give 2 + 1 = 3, yellow.
            pixels[i] = quarters[i / width * 2 / height * 2 + i % width * 2 / width];
        }
        Bitmap picture = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        Context context = RuntimeEnvironment.getApplication();
        File file = File.createTempFile("pick", ".jpg", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the JPEG colours close enough for the 60-step tolerance in
            // `assertColor`.
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // The orientation is written into the file after compressing it, and `saveAttributes`
        // stores the tag in the file.
        exif.setAttribute(TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        ContentValues row = new ContentValues();
        // The row's `_data` column points the media store at the written file.
        row.put("_data", file.getPath());
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    private static void assertColor(int expected, Bitmap bitmap, double x, double y) {
        // The fractions are scaled to the bitmap's size and truncated, so 0.5 of 200 is column
        // 100.
        int actual = bitmap.getPixel((int) (x * bitmap.getWidth()), (int) (y * bitmap.getHeight()));
        for (int shift = 0; shift < 32; shift += 8) {
            // Each of the four 8-bit channels, from blue at shift 0 up to alpha at 24, must be
            // within 60 of the expected value; the message shows the actual colour in hex.
            assertEquals(Integer.toHexString(actual), expected >>> shift & 255, actual >>> shift & 255, 60);
        }
    }
}
