/*
 * An ImageView that registers itself as its own touch listener and reads zoom settings from the
 * Best_Photo_ZoomView styleable attributes. Its onTouch returns false for every event, so touches
 * are not consumed here and pass on to the view's normal onTouchEvent handling.
 */
package best.edtphoto.arabman_suitchanger;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class Best_Photo_ZoomView extends ImageView implements  View.OnTouchListener {

    /**
     * Read from XML only; the one-argument constructor skips readAttributes, so all three stay 0
     * in a view built from code. Without XML values the defaults are 3 for minZoom, 1 for maxZoom
     * and 2 for the long-press increment.
     */
    private float minZoom, maxZoom, longPressZoomIncrement;

    PointF start = new PointF();
    PointF mid = new PointF();

    Matrix matrix = new Matrix();
    Matrix savedMatrix = new Matrix();

    public Best_Photo_ZoomView(Context context) {
        super(context);
        sharedConstructing(context);
    }

    public Best_Photo_ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedConstructing(context);
        readAttributes(context, attrs);
    }

    public Best_Photo_ZoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sharedConstructing(context);
        readAttributes(context, attrs);
    }

    private void sharedConstructing(Context context) {
        setOnTouchListener(this);
    }

    /**
     * Pulls values through the context's theme, so style and theme values apply as well as the
     * view's own XML attributes; the finally block recycles the TypedArray even if a read throws.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Best_Photo_ZoomView, 0, 0);
        try {
            minZoom = typedArray.getFloat(R.styleable.Best_Photo_ZoomView_zv_zoomLower, 3f);
            maxZoom = typedArray.getFloat(R.styleable.Best_Photo_ZoomView_zv_zoomUpper, 1f);
            longPressZoomIncrement = typedArray.getFloat(R.styleable.Best_Photo_ZoomView_zv_longPressZoom, 2f);
            // The remaining attributes are read but not used.
            typedArray.getBoolean(R.styleable.Best_Photo_ZoomView_zv_panEnabled, true);
            typedArray.getBoolean(R.styleable.Best_Photo_ZoomView_zv_rotationEnabled, true);
            typedArray.getBoolean(R.styleable.Best_Photo_ZoomView_zv_animateOnReset, true);
            typedArray.getBoolean(R.styleable.Best_Photo_ZoomView_zv_blockParentIntercept, true);
            typedArray.getBoolean(R.styleable.Best_Photo_ZoomView_zv_autoCenter, false);
            typedArray.getBoolean(R.styleable.Best_Photo_ZoomView_zv_autoReset, true);
            typedArray.getInteger(R.styleable.Best_Photo_ZoomView_zv_duration, 250);
        } finally {
            typedArray.recycle();
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

}
