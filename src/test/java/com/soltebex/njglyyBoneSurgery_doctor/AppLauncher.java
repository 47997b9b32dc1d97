/*
 * Runs the app's first real screen without a device. The splash activity is created, and the
 * activity it starts next is built from that very intent. Once that screen is set up, its visible
 * text is printed and its view tree is drawn to a PNG. Native graphics mode lets the drawing
 * produce real pixels.
 */
package com.soltebex.njglyyBoneSurgery_doctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltebex.njglyyBoneSurgery_doctor.splash.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (`mvn -q test -Dtest=AppLauncher`, left out of the plain test run): starts the backend
 * stand-in, launches SplashActivity under Robolectric, follows it to the screen it opens, prints that screen and
 * saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        TestSupport.startServer();
        // Only the first activity the splash starts is followed; if it starts none, next is null
        // and the run stops with an exception on the following line.
        Intent next = shadowOf(Robolectric.setupActivity(SplashActivity.class)).getNextStartedActivity();
        // The class is loaded by the name in the intent's component, so the same intent, with its
        // extras, can build the screen.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, next).setup().get();
        TestSupport.waitFor(() -> true);
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + type.getName());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private static void print(View view) {
        // A hidden view and everything under it are skipped, because isShown is false for any
        // child of a hidden parent.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Prints the text if there is any, otherwise the hint in brackets, otherwise nothing:
            // an empty field with hint Password prints [Password].
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            // Children are walked depth-first in their layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
