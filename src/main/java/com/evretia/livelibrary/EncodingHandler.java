/*
 * Encodes a string as a QR code with ZXing, using UTF-8 so non-ASCII text survives, and paints the
 * module matrix into a size×size ARGB bitmap, black for set modules and white for the rest.
 */
package com.evretia.livelibrary;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

public class EncodingHandler {
    /**
     * A square QR code of str, size pixels wide.
     */
    public static Bitmap createQRCode(String str, int size) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, size, size,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // The buffer is row-major: pixel (x, y) sits at y×size + x, so (3, 2) at size 300 is index
        // 603.
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }
}
