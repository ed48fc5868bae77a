// Stand-in for the unserved ScrollableLayout library: only the interface its list fragments
// implement (the view that scrolls in a tab).
package com.cpoopc.scrollablelayoutlib;

import android.view.View;

public class ScrollableHelper {

    public interface ScrollableContainer {
        View getScrollableView();
    }
}
