package best.edtphoto.arabman_suitchanger;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

// Grid cells of the sticker screen, each sticker file shown through the image loader.
public class StickerAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> stickerPaths;
    private final ImageLoader imageLoader;

    public StickerAdapter(Context context, ArrayList<String> stickerPaths, ImageLoader imageLoader, String folder) {
        this.context = context;
        this.stickerPaths = stickerPaths;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return stickerPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return stickerPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cell = convertView != null ? (ImageView) convertView
                : (ImageView) LayoutInflater.from(context).inflate(R.layout.best_photo_raw_item, parent, false);
        imageLoader.displayImage(Uri.fromFile(new File(stickerPaths.get(position))).toString(), cell);
        return cell;
    }
}
