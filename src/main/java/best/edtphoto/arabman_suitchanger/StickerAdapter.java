/*
 * Each grid cell is the ImageView inflated from best_photo_raw_item, reused when recycled. The
 * image loader is asked to display the item's file path as a file URI. The items are absolute file
 * paths.
 */
package best.edtphoto.arabman_suitchanger;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

// Grid cells of the sticker screen, each sticker file shown through the image loader.
public class StickerAdapter extends ArrayAdapter<String> {

    private final ImageLoader imageLoader;

    public StickerAdapter(Context context, ArrayList<String> stickerPaths, ImageLoader imageLoader, String folder) {
        super(context, R.layout.best_photo_raw_item, stickerPaths);
        this.imageLoader = imageLoader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout's root must be an ImageView, or either cast throws ClassCastException.
        ImageView cell = convertView != null ? (ImageView) convertView
                : (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.best_photo_raw_item, parent, false);
        imageLoader.displayImage(Uri.fromFile(new File(getItem(position))).toString(), cell);
        return cell;
    }
}
