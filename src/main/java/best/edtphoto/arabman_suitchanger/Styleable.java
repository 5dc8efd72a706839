package best.edtphoto.arabman_suitchanger;

/**
 * The attributes Best_Photo_ZoomView reads, in the index order of its readAttributes; the array
 * must stay sorted by id, which the alphabetical names in attrs.xml keep.
 */
final class Styleable {

    static final int[] Best_Photo_ZoomView = {
            R.attr.zv_animateOnReset, R.attr.zv_autoCenter, R.attr.zv_autoReset,
            R.attr.zv_blockParentIntercept, R.attr.zv_duration, R.attr.zv_longPressZoom,
            R.attr.zv_panEnabled, R.attr.zv_rotationEnabled, R.attr.zv_zoomLower,
            R.attr.zv_zoomUpper};

    private Styleable() {
    }
}
