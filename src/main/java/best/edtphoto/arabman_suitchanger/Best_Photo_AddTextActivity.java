/*
 * Runs a full-screen text editor that lets the user type a caption and style it, then returns the
 * settings to the calling screen. The styles are a font, a text colour and transparency, a
 * coloured shadow, and either a tiled pattern or a solid colour behind the text. Intent extras are
 * applied by restoreArguments after the first layout, so the edit box already has a size for the
 * tiled background. onClick highlights a bottom tab, shows one tool panel and hides the keyboard,
 * while KeyboardLayoutListener hides the panels when the keyboard opens and restores the last tab
 * when it closes. The style choices live in shared fields that the list, dialog and slider
 * listeners update, and buildResultBundle packs them with the slider positions into the result
 * when OK is pressed.
 */
package best.edtphoto.arabman_suitchanger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Acts as the click listener for the tabs, buttons and the "none" background option, and as the
 * change listener for all three sliders; both callbacks branch on the id of the view that fired.
 */
public class Best_Photo_AddTextActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Tab buttons; highlightTab swaps the background of each one's first child between a selected
     * and an unselected drawable.
     */
    private RelativeLayout backgroundLayout;
    /**
     * Holds the tool panels; onClick makes it VISIBLE and KeyboardLayoutListener makes it
     * INVISIBLE while the keyboard is shown.
     */
    private RelativeLayout bottomLayout;
    private RelativeLayout colorLayout;
    private RelativeLayout fontLayout;
    private RelativeLayout keyboardLayout;
    private RelativeLayout shadowLayout;
    /**
     * Text opacity slider; onProgressChanged divides its progress by its max to get the edit text
     * alpha, and its raw position is returned as tAlpha.
     */
    private SeekBar textAlphaSeekBar;

    private AdView adView;
    private Best_Photo_CustomEditText editText;
    private ImageView previewImage;
    private ImageView backButton;
    /**
     * Holds the launching intent's extras once restoreArguments runs; buildResultBundle writes
     * into this same bundle, so incoming keys it does not overwrite, such as isnew, are handed
     * back too.
     */
    private Bundle extras;
    private GridView fontGrid;
    private InputMethodManager inputMethodManager;
    /**
     * Tool panels inside bottomLayout; onClick makes exactly one of these four visible for the
     * chosen tab.
     */
    private RelativeLayout backgroundPanel;
    private RelativeLayout colorPanel;
    private ImageView keyboardIcon;
    private RelativeLayout fontPanel;
    private RelativeLayout shadowPanel;
    /**
     * Shadow slider; its progress is used directly as the blur radius, and a radius of 0 removes
     * the shadow.
     */
    private SeekBar shadowSeekBar;
    private FrameLayout adContainer;
    /**
     * Background opacity slider; its progress is divided by 255 to set the preview's alpha and is
     * returned as bgAlpha.
     */
    private SeekBar bgAlphaSeekBar;
    private ImageView okButton;

    /**
     * Set true when the keyboard is requested through the keyboard tab or icon, and false as soon
     * as a layout pass sees the keyboard open; while it is false, the keyboard closing re-clicks
     * currentView to bring back its panel. Starting true keeps layouts before the keyboard first
     * opens from replaying a tab.
     */
    boolean keyboardDismissed = true;
    /**
     * Last tool tab clicked, starting as the font tab; replayed by KeyboardLayoutListener when the
     * keyboard closes.
     */
    View currentView;
    /**
     * Corner radius in pixels for every background drawn behind the text.
     */
    int cornerRadius=20;
    /**
     * Read from the bgAlpha extra and used only to position the background slider during restore.
     */
    private int bgAlpha=255;
    /**
     * 0 means no solid background, just as bgDrawable "0" means no pattern; each background picker
     * clears the other field when it sets its own.
     */
    private int bgColor=0;
    /**
     * Drawable name such as textbg3, turned back into a resource id with getIdentifier.
     */
    private String bgDrawable="0";
    /**
     * Its starting value of 100 seeds the text alpha slider in initViews; afterwards
     * onProgressChanged stores the progress of whichever slider moved.
     */
    int textAlpha=100;
    /**
     * originalText stays null unless the caller passed isnew equal to "no" in any letter case;
     * when set it is returned as oldtext.
     */
    private String fontName="",text="",isNewFlag=null,originalText;
    /**
     * Hex text from Integer.toHexString of the chosen colour, for example -1 gives ffffffff; while
     * shadowColorHex is still empty the shadow slider falls back to white.
     */
    String textColorHex="";
    String shadowColorHex="";
    private int textColor= Color.parseColor("#000000");
    /**
     * Slider positions taken from the extras; the defaults 5 and 100 match the ones
     * restoreArguments passes when a key is missing.
     */
    private int savedShadowProgress=5;
    private int savedTextAlpha=100;
    /**
     * -1 is opaque white as an ARGB int, the shadow colour until another is chosen or restored.
     */
    private int shadowColor=-1;

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.best_photo_activity_add_text);
        MobileAds.initialize(this, initializationStatus -> {
        });

        adContainer   = (FrameLayout) findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner));
        adContainer.addView(adView);
        loadAd();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initViews();
        setupFontGrid();
        // Posting to the preview image delays this until after the first layout, so editText has a
        // real width and height when restoreArguments tiles a pattern. The click on the keyboard
        // tab then opens the keyboard with that tab highlighted.
        previewImage.post(new Runnable() {
            @Override
            public void run() {
                restoreArguments();
                keyboardLayout.performClick();
            }
        });

        // Called on every layout of the window, including the ones caused by the keyboard opening
        // or closing.
        editText.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener());
      }

    /**
     * The size must be set on the ad view before loadAd, so the request is built first and the
     * adaptive size applied in between.
     */
    private void loadAd() {
        AdRequest adRequest= new AdRequest.Builder().build();
        AdSize adSize  = getAdSize();
        this.adView.setAdSize(adSize);
        this.adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        Display display      = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density  = outMetrics.density;

        // Converts the screen width to density-independent pixels, for example 1080 pixels at
        // density 2.75 gives 392 after truncation.
        int adWidth = (int) (outMetrics.widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerSize(this, adWidth);
    }

    /**
     * Target 1 sets the text colour and target 2 the shadow colour; any other value changes
     * nothing. The colour passes through a hex string, so 0xFF1B998B becomes ff1b998b and parses
     * back from #ff1b998b.
     */
    private void applyColor(final int color, int target) {
        if (target == 1) {
            textColor = color;
            textColorHex = Integer.toHexString(color);
            this.editText.setTextColor(Color.parseColor("#" + textColorHex));
        } else if (target == 2) {
            shadowColor = color;
            // The shadow keeps the radius currently on the shadow slider, so that slider has to be
            // positioned first, as restoreArguments does.
            int progress = this.shadowSeekBar.getProgress();
            shadowColorHex = Integer.toHexString(color);
            this.editText.setShadowLayer(progress, 0.0f, 0.0f, Color.parseColor("#" + shadowColorHex));
        }
    }

    /**
     * Treats the keyboard as open when the visible window area ends more than 128 dp above the
     * root view's bottom; at density 3 the gap must exceed 384 pixels.
     */
    private boolean isKeyboardVisible(View view) {
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        return view.getBottom() - rect.bottom > view.getResources().getDisplayMetrics().density * 128.0f;
    }

    /**
     * Reuses the incoming extras when there are any, so the caller gets back its own keys plus the
     * current settings.
     */
    private Bundle buildResultBundle() {
        if (extras == null) {
            extras = new Bundle();
        }
        // Trims the text and turns line breaks into spaces, so "Hello\nworld " is returned as
        // "Hello world".
        text = editText.getText().toString().trim().replace("\n", " ");
        extras.putString("text", text);
        extras.putString("fontName", fontName);
        extras.putInt("tColor", textColor);
        // Slider positions are stored as raw progress values, not as converted alpha or radius.
        extras.putInt("tAlpha", textAlphaSeekBar.getProgress());
        extras.putInt("shadowColor", shadowColor);
        extras.putInt("shadowProg", shadowSeekBar.getProgress());
        extras.putString("bgDrawable", bgDrawable);
        extras.putInt("bgColor", bgColor);
        extras.putInt("bgAlpha", bgAlphaSeekBar.getProgress());
        return extras;
    }

    /**
     * Looks up every view and wires the tabs, sliders, colour lists and pickers; it must run
     * before restoreArguments, which relies on these fields being set.
     */
    private void initViews() {
        fontGrid = (GridView) findViewById(R.id.font_gridview);
        editText = (Best_Photo_CustomEditText) findViewById(R.id.auto_fit_edit_text);
        previewImage = (ImageView) findViewById(R.id.lay_back_txt);
        backButton = (ImageView) findViewById(R.id.btn_back);
        okButton = (ImageView) findViewById(R.id.btn_ok);
        RelativeLayout imageLayout = (RelativeLayout) findViewById(R.id.lay_image_Get);
        this.bottomLayout = (RelativeLayout) findViewById(R.id.lay_below);
        keyboardLayout = (RelativeLayout) findViewById(R.id.laykeyboard);
        fontLayout = (RelativeLayout) findViewById(R.id.lay_txtfont);
        colorLayout = (RelativeLayout) findViewById(R.id.lay_txtcolor);
        shadowLayout = (RelativeLayout) findViewById(R.id.lay_txtshadow);
        backgroundLayout = (RelativeLayout) findViewById(R.id.lay_txtbg);
        fontPanel = (RelativeLayout) findViewById(R.id.font_grid_rel);
        colorPanel = (RelativeLayout) findViewById(R.id.color_rel);
        shadowPanel = (RelativeLayout) findViewById(R.id.shadow_rel);
        backgroundPanel = (RelativeLayout) findViewById(R.id.bg_rel);
        keyboardIcon = (ImageView) findViewById(R.id.ic_kb);
        // Starts on the font tab, so closing the keyboard before any tab is chosen brings up the
        // font panel.
        currentView=fontLayout;
        keyboardIcon.setOnClickListener(this);

        textAlphaSeekBar = (SeekBar) findViewById(R.id.seekBar1);
        shadowSeekBar = (SeekBar) findViewById(R.id.seekBar2);
        bgAlphaSeekBar = (SeekBar) findViewById(R.id.seekBar3);
        // The slider listeners are attached further down, so this only sets the position and does
        // not yet change the text alpha.
        textAlphaSeekBar.setProgress(textAlpha);

        findViewById(R.id.txt_bg_none).setOnClickListener(this);

        // Pattern strip; the adapter shows bgDrawables, and a click rebuilds the drawable name
        // from the clicked position.
        Best_Photo_CustomHorizontalListView bgGridView = (Best_Photo_CustomHorizontalListView) findViewById(R.id.listview);
        ListAdapter bgAdapter = new TextBackgroundAdapter(this, bgDrawables);
        bgGridView.setAdapter(bgAdapter);
        bgGridView.setOnItemClickListener(new BackgroundItemClickListener());

        findViewById(R.id.color_picker3).setOnClickListener(new BackgroundColorPickerListener());
        findViewById(R.id.color_picker2).setOnClickListener(new ShadowColorPickerListener());
        findViewById(R.id.color_picker1).setOnClickListener(new TextColorPickerListener());

        // Solid background list over the shared palette; a pick clears any pattern, removes the
        // preview's bitmap and draws a rounded rectangle of that colour.
        Best_Photo_CustomHorizontalListView bgColorListView=findViewById(R.id.color_listview3);
        final ListAdapter bgColorAdapter=new ColorAdapter(this,colorPalette);
        bgColorListView.setAdapter(bgColorAdapter);
        bgColorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> adapterView,
                    View view,
                    int i,
                    long l) {
                bgDrawable="0";
                // The adapter item is cast straight to int, so the adapter has to return each
                // colour as an Integer.
                bgColor= (int) bgColorAdapter.getItem(i);
                previewImage.setImageBitmap(null);
                previewImage.setVisibility(View.VISIBLE);
                GradientDrawable shape =  new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setColor(bgColor);
                shape.setCornerRadius(cornerRadius);
                previewImage.setBackground(shape);
             }
        });

        // Shadow colour list; a pick goes through applyColor with target 2, keeping the current
        // radius.
        Best_Photo_CustomHorizontalListView shadowColorListView=(Best_Photo_CustomHorizontalListView) findViewById(R.id.color_listview2);
        final ListAdapter shadowColorAdapter=new ColorAdapter(this,colorPalette);
        shadowColorListView.setAdapter(shadowColorAdapter);
        shadowColorListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                applyColor((int) shadowColorAdapter.getItem(i),2);
             }
        });

        // Text colour list; a pick goes through applyColor with target 1.
        Best_Photo_CustomHorizontalListView textColorListView=(Best_Photo_CustomHorizontalListView) findViewById(R.id.color_listview1);
        final ListAdapter textColorAdapter=new ColorAdapter(this,colorPalette);
        textColorListView.setAdapter(textColorAdapter);
        textColorListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                applyColor((int) textColorAdapter.getItem(i),1);
             }
        });

        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        keyboardLayout.setOnClickListener(this);
        fontLayout.setOnClickListener(this);
        colorLayout.setOnClickListener(this);
        shadowLayout.setOnClickListener(this);
        backgroundLayout.setOnClickListener(this);

        textAlphaSeekBar.setOnSeekBarChangeListener(this);
        shadowSeekBar.setOnSeekBarChangeListener(this);
        bgAlphaSeekBar.setOnSeekBarChangeListener(this);
        // The listener is attached by now, so if the slider's layout value is not already 0,
        // onProgressChanged applies radius 0, which removes the shadow.
        shadowSeekBar.setProgress(0);

        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
    }

    /**
     * Applies the settings passed by the caller, each with a default when its key is missing; when
     * there are no extras nothing changes.
     */
    private void restoreArguments() {
        extras = getIntent().getExtras();
        if (extras != null) {
            text = extras.getString("text", "");
            isNewFlag  = extras.getString("isnew", null);
            try {
                // Only when isnew is "no", in any letter case, is the starting text kept so it can
                // be returned as oldtext.
                if (isNewFlag!=null && isNewFlag.equalsIgnoreCase("no")) {
                        originalText = text;
                    }
            }catch (Exception e){}
            fontName = extras.getString("fontName", "");
            textColor = extras.getInt("tColor", Color.parseColor("#000000"));
            savedTextAlpha = extras.getInt("tAlpha", 100);
            shadowColor = extras.getInt("shadowColor", -1);
            savedShadowProgress = extras.getInt("shadowProg", 5);
            bgDrawable = extras.getString("bgDrawable", "0");
            bgColor = extras.getInt("bgColor", 0);
            bgAlpha = extras.getInt("bgAlpha", 255);
            editText.setText(this.text);
            try {
                // Puts the cursor after the last character of the restored text.
                if (this.text != null&&text.length()>0) {
                    this.editText.setSelection(this.text.length());
                }
            } catch (Exception e) {
            }
           // Setting the sliders fires onProgressChanged, which applies the text alpha and a
           // shadow radius. The shadow slider has to be set before applyColor below reads its
           // progress.
           textAlphaSeekBar.setProgress(savedTextAlpha);
            shadowSeekBar.setProgress(savedShadowProgress);

            // Re-applying the shadow colour replaces the white shadow that the slider callback
            // drew while shadowColorHex was still empty.
            applyColor(textColor,1);
            applyColor(shadowColor,2);

            // A pattern name is resolved to a drawable id by name and tiled at the edit box's
            // current size, which the posted call in onCreate makes non-zero.
            if (!bgDrawable.equals("0")) {
                int width=editText.getWidth();
                int height=editText.getHeight();
                int id=getResources().getIdentifier(bgDrawable, "drawable", getPackageName());
                Bitmap b = createTiledBitmap(this,id, width,height);
                RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), b);
                dr.setCornerRadius(cornerRadius);
                previewImage.setBackground(dr);
                previewImage.setVisibility(View.VISIBLE);
                previewImage.postInvalidate();
                previewImage.requestLayout();
            }

            // Checked after the pattern, so if both are set the solid colour replaces the pattern
            // as the preview's background.
            if (bgColor!=0){
                GradientDrawable shape =  new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setColor(bgColor);
                shape.setCornerRadius(cornerRadius);
                previewImage.setBackground(shape);
                previewImage.setVisibility(View.VISIBLE);
            }
            // Its callback sets the preview's alpha to bgAlpha / 255, so the default 255 gives a
            // fully opaque background.
            bgAlphaSeekBar.setProgress(bgAlpha);
            try {
                // fontName is an asset path; a missing or empty name makes createFromAsset throw,
                // the exception is swallowed and the current typeface stays.
                this.editText.setTypeface(Typeface.createFromAsset(getAssets(), this.fontName));
            } catch (Exception e2) {}
        }
    }
    /**
     * Fills a bitmap of the requested size by repeating the decoded drawable in both directions
     * from the top-left. A 100 by 100 tile on a 300 by 150 target gives three columns and one and
     * a half rows. Width and height must be positive, since Bitmap.createBitmap rejects zero
     * sizes.
     */
    private Bitmap createTiledBitmap(Context context, int drawableResId, int targetWidth, int targetHeight) {
        Rect rect = new Rect(0, 0, targetWidth, targetHeight);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(BitmapFactory.decodeResource(
                context.getResources(),
                drawableResId, new BitmapFactory.Options()
        ), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        Bitmap b = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawRect(rect, paint);
        return b;
    }

    /**
     * Fills the font grid from the fonts_array string resource; each item is an asset path used
     * both to load the typeface and as fontName.
     */
    private void setupFontGrid() {
        final FontAdapter fontAdapter = new FontAdapter(this, getResources().getStringArray(R.array.fonts_array));
        fontGrid = (GridView) findViewById(R.id.font_gridview);fontGrid.setAdapter(fontAdapter);
        fontGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        fontName = (String) fontAdapter.getItem(i);
                        Editable currentText = Best_Photo_AddTextActivity.this.editText.getText();
                        Best_Photo_AddTextActivity.this.editText.setTypeface(Typeface.createFromAsset(Best_Photo_AddTextActivity.this.getAssets(), Best_Photo_AddTextActivity.this.fontName));
                        // Setting the same text again makes the view measure and lay it out anew
                        // with the new typeface.
                        Best_Photo_AddTextActivity.this.editText.setText(currentText);
                        Best_Photo_AddTextActivity.this.editText.invalidate();
                    }
                });
    }

    /**
     * Order must follow the textbgN names, because BackgroundItemClickListener rebuilds the name
     * from the clicked position; position 4 maps to textbg4.
     */
    int[] bgDrawables = new int[]{
            R.drawable.textbg0,R.drawable.textbg1,R.drawable.textbg2,
            R.drawable.textbg3,R.drawable.textbg4,R.drawable.textbg5,
            R.drawable.textbg6,R.drawable.textbg7,R.drawable.textbg8,
            R.drawable.textbg9,R.drawable.textbg10,R.drawable.textbg11,
            R.drawable.textbg12,R.drawable.textbg13,R.drawable.textbg14,
            R.drawable.textbg15,R.drawable.textbg16,R.drawable.textbg17,
            R.drawable.textbg18,R.drawable.textbg19,R.drawable.textbg20,
            R.drawable.textbg21,R.drawable.textbg22,R.drawable.textbg23,
            R.drawable.textbg24};

     /**
      * Shared palette behind the text, shadow and background colour lists.
      */
     String[] colorPalette=new String[]{
            "#1B998B",
            "#2D3047",
            "#FFFD82",
            "#FF9B71",
            "#E84855",
            "#FF4E00",
            "#8EA604",
            "#540D6E",
            "#EE4266",
            "#FFD23F",
            "#3BCEAC",
            "#0EAD69",
            "#941B0C",
            "#BC3908",
            "#F6AA1C",
            "#9F2042",
            "#8338EC",
            "#FF006E",
            "#E1CE7A",
            "#EC7357",
            "#754F44",
            "#320A28"
     };

    /**
     * Gives the tab with this id its selected drawable and every other tab its unselected one,
     * whose name ends in 1. Ids of other views, such as the keyboard icon, change nothing. Each
     * tab layout needs at least one child.
     */
    public void highlightTab(int id) {
        if(id==R.id.laykeyboard){
            keyboardLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_kb);
            fontLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_text1);
            colorLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tcolor1);
            shadowLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tshadow1);
            backgroundLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tbg1);
        }
        if(id==R.id.lay_txtfont){
            keyboardLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_kb1);
            fontLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_text);
            colorLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tcolor1);
            shadowLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tshadow1);
            backgroundLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tbg1);
        }
        if(id==R.id.lay_txtcolor){
            keyboardLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_kb1);
            fontLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_text1);
            colorLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tcolor);
            shadowLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tshadow1);
            backgroundLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tbg1);
        }
        if(id==R.id.lay_txtshadow){
            keyboardLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_kb1);
            fontLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_text1);
            colorLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tcolor1);
            shadowLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tshadow);
            backgroundLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tbg1);
        }
        if(id==R.id.lay_txtbg){
            keyboardLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_kb1);
            fontLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_text1);
            colorLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tcolor1);
            shadowLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tshadow1);
            backgroundLayout.getChildAt(0).setBackgroundResource(R.drawable.textlib_tbg);
        }

      }

    /**
     * Finishes without setting a result, so the caller receives RESULT_CANCELED.
     */
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Back finishes with no result, and OK checks the text and returns the settings. The keyboard
     * tab and keyboard icon share the path that shows the keyboard, and the none option clears the
     * background. The four tool tabs each show their own panel, and any other id is ignored.
     */
    public void onClick(View view) {
        // Panel code: 0 font, 1 colour, 2 shadow, 3 background.
        int action=0;
        int id = view.getId();
        if (id != R.id.btn_back) {
            if (id != R.id.btn_ok) {
                if (id != R.id.laykeyboard) {
                    // The keyboard icon falls through to the keyboard tab's path below; there
                    // highlightTab finds no matching tab and leaves the highlights as they are.
                    if (id == R.id.ic_kb) {
                    } else {
                        if (id == R.id.lay_txtfont) {
                            action = 0;
                        } else if (id != R.id.lay_txtcolor) {
                            if (id == R.id.lay_txtshadow) {
                                action = 2;
                            } else if (id == R.id.lay_txtbg) {
                                action = 3;
                            } else if (id == R.id.txt_bg_none) {
                                // "None" hides the preview and clears both background settings.
                                this.previewImage.setVisibility(View.GONE);
                                bgDrawable = "0";
                                bgColor=0;
                                return;
                            } else {
                                return;
                            }
                        } else {
                            action = 1;
                        }
                        // Remembering the tab lets KeyboardLayoutListener bring this panel back
                        // after the keyboard closes.
                        highlightTab(view.getId());
                        this.currentView=view;
                        if (action == 0) {
                            fontPanel.setVisibility(View.VISIBLE);
                            colorPanel.setVisibility(View.GONE);
                            shadowPanel.setVisibility(View.GONE);
                            backgroundPanel.setVisibility(View.GONE);
                        } else if (action == 1) {
                            fontPanel.setVisibility(View.GONE);
                            colorPanel.setVisibility(View.VISIBLE);
                            shadowPanel.setVisibility(View.GONE);
                            backgroundPanel.setVisibility(View.GONE);
                        } else if (action == 2) {
                            fontPanel.setVisibility(View.GONE);
                            colorPanel.setVisibility(View.GONE);
                            shadowPanel.setVisibility(View.VISIBLE);
                            backgroundPanel.setVisibility(View.GONE);
                        } else if (action == 3) {
                            fontPanel.setVisibility(View.GONE);
                            colorPanel.setVisibility(View.GONE);
                            shadowPanel.setVisibility(View.GONE);
                            backgroundPanel.setVisibility(View.VISIBLE);
                        }
                        this.bottomLayout.setVisibility(View.VISIBLE);
                        // Hides the keyboard so the panel it covered can be seen.
                        this.inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                        return;
                    }
                }
                // Marks the keyboard as requested, so until a layout sees it open, a layout
                // without it does not replay a tool tab.
                this.keyboardDismissed=true;
                highlightTab(view.getId());
                this.inputMethodManager.showSoftInput(this.editText, 0);
                return;
            }
            // Blank or whitespace-only text keeps the screen open and shows a warning.
            if (editText.getText().toString().trim().length() <= 0) {
                Toast.makeText(this, getResources().getString(R.string.textlib_warn_text), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Keeps the keyboard from reappearing while the activity closes.
                getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                editText.clearFocus();
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
            } catch (Exception ignored) {
            }
            Intent returnIntent = new Intent();
            Log.e("st",editText.getText().toString().trim().replace("\n", " ")+"-");

            // The result carries every style setting; oldtext is added only when the caller marked
            // the text as an existing one.
            returnIntent.putExtras(buildResultBundle());
            if (originalText != null) {
                returnIntent.putExtra("oldtext", originalText);
            }
            // This is the only path that sets RESULT_OK before finishing.
            setResult(RESULT_OK, returnIntent);
         }
        // Reached by both the back button and a successful OK.
        finish();
      }

    /**
     * Keeps the panels and the keyboard apart. While the keyboard shows, the tool area is hidden
     * and the keyboard tab highlighted. Once the keyboard closes after having been seen open, the
     * last tool tab is clicked again so its panel returns.
     */
    class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        public void onGlobalLayout() {
            // While the keyboard is open the tool panel is hidden (INVISIBLE, so it keeps its
            // space) and the keyboard tab is highlighted.
            if (isKeyboardVisible(editText.getRootView())) {
                bottomLayout.setVisibility(View.INVISIBLE);
                highlightTab(R.id.laykeyboard);
                keyboardDismissed=false;
            } else {
                // keyboard closed without choosing the keyboard tab: reopen the last selected tool panel
                if(!keyboardDismissed) {
                    highlightTab(currentView.getId());
                    currentView.performClick();
                }
              }
        }
    }

    /**
     * Shows a tiled pattern behind the text and clears any solid colour; the tile bitmap is sized
     * to the edit box at click time.
     */
    class BackgroundItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            previewImage.setVisibility(View.VISIBLE);
            // Position i names the drawable textbgi, so the order of bgDrawables has to follow
            // these names.
            bgDrawable="textbg" + i;
            bgColor=0;
            int width=editText.getWidth();
            int height=editText.getHeight();
            int id=getResources().getIdentifier(bgDrawable, "drawable", getPackageName());
            Bitmap b = createTiledBitmap(Best_Photo_AddTextActivity.this,id, width,height);
            RoundedBitmapDrawable dr = RoundedBitmapDrawableFactory.create(getResources(), b);
            dr.setCornerRadius(cornerRadius);
            previewImage.setBackground(dr);
        }
    }

    /**
     * Opens a colour dialog starting at the current background colour; cancelling leaves
     * everything unchanged.
     */
    class BackgroundColorPickerListener implements View.OnClickListener {
        public void onClick(View view) {

            new AmbilWarnaDialog(Best_Photo_AddTextActivity.this, bgColor, new BackgroundColorListener()).show();
        }
        class BackgroundColorListener implements AmbilWarnaDialog.OnAmbilWarnaListener {
            public void onCancel(AmbilWarnaDialog dialog) {
            }
            public void onOk(AmbilWarnaDialog dialog, int color) {
                // Choosing a colour clears any pattern and removes the preview's bitmap before
                // drawing the solid rounded shape.
                bgDrawable="0";
                bgColor=color;
                previewImage.setImageBitmap(null);
                GradientDrawable shape =  new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setColor(bgColor);
                shape.setCornerRadius(cornerRadius);
                previewImage.setBackground(shape);
                previewImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens a colour dialog starting at the current shadow colour; OK applies it through
     * applyColor with the current radius.
     */
    class ShadowColorPickerListener implements View.OnClickListener {
        public void onClick(View view) {
             new AmbilWarnaDialog(Best_Photo_AddTextActivity.this, shadowColor, new ShadowColorListener()).show();
        }
        class ShadowColorListener implements AmbilWarnaDialog.OnAmbilWarnaListener {
            public void onCancel(AmbilWarnaDialog dialog) {
            }
            public void onOk(AmbilWarnaDialog dialog, int color) {
                applyColor(color, 2);
            }
        }
    }

    /**
     * Opens a colour dialog starting at the current text colour; OK applies it through applyColor.
     */
    class TextColorPickerListener implements View.OnClickListener {
        public void onClick(View view) {
             new AmbilWarnaDialog(Best_Photo_AddTextActivity.this, textColor, new TextColorListener()).show();
          }
        class TextColorListener implements AmbilWarnaDialog.OnAmbilWarnaListener {
        public void onCancel(AmbilWarnaDialog dialog) {
          }
        public void onOk(AmbilWarnaDialog dialog, int color) {
                applyColor(color, 1);
            }
        }
     }

    /**
     * Handles all three sliders by id. setProgress calls made by code reach here too, and
     * restoreArguments relies on that to apply restored values.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        textAlpha=progress;
        switch (seekBar.getId()) {
            case R.id.seekBar1:
                // Alpha is progress over the slider's max, for example 50 of 100 gives 0.5.
                float alphaValue = ((float) seekBar.getProgress()) / seekBar.getMax();
                editText.setAlpha(alphaValue);
                break;
            case R.id.seekBar2:
                // Progress becomes the blur radius with no offset; if no shadow colour has been
                // chosen yet, the shadow is white.
                this.editText.setShadowLayer(progress, 0.0f, 0.0f, Color.parseColor(this.shadowColorHex.equals("") ? "#FFFFFF" : "#" + this.shadowColorHex));
                break;
            case R.id.seekBar3:
                // Divides by 255, so 128 gives about 0.50 and 255 gives full opacity.
                float alphaBgValue = progress / 255.0f;
                this.previewImage.setAlpha(alphaBgValue);
                Log.d("SEEKBAR_CHANGE_LSITNER_", alphaBgValue + "");
                break;
            default:
                break;
        }


    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Nothing is needed at touch start or end; every update happens in onProgressChanged.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
