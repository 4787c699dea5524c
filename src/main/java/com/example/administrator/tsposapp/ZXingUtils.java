/*
 * Static bitmap helpers built on ZXing: createQRImage turns a string into a black and white QR
 * code bitmap, and mixtureBitmap draws two bitmaps onto one larger canvas.
 */
package com.example.administrator.tsposapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class ZXingUtils {

    public static Bitmap createQRImage(String url, final int width, final int height) {
        try {
            // Null or empty input returns null, as does an encoding failure caught below, so
            // callers must check the result.
            if (url == null || "".equals(url) || url.length() < 1) {
                return null;
            }
            Hashtable hashtable = new Hashtable();
            hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // A margin of 1 keeps a quiet zone one module wide around the code instead of the
            // wider default.
            hashtable.put(EncodeHintType.MARGIN, "1");
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            BitMatrix bitMatrix = qrCodeWriter.encode(url, BarcodeFormat.QR_CODE, width, height, hashtable);
            // The matrix is copied into a row-major pixel array, so point (x, y) sits at y * width
            // + x; with width 200, point (3, 2) is index 403.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = Color.BLACK;
                    } else {
                        pixels[y * width + x] = Color.WHITE;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected static Bitmap mixtureBitmap(Bitmap first, Bitmap second, PointF fromPoint) {
        if (first == null || second == null || fromPoint == null) {
            return null;
        }
        // The canvas is as wide as both bitmaps plus a 20 px margin and as tall as both stacked.
        // First is drawn at (20, 0) and second at fromPoint, so 100x100 and 50x50 inputs give a
        // 170x150 result.
        int marginW = 20;
        int bitmapWidth = first.getWidth() + second.getWidth() + marginW;
        int bitmapHeigth = first.getHeight() + second.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeigth, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(first, marginW, 0, null);
        canvas.drawBitmap(second, fromPoint.x, fromPoint.y, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return newBitmap;
    }
}
