/*
 * On touch down, records the target's size, margins and rotation, the handle's size, the touch
 * point in parent coordinates and the target's center. On each move of at least 5 px, the ratio of
 * the touch's current distance from the center to its starting distance resizes the target with
 * its center kept fixed. The angle between the start and current touch vectors is added to the
 * starting rotation. The handle and the grandparent FingerView's topRightView are then placed
 * beside the target's right edge.
 */
package best.edtphoto.arabman_suitchanger;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

// Scales and rotates the target view around its center while the handle view is dragged.
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class StickerTouchListener implements View.OnTouchListener {

    private View targetView;

    float lastRawX = -1;
    float lastRawY = -1;

    int originalWidth, originalHeight, originalLeftMargin, originalTopMargin;
    int baseWidth, baseHeight;
    int initialRotation;

    TouchPoint downPoint;
    private TouchPoint center;

    private FrameLayout.LayoutParams touchViewParams;
    private FrameLayout.LayoutParams targetParams;
    private FrameLayout.LayoutParams fingerParams;

    double lastAngle;

    public StickerTouchListener(View view) {
        super();
        targetView = view;
    }

    private float distance(TouchPoint c, TouchPoint d) {
        float x = c.x - d.x;
        float y = c.y - d.y;
        // Truncates to two decimals: offsets (3, 4) give 5.0, and (1, 1) gives 1.41.
        return (int) (100.0 * Math.sqrt(x * x + y * y)) / 100f;
    }

    private TouchPoint pointFromEvent(FrameLayout.LayoutParams params, MotionEvent e) {
        // The margins plus the touch offset inside the handle give the touch position in the
        // parent's coordinates.
        return new TouchPoint(params.leftMargin + (int) e.getX(), params.topMargin + (int) e.getY());
    }

    // Rotates point d around c by the given angle in degrees.
    private TouchPoint rotatePoint(TouchPoint c, TouchPoint d, float angle) {
        float r = distance(c, d);
        // Example: with c at (0, 0), d at (10, 0) and angle 90, r is 10 and a is 0, so the result
        // is (0, 10).
        double a = Math.acos((d.x - c.x) / r);
        double angle2 = angle * 3.14159265359 / 180.0;
        return new TouchPoint((int) (c.x + r * Math.cos(a + angle2)),
                (int) (c.y + r * Math.sin(a + angle2)));
    }

    /**
     * Uses the target's laid-out bounds. This is called only on touch down, so every move measures
     * from the center at that moment.
     */
    private void updateCenter() {
        int x = targetView.getLeft() + targetView.getWidth() / 2;
        int y = targetView.getTop() + targetView.getHeight() / 2;
        center = new TouchPoint(x, y);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                touchViewParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                targetParams = (FrameLayout.LayoutParams) targetView.getLayoutParams();
                fingerParams = (FrameLayout.LayoutParams) ((Best_Photo_FingerView)view.getParent().getParent()).topRightView.getLayoutParams();

                downPoint = pointFromEvent(touchViewParams, event);

                originalWidth = targetParams.width;
                originalHeight = targetParams.height;
                originalLeftMargin = targetParams.leftMargin;
                originalTopMargin = targetParams.topMargin;

                initialRotation = (int) targetView.getRotation();

                baseWidth = touchViewParams.width;
                baseHeight = touchViewParams.height;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                updateCenter();
                break;

            case MotionEvent.ACTION_MOVE:
                float rawX = event.getRawX();
                float rawY = event.getRawY();

                // Ignore moves of less than 5 pixels
                if (lastRawX != -1 && (Math.abs(rawX - lastRawX) < 5 && Math.abs(rawY - lastRawY) < 5)) {
                    break;
                } else {
                    lastRawX = rawX;
                    lastRawY = rawY;
                }

                TouchPoint c = center;
                TouchPoint d = downPoint;
                TouchPoint e = pointFromEvent(touchViewParams, event);

                float dcd = distance(c, d);
                float dce = distance(c, e);
                // Example: a touch that started 100 px from the center and is now 150 px away
                // gives a scale of 1.5, so a 200x100 target becomes 300x150 and its margins shift
                // by -50 and -25 to keep the center in place.
                float scale = dce / dcd;

                int newWidth = (int) (originalWidth * scale);
                int newHeight = (int) (originalHeight * scale);

                int newLeftMargin = originalLeftMargin - (newWidth - originalWidth) / 2;
                targetParams.leftMargin = newLeftMargin;

                int newTopMargin = originalTopMargin - (newHeight - originalHeight) / 2;
                targetParams.topMargin = newTopMargin;

                targetParams.width = newWidth;
                targetParams.height = newHeight;

                targetView.setLayoutParams(targetParams);

                float dx = d.x - c.x;
                float dy = d.y - c.y;
                float ex = e.x - c.x;
                float ey = e.y - c.y;
                float dotProduct = dx * ex + dy * ey;
                float lengthProduct = dcd * dce;
                // This is the cosine of the angle between the center-to-start and
                // center-to-current vectors; acos turns it into 0 to 180 degrees.
                double cosine = dotProduct / lengthProduct;
                double angle = Math.acos(cosine) * 180. / 3.14159265359;

                // A cosine that rounding pushes just past ±1, or a zero length, makes acos NaN.
                // The last angle then decides: 180 if it was between 90 and 270, otherwise 0.
                if (Double.isNaN(angle)) {
                    angle = lastAngle >= 90 && lastAngle <= 270 ? 180 : 0;
                } else {
                    // The cross-product sign tells which side the current point lies on; on one
                    // side the angle is mirrored, so acos 30 becomes 330 and the full 0 to 360
                    // range is covered.
                    if ((e.y - c.y) * (d.x - c.x) < (d.y - c.y) * (e.x - c.x)) angle = 360 - angle;
                }

                lastAngle = angle;

                double rotation = initialRotation + angle;
                // The float remainder keeps the rotation between -360 and 360.
                float rotateAngle = (float) rotation % 360;
                targetView.setRotation(rotateAngle);

                // The corner comes from the unrotated bounds of the last completed layout, not
                // from the params just set; it is then rotated about the center.
                int right = targetView.getLeft() + targetView.getWidth();
                int bottom = targetView.getTop() + targetView.getHeight();
                TouchPoint corner = new TouchPoint(right, bottom);
                TouchPoint rotatedCorner = rotatePoint(c, corner, rotateAngle);

                int handleLeftMargin = (int) (rotatedCorner.x - baseWidth / 2);
                // The handle is centered on the rotated corner and then shifted 100 px left; the
                // top-right view is placed 100 px left of the target's right edge, level with its
                // top.
                touchViewParams.leftMargin = handleLeftMargin - 100;
                touchViewParams.topMargin = (int) (rotatedCorner.y - baseHeight / 2);

                int fingerLeftMargin = targetView.getRight() - 100;
                fingerParams.leftMargin = fingerLeftMargin;
                fingerParams.topMargin = targetView.getTop();
                view.setLayoutParams(touchViewParams);
                ((Best_Photo_FingerView)view.getParent().getParent()).topRightView.setLayoutParams(fingerParams);
                break;

            case MotionEvent.ACTION_UP:
                break;
        }
        // Returns false, so the handle's own touch handling still runs after this listener.
        return false;
    }
}
