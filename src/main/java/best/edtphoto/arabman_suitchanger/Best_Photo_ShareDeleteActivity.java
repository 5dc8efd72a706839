/*
 * Previews one saved image, passed by absolute path in the "path" extra, and lets the user share
 * or delete it, with banner and interstitial ads around the flow. Deletion takes two routes by API
 * level. Above Q the file is matched or added in MediaStore, and a system delete prompt is raised
 * with request code 102, whose confirmation arrives in onActivityResult. On Q and below,
 * deleteImage removes the file directly. Both routes rescan the path, show a toast, open
 * Best_photo_MyWorkActivity and finish. Back also returns to that screen, showing the interstitial
 * if one has loaded.
 */
package best.edtphoto.arabman_suitchanger;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Best_Photo_ShareDeleteActivity extends Activity {
    ImageView previewImage;
    ImageView shareButton, deleteButton, backButton;
    String imagePath;
    private InterstitialAd interstitialAd;
    String logTag = "Full_ads";
    private FrameLayout adContainer;
    private AdView adView;

    /**
     * Returns silently below API 30, where createDeleteRequest does not exist. The result comes
     * back through onActivityResult with code 102, and a send failure is dropped, leaving the
     * image in place.
     */
    private void requestDeleteImages(List<Uri> list) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(getContentResolver(), list);
            try {
                startIntentSenderForResult(pendingIntent.getIntentSender(), 102, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
            }
        }
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerSize(this, adWidth);
    }

    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Loading is asynchronous: the field stays null until onAdLoaded, so showInterstitial may find
     * nothing if called soon after create. The callback parameter shadows the field, hence the
     * qualified assignment in onAdLoaded.
     */
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, this.getString(R.string.full), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        Best_Photo_ShareDeleteActivity.this.interstitialAd = interstitialAd;
                        Log.i(logTag, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i(logTag, loadAdError.getMessage());
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Shows the interstitial over this activity only when one has loaded; otherwise it just logs,
     * and callers carry on either way.
     */
    private void showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.show(Best_Photo_ShareDeleteActivity.this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }


    /**
     * Looks up the MediaStore row whose DATA column equals the file's absolute path and returns
     * its content Uri; for example, id 57 gives the images collection Uri with /57 appended. With
     * no row and no file it returns null. With no row but an existing file it inserts a row for
     * the path and returns the new Uri, which is null if the insert fails.
     */
    public Uri getImageContentUri(Context context, File file) {
        Uri uri;
        String absolutePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);
        // The cursor is closed on every branch before returning.
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else if (!file.exists()) {
            if (cursor != null) cursor.close();
            return null;
        } else {
            if (cursor != null) cursor.close();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DATA, absolutePath);
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
    }

    /**
     * Does nothing, without a message, when the file is missing or delete fails; only a successful
     * delete rescans, shows a toast and moves on.
     */
    void deleteImage() {
        File file = new File(imagePath);
        if (file.exists() && file.delete()) {
            File file2 = new File(imagePath);
            if (file2.exists()) {
                file2.delete();
            }
            // Rescanning the path after deletion lets the media store update its entry for it.
            MediaScannerConnection.scanFile(Best_Photo_ShareDeleteActivity.this,
                    new String[]{imagePath}, null, null);
            Toast.makeText(Best_Photo_ShareDeleteActivity.this, "Deleted", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Best_Photo_ShareDeleteActivity.this, Best_photo_MyWorkActivity.class));
            finish();
        }
    }

    /**
     * Only code 102 with RESULT_OK is handled; a cancelled prompt leaves the user on this screen
     * with the image intact.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // RESULT_OK means the user confirmed the system delete prompt.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            Toast.makeText(this, "Deleted", Toast.LENGTH_SHORT).show();
            MediaScannerConnection.scanFile(this, new String[]{imagePath}, null, null);
            Intent myWorkIntent = new Intent(Best_Photo_ShareDeleteActivity.this, Best_photo_MyWorkActivity.class);
            // With CLEAR_TOP, a My Work screen already in the task is reached by closing the
            // screens above it.
            myWorkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(myWorkIntent);
            finish();
        }
    }


    /**
     * Order: the next screen is started, then the interstitial is shown over this activity, then
     * this activity finishes.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(Best_Photo_ShareDeleteActivity.this, Best_photo_MyWorkActivity.class));
        showInterstitial();
        finish();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.best_photo_activity_share_delete);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Starts the interstitial load early so it has time to arrive before back is pressed.
        loadInterstitial();
        MobileAds.initialize(this, initializationStatus -> {});
        adContainer=findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner));
        adContainer.addView(adView);
        loadBanner();
        previewImage = (ImageView) findViewById(R.id.Iv_Image);
        shareButton = (ImageView) findViewById(R.id.img_share);
        deleteButton = (ImageView) findViewById(R.id.img_delete);
        backButton = (ImageView) findViewById(R.id.imageViewBackToolBar);

        // Precondition: the starting intent must carry a "path" extra; with no extras at all,
        // getExtras returns null and this line throws.
        imagePath = getIntent().getExtras().getString("path");
        // decodeFile returns null for a missing or unreadable file, which leaves the preview
        // empty.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        previewImage.setImageBitmap(bitmap);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "I created this arab man suit image using this amazing application " + getResources().
                        getString(R.string.app_name) + ". Click the link to download app now : \n"
                        + "http://play.google.com/store/apps/details?id="
                        + getPackageName());
                sendIntent.setType("image/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.fromFile(new File(imagePath)));
                startActivity(Intent.createChooser(sendIntent, "Share via"));

            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final AlertDialog.Builder builder = new AlertDialog.Builder(Best_Photo_ShareDeleteActivity.this);
                builder.setMessage("Do you want to delete this image?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Above Q is R or higher, which matches the check in requestDeleteImages.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                            List<Uri> uris = new ArrayList<>();
                            Uri uri = getImageContentUri(Best_Photo_ShareDeleteActivity.this, new File(imagePath));
                            // No uri means the file is already gone, so nothing is requested.
                            if (uri != null) {
                                uris.add(uri);
                                requestDeleteImages(uris);
                            }
                        } else {
                            deleteImage();
                        }
                    }
                });
                // A null listener for No just closes the dialog.
                builder.setNegativeButton("No", null);
                builder.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
