package best.edtphoto.arabman_suitchanger;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * One sticker on the home screen: inside one FrameLayout the sticker image, a bottom-right handle
 * that scales and turns it, and topRightView, a handle that deletes it. The touch listeners find
 * this view as the grandparent of the touched view, and place all three by their margins.
 */
public class Best_Photo_FingerView extends FrameLayout {

    /**
     * The sticker is 200 px square at (100, 100), so it spans 100 to 300 on both axes.
     */
    private static final int IMAGE_SIZE = 200;
    // The scale listener puts the handle 100 px left of the rotated corner and the delete handle
    // 100 px in from the right edge; the start positions follow the same rule.
    private static final int HANDLE_SIZE = 100;

    private final ImageView stickerImage;
    private final ImageView scaleHandle;
    public final ImageView topRightView;

    public Best_Photo_FingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FrameLayout frame = new FrameLayout(context);
        // This inner frame is what makes this view the grandparent of each part, which is how the
        // touch listeners find it.
        addView(frame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int left = HANDLE_SIZE;
        int top = HANDLE_SIZE;
        int right = left + IMAGE_SIZE;
        int bottom = top + IMAGE_SIZE;
        stickerImage = addPart(frame, left, top, IMAGE_SIZE, 0);
        stickerImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The scale handle's left is 300 - 50 - 100 = 150 and its top is 300 - 50 = 250.
        scaleHandle = addPart(frame, right - HANDLE_SIZE / 2 - HANDLE_SIZE, bottom - HANDLE_SIZE / 2, HANDLE_SIZE, R.drawable.zoomicon_unpress);
        // The delete handle sits at (200, 100), inside the sticker's top-right corner.
        topRightView = addPart(frame, right - HANDLE_SIZE, top, HANDLE_SIZE, R.drawable.ic_delete);

        stickerImage.setOnTouchListener(new DragTouchListener(scaleHandle, topRightView));
        scaleHandle.setOnTouchListener(new StickerTouchListener(stickerImage));
        // Deleting removes the whole sticker from its parent.
        topRightView.setOnClickListener(v -> ((ViewGroup) getParent()).removeView(this));
    }

    private ImageView addPart(FrameLayout frame, int left, int top, int size, int imageRes) {
        ImageView part = new ImageView(getContext());
        if (imageRes != 0) {
            part.setImageResource(imageRes);
        }
        // The touch listeners return false, so only clickable views go on receiving the moves.
        part.setClickable(true);
        LayoutParams params = new LayoutParams(size, size);
        params.leftMargin = left;
        params.topMargin = top;
        frame.addView(part, params);
        return part;
    }

    public void setDrawable(Drawable drawable) {
        stickerImage.setImageDrawable(drawable);
    }

    public void select() {
        scaleHandle.setVisibility(View.VISIBLE);
        topRightView.setVisibility(View.VISIBLE);
    }

    /**
     * Deselecting only hides the two handles; the sticker stays where it is.
     */
    public void deselect() {
        hideControls();
    }

    public void hideControls() {
        scaleHandle.setVisibility(View.GONE);
        topRightView.setVisibility(View.GONE);
    }
}
