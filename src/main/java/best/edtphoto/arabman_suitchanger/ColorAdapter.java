/*
 * Parses each colour string with Color.parseColor into a list of ints. getView ignores convertView
 * and builds a new square swatch, the size of the system app icon, on every call. An unparsable
 * colour string throws IllegalArgumentException from the constructor.
 */
package best.edtphoto.arabman_suitchanger;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

// A swatch for each colour of the palette; getItem gives the colour as an int.
public class ColorAdapter extends ArrayAdapter<Integer> {

    public ColorAdapter(Context context, String[] colors) {
        // Resource 0 is passed because getView is overridden; the list is filled one colour at a
        // time below.
        super(context, 0, new ArrayList<>());
        for (String color : colors) {
            add(Color.parseColor(color));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View swatch = new View(getContext());
        swatch.setBackgroundColor(getItem(position));
        int size = getContext().getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        swatch.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        return swatch;
    }
}
