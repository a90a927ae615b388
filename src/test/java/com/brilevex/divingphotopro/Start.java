/*
 * Runs the app under Robolectric with native graphics instead of checking results. It opens the
 * tutorial and prints its visible texts and the screen it starts next, then opens the camera
 * screen, prints its texts, and draws it into target/camera-screen.png.
 */
package com.brilevex.divingphotopro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start here, where Robolectric is the phone: `mvn -B test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Phone.install(true);
        Tut1Activity tut = Robolectric.setupActivity(Tut1Activity.class);
        printTexts("Tutorial", tut);
        // After three seconds on the main looper, the tutorial has started its next screen, and
        // that screen's class name is printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        System.out.println("Tutorial opened " + shadowOf(tut).getNextStartedActivity().getComponent().getShortClassName());

        MainActivity camera = Phone.startCameraScreen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        printTexts("Camera screen", camera);
        View root = camera.getWindow().getDecorView();
        // The bitmap is sized to the decor view. NATIVE graphics mode lets draw() put real pixels
        // into it before it is saved as PNG at full quality.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/camera-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/camera-screen.png");
    }

    static void printTexts(String screen, Activity activity) {
        System.out.println("== " + screen);
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first and prints each non-empty TextView, indented. A view that is
     * not shown returns early, so its whole subtree is skipped.
     */
    static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
