package best.edtphoto.arabman_suitchanger;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

// The background textures of the add-text screen, one tile each.
public class TextBackgroundAdapter extends BaseAdapter {

    private final Context context;
    private final int[] drawables;

    public TextBackgroundAdapter(Context context, int[] drawables) {
        this.context = context;
        this.drawables = drawables;
    }

    @Override
    public int getCount() {
        return drawables.length;
    }

    @Override
    public Object getItem(int position) {
        return drawables[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView tile = new ImageView(context);
        tile.setImageResource(drawables[position]);
        tile.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        tile.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        return tile;
    }
}
