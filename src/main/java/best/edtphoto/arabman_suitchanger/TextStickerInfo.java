/*
 * A plain mutable holder for a text sticker's state, with no checks on its values. TextStickerView
 * reads every field in setTextInfo and setEditedTextInfo. getTextInfo writes the current position,
 * size and rotation back into the same object, so whoever holds it sees the update.
 */
package best.edtphoto.arabman_suitchanger;

/**
 * What a text sticker shows: position, size, text, font asset, text colour with alpha 0-100, shadow
 * colour and radius, background drawable name ("0" for none) or colour with alpha 0-255, rotation.
 */
public class TextStickerInfo {

    /**
     * Left and top of the sticker in its parent, in pixels, as given by View.getX and getY, so
     * translation is included.
     */
    private float X;
    private float Y;
    /**
     * Size of the inner text view in pixels. setTextInfo applies it as a minimum size, so a
     * restored sticker is never smaller than when it was saved.
     */
    private int width;
    private int height;
    private String text;
    private String fontName;
    private int textColor;
    /**
     * 0-100. The view scales it to 0-255, for example 50 becomes 127.
     */
    private int textAlpha;
    private int shadowColor;
    /**
     * Used directly as the shadow blur radius in pixels, with no offset; 0 removes the shadow.
     */
    private int shadowProgress;
    /**
     * Name of a drawable resource, looked up by name and tiled. Null or "0" means none, and it is
     * used only when bgColor is 0.
     */
    private String bgDrawable;
    /**
     * Any non-zero colour wins over bgDrawable, so fully transparent black (0) counts as no
     * colour.
     */
    private int bgColor;
    /**
     * 0-255, applied as it stands to whichever background is used.
     */
    private int bgAlpha;
    /**
     * Degrees, applied with View.setRotation around the view's centre.
     */
    private float rotation;

    public float getX() {
        return X;
    }

    public void setX(float X) {
        this.X = X;
    }

    public float getY() {
        return Y;
    }

    public void setY(float Y) {
        this.Y = Y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowProgress() {
        return shadowProgress;
    }

    public void setShadowProgress(int shadowProgress) {
        this.shadowProgress = shadowProgress;
    }

    public String getBgDrawable() {
        return bgDrawable;
    }

    public void setBgDrawable(String bgDrawable) {
        this.bgDrawable = bgDrawable;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
