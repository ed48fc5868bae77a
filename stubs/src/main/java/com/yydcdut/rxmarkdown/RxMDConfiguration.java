// Stand-in for the unserved RxMarkdown library (com.yydcdut.rxmarkdown): rendering settings.
// Only the values the HTML-based rendering in RxMarkdown uses are kept (default image size,
// image loader, link colour/underline/callback); the other setters are accepted and ignored.
package com.yydcdut.rxmarkdown;

import android.content.Context;

import com.yydcdut.rxmarkdown.callback.OnLinkClickCallback;
import com.yydcdut.rxmarkdown.loader.RxMDImageLoader;

public class RxMDConfiguration {

    final int defaultImageWidth;
    final int defaultImageHeight;
    final RxMDImageLoader imageLoader;
    final int linkColor;
    final boolean linkUnderline;
    final OnLinkClickCallback onLinkClickCallback;

    private RxMDConfiguration(Builder builder) {
        defaultImageWidth = builder.defaultImageWidth;
        defaultImageHeight = builder.defaultImageHeight;
        imageLoader = builder.imageLoader;
        linkColor = builder.linkColor;
        linkUnderline = builder.linkUnderline;
        onLinkClickCallback = builder.onLinkClickCallback;
    }

    public static class Builder {
        private int defaultImageWidth = 100;
        private int defaultImageHeight = 100;
        private RxMDImageLoader imageLoader;
        private int linkColor = 0xff0000ee;
        private boolean linkUnderline = true;
        private OnLinkClickCallback onLinkClickCallback;

        public Builder(Context context) {
        }

        public Builder setDefaultImageSize(int width, int height) {
            defaultImageWidth = width;
            defaultImageHeight = height;
            return this;
        }

        public Builder setRxMDImageLoader(RxMDImageLoader loader) {
            imageLoader = loader;
            return this;
        }

        public Builder setLinkColor(int color) {
            linkColor = color;
            return this;
        }

        public Builder setLinkUnderline(boolean underline) {
            linkUnderline = underline;
            return this;
        }

        public Builder setOnLinkClickCallback(OnLinkClickCallback callback) {
            onLinkClickCallback = callback;
            return this;
        }

        public Builder setBlockQuotesColor(int color) {
            return this;
        }

        public Builder setHeader1RelativeSize(float size) {
            return this;
        }

        public Builder setHeader2RelativeSize(float size) {
            return this;
        }

        public Builder setHeader3RelativeSize(float size) {
            return this;
        }

        public Builder setHeader4RelativeSize(float size) {
            return this;
        }

        public Builder setHeader5RelativeSize(float size) {
            return this;
        }

        public Builder setHeader6RelativeSize(float size) {
            return this;
        }

        public Builder setHorizontalRulesColor(int color) {
            return this;
        }

        public Builder setHorizontalRulesHeight(int height) {
            return this;
        }

        public Builder setInlineCodeBgColor(int color) {
            return this;
        }

        public Builder setCodeBgColor(int color) {
            return this;
        }

        public Builder setTodoColor(int color) {
            return this;
        }

        public Builder setTodoDoneColor(int color) {
            return this;
        }

        public Builder setUnOrderListColor(int color) {
            return this;
        }

        public RxMDConfiguration build() {
            return new RxMDConfiguration(this);
        }
    }
}
