// Stand-in for the unserved old (pre-0.7) material-dialogs library API: a plain android.app.Dialog
// with a title, an optional message, an optional inflated custom view and two text buttons, written
// from the app's calls (Builder with single-argument customView and SimpleCallback/Callback).
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds its whole layout in code as a plain vertical LinearLayout: a bold title, the message, the
 * inflated custom view, then a right-aligned row with the negative button before the positive one.
 * It has none of the library's Material styling.
 */
public class MaterialDialog extends Dialog {

    public interface SimpleCallback {
        void onPositive(MaterialDialog dialog);
    }

    public interface Callback extends SimpleCallback {
        void onNegative(MaterialDialog dialog);

        void onAutoDismiss(MaterialDialog dialog);
    }

    private View customView;

    private MaterialDialog(final Builder builder) {
        super(builder.context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = builder.context;
        int pad = dp(context, 24);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(context, 8));
        if (builder.title != null) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextSize(20);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(0, 0, 0, dp(context, 16));
            root.addView(title);
        }
        if (builder.content != null) {
            TextView content = new TextView(context);
            content.setText(builder.content);
            content.setTextSize(16);
            root.addView(content);
        }
        if (builder.customViewRes != 0) {
            customView = LayoutInflater.from(context).inflate(builder.customViewRes, root, false);
            root.addView(customView);
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, dp(context, 16), 0, 0);
        if (builder.negativeText != null) {
            buttons.addView(button(context, builder.negativeText, builder.negativeColor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.callback instanceof Callback) {
                        ((Callback) builder.callback).onNegative(MaterialDialog.this);
                    }
                    autoDismiss(builder);
                }
            }));
        }
        if (builder.positiveText != null) {
            buttons.addView(button(context, builder.positiveText, builder.positiveColor, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.callback != null) {
                        builder.callback.onPositive(MaterialDialog.this);
                    }
                    autoDismiss(builder);
                }
            }));
        }
        root.addView(buttons);
        setContentView(root);
    }

    /** Both buttons close the dialog after their callback; a Callback hears about it. */
    private void autoDismiss(Builder builder) {
        dismiss();
        if (builder.callback instanceof Callback) {
            ((Callback) builder.callback).onAutoDismiss(this);
        }
    }

    private static Button button(Context context, CharSequence text, Integer color, View.OnClickListener listener) {
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        // Without a colour set, the button keeps the text colour of the platform's borderless
        // button style. The library instead falls back to a colour from the theme.
        if (color != null) {
            button.setTextColor(color);
        }
        button.setOnClickListener(listener);
        return button;
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public View getCustomView() {
        return customView;
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private int customViewRes;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private Integer positiveColor;
        private Integer negativeColor;
        private SimpleCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder customView(int layoutRes) {
            this.customViewRes = layoutRes;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder positiveColor(int color) {
            this.positiveColor = color;
            return this;
        }

        public Builder negativeColor(int color) {
            this.negativeColor = color;
            return this;
        }

        public Builder callback(SimpleCallback callback) {
            this.callback = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
