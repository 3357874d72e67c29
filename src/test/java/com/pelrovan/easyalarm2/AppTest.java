/*
 * Base for the app tests: builds MainActivity through Robolectric's full lifecycle, then drains
 * the main looper so posted work is done before any assertion. The helpers work the same objects a
 * user touches, the toolbar menu, the schedule editor and the view pager, and read the preferences
 * file the app uses. Each helper that changes the UI idles the looper afterwards.
 */
package com.pelrovan.easyalarm2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MenuItem;

import com.pelrovan.easyalarm.ReminderManager;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Starts MainActivity as Android does and works its menu and editor. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Kept so tests can recreate the activity; activity must then be reassigned from it.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    MainActivity start() {
        // setup() takes the activity through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    // the schedule, stored before the app starts
    MainActivity start(String schedule) {
        // The static context is set first, since the schedule is written before any activity
        // exists.
        ReminderManager.context = RuntimeEnvironment.getApplication();
        ReminderManager.writeConfig(schedule);
        return start();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SHARE_PREFERENCE", Context.MODE_PRIVATE);
    }

    MenuItem item(int id) {
        return activity.toolbar.getMenu().findItem(id);
    }

    void click(int id) {
        // Calls the handler directly, as a tap on the item would.
        activity.onOptionsItemSelected(item(id));
        idle();
    }

    HighlightEditText editor() {
        return activity.scheduleFragment.scheduleText;
    }

    // puts the cursor at the start of the first line matching regex
    void cursorTo(String regex) {
        // MULTILINE lets ^ match at every line start; when nothing matches, m.start() throws.
        Matcher m = Pattern.compile(regex, Pattern.MULTILINE).matcher(editor().getText());
        m.find();
        editor().setSelection(m.start());
        idle();
    }

    void page(int page) {
        activity.viewPager.setCurrentItem(page);
        idle();
    }
}
