package org.talbero.colorful;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

import com.gartezo.lifer.R;

/**
 * Base of the app's screens: applies the saved {@link Colorful} theme (dark or light, the primary
 * colour on the toolbar and the status bar).
 */
public class ColorfulActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(Colorful.isDark(this) ? R.style.AppTheme_Dark : R.style.AppTheme);
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Colorful.isTranslucent(this)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                getWindow().setStatusBarColor(Colorful.primaryColor(this).getColor());
            }
        }
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(Colorful.primaryColor(this).getColor());
        }
        super.setSupportActionBar(toolbar);
    }
}
