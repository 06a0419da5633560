package utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageUtils {

    // A new bitmap turned clockwise by degrees (negative turns it left).
    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
