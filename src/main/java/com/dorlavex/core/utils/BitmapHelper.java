package com.dorlavex.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Small bitmaps drawn in code: route badges, direction badges and tinted markers.
 */
public class BitmapHelper {

    /**
     * Returns a copy in which every white pixel takes the given color, keeping its alpha.
     */
    public static Bitmap changeWhiteBitmapToColor(Bitmap bitmap, int color) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        for (int x = 0; x < result.getWidth(); x++) {
            for (int y = 0; y < result.getHeight(); y++) {
                int pixel = result.getPixel(x, y);
                if ((pixel & 0x00ffffff) == 0x00ffffff && Color.alpha(pixel) > 0) {
                    result.setPixel(x, y, (pixel & 0xff000000) | (color & 0x00ffffff));
                }
            }
        }
        return result;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Draws text centered on a width x height copy of bitmap; the bitmap given is not changed.
     * textSize is in dp.
     */
    public static Bitmap drawTextToBitmap(Resources resources, String text, int textSize, int textColor, int width,
                                          int height, Bitmap bitmap) {
        Bitmap result = Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(textSize * resources.getDisplayMetrics().density);
        drawCentered(new Canvas(result), paint, text, width, height);
        return result;
    }

    /**
     * A size x size bitmap holding a filled circle of the given color.
     */
    public static Bitmap getCircularBitmap(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return bitmap;
    }

    /**
     * A circle of size dp filled with fillColor, with the direction's letter upper-cased on it.
     */
    public static Bitmap getCroppedCircularDirectionBitmap(Context context, int size, int fillColor, String letter) {
        int px = dpToPx(context, size);
        Bitmap bitmap = getCircularBitmap(px, fillColor);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(px / 2f);
        drawCentered(new Canvas(bitmap), paint, letter.toUpperCase(), px, px);
        return bitmap;
    }

    private static void drawCentered(Canvas canvas, Paint paint, String text, int width, int height) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        canvas.drawText(text, (width - bounds.width()) / 2f, (height + bounds.height()) / 2f, paint);
    }
}
