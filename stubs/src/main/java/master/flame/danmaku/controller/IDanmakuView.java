// Stand-in for the unserved DanmakuFlameMaster library (master.flame.danmaku): the danmaku view's
// interface, with only what DanmuControl calls.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public interface IDanmakuView {

    // Shows the item, scrolling from right to left, once the view's clock reaches item.time
    void addDanmaku(BaseDanmaku item);

    // Drops every item, also those on screen when the flag is set (the stand-in always does)
    void removeAllDanmakus(boolean isClearDanmakusOnScreen);

    // The view's clock in ms
    long getCurrentTime();
}
