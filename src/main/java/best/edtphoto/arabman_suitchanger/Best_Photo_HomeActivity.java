/*
 * Runs the main editing screen: a camera capture or a gallery pick becomes the background, the
 * selected asset image sits in a zoom view, and image stickers and text can be added before the
 * whole layout is saved as a JPEG. A captured JPEG goes through processCapturedJpeg (decode,
 * scale, mirror, rotate, fit), and a gallery pick goes through onActivityResult and the crop
 * screen; both end in an EraseView inside eraseParentLayout. EraseView keeps erase and restore
 * strokes in the static eraseStrokes and redoStrokes lists, which the undo, redo, reset and repair
 * listeners drive. The flags isCaptured, hasImage and skipCameraRestart are shared by the click
 * handler and the lifecycle methods. They decide whether onResume restarts the preview and whether
 * saving is allowed. Saving enables the layout's drawing cache, then SaveImageTask writes it on a
 * worker thread and opens the share screen.
 */
package best.edtphoto.arabman_suitchanger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import best.photo.cutshape.Best_Photo_CropPictureActivity;
import best.photo.cutshape.CropImageHolder;

import com.google.android.cameraview.CameraView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Also receives the text sticker callbacks: openTextEditor when a sticker asks to be edited and
 * onTouchDown when one is touched.
 */
public class Best_Photo_HomeActivity extends Activity implements  View.OnClickListener,TextStickerView.TextStickerListener {

    /**
     * When true, onResume leaves the camera preview stopped; it takes the value of isCaptured
     * before another screen opens and again in onStop.
     */
    boolean skipCameraRestart = false;
    ImageView bgImage;
    /**
     * Last loaded interstitial; null until a load succeeds and again after a load fails, and
     * showAd does nothing while it is null.
     */
    private  InterstitialAd mInterstitialAd;
    String TAG="Full_ads";
    ImageView eraseImage,zoomImage, undoImg, redoImg,
            resetImg,repairImg;

    SeekBar eraserSeekBar,cursorSeekBar;
    LinearLayout eraseOptionLay;
    /**
     * Replaced by a new EraseView on each first capture and each crop result; it stays null until
     * then, which the erase button checks before use.
     */
    public static EraseView eraseView;
    LinearLayout eraseParentLayout,linearseekbar;
    /**
     * Undo and redo stacks with the newest stroke at the end of each list; static, so every
     * EraseView shares them, and setBitmap and resetStrokes empty both.
     */
    public static ArrayList<StrokeRecord> eraseStrokes ,redoStrokes ;

    /**
     * Set when a capture result arrives while isCaptured is already true.
     */
    boolean captureDone;
    /**
     * Parent of the TextStickerView children; its last child counts as the sticker being edited.
     */
    public static FrameLayout textStickerFrame;
    ImageView cropImg,captureimage,addtextButton,addemojiButton;

    /**
     * Image stickers added through request 501; each one's tag is its index in this list when it
     * was added.
     */
    public static ArrayList<Best_Photo_FingerView> fingerViews = new ArrayList<Best_Photo_FingerView>();
    public static int touchedStickerIndex;

    /**
     * When set, the next onResume clears it and runs onCreate again, which rebuilds the screen
     * from its layout.
     */
    public static boolean restartCamera = false;
    private CameraView mCameraView;

    Button toggleCameraBtn, flipBtn;

    RelativeLayout subMainLayout;

    SharedPreferences prefs;
    Bitmap scaledBitmap;
    PowerManager.WakeLock wakeLock ;

    String folderName;
    BitmapFactory.Options decodeOptions;
    int screenHeight;
    public static String imageFolder="arab_man_suit";
    /**
     * True from openTextEditor until the 502 result is handled, so that result updates existing
     * text instead of adding a sticker; the add-text button clears it.
     */
    public static boolean editingText = false;

    /**
     * Each instance starts with empty stroke lists; onCreate replaces them again, so strokes from
     * an earlier screen never carry over.
     */
    public Best_Photo_HomeActivity() {
        eraseStrokes = new ArrayList<>();
        redoStrokes = new ArrayList<>();
    }

    /**
     * Decodes the picked picture twice: first bounds only, to learn its size, then pixels with an
     * inSampleSize chosen from that size. Any exception, including an unreadable Uri, leaves bm
     * null, so the caller gets null.
     */
    public static Bitmap loadScaledBitmap(Context ctx, Intent data, int reqWidth, int reqHeight) {
        Bitmap bm = null;

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
        // allocating pixels; the stream is then spent, so a second one is opened below.
        options.inJustDecodeBounds = true;
        try {
            InputStream is = ctx.getContentResolver().openInputStream(data.getData());
            BitmapFactory.decodeStream(is, null, options);
            if (is != null) is.close();
            // Calculate inSampleSize
            int inSampleSize = 1;

            // Landscape and square pictures wider than reqWidth use plain integer division;
            // example: 4000 wide with reqWidth 1080 gives 3, which the decoder applies as a power
            // of two, so 2.
            if (options.outWidth >= options.outHeight) {
                if (options.outWidth > reqWidth) {
                    inSampleSize = options.outWidth / reqWidth;
                }
            }

            if (options.outHeight > options.outWidth) {
                if (options.outHeight > reqHeight) {

                    // Portrait pictures use the power of two nearest the shrink factor. Example:
                    // 3000x4000 with reqHeight 1920 gives percent 0.48; log(0.48)/log(0.5) is
                    // about 1.06, rounding to 1, so inSampleSize is 2 and the decode is 1500x2000.
                    double percent = reqHeight / (double) options.outHeight;
                    inSampleSize = (int) Math.pow(2, (int) Math.round(Math.log(percent) / Math.log(0.5)));
                }
            }

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;

            // A fresh stream is needed because the bounds pass read the first one to its end.
            InputStream is2 = ctx.getContentResolver().openInputStream(data.getData());
            bm = BitmapFactory.decodeStream(is2, null, options);
            if (is2 != null) is2.close();
        } catch (Exception ex) {

        }


        return bm;
    }

    /**
     * Scales the picked picture to the screen size, then rotates it when readExifRotation reports
     * a non-zero angle. The path comes from the media store DATA column, or the Uri's own path
     * when that is null. Errors while rotating are printed and the unrotated bitmap is kept.
     */
    @SuppressLint("NewApi")
    private Bitmap loadCapturedBitmap(Intent data) {
        Bitmap bitmap = null;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The display's width and height serve as reqWidth and reqHeight for the sample-size
        // choice.
        bitmap = loadScaledBitmap(this, data, size.x, size.y);

        // rotate if possible
        if (bitmap != null) {
            try {
                Uri uri = data.getData();
                String picPath = getRealPathFromUri(uri);
                if (picPath == null) {
                    picPath = uri.getPath();
                }

                if (picPath != null) {
                    int rotation = readExifRotation(picPath);

                    if (rotation != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();

            }

        }
        return bitmap;
    }

    Matrix matrix = new Matrix();
    /**
     * Mirrors about the bitmap's centre: -1 on an axis flips it and 1 leaves it, and createBitmap
     * shifts the result back into place, so the size is unchanged. Example: h true, v false turns
     * a subject facing left to face right.
     */
    static Bitmap flipBitmap(Bitmap src, boolean h, boolean v) {
        Matrix matrix = new Matrix();
        matrix.preScale(h ? -1 : 1, v ? -1 : 1);

        // Create new bitmap out of the old one
        Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

        return dst;
    }

    /**
     * Runs on the AsyncTask worker thread. The drawing cache of subMainLayout must already be
     * enabled, which the save click does before starting the task, or getDrawingCache has nothing
     * to copy. Returns false when the picture could not be written.
     */
    private boolean saveBitmapToFile(File fileImage) {
        // Copies the cached rendering of subMainLayout at the layout's own width and height, so
        // the background, the asset image, stickers and text all land in one bitmap.
        scaledBitmap = Bitmap.createScaledBitmap(subMainLayout.getDrawingCache(), subMainLayout.getWidth(), subMainLayout.getHeight(), false);

        // A file already at that path is deleted first; the name carries a millisecond timestamp,
        // so this matters only on a clash.
        if (fileImage.exists())
            fileImage.delete();
        try {
            // The copy is drawn over an opaque white fill because JPEG stores no alpha, so erased,
            // transparent areas come out white.
            previewBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            previewCanvas = new Canvas(previewBitmap);

            matrix.postTranslate(0, 20f);

            previewCanvas.drawColor(Color.WHITE);
            previewCanvas.drawBitmap(scaledBitmap, 0, 0, null);

            // try-with-resources closes the stream even when writing throws; the exception then
            // reaches the outer catch and the method returns false.
            try (FileOutputStream out = new FileOutputStream(fileImage)) {
                previewBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                out.flush();
            }

            // The media scanner is asked to index the file, and a MediaStore row is also inserted
            // directly, so gallery apps can list the picture.
            MediaScannerConnection.scanFile(this,
                    new String[]{fileImage.getAbsolutePath()}, new String[]{
                            "image/*"
                    }, null);
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.TITLE, "Grouper");
            image.put(MediaStore.Images.Media.DISPLAY_NAME, fileImage.getName());
            image.put(MediaStore.Images.Media.DESCRIPTION, "App Image");
            image.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
            image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            image.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
            File parent = fileImage.getParentFile();
            String path = parent.toString().toLowerCase();
            String name = parent.getName().toLowerCase();
            // BUCKET_ID is the hash of the lower-cased folder path and BUCKET_DISPLAY_NAME its
            // lower-cased name, which groups the picture under its folder.
            image.put(MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode());
            image.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
            image.put(MediaStore.Images.Media.SIZE, fileImage.length());
            image.put(MediaStore.Images.Media.DATA, fileImage.getAbsolutePath());
            this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
            // The drawing cache is switched off again once the picture is stored.
            subMainLayout.setDrawingCacheEnabled(false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Turns the camera's JPEG bytes into the background on a worker thread while a non-cancelable
     * progress dialog shows. doInBackground chains decode, scale, mirror, rotate and fit, and any
     * exception there yields null and a failure toast. onPostExecute stops the preview and, on a
     * first capture, shows the bitmap and builds a new EraseView over it.
     */
    @SuppressLint("StaticFieldLeak")
    private void processCapturedJpeg(final byte[] data) {
        new AsyncTask<Void, Void, Bitmap>() {
            ProgressDialog pb;

            @Override
            protected void onPreExecute() {
                pb = new ProgressDialog(Best_Photo_HomeActivity.this);
                pb.setMessage("Capturing");
                pb.setCancelable(false);
                pb.show();

            }

            @Override
            protected Bitmap doInBackground(Void... voids) {
                Bitmap tmp = null;
                try {
                    tmp = BitmapFactory.decodeByteArray(data, 0, data.length);

                    // The longer side becomes screenHeight; example: a 4000x3000 JPEG with
                    // screenHeight 1920 becomes 1920x1440.
                    tmp = scaleBitmapToSize(tmp, screenHeight);

                    tmp = mirrorForFacing(tmp);

                    // true selects the back-camera rule, so a 1920x1440 frame gets 90 degrees and
                    // ends as 1440x1920.
                    int rotateAngle = getRequiredRotation(tmp, true);

                    tmp = rotateImage(tmp, rotateAngle);

                    // Height comes before width in this call, matching fitBitmapToView's parameter
                    // order.
                    tmp = fitBitmapToView(tmp, subMainLayout.getHeight(), subMainLayout.getWidth());
                } catch (Exception ignored) {
                    return null;
                }
                return tmp;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                pb.dismiss();
                if (bitmap != null) {
                    try {
                        mCameraView.stop();
                        mCameraView.setVisibility(View.INVISIBLE);

                        // A result arriving while isCaptured is already true only hides the
                        // background and clears the flag; the new bitmap is not shown.
                        if (isCaptured) {
                            // it captured once before

                            bgImage.setVisibility(View.GONE);
                            isCaptured = false;
                            captureDone = true;

                        } else {


                            try {
                                bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                bgImage.setVisibility(View.VISIBLE);

                                // CropImageHolder.image keeps the captured picture for the crop
                                // and flip actions.
                                CropImageHolder.image = bitmap;
                                hasImage = true;
                                bgImage.setImageBitmap(bitmap);

                                // Any earlier erase layer is removed so eraseParentLayout holds
                                // exactly one EraseView.
                                eraseParentLayout.removeAllViews();

                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                lp.gravity = Gravity.CENTER;

                                eraseView = new EraseView(Best_Photo_HomeActivity.this,getApplicationContext(), bitmap);

                                eraseParentLayout.addView(eraseView, lp);

                                // The new layer starts outside erase mode, so touches pan and zoom
                                // it until the erase button is pressed.
                                eraseView.disableErase();
                                resetMatrix.reset();
                                subMainLayout.setBackgroundColor(Color.WHITE);
                                isCaptured = true;

                            } catch (Exception ignore) {
                            }
                        }
                    } catch (NullPointerException exception) {
                        // the help dialog is not shown when updating the camera view failed
                        return;
                    } catch (OutOfMemoryError e) {
                        return;
                    }
                    catch (Exception e) {
                        return;
                    }


                    try {


                        // The help dialog shows once per install: the digpref key is written
                        // before the first showing, and later captures find it set and skip the
                        // dialog.
                        SharedPreferences prefs = getSharedPreferences(
                                "dialogpref", MODE_PRIVATE);
                        if (prefs.getString("digpref", null) == null) {
                            SharedPreferences.Editor edit = prefs.edit();
                             edit.putString("digpref", "yes");
                             edit.commit();

                            final Dialog dialog = new Dialog(Best_Photo_HomeActivity.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setBackgroundDrawable(
                                    new ColorDrawable(Color.TRANSPARENT));
                            dialog.setContentView(R.layout.best_photo_help_dialog);

                            ImageView btn_close = (ImageView) dialog.findViewById(R.id.iv_close);
                            btn_close.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }

                    }catch (NullPointerException exception){
                     }catch (OutOfMemoryError e){
                     }
                     catch (Exception e){
                     }
                } else {
                    // failed
                    Toast.makeText(Best_Photo_HomeActivity.this, "Capturing failed", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Rotates about the origin and lets createBitmap move the result into view, so 90 or 270
     * degrees swap the sides; example: 1000x2000 becomes 2000x1000.
     */
    static Bitmap rotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0,
                source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Reads an asset image from the arab_man_suit folder under the app's private files directory;
     * decodeFile gives null when the file is missing or unreadable.
     */
    private Bitmap loadSavedBitmap(String photoName) {
        String folder = getFilesDir() + "/arab_man_suit/";

        File f = new File(folder + photoName);
        return BitmapFactory.decodeFile(f.getAbsolutePath());
    }

    /**
     * Opens the EXIF data of the file at imagepath; an IOException is printed and the default of 0
     * is returned.
     */
    public static int readExifRotation(String imagepath) {
        int result = 0; // default to no rotation
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imagepath);
            int state = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        } catch (IOException e) {
            e.printStackTrace();
        }


        return result;
    }

    /**
     * Registered on the camera view in onCreate; after takePicture the JPEG bytes arrive here and
     * go to processCapturedJpeg right after a System.gc request.
     */
    private CameraView.Callback createPictureCallback() {
        return new CameraView.Callback() {
            @Override
            public void onPictureTaken(CameraView cameraView, final byte[] data) {
                super.onPictureTaken(cameraView, data);

                System.gc();
                processCapturedJpeg(data);
            }
        };
    }

    /**
     * Requests a new interstitial with the ad unit from R.string.full on every onResume. A failure
     * logs the message and clears the slot; a success replaces any earlier ad.
     */
    private void loadAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(Best_Photo_HomeActivity.this, getString(R.string.full), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError fulladsError) {

                Log.i(TAG, fulladsError.getMessage());
                mInterstitialAd = null;

            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                Log.i(TAG, "onAdLoaded");

            }
        });
    }

    /**
     * Shows the loaded ad if there is one, otherwise does nothing.
     */
    private void showAd(){
        if (mInterstitialAd != null) {
            mInterstitialAd.show(Best_Photo_HomeActivity.this);
        }
    }

    /**
     * Returns 90 when the frame does not have the wanted shape: for the back camera a landscape
     * frame, otherwise a portrait one. Example with the back camera: 1920x1440 gives 90 and
     * 1440x1920 gives 0.
     */
    int getRequiredRotation(Bitmap bm, boolean isBackCam) {
        if (isBackCam) {
            return bm.getWidth() > bm.getHeight() ? 90 : 0;
        } else {
            return bm.getWidth() < bm.getHeight() ? 90 : 0;
        }
    }

    /**
     * Facing 1 is the front camera; its frame is scaled by -1 about its centre so the result is
     * mirrored left to right. Any other facing yields a same-size copy.
     */
    Bitmap mirrorForFacing(Bitmap sourceBitmap) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        Matrix mat = new Matrix();
        // front camera
        if (mCameraView.getFacing() == 1) {
            mat.postScale(-1, 1, width / 2f, height / 2f);
        }


        return Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, mat, true);
    }

    /**
     * Rotates about the origin; createBitmap re-centres the result, so 90 degrees turns 1920x1440
     * into 1440x1920.
     */
    Bitmap rotateImage(Bitmap sourceBitmap, float angle) {
        Matrix mat = new Matrix();
        mat.postRotate(angle);

        return Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), mat, true);
    }

    /**
     * Scales so the longer side equals maxDimension, keeping the aspect ratio; square and portrait
     * bitmaps take the else branch. Example: 3000x4000 with 1920 gives ratio 0.75 and a size of
     * 1440x1920; the int casts truncate the shorter side.
     */
    Bitmap scaleBitmapToSize(Bitmap bm, int maxDimension) {
        int w = 0, h = 0;

        float ratio = ((float) bm.getWidth()) / ((float) bm.getHeight());
        if (ratio > 1) {
            // Width bigger then height
            w = maxDimension;
            h = (int) (w / ratio);
        } else {
            w = (int) (ratio * maxDimension);
            h = maxDimension;
        }



        return Bitmap.createScaledBitmap(bm, w, h, true);
    }

    /**
     * Draws the bitmap into a new bitmap exactly the view's size, scaled by the larger of the two
     * ratios so it covers the view. It is anchored at the top-left, so overflow is cut from the
     * right or bottom. Example: 1440x1920 into 1080x1600 gives ratios 0.75 and 0.833; 0.833 wins,
     * the drawn size is 1200x1600 and 120 columns fall off the right.
     */
    Bitmap fitBitmapToView(Bitmap baseBitmap, int viewHeight, int viewWidth) {
        int width = baseBitmap.getWidth();
        int height = baseBitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(viewWidth, viewHeight, baseBitmap.getConfig());
        Canvas canvas = new Canvas(output);

        float scale = Math.max((float) viewWidth / width, (float) viewHeight / height);

        RectF dest = new RectF(0, 0, width * scale, height * scale);

        canvas.drawBitmap(baseBitmap, null, dest, null);
        return output;
    }


    /**
     * Returns the DATA column of the first row, or null when the resolver gives no cursor, no
     * such column or no row.
     */
    public   String getRealPathFromUri(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = column_index != -1 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
        return path;
    }


    /**
     * Opens the text screen for the topmost text sticker, the last child of textStickerFrame, with
     * all its settings in the bundle. The keys are the ones read back under request 502, and isnew
     * set to no marks the call as an edit.
     */
    @Override
    public  void openTextEditor() {
        editingText = true;
        TextStickerView v = (TextStickerView) textStickerFrame.getChildAt(textStickerFrame.getChildCount() - 1);
        Intent i = new Intent(this, Best_Photo_AddTextActivity.class);
        TextStickerInfo info = v.getTextInfo();
        Bundle bundle = new Bundle();
        bundle.putInt("X", (int) info.getX());
        bundle.putInt("Y", (int) info.getY());
        bundle.putInt("wi", info.getWidth());
        bundle.putInt("he", info.getHeight());
        bundle.putString("text", info.getText());
        bundle.putString("fontName", info.getFontName());
        bundle.putInt("tColor", info.getTextColor());
        bundle.putInt("tAlpha", info.getTextAlpha());
        bundle.putInt("shadowColor", info.getShadowColor());
        bundle.putInt("shadowProg", info.getShadowProgress());
        bundle.putString("bgDrawable", info.getBgDrawable());
        bundle.putInt("bgColor", info.getBgColor());
        bundle.putInt("bgAlpha", info.getBgAlpha());
        bundle.putFloat("rotation", info.getRotation());
        bundle.putString("isnew", "no");

        i.putExtras(bundle);
        startActivityForResult(i, 502);
    }

    /**
     * Maps the EXIF orientation to a code onActivityResult understands: 90, 180 or 270 for
     * rotations, 1 for a horizontal mirror, 2 for a vertical mirror, and -1 for normal, missing or
     * transposed orientations. A file that cannot be read throws IOException.
     */
    public int readOrientation(String imagepath) throws IOException {
        ExifInterface exif = new ExifInterface(imagepath);
        int result = -1;
        int state = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (state) {
            case ExifInterface.ORIENTATION_ROTATE_270:
                result = 270;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                result = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                result = 90;
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                result = 1;
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                result = 2;
                break;
        }
        return result;
    }

    @Override
    public void onTextAction(View view, String text) {

    }

    @Override
    public void onTextRemoved() {

    }

    /**
     * Handles four request codes: 1 for a gallery pick, 501 for an image sticker, 502 for new or
     * edited text and 503 for the crop screen. Each branch taken on RESULT_OK ends with the camera
     * preview hidden and stopped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 is the gallery pick.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {

                try {

                    // The EXIF code is read from the file path before decoding; with no path, -1
                    // leaves the picture as decoded.
                    String picPath = getRealPathFromUri(data.getData());
                    if (picPath != null) {
                        exifRotation = readOrientation(picPath);
                    } else {
                        exifRotation = -1;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }


                Bitmap pickedBitmap = loadCapturedBitmap(data);
                if (pickedBitmap == null) {
                    Toast.makeText(Best_Photo_HomeActivity.this, "Image could not be opened", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Example codes: 1 mirrors left to right, 2 top to bottom, 90, 180 or 270 rotate
                // by that many degrees, and -1 changes nothing.
                if (exifRotation == 1) {
                    pickedBitmap = flipBitmap(pickedBitmap, true, false);
                } else if (exifRotation == 2) {
                    pickedBitmap = flipBitmap(pickedBitmap, false, true);
                } else if (exifRotation != -1) {
                    pickedBitmap = rotateBitmap(pickedBitmap, exifRotation);
                }


                // Both holder fields get the picture because the crop screen started below works
                // from the holder.
                CropImageHolder.image = pickedBitmap;
                CropImageHolder.croppedImage = pickedBitmap;
                bgImage.setVisibility(View.VISIBLE);
                subMainLayout.setBackgroundColor(Color.WHITE);
                mCameraView.setVisibility(View.INVISIBLE);
                mCameraView.stop();

                // MATRIX scale type shows the picture at its own pixel size from the top-left
                // until the crop result replaces it.
                bgImage.setScaleType(ImageView.ScaleType.MATRIX);
                bgImage.setImageBitmap(pickedBitmap);

                if (CropImageHolder.croppedImage != null) {

                    Intent myIntent = new Intent(Best_Photo_HomeActivity.this, Best_Photo_CropPictureActivity.class);
                    startActivityForResult(myIntent, 503);

                }



            } else {
                // A cancelled pick with no capture on screen rebuilds the screen through onCreate,
                // which sets the content view again.
                if (!isCaptured)
                    onCreate(null);

            }
        } else if (requestCode == 501 && resultCode == RESULT_OK) {


            // The sticker bitmap is the one the grid screen stored before returning.
            Bitmap bm = Best_Photo_StickerGridActivity.selectedSticker;
            // Inflating with subMainLayout as root attaches the new layout there and returns that
            // root, so its last child is the sticker view just added.
            RelativeLayout fl = (RelativeLayout) LayoutInflater.from(Best_Photo_HomeActivity.this).inflate(R.layout.best_photo_raw_image_sticker, subMainLayout);
            activeFingerView = (Best_Photo_FingerView) fl.getChildAt(fl.getChildCount() - 1);
            // The tag is the index the view will take in fingerViews, assigned just before it is
            // appended.
            activeFingerView.setTag(fingerViews.size());
            fingerViews.add(activeFingerView);

            activeFingerView.setDrawable(new BitmapDrawable(bm));
            // Every sticker is deselected first so only the new one ends up selected.
            for (int i = 0; i < fingerViews.size(); i++) {
                fingerViews.get(i).deselect();
            }

            if (activeFingerView != null) {
                activeFingerView.deselect();
            }

            activeFingerView.select();

            try {
                // Brought to the front so text stays above the image sticker just added.
                textStickerFrame.bringToFront();
            } catch (Exception e) {
            }
            try {
                mCameraView.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                return;
            }
            try {
                mCameraView.stop();
            } catch (Exception e) {
            }

        } else if (requestCode == 502 && resultCode == RESULT_OK) {

            try {
                // Defaults apply when a key is absent; example: width and height fall back to 100
                // dp, which dpToPx turns into pixels.
                Bundle bundle = data.getExtras();
                TextStickerInfo info = new TextStickerInfo();
                info.setX(bundle.getInt("X", 0));
                info.setY(bundle.getInt("Y", 0));
                info.setWidth(bundle.getInt("wi", dpToPx(this, 100)));
                info.setHeight(bundle.getInt("he", dpToPx(this, 100)));
                info.setText(bundle.getString("text", ""));
                info.setFontName(bundle.getString("fontName", ""));
                info.setTextColor(bundle.getInt("tColor", Color.parseColor("#4149b6")));
                info.setTextAlpha(bundle.getInt("tAlpha", 100));
                info.setShadowColor(bundle.getInt("shadowColor", Color.parseColor("#7641b6")));
                info.setShadowProgress(bundle.getInt("shadowProg", 5));
                info.setBgColor(bundle.getInt("bgColor", Color.TRANSPARENT));
                info.setBgDrawable(bundle.getString("bgDrawable", "0"));
                info.setBgAlpha(bundle.getInt("bgAlpha", 255));
                info.setRotation(bundle.getFloat("rotation", 0f));


                if (editingText) {

                    // Every text sticker whose text equals oldtext, ignoring case, takes the new
                    // settings; when none match, nothing changes. A child that is not a
                    // TextStickerView fails the cast and is skipped through the catch.
                    String currText = data.getStringExtra("oldtext");

                    for (int i = 0; i < textStickerFrame.getChildCount(); i++) {
                        try {
                            TextStickerView h = (TextStickerView) textStickerFrame.getChildAt(i);

                            if (h.getText().equalsIgnoreCase(currText)) {
                                h.setEditedTextInfo(info);
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Cleared so the next 502 result adds a sticker unless openTextEditor runs
                    // again.
                    editingText = false;
                } else {
                    // New stickers are appended, so they become the last child, which
                    // openTextEditor treats as the sticker to edit.
                    TextStickerView newTextView = new TextStickerView(this);
                    textStickerFrame.addView(newTextView);
                    newTextView.setTextInfo(info);
                    newTextView.setListener(this);
                    newTextView.setBorderVisibility(true);
                }

                textStickerFrame.bringToFront();
            } catch (Exception e) {
            }


            try {
                mCameraView.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                return;
            }
            try {
                mCameraView.stop();

            } catch (Exception e) {
            }


        } else if (requestCode == 503 && resultCode == RESULT_OK) {

            // Makes the next EraseView halve its measured size in onSizeChanged before it chooses
            // its starting scale.
            pendingHalfWidth = true;
            bgImage.setImageBitmap(null);
            bgImage.setImageBitmap(CropImageHolder.image);

            eraseParentLayout.removeAllViews();

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;

            // The erase layer takes its bitmap from Best_Photo_ErasePhotoActivity.eraseBitmap, not
            // from CropImageHolder.
            eraseView = new EraseView(Best_Photo_HomeActivity.this,getApplicationContext(), Best_Photo_ErasePhotoActivity.eraseBitmap);

            eraseParentLayout.addView(eraseView, lp);
            eraseView.disableErase();
            hasImage = true;

            // After a crop the camera toggle is hidden and the flip button shown.
            toggleCameraBtn.setVisibility(View.GONE);
            flipBtn.setVisibility(View.VISIBLE);

            // The 200 ms delay lets the returning screen settle before the camera is hidden and
            // the stop() call runs.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    try {
                        mCameraView.setVisibility(View.INVISIBLE);
                        mCameraView.stop();
                    } catch (Exception e) {
                    }
                }
            }, 200);
        }
    }

    /**
     * With an image on screen, asks before closing; No only dismisses the dialog and keeps the
     * screen open.
     */
    @Override
    public void onBackPressed() {

        if (hasImage) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Best_Photo_HomeActivity.this);
            builder.setMessage("Do you want to go back without saving this image?");
            builder.setPositiveButton("Yes", (dialog, which) -> finish());
            builder.setNegativeButton("No", null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            finish();
        }

    }

    /**
     * Cases that end in break (frame, emoji and text) reach showAd at the bottom; every other case
     * returns first, so no ad follows them. Cases that open another screen first close the erase
     * tools and copy isCaptured into skipCameraRestart.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.frame:

                // skipCameraRestart takes the value of isCaptured so that onResume does not restart
                // the preview after returning from another screen.
                skipCameraRestart=isCaptured;
                if (eraseOptionLay.getVisibility() == View.VISIBLE) {
                    if (eraseView != null)
                        eraseView.disableErase();
                    eraseOptionLay.setVisibility(View.INVISIBLE);
                    eraseImage.setImageResource(R.drawable.eraser1_unpress);
                    linearseekbar.setVisibility(View.GONE);

                }
                Intent assetIntent = new Intent(this, Best_Photo_SelectAssetActivity.class);
                assetIntent.putExtra("ftime", "no");
                startActivity(assetIntent);

                break;

            case R.id.gallary:
                skipCameraRestart=isCaptured;
                // The preview is hidden and stopped before the system picker opens; request code 1
                // brings the result back.
                mCameraView.setVisibility(View.INVISIBLE);
                mCameraView.stop();
                if (eraseOptionLay.getVisibility() == View.VISIBLE) {
                    if (eraseView != null)
                        eraseView.disableErase();
                    eraseOptionLay.setVisibility(View.INVISIBLE);
                    eraseImage.setImageResource(R.drawable.eraser1_unpress);
                    linearseekbar.setVisibility(View.GONE);

                }
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
                return;
            case R.id.capture:

                // With a picture already present, confirming resets everything to the live
                // preview: the erase layer is removed, the background hidden, both flags cleared
                // and the camera started.
                if (isCaptured || hasImage) {

                    AlertDialog.Builder retakeBuilder = new AlertDialog.Builder(Best_Photo_HomeActivity.this,R.style.AppDialogTheme);
                    retakeBuilder.setMessage("Do you want to retake camera image?");
                    retakeBuilder.setCancelable(false);
                    retakeBuilder.setNegativeButton("No", null);
                    retakeBuilder.setPositiveButton("Yes", (dialogInterface, which) -> {
                        toggleCameraBtn.setVisibility(View.VISIBLE);
                        flipBtn.setVisibility(View.GONE);

                        linearseekbar.setVisibility(View.GONE);
                        eraseOptionLay.setVisibility(View.INVISIBLE);
                        eraseImage.setImageResource(R.drawable.eraser1_unpress);
                        eraseParentLayout.removeAllViews();
                        subMainLayout.setBackgroundColor(Color.TRANSPARENT);

                        bgImage.setVisibility(View.GONE);
                        subMainLayout.setBackgroundColor(Color.TRANSPARENT);
                        isCaptured = false;
                        hasImage = false;

                        mCameraView.start();
                        mCameraView.setVisibility(View.VISIBLE);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                captureimage.setEnabled(true);
                            }
                        }, 500);
                    });
                    retakeBuilder.create().show();
                    return;

                } else {

                    // Swaps which of the camera toggle and the flip button is visible.
                    if (toggleCameraBtn.getVisibility() == View.VISIBLE) {
                        toggleCameraBtn.setVisibility(View.GONE);
                        flipBtn.setVisibility(View.VISIBLE);
                    } else {
                        toggleCameraBtn.setVisibility(View.VISIBLE);
                        flipBtn.setVisibility(View.GONE);
                    }

                    linearseekbar.setVisibility(View.GONE);
                    eraseOptionLay.setVisibility(View.INVISIBLE);
                    eraseImage.setImageResource(R.drawable.eraser1_unpress);
                    eraseParentLayout.removeAllViews();
                    subMainLayout.setBackgroundColor(Color.TRANSPARENT);

                    // With no earlier capture, the press goes straight to takePicture() on the camera view.
                    // The captured JPEG comes back through the picture callback.
                    if (!isCaptured) {
                        mCameraView.takePicture();
                        return;
                    }

                    bgImage.setVisibility(View.GONE);
                    subMainLayout.setBackgroundColor(Color.TRANSPARENT);
                    isCaptured = false;
                    hasImage = false;
                    mCameraView.start();
                    mCameraView.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            captureimage.setEnabled(true);
                        }
                    }, 500);
                    return;
                }
            case R.id.save:

                // Saving needs hasImage, set by a capture, a crop result or a flip.
                if (hasImage) {


                    try {
                        // Stickers are deselected and every text border is hidden before the
                        // drawing cache is read.
                        if (activeFingerView != null && fingerViews.size() > 0) {
                            for (int i = 0; i < fingerViews.size(); i++) {
                                fingerViews.get(i).deselect();
                                activeFingerView.deselect();
                            }
                        }
                    } catch (Exception e) {

                    }

                    try {
                        int childCount = textStickerFrame.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View child = textStickerFrame.getChildAt(i);

                            if (child instanceof TextStickerView) {
                                ((TextStickerView) child).setBorderVisibility(false);
                            }
                        }
                    } catch (Exception e) {

                    }

                    // Must come before the task starts, since saveBitmapToFile reads
                    // getDrawingCache on the worker thread.
                    subMainLayout.setDrawingCacheEnabled(true);

                    new SaveImageTask().execute();

                } else {
                    Toast.makeText(Best_Photo_HomeActivity.this, "Capture or add image to save it", Toast.LENGTH_SHORT).show();
                }

                return;

            // Toggles erase mode on the current layer; opening the tools also resets the tool
            // icons to their unpressed state.
            case R.id.erasephoto:
                if (eraseView == null) {
                    Toast.makeText(Best_Photo_HomeActivity.this, "Capture Image First", Toast.LENGTH_SHORT).show();
                } else {
                    if (eraseOptionLay.getVisibility() == View.VISIBLE) {

                        eraseOptionLay.setVisibility(View.INVISIBLE);
                        eraseView.disableErase();
                        linearseekbar.setVisibility(View.GONE);
                        eraseImage.setImageResource(R.drawable.eraser1_unpress);
                    } else {
                        linearseekbar.setVisibility(View.VISIBLE);
                        eraseView.enableErase();
                        eraseOptionLay.setVisibility(View.VISIBLE);


                        eraseImage.setImageResource(R.drawable.eraser1_press);
                        zoomImage.setImageResource(R.drawable.zoomicon_unpress);
                        undoImg.setImageResource(R.drawable.icon3_unpresed);
                        resetImg.setImageResource(R.drawable.icon5_unpresed);
                        redoImg.setImageResource(R.drawable.icon4_unpresed);
                        repairImg.setImageResource(R.drawable.icon6_unpresed);
                    }
                    // Whenever erase mode is on, inverseMatrix is recomputed from imageMatrix so
                    // strokes drawn after a pan or zoom map to the right bitmap pixels; the other
                    // tool listeners repeat this step.
                    if (eraseView.isEraseMode() && eraseView.drawnBitmap != null)
                        eraseView.imageMatrix.invert(eraseView.inverseMatrix);
                }
                return;

            case R.id.flip_btn:
                // The held picture is mirrored and passed to replaceImage, which draws it into a
                // fresh layer without replaying the stroke lists, while the view's position and
                // zoom stay as they were.
                CropImageHolder.image = flipBitmap(CropImageHolder.image, true, false);
                eraseView.replaceImage(CropImageHolder.image);
                hasImage = true;
                return;

            case R.id.toggleButton1:
                // Alternates between facing 1, the front camera, and facing 0.
                mCameraView.setFacing(mCameraView.getFacing() == 1 ? 0 : 1);
                return;

            case R.id.crop:
                if (eraseOptionLay.getVisibility() == View.VISIBLE) {
                    if (eraseView != null)
                        eraseView.disableErase();
                    eraseOptionLay.setVisibility(View.INVISIBLE);
                    eraseImage.setImageResource(R.drawable.eraser1_unpress);
                    linearseekbar.setVisibility(View.GONE);

                }

                skipCameraRestart=isCaptured;
                if(hasImage) {
                    // Request 503 opens the crop screen; its result rebuilds the erase layer.
                    startActivityForResult(new Intent(Best_Photo_HomeActivity.this, Best_Photo_CropPictureActivity.class), 503);
                }else {
                    Toast.makeText(Best_Photo_HomeActivity.this, "Capture Image First", Toast.LENGTH_SHORT).show();
                }
                return;

            case R.id.addemoji:

                skipCameraRestart=isCaptured;
                if (eraseOptionLay.getVisibility() == View.VISIBLE) {
                    if (eraseView != null)
                        eraseView.disableErase();
                    eraseOptionLay.setVisibility(View.INVISIBLE);
                    eraseImage.setImageResource(R.drawable.eraser1_unpress);
                    linearseekbar.setVisibility(View.GONE);

                }

                Intent gridIntent = new Intent(this, Best_Photo_StickerGridActivity.class);
                startActivityForResult(gridIntent, 501);

                break;

            case R.id.addtext:
                skipCameraRestart=isCaptured;
                // A new text, even after an edit that was backed out of.
                editingText = false;
                if (eraseOptionLay.getVisibility() == View.VISIBLE) {
                    if (eraseView != null)
                        eraseView.disableErase();
                    eraseOptionLay.setVisibility(View.INVISIBLE);
                    eraseImage.setImageResource(R.drawable.eraser1_unpress);
                    linearseekbar.setVisibility(View.GONE);

                }
                Intent intent = new Intent(this, Best_Photo_AddTextActivity.class);
                startActivityForResult(intent, 502);
                break;

            default:
                return;
        }
       showAd();
    }


    boolean repairActive;


    /**
     * Binds views and listeners, registers the picture callback and loads the selected asset image
     * into the zoom view. It also runs from onResume when restartCamera is set and after a
     * cancelled gallery pick; each run sets the content view anew, clears isCaptured and recreates
     * both stroke lists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_photo_activity_home);


        mCameraView = (CameraView) findViewById(R.id.cameraview);

        mCameraView.addCallback(createPictureCallback());


        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.rl_main);
        textStickerFrame = (FrameLayout) findViewById(R.id.textstickerfrm);

        folderName = getResources().getString(R.string.folder_name);

        isCaptured = false;


        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 5;

        ((ImageView) findViewById(R.id.frame)).setOnClickListener(Best_Photo_HomeActivity.this);

        captureimage = (ImageView) findViewById(R.id.capture);
        addtextButton = (ImageView) findViewById(R.id.addtext);
        addemojiButton = (ImageView) findViewById(R.id.addemoji);

        cropImg = (ImageView) findViewById(R.id.crop);
        eraseImage=(ImageView)findViewById(R.id.erasephoto);
        redoImg = (ImageView) findViewById(R.id.redo);
        undoImg = (ImageView) findViewById(R.id.undo);
        zoomImage=(ImageView)findViewById(R.id.imgZoom);

        resetImg=(ImageView)findViewById(R.id.iv_reset);
        repairImg=(ImageView)findViewById(R.id.iv_repair);

        eraserSeekBar=(SeekBar)findViewById(R.id.eraserseekbar);
        cursorSeekBar=(SeekBar)findViewById(R.id.cursorseekbar);

        // These starting values match EraseView's defaults: 25 leaves the stroke at 50 pixels
        // because EraserSeekListener ignores values up to 25, and 70 maps to a cursor offset of
        // 140.
        eraserSeekBar.setProgress(25);
        cursorSeekBar.setProgress(70);
        linearseekbar=(LinearLayout)findViewById(R.id.linearseekbar);
        eraseOptionLay=(LinearLayout)findViewById(R.id.eraseoptionlay);
        eraseParentLayout=(LinearLayout)findViewById(R.id.lineareraseviewparent);


        eraseStrokes = new ArrayList<>();
        redoStrokes = new ArrayList<>();


        captureimage.setOnClickListener(this);
        addtextButton.setOnClickListener(this);
        addemojiButton.setOnClickListener(this);
        cropImg.setOnClickListener(this);
        eraseImage.setOnClickListener(this);
        undoImg.setOnClickListener(new UndoClickListener());
        redoImg.setOnClickListener(new RedoClickListener());

        zoomImage.setOnClickListener(new CloseEraseListener());
        // Reset clears both stroke lists and redraws the original picture, leaves repair mode and
        // turns erase mode on; the pressed icon reverts after 100 ms.
        resetImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    zoomImage.setImageResource(R.drawable.zoomicon_unpress);
                    undoImg.setImageResource(R.drawable.icon3_unpresed);
                    resetImg.setImageResource(R.drawable.icon5_presed);
                    redoImg.setImageResource(R.drawable.icon4_unpresed);
                    repairImg.setImageResource(R.drawable.icon6_unpresed);
                    repairActive=false;
                    eraseView.resetStrokes();
                    linearseekbar.setVisibility(View.VISIBLE);
                    eraseView.enableErase();
                    eraseOptionLay.setVisibility(View.VISIBLE);
                    if (eraseView.isEraseMode() && eraseView.drawnBitmap != null)
                        eraseView.imageMatrix.invert(eraseView.inverseMatrix);

                    new Handler().postDelayed(() -> resetImg.setImageResource(R.drawable.icon5_unpresed), 100);
                }catch (Exception e){}
            }


        });
        repairImg.setOnClickListener(new RepairClickListener());

        eraserSeekBar.setOnSeekBarChangeListener(new EraserSeekListener());
        cursorSeekBar.setOnSeekBarChangeListener(new CursorSeekListener());

        toggleCameraBtn = (Button) findViewById(R.id.toggleButton1);
        toggleCameraBtn.setOnClickListener(this);

        flipBtn = (Button) findViewById(R.id.flip_btn);

        flipBtn.setOnClickListener(this);

        subMainLayout = (RelativeLayout) findViewById(R.id.rl_sub_main);
        // A tap on empty layout space hides every text border and deselects every image sticker.
        subMainLayout.setOnClickListener(v -> {
            try {
                int childCount = textStickerFrame.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = textStickerFrame.getChildAt(i);

                    if (child instanceof TextStickerView) {
                        ((TextStickerView) child).setBorderVisibility(false);
                    }
                }
            } catch (Exception e) {

            }

            try {
                for (int i = 0; i < fingerViews.size(); i++) {
                    fingerViews.get(i).deselect();
                }
            } catch (Exception e) {
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        ((ImageView) findViewById(R.id.gallary)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.save)).setOnClickListener(this);
        //Get Height/Width
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // screenHeight becomes the longer side of each captured frame in processCapturedJpeg.
        screenHeight = displaymetrics.heightPixels;


        zoomView=(Best_Photo_ZoomView) findViewById(R.id.realimageview);
        // Loads the asset whose file name the asset screen stored in selectedFileName.
        Bitmap bitmap = loadSavedBitmap(Best_Photo_SelectAssetActivity.selectedFileName);

        zoomView.setImageBitmap(bitmap);
        bgImage = (ImageView) findViewById(R.id.bg_image);
    }

    Bitmap previewBitmap;
    Canvas previewCanvas;



    /**
     * Multiplies by the system display density and truncates; example: 100 dp at density 2.75
     * gives 275 px.
     */
    int dpToPx(Context context, int dp) {
        int px = (int) (dp * (Resources.getSystem().getDisplayMetrics().density));
        return px;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The wake lock from onResume is released. With an image on screen, the camera is stopped
        // too; without one, the save bitmaps are recycled.
        wakeLock.release();
        if (hasImage) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    try {
                        mCameraView.setVisibility(View.INVISIBLE);
                        mCameraView.stop();
                    } catch (Exception e) {
                    }
                }
            }, 200);
        } else {

            if (scaledBitmap != null)
                scaledBitmap.recycle();
            if (previewBitmap != null)
                previewBitmap.recycle();


        }
    }

    /**
     * Order matters: the ad load starts, a new wake lock is acquired for the one onPause releases,
     * a pending restartCamera rebuilds the screen, and then the preview starts unless
     * skipCameraRestart is set. With an image on screen the preview is stopped again 200 ms later.
     */
    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onResume() {

        loadAd();
        super.onResume();

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright while this screen is in front.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
        wakeLock.acquire();


        if (Best_Photo_HomeActivity.restartCamera) {
            Best_Photo_HomeActivity.restartCamera = false;
            onCreate(new Bundle());
        }


        if (!skipCameraRestart) {
            mCameraView.setVisibility(View.VISIBLE);

            mCameraView.start();


            // Once per instance, on Android 10 and later, facing is set to 0 and then to 1 after
            // 150 ms, so the preview ends on facing 1.
            if (!facingSet) {
                facingSet = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mCameraView.setFacing(0);
                    new Handler().postDelayed(() -> mCameraView.setFacing(1), 150);
                }
            }
        }

        if (zoomView != null) {

            // Reloads the overlay in case another asset was picked while away.
            Bitmap bitmap = loadSavedBitmap(Best_Photo_SelectAssetActivity.selectedFileName);

            zoomView.setImageBitmap(bitmap);
        }

        try {
            if (hasImage) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {


                        try {
                            mCameraView.setVisibility(View.INVISIBLE);
                            mCameraView.stop();
                        } catch (Exception e) {
                        }
                    }
                }, 200);
            }
        } catch (Exception e) {
        }




    }

    /**
     * Records whether a capture is on screen so the next onResume skips restarting the preview in
     * that case, then stops the camera; errors are ignored.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {

            skipCameraRestart=isCaptured;
            mCameraView.stop();
        } catch (Exception e) {
        }
    }

    /* StickerView Touch Down Callback */
    @Override
    public void onTouchDown(View v) {
        // Any touch on a text sticker clears all selection: image stickers are deselected and
        // every text border hidden. The cast has no instanceof check, so a child that is not a
        // TextStickerView ends the loop through the catch.
        try {
            if (activeFingerView != null && fingerViews.size() > 0) {
                for (int i = 0; i < fingerViews.size(); i++) {
                    fingerViews.get(i).deselect();
                    activeFingerView.deselect();
                }
            }
        } catch (Exception e) {

        }

        try {
            int childCount = textStickerFrame.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = textStickerFrame.getChildAt(i);
                ((TextStickerView) view).setBorderVisibility(false);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onTouchUp(View v) {

    }

    /**
     * True once a captured, cropped or flipped picture is shown; it gates saving, cropping and the
     * back-press dialog.
     */
    boolean hasImage = false;
    boolean facingSet = false;
    Best_Photo_FingerView activeFingerView;

    /**
     * True after a first capture is shown and cleared by a retake or onCreate; the click handler
     * and onStop copy it into skipCameraRestart.
     */
    boolean isCaptured;
    Best_Photo_ZoomView zoomView;
    /**
     * Code from readOrientation: degrees, 1 or 2 for mirrors, or -1 for no change.
     */
    int exifRotation = -1;
    /**
     * Saves the composed picture to the public Pictures folder (or the storage root before R),
     * opens the share screen, shows an ad and closes this screen. If it cannot be written, the
     * editor stays open.
     */
    public class SaveImageTask extends AsyncTask<Integer, Integer, Integer> {
        ProgressDialog progressDialog;
        File outputFile;

        /**
         * Returns 0 for saved and 1 for not saved; onPostExecute branches on that.
         */
        @Override
        protected Integer doInBackground(Integer... params) {
            return saveBitmapToFile(outputFile) ? 0 : 1;
        }

        /**
         * On success the share screen receives the file path, an ad is shown if one is loaded, and
         * this screen finishes.
         */
        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            progressDialog.dismiss();
            if (integer != 0) {
                Toast.makeText(getApplicationContext(), "Image not saved", Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(getApplicationContext(), "Image saved", Toast.LENGTH_SHORT).show();

            Intent i = new Intent(getApplicationContext(), Best_Photo_ShareDeleteActivity.class);
            i.putExtra("path", outputFile.getAbsolutePath());
            startActivity(i);
            showAd();

            finish();

        }

        /**
         * Picks the output file on the main thread before the worker runs, so outputFile is set
         * when doInBackground reads it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Best_Photo_HomeActivity.this);
            progressDialog.setMessage("Saving your image.....");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // SDK_INT above Q means Android 11 or later, which writes under the Pictures
            // directory; older versions write at the storage root.
            String filePath = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ?
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES :
                    Environment.getExternalStorageDirectory().toString();

            // The folder is named by R.string.folder_name, and mkdirs does nothing when it already
            // exists.
            File dir = new File(filePath + "/" + folderName);
            dir.mkdirs();
            // Example name: Picture- followed by the current epoch milliseconds, then .jpg.
            String fileName = "Picture-" + System.currentTimeMillis() + ".jpg";
            outputFile = new File(dir, fileName);
            // Erase mode is turned off so onDraw stops drawing the brush cursor before the cache
            // is captured.
            if(eraseView != null) {
                eraseView.disableErase();
                if (eraseView.isEraseMode() && eraseView.drawnBitmap != null)
                    eraseView.imageMatrix.invert(eraseView.inverseMatrix);
            }

        }
    }

    /**
     * Shows one picture with its own pan, pinch-zoom and rotate matrix, and erases or restores its
     * pixels with finger strokes. Strokes are traced in view coordinates and mapped into bitmap
     * pixels through inverseMatrix onto drawnBitmap, a copy of the source. Each finished stroke
     * goes into eraseStrokes with its matrix and paint, so undo, redo and reset can rebuild
     * drawnBitmap from the source.
     */
    public class EraseView extends View {
        float pinchDistance;
        /**
         * sourceImage is the constructor bitmap that each size change starts from; sourceBitmap is
         * what redraws replay onto and what restore samples, and replaceImage changes only that
         * one.
         */
        private final Bitmap sourceImage;
        private Shader brushShader;
        public Bitmap drawnBitmap;
        private Bitmap sourceBitmap;
        Canvas drawCanvas;
        private  int viewWidth;
        private int viewHeight;
        /**
         * Maps view coordinates to bitmap pixels; it must be re-inverted from imageMatrix after
         * any pan or zoom before strokes are drawn.
         */
        Matrix inverseMatrix;
         /**
          * When true, touches draw strokes; when false, they move, zoom and rotate the picture.
          */
         boolean eraseMode =true;
         /**
          * touchX and touchY hold the last touch; cursorScale is the cursor image's scale in
          * onDraw.
          */
         float cursorScale, touchX, touchY;
        private float lastX;
        private float lastY;
        private final Bitmap cursorBitmap;
        private final Matrix cursorMatrix;
         float cursorX , cursorY;
        public Matrix imageMatrix = new Matrix();
        public Matrix savedMatrix = new Matrix();
        /**
         * 0 before any touch, 1 for a one-finger drag, 2 for a two-finger pinch.
         */
        int touchMode = 0;
        PointF startPoint = new PointF();
        PointF midPoint = new PointF();
        float pinchStartSpacing = 1f;
        float[] pointerCoords = null;
        float startAngle = 0f, currentAngle = 0f;
        float angle;
        /**
         * Distance in pixels from the finger up to the brush point, so the finger does not cover
         * what it erases.
         */
        int cursorOffset = 140;
        /**
         * Half the brush width; the paint's stroke width is always set to twice this.
         */
        float strokeHalf = 25.0f;
        Paint eraserPaint,cursorPaint;
        public EraseView(Best_Photo_HomeActivity activity,final Context context, final Bitmap originalBitmap) {
            super(context);
            this.sourceImage = originalBitmap;

            cursorScale = 0;
            // The cursor starts at (500, 500) until the first touch moves it.
            touchX = 500;
            touchY = touchX;

            eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            eraserPaint.setStyle(Paint.Style.STROKE);
            eraserPaint.setColor(context.getResources().getColor(R.color.themecolor));
            eraserPaint.setDither(true);
            eraserPaint.setStrokeJoin(Paint.Join.ROUND);
            eraserPaint.setStrokeWidth(strokeHalf*2);
            // CLEAR turns every pixel the stroke covers fully transparent.
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

            cursorPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
            cursorPaint.setStyle(Paint.Style.FILL);
            cursorPaint.setStrokeWidth(5);
            cursorPaint.setColor(context.getResources().getColor(R.color.themecolor));

            strokePath = new Path();

            cursorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.point);
            cursorMatrix = new Matrix();
        }


        /**
         * Distance between the first two pointers. With fewer than two, getX(1) throws and the
         * last stored distance is returned. Example: pointers at (0,0) and (30,40) give 50.
         */
        @SuppressLint("FloatMath")
        private float pointerSpacing(MotionEvent event) {
            try {
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                pinchDistance = (float) Math.sqrt(x * x + y * y);

                return pinchDistance;
            } catch (Exception exception) {
            }
            return pinchDistance;
        }

        /**
         * Angle in degrees, from atan2, of the line from pointer 1 to pointer 0; example: pointer
         * 0 at (0,100) and pointer 1 at (0,0) give 90.
         */
        private float pointerAngle(MotionEvent event) {
            try {
                angle = (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));

                return angle;
            } catch (Exception exception) {
            }
            return angle;
        }

        /**
         * Midpoint of the first two pointers, the fixed point for pinch scaling; example:
         * (100,200) and (300,400) give (200,300).
         */
        private void pointMidpoint(PointF midpoint, MotionEvent event) {
            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);

            midpoint.set(x / 2, y / 2);
        }

        /**
         * Stroke being drawn, in view coordinates; emptied when a stroke starts and again after it
         * is recorded.
         */
        Path strokePath;
        /**
         * Starts a new path at the brush point and remembers it as the last point.
         */
        private void startStroke(float x, float y) {
            strokePath.reset();
            strokePath.moveTo(x, y);

            lastX = x;
            lastY = y;
        }
        /**
         * Adds a quadratic curve only after a move of at least 4 pixels on either axis, with the
         * last point as control and the midpoint as end, which smooths the line. Example: from
         * (100,100) to (110,102) the curve ends at (105,101); a move to (102,101) is ignored.
         */
        private void extendStroke(float x, float y) {
            float x1 = Math.abs(x - lastX);
            float y1 = Math.abs(y - lastY);

            if (x1 >= 4 || y1 >= 4) {
                strokePath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
                lastX = x;
                lastY = y;
            }
        }

        /**
         * Closes the path at the last point, records it with the current inverseMatrix and paint,
         * then empties the live path. onDraw has already painted its pixels, so the record serves
         * undo, redo and reset.
         */
        private void finishStroke() {
            strokePath.lineTo(lastX, lastY);

            eraseStrokes.add(new StrokeRecord(strokePath, inverseMatrix, eraserPaint));

            strokePath.reset();
        }
        /**
         * Starts over for a new size: copies the source into drawnBitmap, picks the larger of the
         * width and height ratios so the picture covers the view, and empties both stroke stacks.
         * Example: 1080x1920 in a 1080x1600 view gives ratios 1.0 and 0.83, so scale 1.0 with 320
         * rows below the view.
         */
        private void setBitmap(Bitmap bitmap) {
            this.sourceBitmap = bitmap;
            drawnBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            float minScaleX = 1f * viewWidth / bitmap.getWidth();
            float minScaleY = 1f * viewHeight / bitmap.getHeight();
            float minScale = minScaleX > minScaleY ? minScaleX : minScaleY;

            imageMatrix.setScale(minScale, minScale);

            drawCanvas = new Canvas(drawnBitmap);
            inverseMatrix = new Matrix();
            imageMatrix.invert(inverseMatrix);

            drawCanvas.drawBitmap(bitmap, 0, 0, null);

            brushShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            // Ties restore sampling to the starting matrix, so that under drawCanvas's inverse
            // matrix each restored pixel comes from the same spot of the source.
            brushShader.setLocalMatrix(new Matrix(imageMatrix));

            eraseStrokes.clear();
            redoStrokes.clear();

            invalidate();
        }
        /**
         * Switches the brush back to clearing pixels, drops any restore shader and turns erase
         * mode on.
         */
        public void enableErase() {
            setToggle(true);

            eraserPaint.setColor(Color.TRANSPARENT);
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            eraserPaint.setShader(null);
        }

        /**
         * Keeps the matrix and both stroke lists, and starts a fresh layer from the new bitmap.
         */
        public void replaceImage(Bitmap bitmap) {
            this.sourceBitmap = bitmap;
            drawnBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            drawCanvas = new Canvas(drawnBitmap);
            drawCanvas.drawBitmap(bitmap, 0, 0, null);
            invalidate();
        }
        public boolean isEraseMode() {
            return eraseMode;
        }
        /**
         * Rebuilds drawnBitmap: clears it, copies sourceBitmap under an identity matrix, then
         * replays every stored stroke oldest first under the matrix it was drawn with, so a later
         * restore can undo an earlier erase.
         */
        public void redrawStrokes() {

            drawCanvas.setMatrix(new Matrix());
            drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            drawCanvas.drawBitmap(sourceBitmap, 0, 0, null);

            for (StrokeRecord eStroke : eraseStrokes) {
                drawCanvas.setMatrix(eStroke.getMatrix());
                drawCanvas.drawPath(eStroke.getPath(), eStroke.getPaint());
            }
        }
        /**
         * Moves the newest redo stroke back onto the erase list and rebuilds; with an empty redo
         * list it does nothing.
         */
        public void redoStroke() {
            if (!redoStrokes.isEmpty()) {
                eraseStrokes.add(redoStrokes.remove(redoStrokes.size() - 1));
                redrawStrokes();
                invalidate();
            }
        }
        /**
         * Restore mode: the brush paints with a shader of sourceBitmap placed by imageMatrix, and
         * with no transfer mode it draws normally. Under drawCanvas's inverseMatrix the two
         * matrices cancel out, so a stroke puts back the original pixels it passes over.
         */
        public void enableRestore() {
            setToggle(true);

            brushShader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            brushShader.setLocalMatrix(new Matrix(imageMatrix));
            eraserPaint.setShader(brushShader);
            eraserPaint.setColor(Color.WHITE);
            eraserPaint.setXfermode(null);
        }
        /**
         * Drops all history in both directions and shows the untouched source again, followed by a
         * toast.
         */
        public void resetStrokes() {
            redoStrokes.clear();
            eraseStrokes.clear();
            redrawStrokes();
            invalidate();
            Toast.makeText(Best_Photo_HomeActivity.this, "Reset Successfully", Toast.LENGTH_SHORT).show();
        }
        /**
         * Moves the newest stroke to the redo list and rebuilds the layer from the remaining
         * strokes; with nothing to undo it does nothing.
         */
        public void undoStroke() {
            if (!eraseStrokes.isEmpty()) {
                redoStrokes.add(eraseStrokes.remove(eraseStrokes.size() - 1));
                redrawStrokes();
                invalidate();
            }
        }
        public void disableErase() {
            setToggle(false);
        }

        /**
         * Draws the layer through imageMatrix. In erase mode it adds the brush circle and cursor
         * image cursorOffset above the finger, plus a dot under the finger with radius
         * viewWidth/40 (27 for 1080), and then paints the live path into drawnBitmap, so erasing
         * shows while the finger moves.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (drawnBitmap != null) {
                canvas.drawBitmap(drawnBitmap, imageMatrix, null);
                if (eraseMode) {
                    cursorX = touchX;
                    cursorY = touchY - cursorOffset;

                    // Scales the cursor image to the brush width; example: a 50-pixel brush and a
                    // 100-pixel image give 0.5.
                    cursorScale = strokeHalf * 2 / cursorBitmap.getWidth();
                    cursorMatrix.setScale(cursorScale, cursorScale);
                    cursorMatrix.postTranslate(touchX - strokeHalf, touchY - cursorOffset - strokeHalf);
                    canvas.drawCircle(cursorX,cursorY,strokeHalf,cursorPaint);
                    canvas.drawBitmap(cursorBitmap, cursorMatrix, null);
                    canvas.drawCircle(touchX,  touchY,viewWidth/ 40, cursorPaint);

                    drawCanvas.setMatrix(inverseMatrix);
                    drawCanvas.drawPath(strokePath, eraserPaint);

                }
            } else {
                eraserPaint.setTextSize(50);
                canvas.drawText("No image", viewWidth / 4, viewHeight / 2, eraserPaint);
            }
        }


        /**
         * Every size change calls setBitmap, which resets the matrix and empties both stroke
         * stacks. When pendingHalfWidth is set, the halved size is used once; example: 1080x1600
         * becomes 540x800.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if(pendingHalfWidth) {
                pendingHalfWidth = false;
                w /= 2;
                h /= 2;
            }
            viewWidth = w;
            viewHeight = h;
            setBitmap(sourceImage);
        }

        /**
         * Every touch first hides text borders and deselects image stickers. Outside erase mode
         * one finger drags and two fingers pinch-zoom and rotate; in erase mode the brush point
         * builds a stroke from down through move to up. The event is always consumed and the view
         * redrawn.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            touchX = event.getX();
            touchY = event.getY();

            try {
                int childCount = textStickerFrame.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View v = textStickerFrame.getChildAt(i);

                    if (v instanceof TextStickerView) {
                        ((TextStickerView) v).setBorderVisibility(false);
                    }
                }
            } catch (Exception e) {

            }

            try {
                if (activeFingerView != null && fingerViews.size() > 0) {
                    for (int i = 0; i < fingerViews.size(); i++) {
                        fingerViews.get(i).deselect();
                        activeFingerView.deselect();
                    }
                }
            } catch (Exception exception) {
            }

            final float brushX = touchX;
            final float brushY = (touchY - cursorOffset);

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Moves apply to this snapshot rather than the live matrix, so offsets don't
                    // pile up between move events.
                    if (!eraseMode) {
                        savedMatrix.set(imageMatrix);
                        startPoint.set(event.getX(), event.getY());
                        touchMode = 1;
                    } else {
                        // Starting a new stroke drops the redo history.
                        if (!redoStrokes.isEmpty()) {
                            redoStrokes.clear();
                        }

                        startStroke(brushX, brushY);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (!eraseMode) {
                        pinchStartSpacing = pointerSpacing(event);
                        // Pinch mode starts only when the fingers are more than 10 pixels apart,
                        // which keeps pinchStartSpacing, the divisor of the scale ratio, above 10.
                        if (pinchStartSpacing > 10f) {
                            savedMatrix.set(imageMatrix);
                            pointMidpoint(midPoint, event);
                            touchMode = 2;
                        }

                        pointerCoords = new float[4];
                        pointerCoords[0] = event.getX(0);
                        pointerCoords[1] = event.getX(1);
                        pointerCoords[2] = event.getY(0);
                        pointerCoords[3] = event.getY(1);

                        startAngle = pointerAngle(event);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!eraseMode) {

                        if (touchMode != 2) {
                            imageMatrix.set(savedMatrix);
                            imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                        } else {
                            float currentSpacing = pointerSpacing(event);
                            if (currentSpacing > 10f) {
                                imageMatrix.set(savedMatrix);
                                // Example: spacing growing from 100 to 150 scales by 1.5 about the
                                // starting midpoint.
                                float scale = currentSpacing / pinchStartSpacing;
                                imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                            }

                            if (pointerCoords != null) {
                                currentAngle = pointerAngle(event);
                                // Rotation is the change from the starting angle, applied about
                                // the view's centre after the scale.
                                float rAngle = currentAngle - startAngle;
                                imageMatrix.postRotate(rAngle, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
                            } else {
                                // handle drag
                                imageMatrix.set(savedMatrix);
                                final float dx = event.getX() - startPoint.x;
                                final float dy = event.getY() - startPoint.y;
                                imageMatrix.postTranslate(dx, dy);
                            }
                        }
                    } else {
                        extendStroke(brushX, brushY);
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    if (eraseMode) {

                        finishStroke();
                    }
                    break;


            }
            invalidate();
            return true;


        }


        /**
         * Sets the mode and redraws, so the cursor appears or disappears at once.
         */
        public void setToggle(boolean state) {
            eraseMode = state;
            invalidate();
        }
    }

    Matrix resetMatrix=new Matrix();

    /**
     * Undo button. It removes the newest stroke through undoStroke and flashes its icon for 100
     * ms.
     */
    class UndoClickListener implements View.OnClickListener {
        /**
         * Undo button: the newest stroke moves to the redo list through undoStroke, and the
         * pressed icon reverts after 100 ms.
         */
        @Override
        public void onClick(View v) {
            try {

                zoomImage.setImageResource(R.drawable.zoomicon_unpress);
                undoImg.setImageResource(R.drawable.icon3_presed);
                resetImg.setImageResource(R.drawable.icon5_unpresed);
                redoImg.setImageResource(R.drawable.icon4_unpresed);
                eraseView.undoStroke();
                if (eraseView.isEraseMode() && eraseView.drawnBitmap != null)
                    eraseView.imageMatrix.invert(eraseView.inverseMatrix);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        undoImg.setImageResource(R.drawable.icon3_unpresed);
                    }
                },100);

            } catch (Exception e) {

            }
        }
    }

    /**
     * Redo button. It reapplies a removed stroke through redoStroke.
     */
    class RedoClickListener implements View.OnClickListener{
        /**
         * Redo button: the pressed icon reverts after 100 ms; any error, such as no erase view
         * yet, is ignored.
         */
        @Override
        public void onClick(View v) {
            try {
                zoomImage.setImageResource(R.drawable.zoomicon_unpress);
                undoImg.setImageResource(R.drawable.icon3_unpresed);
                resetImg.setImageResource(R.drawable.icon5_unpresed);
                redoImg.setImageResource(R.drawable.icon4_presed);
                eraseView.redoStroke();
                if (eraseView.isEraseMode() && eraseView.drawnBitmap != null)
                    eraseView.imageMatrix.invert(eraseView.inverseMatrix);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        redoImg.setImageResource(R.drawable.icon4_unpresed);
                    }
                },100);


            } catch (Exception e) {

            }
        }
    }

    /**
     * Toggles restore mode. The first press switches the brush to restore; the next returns it to
     * clearing and shows the erase tools. repairActive tracks the state, and the reset button
     * clears it.
     */
    class RepairClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                if (!repairActive) {


                    repairActive=true;
                    repairImg.setImageResource(R.drawable.icon6_presed);
                    eraseView.enableRestore();

                    if (eraseView.isEraseMode() && eraseView.drawnBitmap != null)
                        eraseView.imageMatrix.invert(eraseView.inverseMatrix);
                } else {

                    repairActive=false;
                    repairImg.setImageResource(R.drawable.icon6_unpresed);
                    linearseekbar.setVisibility(View.VISIBLE);
                    eraseView.enableErase();
                    eraseOptionLay.setVisibility(View.VISIBLE);

                    if (eraseView.isEraseMode() && eraseView.drawnBitmap != null)
                        eraseView.imageMatrix.invert(eraseView.inverseMatrix);

                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Progress above 25 sets the stroke width in pixels and strokeHalf to half of it; example: 60
     * gives width 60 and half 30. Values up to 25 leave the width unchanged.
     */
    class EraserSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                if(progress>25) {
                    eraseView.eraserPaint.setStrokeWidth(progress);

                    eraseView.strokeHalf = 1.0f * progress / 2;
                }
                eraseView.invalidate();

            } catch (Exception e) {
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Sets the brush offset to twice the progress; example: 70 gives 140 pixels.
     */
    class CursorSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                eraseView.cursorOffset = progress * 2;
                eraseView.invalidate();
            } catch (Exception e) {
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Attached to the zoom icon: hides the erase tools, resets every tool icon and leaves erase
     * mode, so touches move and zoom the picture again.
     */
    class CloseEraseListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {

                eraseOptionLay.setVisibility(View.INVISIBLE);
                eraseImage.setImageResource(R.drawable.eraser1_unpress);
                linearseekbar.setVisibility(View.GONE);
                zoomImage.setImageResource(R.drawable.zoomicon_unpress);
                undoImg.setImageResource(R.drawable.icon3_unpresed);
                resetImg.setImageResource(R.drawable.icon5_unpresed);
                redoImg.setImageResource(R.drawable.icon4_unpresed);
                repairImg.setImageResource(R.drawable.icon6_unpresed);
                eraseView.disableErase();
                if (eraseView.isEraseMode() && eraseView.drawnBitmap != null)
                    eraseView.imageMatrix.invert(eraseView.inverseMatrix);

            } catch (Exception e) {
            }
        }
    }

    /**
     * Set by a crop result and cleared by the next EraseView.onSizeChanged that reads it.
     */
    boolean pendingHalfWidth;
}
