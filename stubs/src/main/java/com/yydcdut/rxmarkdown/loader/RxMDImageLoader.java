// Stand-in for the unserved RxMarkdown library (com.yydcdut.rxmarkdown): opens the stream of an
// image that the Markdown links to.
package com.yydcdut.rxmarkdown.loader;

import java.io.IOException;
import java.io.InputStream;

public interface RxMDImageLoader {
    InputStream loadSync(String url) throws IOException;
}
