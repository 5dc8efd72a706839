package best.edtphoto.arabman_suitchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    @Test
    public void captureShowsThePortraitPhotoInTheEditingArea() {
        Best_Photo_HomeActivity home = AppDriver.startHomeAndCapture();
        View area = home.findViewById(R.id.rl_sub_main);
        Bitmap photo = Best_Photo_HomeActivity.eraseView.drawnBitmap;
        System.out.println("area " + area.getWidth() + "x" + area.getHeight() + " photo " + photo.getWidth() + "x" + photo.getHeight());
        assertEquals(area.getWidth(), photo.getWidth());
        assertEquals(area.getHeight(), photo.getHeight());
        assertTrue(home.findViewById(R.id.cameraview).getVisibility() != View.VISIBLE);
    }
}
