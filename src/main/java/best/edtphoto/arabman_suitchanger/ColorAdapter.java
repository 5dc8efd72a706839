package best.edtphoto.arabman_suitchanger;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

// A swatch for each colour of the palette; getItem gives the colour as an int.
public class ColorAdapter extends BaseAdapter {

    private final Context context;
    private final String[] colors;

    public ColorAdapter(Context context, String[] colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return Color.parseColor(colors[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View swatch = new View(context);
        swatch.setBackgroundColor(Color.parseColor(colors[position]));
        int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        swatch.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        return swatch;
    }
}
