package markdowntohtml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MDUtil {

    /**
     * Writes the text to the file as UTF-8, replacing it; true when written.
     */
    public static boolean write2SDCard(File file, String text) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
