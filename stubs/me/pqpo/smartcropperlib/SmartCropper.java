// Replaces the SmartCropper library, which is not served here. Its learned edge detector can't be
// had: this detector takes the bounding box of what stands out from the image's background.
package me.pqpo.smartcropperlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

public class SmartCropper {
    // A channel must differ by more than this from the background, which allows for JPEG noise.
    private static final int TOLERANCE = 40;
    private static boolean detectorBuilt;

    public static void buildImageDetector(Context context) {
        detectorBuilt = true;
    }

    /**
     * The corners (top-left, top-right, bottom-right, bottom-left) of the box around the pixels
     * that differ clearly from the top-left pixel, taken as the background; the whole image where
     * none do.
     */
    public static Point[] scan(Bitmap bitmap) {
        if (!detectorBuilt) {
            throw new IllegalStateException("buildImageDetector was not called");
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = 0, bottom = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (differs(pixels[y * width + x], pixels[0])) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x + 1);
                    bottom = Math.max(bottom, y + 1);
                }
            }
        }
        if (right == 0) {
            left = 0;
            top = 0;
            right = width;
            bottom = height;
        }
        return new Point[]{new Point(left, top), new Point(right, top), new Point(right, bottom), new Point(left, bottom)};
    }

    private static boolean differs(int color, int background) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((color >> shift & 0xFF) - (background >> shift & 0xFF)) > TOLERANCE) {
                return true;
            }
        }
        return false;
    }
}
