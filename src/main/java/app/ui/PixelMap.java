package app.ui;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.PixelGrabber;

/**
 * An array of pixels.
 */
public class PixelMap {
    
    private Dimension size;
    private int[] pixels;
    
    /**
     * Creates a PixelMap from an image.
     */
    public PixelMap(final Image image, final Dimension size) {
        this.size = size;

        // A PixelGrabber with forceRGB true gives default RGB ints, so getPixel can mask out
        // alpha.
        PixelGrabber pg = new PixelGrabber(image, 0, 0, size.width, size.height, true);
        
        try {
            // An interrupt is ignored; pixels may then be null or incomplete, and getPixel would
            // fail.
            pg.grabPixels();
        } catch (InterruptedException ie) {}

        pixels = (int[]) pg.getPixels();
    }
    
    /**
     * Gets the rectangle that bounds all pixels of a color in the map. If the
     * color is not found, the rectangle has no positive width or height.
     */
    public final Rectangle findBounds(final int color) {
        // The search starts with an inverted rectangle. If no pixel matches, the result is (width,
        // height, 1-width, 1-height), which callers reject because the size is not positive.
        int left = size.width, top = size.height, right = 0, bottom = 0;
        
        for (int x = 0; x < size.width; ++x) {
            for (int y = 0; y < size.height; ++y) {
                if (this.getPixel(x, y) == color) {
                    if (x < left) {
                        left = x;
                    }
                    
                    if (x > right) {
                        right = x;
                    }
                    
                    if (y < top) {
                        top = y;
                    }
                    
                    if (y > bottom) {
                        bottom = y;
                    }
                }
            }
        }
        
        // The +1 makes the bounds inclusive; a single matching pixel gives a 1x1 rectangle.
        return new Rectangle(left, top, right - left + 1, bottom - top + 1);
    }

    /**
     * Gets the RGB color of a pixel, without alpha.
     */
    public final int getPixel(final int x, final int y) {
        // The layout is row-major. Alpha is dropped, so color keys must be plain 24-bit RGB
        // values.
        return (pixels[x + size.width * y] & 0xFFFFFF);
    }
    
    /**
     * Gets this PixelMap's dimensions.
     */
    public final Dimension getSize() {
        return size;
    }

    /**
     * This leaves size and pixels null, so any other call on such a map throws
     * NullPointerException.
     */
    public PixelMap() {}
}
