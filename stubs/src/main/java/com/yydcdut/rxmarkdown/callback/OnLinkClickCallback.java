// Stand-in for the unserved RxMarkdown library (com.yydcdut.rxmarkdown): called when a link in the
// rendered text is clicked.
package com.yydcdut.rxmarkdown.callback;

import android.view.View;

public interface OnLinkClickCallback {
    void onLinkClicked(View view, String link);
}
