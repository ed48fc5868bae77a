// Stand-in for the unserved FinestWebView library: the Builder keeps the options the app sets and
// show(url) opens FinestWebViewActivity, an in-app WebView screen, with the opening animations.
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Intent;

public class FinestWebView {

    public static class Builder {

        private final Activity activity;
        private final Intent intent;
        private int animationOpenEnter;
        private int animationOpenExit;

        public Builder(Activity activity) {
            this.activity = activity;
            this.intent = new Intent(activity, FinestWebViewActivity.class);
        }

        private Builder put(String key, int value) {
            intent.putExtra(key, value);
            return this;
        }

        private Builder put(String key, boolean value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder theme(int theme) {
            return put("theme", theme);
        }

        public Builder titleDefault(String titleDefault) {
            intent.putExtra("titleDefault", titleDefault);
            return this;
        }

        public Builder showUrl(boolean showUrl) {
            return put("showUrl", showUrl);
        }

        public Builder statusBarColorRes(int color) {
            return put("statusBarColorRes", color);
        }

        public Builder toolbarColorRes(int color) {
            return put("toolbarColorRes", color);
        }

        public Builder titleColorRes(int color) {
            return put("titleColorRes", color);
        }

        public Builder urlColorRes(int color) {
            return put("urlColorRes", color);
        }

        public Builder iconDefaultColorRes(int color) {
            return put("iconDefaultColorRes", color);
        }

        public Builder progressBarColorRes(int color) {
            return put("progressBarColorRes", color);
        }

        public Builder stringResCopiedToClipboard(int stringRes) {
            return put("stringResCopiedToClipboard", stringRes);
        }

        public Builder showSwipeRefreshLayout(boolean show) {
            return put("showSwipeRefreshLayout", show);
        }

        public Builder swipeRefreshColorRes(int color) {
            return put("swipeRefreshColorRes", color);
        }

        // The next six style the library's own toolbar scrolling and popup menu; the stand-in's screen
        // has a fixed toolbar and a plain options menu, so it takes them without using them.
        public Builder toolbarScrollFlags(int flags) {
            return this;
        }

        public Builder menuSelector(int selector) {
            return this;
        }

        public Builder menuTextGravity(int gravity) {
            return this;
        }

        public Builder menuTextPaddingRightRes(int padding) {
            return this;
        }

        public Builder dividerHeight(int height) {
            return this;
        }

        public Builder gradientDivider(boolean gradient) {
            return this;
        }

        public Builder setCustomAnimations(int openEnter, int openExit, int closeEnter, int closeExit) {
            animationOpenEnter = openEnter;
            animationOpenExit = openExit;
            put("animationCloseEnter", closeEnter);
            return put("animationCloseExit", closeExit);
        }

        public void show(String url) {
            intent.putExtra("url", url);
            activity.startActivity(intent);
            activity.overridePendingTransition(animationOpenEnter, animationOpenExit);
        }
    }
}
