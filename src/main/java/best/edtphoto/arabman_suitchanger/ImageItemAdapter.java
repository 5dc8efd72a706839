/*
 * Relies on ArrayAdapter's default getView, so layoutResourceId must inflate a TextView, which
 * shows each ImageItem's toString.
 */
package best.edtphoto.arabman_suitchanger;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class ImageItemAdapter extends ArrayAdapter<ImageItem> {

    public ImageItemAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> items) {
        super(context, layoutResourceId, items);
    }
}
