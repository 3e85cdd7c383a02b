// Stand-in for ydcool QrModule's QrGenerator (me.ydcool.lib:qrmodule, not served): encodes the content as a QR code bitmap with ZXing.
package me.ydcool.lib.qrmodule.encoding;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class QrGenerator {

    public static class Builder {
        private String content;
        private int qrSize = 500;
        private int margin = 2;
        private int color = 0xFF000000;
        private int bgColor = 0xFFFFFFFF;
        private ErrorCorrectionLevel ecc = ErrorCorrectionLevel.L;

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder qrSize(int qrSize) {
            this.qrSize = qrSize;
            return this;
        }

        public Builder margin(int margin) {
            this.margin = margin;
            return this;
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder bgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Builder ecc(ErrorCorrectionLevel ecc) {
            this.ecc = ecc;
            return this;
        }

        // The overlay settings only style an overlay image, and no caller gives one.
        public Builder overlaySize(int overlaySize) {
            // The value is dropped, not stored, so encode never uses it; overlayAlpha and
            // overlayXfermode below drop theirs the same way.
            return this;
        }

        public Builder overlayAlpha(int overlayAlpha) {
            return this;
        }

        public Builder overlayXfermode(PorterDuff.Mode mode) {
            return this;
        }

        public Bitmap encode() throws WriterException {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ecc);
            hints.put(EncodeHintType.MARGIN, margin);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, qrSize, qrSize, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? color : bgColor;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        }
    }
}
