package best.photo.cutshape;

import android.graphics.Bitmap;

// The picture shared between the home screen and the cut-out screen.
public class CropImageHolder {

    /**
     * Read by the cut-out screen in onSizeChanged, onDraw and Done.
     */
    public static Bitmap image;
    public static Bitmap croppedImage;
}
