package best.edtphoto.arabman_suitchanger;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView that reads zoom attributes from XML. Its touch handler returns false, so touches
 * pass through without any zoom.
 */
public class Best_Photo_ZoomView extends ImageView implements  View.OnTouchListener {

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

    private void readAttributes(Context context, AttributeSet attrs) {
        // The numeric indexes point into the Styleable.Best_Photo_ZoomView array, so they must
        // follow that array's order.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, Styleable.Best_Photo_ZoomView, 0, 0);
        try {
            // The defaults set minimum zoom to 3 and maximum to 1, which is inverted, but neither
            // value is read after this point.
            minZoom = typedArray.getFloat(8, 3f);
            maxZoom = typedArray.getFloat(9, 1f);
            longPressZoomIncrement = typedArray.getFloat(5, 2f);
            // The remaining attributes are read but not used.
            typedArray.getBoolean(6, true);
            typedArray.getBoolean(7, true);
            typedArray.getBoolean(0, true);
            typedArray.getBoolean(3, true);
            typedArray.getBoolean(1, false);
            typedArray.getBoolean(2, true);
            typedArray.getInteger(4, 250);
        } finally {
            // A TypedArray must be recycled even if a read throws, which is why this is in the
            // finally block.
            typedArray.recycle();
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

}
