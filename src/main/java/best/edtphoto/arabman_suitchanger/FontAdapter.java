package best.edtphoto.arabman_suitchanger;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

// The fonts of the add-text screen, each shown in itself; getItem gives the font's asset name.
public class FontAdapter extends BaseAdapter {

    private final Context context;
    private final String[] fonts;

    public FontAdapter(Context context, String[] fonts) {
        this.context = context;
        this.fonts = fonts;
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public Object getItem(int position) {
        return fonts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView sample = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        sample.setText("Abc");
        sample.setTextSize(24);
        sample.setPadding(16, 16, 16, 16);
        sample.setTypeface(Typeface.createFromAsset(context.getAssets(), fonts[position]));
        return sample;
    }
}
