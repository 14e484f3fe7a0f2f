// Stand-in for the StyleImageView library: ImageView with brightness, contrast and saturation via a color filter.
package it.chengdazhi.styleimageview;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StyleImageView extends ImageView {
    private int brightness = 0;
    private float contrast = 1f;
    private float saturation = 1f;
    private int mode = Styler.Mode.NONE;

    public StyleImageView(Context context) {
        super(context);
    }

    public StyleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getBrightness() {
        return brightness;
    }

    public float getContrast() {
        return contrast;
    }

    public void setBrightness(int brightness) {
        this.brightness = Math.max(-255, Math.min(255, brightness));
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    /**
     * The mode is stored but updateStyle ignores it; the library's modes recolor the image.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void updateStyle() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        float c = contrast;
        float t = 128 * (1 - c) + brightness;
        matrix.postConcat(new ColorMatrix(new float[] {
                c, 0, 0, 0, t,
                0, c, 0, 0, t,
                0, 0, c, 0, t,
                0, 0, 0, 1, 0}));
        setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
