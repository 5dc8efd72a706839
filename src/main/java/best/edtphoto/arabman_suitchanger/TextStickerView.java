/*
 * A FrameLayout that holds a TextView inset by half a control on every side, plus delete and edit
 * controls pinned to its top corners so they sit on the text's border. setTextInfo places and
 * styles the sticker; setEditedTextInfo only restyles it; getTextInfo writes the live geometry
 * back into the held info. A touch anywhere not taken by a control drags the sticker by the
 * finger's screen movement, shows the border and reports down and up to the listener.
 */
package best.edtphoto.arabman_suitchanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A text layer of the home screen's text frame. A drag moves it; its border shows a delete control
 * (top left) and an edit control (top right).
 */
public class TextStickerView extends FrameLayout {

    /**
     * Every call site checks for a null listener, so a sticker with no listener still works,
     * silently.
     */
    public interface TextStickerListener {
        void openTextEditor();

        void onTextAction(View view, String text);

        void onTextRemoved();

        void onTouchDown(View view);

        void onTouchUp(View view);
    }

    /**
     * In pixels, not dp. Because the text view is inset by half of this, each control's centre
     * lands on a corner of the text: a 48 px control at (0,0) is centred at (24,24), the text
     * view's top-left corner.
     */
    private static final int CONTROL_SIZE = 48;

    private final TextView textView;
    private final ImageView deleteView;
    private final ImageView editView;
    private final GradientDrawable border = new GradientDrawable();
    private TextStickerInfo info = new TextStickerInfo();
    private TextStickerListener listener;
    /**
     * Screen coordinates of the finger and the view's position, both taken at ACTION_DOWN.
     */
    private float downRawX, downRawY, downX, downY;

    public TextStickerView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(30);
        textView.setGravity(Gravity.CENTER);
        // Padding plus margin put the text 48 px in from each edge of the sticker, clear of the
        // controls.
        textView.setPadding(CONTROL_SIZE / 2, CONTROL_SIZE / 2, CONTROL_SIZE / 2, CONTROL_SIZE / 2);
        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(CONTROL_SIZE / 2, CONTROL_SIZE / 2, CONTROL_SIZE / 2, CONTROL_SIZE / 2);
        addView(textView, textParams);
        deleteView = addControl(R.drawable.ic_close, Gravity.TOP | Gravity.LEFT);
        editView = addControl(R.drawable.ic_text, Gravity.TOP | Gravity.RIGHT);
        // A 3 px white dashed line, 10 px dashes with 6 px gaps, shown only while the border is
        // visible.
        border.setStroke(3, Color.WHITE, 10, 6);
        deleteView.setOnClickListener(v -> {
            ((ViewGroup) getParent()).removeView(this);
            if (listener != null) listener.onTextRemoved();
        });
        editView.setOnClickListener(v -> {
            // The editor reads the frame's last child, so this sticker goes to the front first.
            bringToFront();
            if (listener != null) listener.openTextEditor();
        });
    }

    private ImageView addControl(int imageRes, int gravity) {
        ImageView control = new ImageView(getContext());
        control.setImageResource(imageRes);
        addView(control, new LayoutParams(CONTROL_SIZE, CONTROL_SIZE, gravity));
        return control;
    }

    public void setListener(TextStickerListener listener) {
        this.listener = listener;
    }

    /** Shows a new text: its style, position, size and rotation. */
    public void setTextInfo(TextStickerInfo info) {
        // Resets any earlier layout params to WRAP_CONTENT, so the size follows the text, bounded
        // below by the minimums that follow.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setMinWidth(info.getWidth());
        textView.setMinHeight(info.getHeight());
        setX(info.getX());
        setY(info.getY());
        setRotation(info.getRotation());
        setEditedTextInfo(info);
    }

    /** Takes the edited text and style; the sticker stays where it is. */
    public void setEditedTextInfo(TextStickerInfo info) {
        this.info = info;
        textView.setText(info.getText());
        // Integer maths: 100 gives 255, 50 gives 127 and 0 gives 0. The value is expected to be in
        // 0-100.
        int alpha = info.getTextAlpha() * 255 / 100;
        // Keeps the RGB of textColor and replaces its alpha byte.
        textView.setTextColor((info.getTextColor() & 0x00FFFFFF) | (alpha << 24));
        textView.setShadowLayer(info.getShadowProgress(), 0, 0, info.getShadowColor());
        Typeface typeface = Typeface.DEFAULT;
        // A null or empty font name keeps the default typeface.
        if (info.getFontName() != null && !info.getFontName().isEmpty()) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), info.getFontName());
        }
        textView.setTypeface(typeface);
        textView.setBackground(createBackground(info));
    }

    private Drawable createBackground(TextStickerInfo info) {
        Drawable background = null;
        // Colour is tried before the drawable, so a non-zero bgColor hides any bgDrawable.
        if (info.getBgColor() != 0) {
            background = new ColorDrawable(info.getBgColor());
        } else if (info.getBgDrawable() != null && !info.getBgDrawable().equals("0")) {
            int id = getResources().getIdentifier(info.getBgDrawable(), "drawable", getContext().getPackageName());
            Bitmap tile = BitmapFactory.decodeResource(getResources(), id);
            BitmapDrawable tiled = new BitmapDrawable(getResources(), tile);
            // Repeats the bitmap across the text's background instead of stretching it.
            tiled.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            background = tiled;
        }
        if (background != null) {
            // bgAlpha is given straight in 0-255, unlike text alpha, which is 0-100.
            background.setAlpha(info.getBgAlpha());
        }
        return background;
    }

    public TextStickerInfo getTextInfo() {
        // Writes into the same info object set last, not a copy. The sizes are the measured ones,
        // 0 before the first layout.
        info.setX(getX());
        info.setY(getY());
        info.setWidth(textView.getWidth());
        info.setHeight(textView.getHeight());
        info.setRotation(getRotation());
        return info;
    }

    public String getText() {
        return info.getText();
    }

    public void setBorderVisibility(boolean visible) {
        // The dashed border is drawn as the text view's foreground, so it surrounds only the text
        // and not the controls.
        textView.setForeground(visible ? border : null);
        deleteView.setVisibility(visible ? View.VISIBLE : View.GONE);
        editView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                // The listener is told before the border is shown.
                if (listener != null) listener.onTouchDown(this);
                setBorderVisibility(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because the view moves under the finger, which
                // would shift local coordinates. Trace: down at raw x 100 with the view at x 50; a
                // move to raw 130 sets x to 80.
                setX(downX + event.getRawX() - downRawX);
                setY(downY + event.getRawY() - downRawY);
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) listener.onTouchUp(this);
                break;
        }
        // Returns true for every action, so once the down is taken, the moves and up of the
        // gesture come here.
        return true;
    }
}
