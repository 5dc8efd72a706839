/*
 * Lists the JPEG files in one picture folder as a two-column grid and lets the user select some or
 * all of them and delete them, with an adaptive banner ad loaded into a container. The activity
 * owns imagePaths and selectedPositions. The inner adapter reads both on every bind and changes
 * selectedPositions on each tap, while the select-all, delete and back actions replace the
 * selection or read it. Above API 29 (Q), deletion goes through a MediaStore delete request that
 * onActivityResult answers by reloading; otherwise files are deleted directly. loadImages needs
 * photoList, infoText and both buttons to be found first.
 */
package best.edtphoto.arabman_suitchanger;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Best_photo_MyWorkActivity extends Activity {

    ImageView backButton;
    RecyclerView photoList;
    /**
     * Absolute paths in descending case-insensitive order; adapter positions index straight into
     * this list.
     */
    ArrayList<String> imagePaths;
    ImageView selectAllButton, deleteAllButton;
    TextView infoText;
    /**
     * Adapter positions that are selected, kept as Integer objects, so removal must pass an
     * Integer to remove the value rather than an index.
     */
    ArrayList<Integer> selectedPositions;
    PhotoAdapter adapter;

    // Requests a system delete confirmation for the given media uris.
    private void requestMediaDelete(List<Uri> list) {
        // createDeleteRequest exists only from API 30 (R), so on older versions this method does
        // nothing; its one caller only runs when the SDK is above Q.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PendingIntent pi = MediaStore.createDeleteRequest(getContentResolver(), list);
            try {
                // Request code 102 is the one onActivityResult matches. The system asks the user
                // to confirm, and nothing is removed unless they accept. If sending fails, the
                // exception is swallowed and the list stays as it is.
                startIntentSenderForResult(pi.getIntentSender(),102, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {}
        }
    }

    private AdView adView;
    private FrameLayout adContainer;

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp, the unit the adaptive size expects; for example, 1080 px at
        // density 3.0 gives 360 dp.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerSize(this, adWidth);
    }

    private void loadBannerAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = getAdSize();

    // The size has to be on the AdView before loadAd; this runs once from onCreate, after the view
    // has been added to its container.
    adView.setAdSize(adSize);

    adView.loadAd(adRequest);
}

public float dpToPx(float dp) {
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    // densityDpi / 160 is the dp-to-pixel factor, so at 480 dpi, 12 dp becomes 36 px.
    float px = dp * (metrics.densityDpi / 160f);
    return px;
}

    // Looks up the MediaStore uri of an image file, inserting the file if it is not indexed yet.
    public Uri findMediaUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            // If no row matches, a new row is inserted for a file that still exists and its uri is
            // returned; if the file is gone, the result is null.
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    public void loadImages() {
        // Clears the selection as well, so any earlier selection is dropped after each reload or
        // deletion.
        selectedPositions = new ArrayList<>();
        imagePaths = new ArrayList<>();

        String folder_within_main = "";
        String folder_path = "";

        // Above Q the folder sits under Pictures in external storage, otherwise directly under the
        // storage root; the folder_name string resource is appended in both cases.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            folder_within_main = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES;
        } else {
            folder_within_main = Environment.getExternalStorageDirectory().toString();
        }

        folder_path = folder_within_main + "/" + getResources().getString(R.string.folder_name);
        File folder = new File(folder_path);

        if (folder.exists()) {
            for (String fname : folder.list()) {
                File file = new File(folder.getPath() + "/" + fname);
                // Keeps any name ending in jpg, whether or not a dot comes before it.
                if (file.getName().endsWith("jpg")) {
                    imagePaths.add(file.getPath());
                }
            }
        }

        if (imagePaths.size() > 0) {
            photoList.setVisibility(View.VISIBLE);
            infoText.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.VISIBLE);
            deleteAllButton.setVisibility(View.GONE);

            // Sorting and then reversing gives descending case-insensitive order: a.jpg, B.jpg,
            // c.jpg become c.jpg, B.jpg, a.jpg.
            Collections.sort(imagePaths, String::compareToIgnoreCase);
            Collections.reverse(imagePaths);
            // A new adapter each time makes the grid rebind from scratch against the new lists.
            adapter = new PhotoAdapter();
            photoList.setAdapter(adapter);
        } else {
            photoList.setVisibility(View.GONE);
            infoText.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.GONE);
            deleteAllButton.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted delete request reloads; if the user cancels, the grid and the current
        // selection stay unchanged.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            Toast.makeText(Best_photo_MyWorkActivity.this, "Deleted", Toast.LENGTH_SHORT).show();
            loadImages();
        }
    }

    @Override
    public void onBackPressed() {

        // With every item selected (and at least one item), back clears the selection instead of
        // leaving; with a partial selection or none, it finishes the activity.
        if (selectedPositions.size() > 0 && selectedPositions.size() == imagePaths.size()) {
            selectedPositions = new ArrayList<>();
            selectAllButton.setImageResource(R.drawable.ic_unselect);
            deleteAllButton.setVisibility(View.GONE);
            photoList.getAdapter().notifyDataSetChanged();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_photo_activity_mywork);

        MobileAds.initialize(this, initializationStatus -> {});

        adContainer = findViewById(R.id.ad_view_container);

        // The banner view is created in code, its unit id comes from a string resource, and it
        // goes into the container before loadBannerAd sizes and loads it.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner));

        adContainer.addView(adView);

        loadBannerAd();

        backButton = findViewById(R.id.back_iv);
        // The on-screen back button shares onBackPressed, including its clear-selection case.
        backButton.setOnClickListener(view -> onBackPressed());

        selectAllButton = findViewById(R.id.selectall);
        selectAllButton.setOnClickListener(view -> {

            // Toggles between no selection and all indices 0 to size-1. With an empty list, 0
            // equals 0, so this takes the clearing branch.
            if (selectedPositions.size() == imagePaths.size()) {
                selectedPositions = new ArrayList<>();
                selectAllButton.setImageResource(R.drawable.ic_unselect);
                deleteAllButton.setVisibility(View.GONE);
            } else {
                selectedPositions = new ArrayList<>();
                for (int i = 0; i < imagePaths.size(); i++) {
                    selectedPositions.add(i);
                }
                deleteAllButton.setVisibility(View.VISIBLE);
                selectAllButton.setImageResource(R.drawable.ic_select_all);
            }

            // The rebind redraws every check mark and also resets the delete button and select-all
            // icon from the new selection.
            photoList.getAdapter().notifyDataSetChanged();
        });

        infoText = findViewById(R.id.info_text);

        deleteAllButton = findViewById(R.id.deleteall);
        deleteAllButton.setOnClickListener(view -> {

            String message = "";

            if (selectedPositions.size() == 1) {
                message = "Do you want to delete this image?";
            } else {
                message = "Do you want to delete this images?";
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(Best_photo_MyWorkActivity.this);
            builder.setMessage(message);
            builder.setPositiveButton("Yes", (dialog, which) -> {

                // Above Q, each selected path is mapped to a MediaStore uri and a single system
                // delete request covers them all; the reload waits for onActivityResult.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    List<Uri> list = new ArrayList<>();
                    for (int i = 0; i < selectedPositions.size(); i++) {
                        File file = new File(imagePaths.get(selectedPositions.get(i)));
                        Uri uri = findMediaUri(Best_photo_MyWorkActivity.this, file);
                        Log.e("imagepaths", uri + " ::");
                        // findMediaUri returns null for a file already removed; it is left out, and
                        // with nothing left to delete the list is only reloaded.
                        if (uri != null) list.add(uri);
                    }
                    if (list.isEmpty()) loadImages(); else requestMediaDelete(list);
                } else {
                    // Up to Q, files are deleted directly. The delete results are not inspected,
                    // and the reload shows whatever files remain.
                    for (int i = 0; i < selectedPositions.size(); i++) {
                        File file = new File(imagePaths.get(selectedPositions.get(i)));
                        file.delete();
                    }
                    Toast.makeText(Best_photo_MyWorkActivity.this, "Deleted", Toast.LENGTH_SHORT).show();
                    loadImages();
                }

            });
            builder.setNegativeButton("No", (dialog, which) -> { });
            builder.show();

        });

        selectedPositions = new ArrayList<>();
        imagePaths = new ArrayList<>();


        photoList = findViewById(R.id.myphotolist);
        // Two columns; PhotoViewHolder sizes each item's height to fit half the screen width.
        photoList.setLayoutManager(new GridLayoutManager(this, 2));
        loadImages();
    }

    public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

        PhotoAdapter() {}

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.best_photo_my_suit_item, parent, false);
            return new PhotoViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position) {

            Glide.with(Best_photo_MyWorkActivity.this.getBaseContext()).load(imagePaths.get(position)).into(holder.backgroundImage);

            // Every bind also rewrites the delete button and select-all icon from the shared
            // selection, so these toolbar views always follow the last bound item's view of the
            // state.
            if (selectedPositions.size() > 0) {
                deleteAllButton.setVisibility(View.VISIBLE);
                if (selectedPositions.contains(position)) {
                    holder.selectionImage.setImageResource(R.drawable.ic_select);
                } else {
                    holder.selectionImage.setImageResource(R.drawable.ic_unselect_umg);
                }
            } else {
                deleteAllButton.setVisibility(View.GONE);
                holder.selectionImage.setImageResource(R.drawable.ic_unselect_umg);
            }

            if (selectedPositions.size() == imagePaths.size()) {
                selectAllButton.setImageResource(R.drawable.ic_select_all);
            } else {
                selectAllButton.setImageResource(R.drawable.ic_unselect);
            }

            // The click toggles the bound position. The Integer cast removes the value, so
            // removing 3 from [3, 0] leaves [0] rather than removing index 3.
            holder.selectionImage.setOnClickListener(view -> {

                if (selectedPositions.contains(position)) {
                    selectedPositions.remove((Integer) position);
                } else {
                    selectedPositions.add(position);
                }

                if (selectedPositions.size() > 0) {
                    deleteAllButton.setVisibility(View.VISIBLE);
                } else {
                    deleteAllButton.setVisibility(View.GONE);
                }

                // A full rebind is used so the select-all icon and every other check mark are
                // refreshed too.
                notifyDataSetChanged();

            });

            // Opens the share/delete screen with the path under the "path" extra and finishes this
            // activity, so it is not left underneath.
            holder.backgroundImage.setOnClickListener(view -> {
                Intent i = new Intent(Best_photo_MyWorkActivity.this, Best_Photo_ShareDeleteActivity.class);
                i.putExtra("path", imagePaths.get(position));
                startActivity(i);
                finish();
            });

        }

        @Override
        public int getItemCount() {
            return imagePaths.size();
        }

        public class PhotoViewHolder extends RecyclerView.ViewHolder {

            ImageView backgroundImage, selectionImage;

            public PhotoViewHolder(View itemView) {
                super(itemView);

                backgroundImage = itemView.findViewById(R.id.mainbg);
                selectionImage = itemView.findViewById(R.id.selectionimg);

                // Item width is half the screen minus 12 dp, and the height is scaled by 1100/720.
                // At 1080 px and 480 dpi: 540 - 36 = 504, and 504 * 1100 / 720 = 770 px. Only the
                // height is set.
                int screenwidth = getResources().getDisplayMetrics().widthPixels/2;
                int width = (int) (screenwidth - dpToPx(12));
                int height = width * 1100 / 720;
                backgroundImage.getLayoutParams().height = height;
            }
        }
    }
}
