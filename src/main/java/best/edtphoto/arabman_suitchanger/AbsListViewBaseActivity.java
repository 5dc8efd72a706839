package best.edtphoto.arabman_suitchanger;

import android.app.Activity;
import android.widget.AbsListView;

// Base of the screens that show their images in a list or grid.
public abstract class AbsListViewBaseActivity extends Activity {

    /**
     * Subclasses assign the list or grid they show; it stays null until they do.
     */
    protected AbsListView gridView;
}
