/*
 * Builds every view of the adapter at once into one horizontal LinearLayout inside the scroll
 * view, with no recycling. Views are built only in setAdapter, so it must be called again when the
 * data changes. The click listener is read at tap time, so it may be set before or after
 * setAdapter.
 */
package best.edtphoto.arabman_suitchanger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views that scrolls sideways. A tap calls the item click listener with the
 * clicked position; the AdapterView argument is null.
 */
public class Best_Photo_CustomHorizontalListView extends HorizontalScrollView {

    private final LinearLayout row;
    private AdapterView.OnItemClickListener itemClickListener;

    public Best_Photo_CustomHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A HorizontalScrollView holds a single child, so all items go into this row.
        row = new LinearLayout(context);
        addView(row);
    }

    public void setAdapter(final ListAdapter adapter) {
        row.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // A null convertView makes the adapter build a new view for each item.
            View item = adapter.getView(i, null, row);
            item.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    // Each item keeps its own captured position; the id is asked of the adapter
                    // when the tap happens.
                    itemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
                }
            });
            row.addView(item);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }
}
