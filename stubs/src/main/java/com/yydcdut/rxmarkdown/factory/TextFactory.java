// Stand-in for the unserved RxMarkdown library (com.yydcdut.rxmarkdown): selects rendering into
// styled text (the only factory the app uses).
package com.yydcdut.rxmarkdown.factory;

public class TextFactory {

    private TextFactory() {
    }

    public static TextFactory create() {
        return new TextFactory();
    }
}
