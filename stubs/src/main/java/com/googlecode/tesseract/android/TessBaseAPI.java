// Stand-in for the Android Tesseract binding (tess-two), whose native code runs only on a device:
// the same calls hand the picture to the served tess4j, i.e. the machine's Tesseract through JNA.
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;

import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.TesseractException;

public class TessBaseAPI {

    private final Tesseract tesseract = new Tesseract();
    private BufferedImage image;

    /** datapath is the folder holding tessdata/; null takes the language data installed with Tesseract. */
    public boolean init(String datapath, String language) {
        tesseract.setDatapath(datapath == null ? null : datapath + "/tessdata");
        tesseract.setLanguage(language);
        return true;
    }

    public void setImage(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
    }

    /** The recognised text, or null when Tesseract fails. */
    public String getUTF8Text() {
        try {
            return tesseract.doOCR(image).trim();
        } catch (TesseractException e) {
            return null;
        }
    }

    public void end() {
        image = null;
    }
}
