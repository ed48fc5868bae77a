// Stand-in for the unserved DanmakuFlameMaster library (master.flame.danmaku): one danmaku item,
// its text and the time (on the view's clock, in ms) it starts.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

    public CharSequence text;

    public long time;
}
