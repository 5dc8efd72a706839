/*
 * The cut-out screen. TraceView draws CropImageHolder.image fitted and centred and records one
 * traced outline per gesture in view coordinates. Done maps that outline into picture pixels with
 * the inverse of the fit matrix, and clipToOutline builds a new bitmap from it. The result goes
 * into both CropImageHolder.image and Best_Photo_ErasePhotoActivity.eraseBitmap before the screen
 * finishes with RESULT_OK. CropImageHolder.image must be set before the view is laid out, because
 * the fit matrix is computed only in onSizeChanged.
 */
package best.photo.cutshape;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import best.edtphoto.arabman_suitchanger.Best_Photo_ErasePhotoActivity;
import best.edtphoto.arabman_suitchanger.R;

/**
 * The cut-out screen. It shows CropImageHolder.image; the finger traces an outline, and Done keeps
 * the picture inside it (transparent outside, trimmed to the outline's bounds) for the home
 * screen's eraser. Done without an outline keeps the whole picture; Back changes nothing.
 */
public class Best_Photo_CropPictureActivity extends Activity {

    private TraceView traceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_photo_activity_crop);
        traceView = new TraceView(this);
        ((FrameLayout) findViewById(R.id.crop_frame)).addView(traceView);
        // Back only finishes, with no result set, so the caller sees RESULT_CANCELED and the
        // shared bitmaps are untouched.
        findViewById(R.id.imageViewBack).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.crop_done).setOnClickListener(v -> {
            Bitmap result = clipToOutline(CropImageHolder.image, traceView.outlineInPicture());
            // Replacing the shared image means that opening this screen again crops the previous
            // cut-out.
            CropImageHolder.image = result;
            Best_Photo_ErasePhotoActivity.eraseBitmap = result;
            setResult(RESULT_OK);
            finish();
        });
    }

    /** The part of the picture inside the outline, trimmed to its bounds; null or empty keeps all. */
    static Bitmap clipToOutline(Bitmap picture, Path outline) {
        // With no outline, the original bitmap itself is returned, not a copy.
        if (outline == null || outline.isEmpty()) {
            return picture;
        }
        RectF bounds = new RectF();
        // Exact bounds of the path's points, in picture pixels.
        outline.computeBounds(bounds, true);
        // intersect trims the bounds to the picture and returns false when they do not overlap,
        // for example when the outline lies entirely in the letterbox bands.
        if (!bounds.intersect(0, 0, picture.getWidth(), picture.getHeight())) {
            return picture;
        }
        // After the intersect, bounds are non-negative, so the cast floors them; right and bottom
        // are raised with ceil to keep partial pixels. Example: left 10.4 and right 50.2 give left
        // 10 and a width of 51 - 10 = 41.
        int left = (int) bounds.left;
        int top = (int) bounds.top;
        // Math.max(1, …) keeps the size at least 1 for a zero-width or zero-height outline, such
        // as a straight line. ARGB_8888 leaves everything outside the clip transparent.
        Bitmap result = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(bounds.right) - left),
                Math.max(1, (int) Math.ceil(bounds.bottom) - top), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Shifts the canvas so the bounds' top-left corner maps to (0,0); the clip and the picture
        // both stay in picture coordinates.
        canvas.translate(-left, -top);
        canvas.clipPath(outline);
        canvas.drawBitmap(picture, 0, 0, null);
        return result;
    }

    /** Shows the picture fitted to the view and records the traced outline. */
    static class TraceView extends View {

        /**
         * Kept in view coordinates, which is what onDraw needs.
         */
        private final Path outline = new Path();
        /**
         * Maps picture pixels to view pixels. It stays the identity until onSizeChanged runs with
         * a picture set.
         */
        private final Matrix pictureMatrix = new Matrix();
        private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TraceView(Context context) {
            super(context);
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setStrokeWidth(4);
            outlinePaint.setColor(Color.RED);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            Bitmap picture = CropImageHolder.image;
            if (picture != null) {
                // CENTER scales uniformly and centres the picture. Example: 1000x500 in a 500x500
                // view scales by 0.5, giving 500x250 placed 125 px down.
                pictureMatrix.setRectToRect(new RectF(0, 0, picture.getWidth(), picture.getHeight()),
                        new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (CropImageHolder.image != null) {
                canvas.drawBitmap(CropImageHolder.image, pictureMatrix, null);
            }
            canvas.drawPath(outline, outlinePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Each new touch discards the previous outline, so only the last gesture
                    // counts.
                    outline.reset();
                    outline.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    outline.lineTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    // Closing joins the last point to the first, so a loose tracing still encloses
                    // an area.
                    outline.close();
                    break;
            }
            invalidate();
            return true;
        }

        /** The outline in the picture's own pixels. */
        Path outlineInPicture() {
            Matrix toPicture = new Matrix();
            // If the matrix cannot be inverted, invert returns false and toPicture stays the
            // identity. In the fit example, view point (250,250) maps back to picture point
            // (500,250).
            pictureMatrix.invert(toPicture);
            // The traced outline is copied so the one on screen stays in view coordinates.
            Path path = new Path(outline);
            path.transform(toPicture);
            return path;
        }
    }
}
