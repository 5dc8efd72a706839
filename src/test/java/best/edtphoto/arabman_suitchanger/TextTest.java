/*
 * Drives the photo app's text screen through Robolectric. Each test reaches
 * Best_Photo_HomeActivity, presses its add-text button and builds Best_Photo_AddTextActivity from
 * the intent home started for result. It then works the screen's controls and hands the finished
 * screen's result back to home with receiveResult, because activities built separately are not
 * linked. The helpers keep that order: newTextScreen clicks and then opens, openTextScreen checks
 * request code 502, and deliverResult needs the text screen already finished with RESULT_OK. The
 * tests check font, color, shadow and background choices, trimming, refusal of blank text, cancel
 * on back, and how an edit rewrites existing stickers.
 */
package best.edtphoto.arabman_suitchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics run real bitmap code, so the tiled background built for the text box is a
 * genuine bitmap whose size assertTilesFit can compare.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest {

    @Before
    public void notEditing() {
        // The flag is static, so a value left by an earlier test would carry into the next one;
        // each test starts with it false.
        Best_Photo_HomeActivity.editingText = false;
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void addStyledTextThenEditIt() {
        Activity launcher = Robolectric.buildActivity(Best_Photo_AppFirstActivity.class).setup().get();
        click(launcher, R.id.btn_start);
        Best_Photo_HomeActivity home = Robolectric.buildActivity(Best_Photo_HomeActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Runs work queued on the main looper during setup, so home's views are settled before the
        // text button is pressed.
        shadowOf(Looper.getMainLooper()).idle();

        Best_Photo_AddTextActivity text = newTextScreen(home);
        edit(text).setText("Hello");
        click(text, R.id.lay_txtfont);
        GridView fonts = text.findViewById(R.id.font_gridview);
        // Picks the font at position 1, which the result check below expects to be
        // fonts/DejaVuSerif.ttf.
        fonts.performItemClick(fonts.getChildAt(1), 1, 1);
        click(text, R.id.lay_txtcolor);
        // Opening the color tab shows the color panel and hides the font grid, so only one panel
        // is visible at a time.
        assertTrue(text.findViewById(R.id.color_rel).isShown());
        assertFalse(text.findViewById(R.id.font_grid_rel).isShown());
        // row gives the strip of color swatches, and child 4 is the fifth swatch, whose expected
        // color is checked after OK.
        row(text, R.id.color_listview1).getChildAt(4).performClick();
        ((SeekBar) text.findViewById(R.id.seekBar1)).setProgress(60);
        // Shadow color swatch 6 and seek bar value 8 below set the shadow that is checked as
        // #8EA604 with radius 8.
        click(text, R.id.lay_txtshadow);
        row(text, R.id.color_listview2).getChildAt(6).performClick();
        ((SeekBar) text.findViewById(R.id.seekBar2)).setProgress(8);
        click(text, R.id.lay_txtbg);
        // Background tile 3 gives the text a bitmap background, later checked as a BitmapDrawable
        // at full alpha.
        row(text, R.id.listview).getChildAt(3).performClick();
        assertTilesFit(text);
        click(text, R.id.btn_ok);

        Intent result = deliverResult(home, text);
        assertEquals("fonts/DejaVuSerif.ttf", result.getStringExtra("fontName"));
        FrameLayout frame = home.findViewById(R.id.textstickerfrm);
        assertEquals(1, frame.getChildCount());
        TextStickerView sticker = (TextStickerView) frame.getChildAt(0);
        TextView shown = (TextView) sticker.getChildAt(0);
        assertEquals("Hello", shown.getText().toString());
        // The expected alpha of 153 is 60 percent of 255, which matches seekBar1 set to 60 above
        // it.
        assertEquals(0xE84855 | 153 << 24, shown.getCurrentTextColor());
        assertEquals(Color.parseColor("#8EA604"), shown.getShadowColor());
        assertEquals(8f, shown.getShadowRadius(), 0f);
        assertTrue(shown.getBackground() instanceof BitmapDrawable);
        assertEquals(255, shown.getBackground().getAlpha());
        // Child 2 is the control that reopens the text screen for this sticker, as the click below
        // shows.
        assertTrue(sticker.getChildAt(2).isShown());

        sticker.getChildAt(2).performClick();
        // Editing uses the same request code 502 as adding, and openTextScreen checks that code.
        text = openTextScreen(home);
        // The reopened screen must show the sticker's earlier text, shadow and background layer.
        assertEquals("Hello", edit(text).getText().toString());
        assertEquals(Color.parseColor("#8EA604"), edit(text).getShadowColor());
        assertTrue(text.findViewById(R.id.lay_back_txt).isShown());
        assertTilesFit(text);
        edit(text).setText("World");
        click(text, R.id.btn_ok);
        deliverResult(home, text);
        // The edit changes the existing sticker in place: the count stays at 1, and the earlier
        // TextView reference now reads World.
        assertEquals(1, frame.getChildCount());
        assertEquals("World", shown.getText().toString());
    }

    @Test
    public void okReturnsTheTrimmedTextAndTheLastBackgroundChoice() {
        Best_Photo_HomeActivity home = AppDriver.startHome();
        Best_Photo_AddTextActivity text = newTextScreen(home);
        // The expected "Hi there" shows the ends trimmed and the inner line break turned into one
        // space.
        edit(text).setText("  Hi\nthere \n");
        click(text, R.id.lay_txtbg);
        row(text, R.id.listview).getChildAt(5).performClick();
        // Choosing none after tile 5 overrides the tile, so the result carries "0" and color 0 and
        // the background layer hides.
        click(text, R.id.txt_bg_none);
        assertFalse(text.findViewById(R.id.lay_back_txt).isShown());
        click(text, R.id.btn_ok);
        Intent result = deliverResult(home, text);
        assertEquals("Hi there", result.getStringExtra("text"));
        assertEquals("0", result.getStringExtra("bgDrawable"));
        assertEquals(0, result.getIntExtra("bgColor", -1));
        // A text that is added new carries no oldtext extra.
        assertNull(result.getStringExtra("oldtext"));

        text = newTextScreen(home);
        edit(text).setText("Hi");
        row(text, R.id.listview).getChildAt(5).performClick();
        // Accepting the picker's dialog without a change gives black, so the dialog starts at
        // black, and the picked color replaces tile 5.
        click(text, R.id.color_picker3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted by the dialog's button run before the background layer is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text.findViewById(R.id.lay_back_txt).isShown());
        click(text, R.id.btn_ok);
        result = deliverResult(home, text);
        assertEquals("0", result.getStringExtra("bgDrawable"));
        assertEquals(Color.BLACK, result.getIntExtra("bgColor", 0));
    }

    @Test
    public void blankTextIsRefusedAndBackReturnsNothing() {
        Best_Photo_HomeActivity home = AppDriver.startHome();
        Best_Photo_AddTextActivity text = newTextScreen(home);
        for (String blank : new String[] {"", " \n  "}) {
            // Clearing the toast record means the check sees only this attempt's toast.
            ShadowToast.reset();
            edit(text).setText(blank);
            click(text, R.id.btn_ok);
            assertEquals(text.getString(R.string.textlib_warn_text), ShadowToast.getTextOfLatestToast());
            // The screen stays open for both the empty string and the whitespace-only string.
            assertFalse(text.isFinishing());
        }
        text.onBackPressed();
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(text).getResultCode());
        // Back finishes with RESULT_CANCELED and no intent, so home gets nothing to apply.
        assertNull(shadowOf(text).getResultIntent());
    }

    @Test
    public void editUpdatesEveryStickerWithTheOldTextIgnoringCase() {
        Best_Photo_HomeActivity home = AppDriver.startHome();
        FrameLayout frame = home.findViewById(R.id.textstickerfrm);
        TextStickerView upper = addText(home, "Hello");
        TextStickerView other = addText(home, "Other");
        TextStickerView lower = addText(home, "hello");

        // Only the first sticker is edited, yet the lower-case hello changes as well, which shows
        // that matching on the old text ignores case.
        upper.getChildAt(2).performClick();
        Best_Photo_AddTextActivity text = openTextScreen(home);
        edit(text).setText("World");
        click(text, R.id.btn_ok);
        assertEquals("Hello", deliverResult(home, text).getStringExtra("oldtext"));
        // No sticker is added by an edit; the three stay.
        assertEquals(3, frame.getChildCount());
        assertEquals("World", upper.getText());
        assertEquals("World", lower.getText());
        assertEquals("Other", other.getText());
    }

    /** Presses the text button and answers it as the text screen would for this text. */
    private static TextStickerView addText(Best_Photo_HomeActivity home, String words) {
        click(home, R.id.addtext);
        // Takes the start request that home queued, so the text screen itself is never built here.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        // The answer carries only the text extra, so every other style value falls to home's
        // defaults.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("text", words));
        FrameLayout frame = home.findViewById(R.id.textstickerfrm);
        // Each new sticker is appended, so the last child of the frame is the one just added.
        return (TextStickerView) frame.getChildAt(frame.getChildCount() - 1);
    }

    private static Best_Photo_AddTextActivity newTextScreen(Activity home) {
        click(home, R.id.addtext);
        return openTextScreen(home);
    }

    private static Best_Photo_AddTextActivity openTextScreen(Activity home) {
        // This consumes home's queued start, so each press of the button must be followed by
        // exactly one open.
        ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(502, next.requestCode);
        // Building with home's intent passes on the extras home sent, such as the state of a
        // sticker that is being edited.
        Best_Photo_AddTextActivity text = Robolectric.buildActivity(Best_Photo_AddTextActivity.class, next.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    private static Intent deliverResult(Activity home, Activity text) {
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        Intent result = shadowOf(text).getResultIntent();
        // receiveResult looks up the request code recorded for the text screen's own intent, so
        // home's onActivityResult sees 502.
        shadowOf(home).receiveResult(text.getIntent(), Activity.RESULT_OK, result);
        return result;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static TextView edit(Activity text) {
        return text.findViewById(R.id.auto_fit_edit_text);
    }

    private static ViewGroup row(Activity text, int id) {
        // The first child of the list view holds the choices, so getChildAt(n) on the result
        // counts from zero.
        return (ViewGroup) ((ViewGroup) text.findViewById(id)).getChildAt(0);
    }

    /** The tiled background behind the text is as many pixels wide and high as the text box. */
    private static void assertTilesFit(Activity text) {
        Bitmap tiles = ((RoundedBitmapDrawable) text.findViewById(R.id.lay_back_txt).getBackground()).getBitmap();
        // Comparing one "WxH" string makes a failure show both dimensions at once.
        assertEquals(edit(text).getWidth() + "x" + edit(text).getHeight(), tiles.getWidth() + "x" + tiles.getHeight());
    }
}
