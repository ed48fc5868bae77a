/*
 * Asks the package manager for the one activity declaring MAIN/LAUNCHER for this app and loads its
 * class by name. It starts that activity under Robolectric with native graphics on a 411×731 dp
 * xxhdpi screen. The decor view is then drawn into an ARGB bitmap and written to
 * target/launcher.png, and the activity name, file path and size are printed.
 */
package com.gartezo.lifer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * "Runs the launcher" on the JVM: resolves the MAIN/LAUNCHER activity from the manifest,
 * starts it under Robolectric with real (native) graphics and writes target/launcher.png.
 * Run alone with: mvn -B test -Dtest=LaunchScreenshot
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class LaunchScreenshot {

    @Test
    public void launchAndRender() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // Exactly one launcher activity is required, so the class name below is unambiguous.
        assertEquals(1, found.size());
        String name = found.get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);

        Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
        View root = activity.getWindow().getDecorView();
        // The size comes from the decor view as setup() laid it out; Bitmap.createBitmap throws
        // when either size is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, whose target folder must
        // already exist.
        File out = new File("target/launcher.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("launched " + name + " -> " + out.getAbsolutePath()
                + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }
}
