package com.lzx.lvideo.qr;

import android.graphics.Bitmap;

import com.evretia.livelibrary.EncodingHandler;
import com.google.zxing.WriterException;

public class QRCodeUtil {
    /**
     * A QR code of content at width x height, or null when it can't be encoded.
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height) {
        try {
            return Bitmap.createScaledBitmap(EncodingHandler.createQRCode(content, width), width, height, false);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
