package best.edtphoto.arabman_suitchanger;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Holds the cut-out that the home screen's EraseView works on; the erasing itself happens there.
 */
public class Best_Photo_ErasePhotoActivity extends Activity {

    /**
     * The cut-out screen's Done stores its result here.
     */
    public static Bitmap eraseBitmap;
}
