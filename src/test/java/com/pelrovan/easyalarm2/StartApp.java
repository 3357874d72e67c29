/*
 * Launches the app under Robolectric with native graphics, then renders and dumps what appears.
 * The single test sets up the activity, drains the main looper so queued work has run, and hands
 * any started-service intent to the service. It then lays out the window at a fixed 480x800, draws
 * it to a PNG and walks the shown page's views.
 */
package com.pelrovan.easyalarm2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

/**
 * The app's start in Robolectric (README: mvn -B test -Dtest=StartApp): MainActivity as Android
 * runs it, then AlarmService with the intent MainActivity sent; saves target/start.png and prints
 * the tabs and the text of the page shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Queued main-thread work runs here, so a startService posted during setup is recorded
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // This is null when the activity started no service, and then the service step is skipped.
        Intent service = shadowOf(activity).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);
        }

        View window = activity.getWindow().getDecorView();
        // Exact specs fix the size regardless of the default display; layout must follow measure,
        // or drawing gets a zero-sized view.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        for (int i = 0; i < activity.tabLayout.getTabCount(); i++) {
            System.out.println("tab " + i + ": " + activity.tabLayout.getTabAt(i).getText());
        }
        System.out.println("page " + activity.viewPager.getCurrentItem() + ":");
        // A page whose view is not created yields null, which print passes over silently.
        print(activity.pagerAdapter.getItem(activity.viewPager.getCurrentItem()).getView());
        System.out.println("saved to target/start.png");
    }

    /**
     * Depth-first, so text prints in child order; TextView subclasses print, and other non-group
     * views are ignored.
     */
    static void print(View view) {
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
