/*
 * Lists the files in the app's private "stickers" folder as a grid and returns the tapped one as a
 * decoded Bitmap. onCreate sets up the banner and configures the shared image loader. It then
 * loads and sorts the paths before handing both the path list and the loader to StickerAdapter. A
 * tap decodes that file into the static selectedSticker, sets RESULT_OK and finishes, so the
 * caller reads the bitmap after the result arrives; back finishes without a result.
 */
package best.edtphoto.arabman_suitchanger;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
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

public class Best_Photo_StickerGridActivity extends Activity {
    ArrayList<String> stickerPaths = new ArrayList<String>();
    ArrayList<String> stickerNames = new ArrayList<String>();
    GridView stickerGrid;
    ImageLoader imageLoader;
    /**
     * Static so the calling activity can read the chosen bitmap after this one finishes; it keeps
     * the last pick until overwritten.
     */
    public static Bitmap selectedSticker;
    ImageView backButton;
    private FrameLayout adContainer;
    private AdView adView;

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
    private void loadStickers() {
        stickerPaths.clear();
        // Both lists are replaced, not just cleared, so an adapter built from the old stickerPaths
        // reference would not see later reloads; call this before creating the adapter.
        stickerPaths = new ArrayList<String>();
        stickerNames = new ArrayList<String>();
        try {

            String stickers = getFilesDir() + "/stickers";
            File dir = new File(stickers);
            File[] files = dir.listFiles();

            // If the folder is missing, listFiles returns null and this line throws; the catch
            // leaves both lists empty, so the grid shows nothing.
            for (int i = 0; i < files.length; i++) {

                stickerPaths.add(files[i].getAbsolutePath());
                stickerNames.add(files[i].getName());
            }

            // Only the paths are sorted; stickerNames keeps listing order, and the grid and the
            // click handler both use the sorted paths.
            Collections.sort( stickerPaths, String:: compareToIgnoreCase);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets display defaults on the singleton loader: memory caching, resetting each view before a
     * load, RGB_565 bitmaps and a 400 ms fade-in.
     */
    private void initImageLoader() {
        final DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
        optionsBuilder.cacheInMemory(true);
        optionsBuilder.resetViewBeforeLoading(true);
        optionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        optionsBuilder.displayer(new FadeInBitmapDisplayer(400));
        final DisplayImageOptions defaultOptions = optionsBuilder.build();
        final ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(this.getApplicationContext());
        configBuilder.memoryCache(new WeakMemoryCache());
        configBuilder.defaultDisplayImageOptions(defaultOptions);
        final ImageLoaderConfiguration config = configBuilder.build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_photo_activity_add_sticker);
        MobileAds.initialize(this, initializationStatus -> {});
        adContainer=findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner));
        adContainer.addView(adView);
        loadBanner();

        stickerGrid = (GridView) findViewById(R.id.sticker_gridView);
        backButton = (ImageView) findViewById(R.id.imageViewBack);

        // The loader must be initialized before StickerAdapter receives it, and the paths loaded
        // before the adapter gets the list.
        initImageLoader();
        loadStickers();
        StickerAdapter adapter = new StickerAdapter(this, stickerPaths, imageLoader, "stickers");
        stickerGrid.setAdapter(adapter);
        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {


                try {
                    // Decodes the full file at its stored size; if decoding fails the result is
                    // null and is still reported as OK.
                    selectedSticker = BitmapFactory
                            .decodeFile(stickerPaths.get(position));
                    setResult(RESULT_OK);
                    finish();
                } catch (Exception e) {
                }

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
