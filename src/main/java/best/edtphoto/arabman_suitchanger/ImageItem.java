package best.edtphoto.arabman_suitchanger;

// One entry of an ImageItemAdapter.
public class ImageItem {
}
