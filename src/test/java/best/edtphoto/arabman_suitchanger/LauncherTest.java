package best.edtphoto.arabman_suitchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void startOpensTheHomeScreen() {
        Activity launcher = Robolectric.buildActivity(Best_Photo_AppFirstActivity.class).setup().get();
        launcher.findViewById(R.id.btn_start).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Best_Photo_HomeActivity.class.getName(), next.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(Best_Photo_HomeActivity.class, next).setup().get();
        assertTrue(home.findViewById(R.id.cameraview).isShown());
    }
}
