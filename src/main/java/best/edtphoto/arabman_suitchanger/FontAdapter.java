/*
 * Each row is a TextView showing "Abc" at 24sp in the font named by the item, loaded from assets.
 * convertView is reused when it is a TextView, but the Typeface is created again on every getView.
 */
package best.edtphoto.arabman_suitchanger;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

// The fonts of the add-text screen, each shown in itself; getItem gives the font's asset name.
public class FontAdapter extends ArrayAdapter<String> {

    public FontAdapter(Context context, String[] fonts) {
        super(context, 0, fonts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView sample = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
        sample.setText("Abc");
        sample.setTextSize(24);
        sample.setPadding(16, 16, 16, 16);
        // The item must be a path inside the app's assets, for example a font file name at its
        // root.
        sample.setTypeface(Typeface.createFromAsset(getContext().getAssets(), getItem(position)));
        return sample;
    }
}
