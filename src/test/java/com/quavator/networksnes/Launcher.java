/*
 * Boots BaseActivity through Robolectric with native graphics on a 411 by 891 dp xxhdpi screen and
 * lets the main looper finish its queued work. It then reads the window's decor view twice: once
 * to print the page title and each visible button, and once to draw it into a bitmap that is saved
 * as a PNG.
 */
package com.quavator.networksnes;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, prints the shown page's title and buttons, and saves the screen
 * to target/screen-main.png. Run: mvn test -Dtest=Launcher (not part of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Runs the work posted during setup, so the first page is in place before the title and
        // views are read.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        System.out.println("Page: " + activity.getTitle());
        printButtons(screen);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen-main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen-main.png");
    }

    private static void printButtons(View view) {
        // Only buttons are checked for visibility, so a hidden container is still searched and a
        // visible button inside it is printed.
        if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
            System.out.println("Button: " + ((Button) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printButtons(((ViewGroup) view).getChildAt(i));
        }
    }
}
