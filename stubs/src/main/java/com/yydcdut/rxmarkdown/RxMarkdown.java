// Stand-in for the unserved RxMarkdown library (com.yydcdut.rxmarkdown): renders Markdown into
// styled text. The Markdown goes to HTML through markedj, the HTML to spans through
// android.text.Html; images are opened with the configured RxMDImageLoader and links call the
// configured OnLinkClickCallback. The work runs when the Observable is subscribed to.
package com.yydcdut.rxmarkdown;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.yydcdut.rxmarkdown.factory.TextFactory;

import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.github.gitbucket.markedj.Marked;
import io.github.gitbucket.markedj.Options;
import rx.Observable;

public class RxMarkdown {

    // The size the app appends to an image link: /<width>$<height>
    private static final Pattern SIZE_SUFFIX = Pattern.compile("/(\\d+)\\$(\\d+)$");

    private final String markdown;
    private final Context context;
    private RxMDConfiguration configuration;

    private RxMarkdown(String markdown, Context context) {
        this.markdown = markdown;
        this.context = context;
    }

    public static RxMarkdown with(String markdown, Context context) {
        return new RxMarkdown(markdown, context);
    }

    public RxMarkdown config(RxMDConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    /**
     * The factory argument is ignored in this stub and the text is always rendered as styled text,
     * unlike RxMarkdown, which renders with the factory it is given.
     */
    public RxMarkdown factory(TextFactory factory) {
        return this;
    }

    public Observable<CharSequence> intoObservable() {
        return Observable.fromCallable(new Callable<CharSequence>() {
            @Override
            public CharSequence call() {
                return render();
            }
        });
    }

    private CharSequence render() {
        final RxMDConfiguration config = configuration != null
                ? configuration : new RxMDConfiguration.Builder(context).build();
        // markedj's sanitizer drops file: image sources unless that protocol is allowed
        Options options = new Options();
        options.getSafelist().addProtocols("img", "src", "file");
        // the library keeps each line of the note
        options.setBreaks(true);
        String html = Marked.marked(markdown, options);
        Spanned spanned = Html.fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                return loadImage(config, source);
            }
        }, null);
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        for (URLSpan urlSpan : text.getSpans(0, text.length(), URLSpan.class)) {
            final String link = urlSpan.getURL();
            int start = text.getSpanStart(urlSpan);
            int end = text.getSpanEnd(urlSpan);
            int flags = text.getSpanFlags(urlSpan);
            text.removeSpan(urlSpan);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (config.onLinkClickCallback != null) {
                        config.onLinkClickCallback.onLinkClicked(widget, link);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(config.linkColor);
                    ds.setUnderlineText(config.linkUnderline);
                }
            }, start, end, flags);
        }
        return text;
    }

    private Drawable loadImage(RxMDConfiguration config, String source) {
        Bitmap bitmap = null;
        if (config.imageLoader != null) {
            try {
                InputStream in = config.imageLoader.loadSync(source);
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                bitmap = null;
            }
        }
        int width = config.defaultImageWidth;
        int height = config.defaultImageHeight;
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } else {
            Matcher m = SIZE_SUFFIX.matcher(source);
            if (m.find() && Integer.parseInt(m.group(1)) > 0 && Integer.parseInt(m.group(2)) > 0) {
                width = Integer.parseInt(m.group(1));
                height = Integer.parseInt(m.group(2));
            } else {
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }
}
