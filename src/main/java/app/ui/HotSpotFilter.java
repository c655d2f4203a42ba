package app.ui;

import java.awt.image.RGBImageFilter;

/**
 * Keeps the pixels inside, or outside, the regions of some colors of a
 * PixelMap, and makes the other pixels transparent.
 */
public final class HotSpotFilter extends RGBImageFilter {
    private PixelMap map;
    private int[] colorKeys;
    private boolean inside;

    /**
     * Creates a new HotSpotFilter.
     * @param map The map that defines the regions.
     * @param colorKeys The colors of the regions.
     * @param inside True to keep the pixels inside the regions, false to keep
     * the pixels outside them.
     */
    public HotSpotFilter(final PixelMap map, final int[] colorKeys, final boolean inside) {
        this.map = map;
        this.colorKeys = colorKeys;
        this.inside = inside;
        // The result depends on the position, so index color models are not filtered.
        this.canFilterIndexColorModel = false;
    }

    @Override
    public final int filterRGB(final int x, final int y, final int rgb) {
        boolean found = false;
        // Every key is compared, so a pixel of any listed color counts as found. With an empty key
        // array nothing is found: every pixel is kept when inside is false and none when it is
        // true.
        for (int i = 0; i < colorKeys.length; ++i) {
            found |= map.getPixel(x, y) == colorKeys[i];
        }
        // Returning 0 clears alpha as well as color, so the dropped pixels are fully transparent.
        return found == inside ? rgb : 0;
    }
}
