package best.edtphoto.arabman_suitchanger;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * One finished eraser or restore stroke. It keeps its own copies, because the EraseView resets its
 * path and changes its paint right after.
 */
public class StrokeRecord {

    private final Path path;
    private final Matrix matrix;
    private final Paint paint;

    public StrokeRecord(Path path, Matrix matrix, Paint paint) {
        // The constructor copies its arguments, but the getters return these held objects, so a
        // change made through them alters the stored stroke.
        this.path = new Path(path);
        this.matrix = new Matrix(matrix);
        this.paint = new Paint(paint);
    }

    public Path getPath() {
        return path;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public Paint getPaint() {
        return paint;
    }
}
