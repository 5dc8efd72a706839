/*
 * Boxes drawable resource ids into an adapter whose item is the id. Each getView builds a new
 * square tile, the size of the system app icon, that shows its drawable centre-cropped.
 */
package best.edtphoto.arabman_suitchanger;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

// The background textures of the add-text screen, one tile each.
public class TextBackgroundAdapter extends ArrayAdapter<Integer> {

    public TextBackgroundAdapter(Context context, int[] drawables) {
        // A primitive int[] cannot back an ArrayAdapter directly, so each id is boxed into the
        // list.
        super(context, 0, new ArrayList<>());
        for (int drawable : drawables) {
            add(drawable);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView tile = new ImageView(getContext());
        tile.setImageResource(getItem(position));
        tile.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = getContext().getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        tile.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        return tile;
    }
}
