package com.galvenia.modulegallery.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.galvenia.librarycommon.logs.LogFinalUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * QR code images with a logo in the middle.
 */
public class QartUtils {

    private static final int QR_SIZE = 500;

    /**
     * Encodes text as a QR code (UTF-8, error correction H so the covered middle still reads) and
     * draws the logo over its centre at a fifth of its width. transparent leaves the light modules
     * clear instead of white; margin is the quiet zone in modules. Returns null when the text
     * cannot be encoded.
     */
    public static Bitmap ProductLogo(Bitmap logo, String text, boolean transparent, int margin) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, margin);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
        } catch (WriterException | IllegalArgumentException e) {
            LogFinalUtils.logForException(e);
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int light = transparent ? Color.TRANSPARENT : Color.WHITE;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : light;
            }
        }
        Bitmap qr = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        qr.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            int logoSize = width / 5;
            int left = (width - logoSize) / 2;
            int top = (height - logoSize) / 2;
            new Canvas(qr).drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
        }
        return qr;
    }
}
