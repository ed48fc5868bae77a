// Stand-in for the loader class of the unserved RxMarkdown library's demo app
// (com.yydcdut.markdowndemo.loader.OKLoader): opens the local image files that the preview screens
// link to as "file:/" + absolute path + "/<width>$<height>".
package com.yydcdut.markdowndemo.loader;

import android.content.Context;

import com.yydcdut.rxmarkdown.loader.RxMDImageLoader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class OKLoader implements RxMDImageLoader {

    public OKLoader(Context context) {
    }

    @Override
    public InputStream loadSync(String url) throws IOException {
        String path = url;
        if (path.startsWith("file:")) {
            // "file:/" + "/sdcard/a.jpg" leaves "//sdcard/a.jpg": keep one leading slash
            path = path.substring("file:".length());
            while (path.startsWith("//")) {
                path = path.substring(1);
            }
        }
        // drop the size suffix "/<width>$<height>"
        path = path.replaceFirst("/-?\\d+\\$-?\\d+$", "");
        return new FileInputStream(path);
    }
}
