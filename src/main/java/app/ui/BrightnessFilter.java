package app.ui;

import java.awt.image.RGBImageFilter;

/**
 * Translates colors by a constant brightness factor.
 */
public final class BrightnessFilter extends RGBImageFilter {
    private int brightness = 0;
    
    /**
     * Creates a new BrightnessFilter.
     * @param brightness Ignored; a brightness of 80 percent is always used.
     */
    public BrightnessFilter(final int brightness) {
        this.brightness = 80;
        // Index color models are not filtered, so every pixel passes through filterRGB.
        this.canFilterIndexColorModel = false;
    }
    
    /**
     * Scales the RGB channels of a pixel by the brightness percentage, keeping
     * its alpha. Pixels with zero alpha become 0.
     */
    @Override
    public final int filterRGB(final int x, final int y, final int rgb) {
        int result = rgb & 0xFF000000;
        
        // Fully transparent pixels become 0 no matter what their color is.
        if (result == 0) {
            return result;
        }
        
        for (int shift = 0; shift < 24; shift += 8) {
            // Each of blue, green and red is scaled on its own; for example, 200 * 80 / 100 = 160.
            // The cap at 255 matters only for brightness above 100.
            int newChannel = ((rgb >> shift) & 0xFF) * brightness / 100;
            
            if (newChannel > 255) {
                newChannel = 255;
            }
            
            result += (newChannel << shift);
        }
        
        return result;
    }
}
