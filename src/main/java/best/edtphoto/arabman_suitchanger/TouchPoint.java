package best.edtphoto.arabman_suitchanger;

// A touch position in pixels, shared by the sticker touch listeners.
class TouchPoint {

    /**
     * The fields are package-private and mutable, and are read and written directly.
     */
    int x;
    int y;

    TouchPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
