/*
 * Shows a grid of the image files found in the app's private "arab_man_suit" folder, sorted by
 * path ignoring case, and lets the user pick one. onCreate sets up a banner ad, a screen-bright
 * wake lock, display options, the sorted path list and the grid. GridImageAdapter reads imagePaths
 * by position and hands each file Uri to the Universal Image Loader singleton. A tap stores the
 * pick in default shared preferences and in the static selectedFileName, then closes the screen.
 * The wake lock is released in onPause and taken again in onResume.
 */
package best.edtphoto.arabman_suitchanger;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class Best_Photo_SelectAssetActivity extends AbsListViewBaseActivity
        implements AdapterView.OnItemClickListener {
    /**
     * Static, so the last picked file name outlives this activity and can be read without an
     * instance.
     */
    public static String selectedFileName;
    SharedPreferences preferences;
    DisplayImageOptions options;
     ArrayList<String> imagePaths;
    PowerManager.WakeLock wakeLock;
    ImageLoader imageLoader;
    ImageView backButton;
    private FrameLayout adContainer;
    BitmapFactory.Options bitmapOptions;
    private AdView adView;
    ArrayList<ImageItem> items;
    SharedPreferences.Editor editor;
    /**
     * Converts the screen width from pixels to density-independent units, truncating: 1080 px at
     * density 2.75 is 392.7, giving 392, then asks the ads library for an anchored adaptive banner
     * of that width.
     */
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

    public Best_Photo_SelectAssetActivity()
    {
        this.items = new ArrayList<ImageItem>();
        this.bitmapOptions = new BitmapFactory.Options();
    }

    private void loadImagePaths()
    {
        // A fresh list on each call, so paths never accumulate; if the folder is missing,
        // listFiles returns null and the list stays empty, giving an empty grid.
        this.imagePaths = new ArrayList<String>();
        try
        {
            final String folderPath = this.getFilesDir() + "/arab_man_suit";
            final File file  = new File(folderPath);
            final File[] listFiles = file.listFiles();
            if (listFiles != null) {
                for (int j = 0; j < listFiles.length; ++j) {
                    Log.e("file", listFiles[j].getAbsolutePath() + " ::");
                    this.imagePaths.add(listFiles[j].getAbsolutePath());
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Configures the shared ImageLoader with a weak-reference memory cache, RGB_565 bitmaps (2
     * bytes per pixel instead of 4) and a 400 ms fade-in as defaults; getView passes the separate
     * options built in onCreate.
     */
    private void initImageLoader()
    {
        final DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheOnDisc();
        optionsBuilder.resetViewBeforeLoading();
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        optionsBuilder.displayer(new FadeInBitmapDisplayer(400));
        final DisplayImageOptions defaultOptions = optionsBuilder.build();
        final ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this.getApplicationContext());
        configBuilder.memoryCache(new WeakMemoryCache());
        configBuilder.defaultDisplayImageOptions(defaultOptions);
        final ImageLoaderConfiguration config = configBuilder.build();
        this.imageLoader = ImageLoader.getInstance();
        this.imageLoader.init(config);
    }

    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @SuppressLint("InvalidWakeLockTag")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.best_photo_activity_select_asset);
        MobileAds.initialize(this, initializationStatus -> {});
        adContainer=findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner));
        adContainer.addView(adView);
        loadBanner();
        this.bitmapOptions.inSampleSize = 2;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.editor = this.preferences.edit();
        this.wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Wake Lock");
        // Taken here and checked with isHeld in onResume, so the resume right after create does
        // not acquire a second time.
        this.wakeLock.acquire();
        final DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.showImageOnLoading(R.drawable.ic_stub);
        optionsBuilder.showImageForEmptyUri(R.drawable.ic_empty);
        optionsBuilder.showImageOnFail(R.drawable.ic_error);
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.cacheOnDisc(true);
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        this.options = optionsBuilder.build();
        try {
            this.loadImagePaths();
            // Sorting must finish before the adapter is set, because grid positions index straight
            // into imagePaths and onItemClick reads the same list.
            Collections.sort(this.imagePaths, String::compareToIgnoreCase);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.gridView = (AbsListView)this.findViewById(R.id.gridView1);
        this.backButton = (ImageView)this.findViewById(R.id.imageViewBack);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                Best_Photo_SelectAssetActivity.this.onBackPressed();
            }
        });
        new ImageItemAdapter(this, R.layout.best_photo_raw_item, this.items);

        this.gridView.setAdapter(new GridImageAdapter());
        this.gridView.setOnItemClickListener(this);
        // The loader is set up after the adapter is attached; getView runs only when the grid lays
        // itself out, after onCreate returns, so imageLoader is ready by then.
        this.initImageLoader();
    }

    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // Two keys are written: "name" gets the position with an s prefix (position 3 gives "s3"),
        // and "position" gets the bare file name.
        this.editor.putString("name", "s" + position);
        String path = imagePaths.get(position);
        // Keeps only the text after the last slash, so ".../arab_man_suit/a.png" becomes "a.png".
        selectedFileName = path.substring(path.lastIndexOf("/") + 1);
        this.editor.putString("position", selectedFileName);
        // commit writes synchronously, so the values are stored before finish hands control back
        // to the caller.
        this.editor.commit();
        this.finish();
    }

    protected void onPause()
    {
        // The isHeld check avoids releasing a lock that is not held, which throws for a
        // reference-counted wake lock.
        if (this.wakeLock.isHeld())
        {
            this.wakeLock.release();
        }
        super.onPause();
    }

    public void onResume()
    {
        // The null check covers a resume without a lock; the isHeld check keeps the count from
        // growing past one.
        if (this.wakeLock != null && !this.wakeLock.isHeld())
        {
            this.wakeLock.acquire();
        }
        super.onResume();
    }

    /**
     * Item count and order come straight from imagePaths, so the list must not change while the
     * grid shows it.
     */
    public class GridImageAdapter extends BaseAdapter
    {
        public int getCount()
        {
            return imagePaths.size();
        }

        public Object getItem(final int position)
        {
            return null;
        }

        public long getItemId(final int position)
        {
            return position;
        }

        public View getView(int position, final View convertView, final ViewGroup viewGroup) {
            ImageView imageView;
            if (convertView == null) {
                // Inflation assumes the layout's root is an ImageView; a recycled convertView is
                // cast the same way.
                imageView = (ImageView)Best_Photo_SelectAssetActivity.this.getLayoutInflater().inflate(R.layout.best_photo_raw_item, viewGroup, false);
            }
            else {
                imageView =  (ImageView) convertView;
            }
            final String imageUri = Uri.decode(Uri.fromFile(new File(imagePaths.get(position))).toString());
            imageLoader.displayImage(imageUri, imageView, options);
            return imageView;
        }
    }
}
