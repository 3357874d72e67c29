/*
 * Works the schedule page and what surrounds it through MainActivity: the tabs, menu items whose
 * state follows the line under the cursor, pausing a reminder with a leading #, recording and
 * playing its sound, the help page's links, the drawer and the alert type setting. Each test
 * starts the activity from stored preferences and schedule, and several start or recreate it again
 * to check what is kept.
 */
package com.pelrovan.easyalarm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;

import com.pelrovan.easyalarm.AppConfig;
import com.pelrovan.easyalarm.ReminderManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

// The schedule page, its menu and the drawer
public class ScheduleEditorTest extends AppTest {
    /**
     * One active reminder with its own sound and one paused by its leading #.
     */
    static final String SCHEDULE = "提醒:上学 语音:drink\n每天 时间:7:02\n\n#提醒:画画\n每周:6 时间:8:12";

    @Test
    public void firstStartShowsFourTabsAndWritesTheSampleSchedule() {
        start();
        assertEquals(4, activity.tabLayout.getTabCount());
        assertEquals("日程", activity.tabLayout.getTabAt(0).getText());
        assertEquals("未提醒", activity.tabLayout.getTabAt(3).getText());
        // With nothing stored, the app writes a sample schedule that validates, shows it in the
        // editor and sends it to AlarmService as ConfigText.
        String stored = ReminderManager.readConfig();
        assertTrue(stored.startsWith("提醒:天气预报\n每天 时间:7:02"));
        assertEquals(stored, editor().getText().toString());
        assertTrue(ReminderManager.validateConfig(stored, new ArrayList<>()));
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        assertEquals(stored, service.getStringExtra("ConfigText"));
    }

    @Test
    public void reopensTheLastPageAndFilter() {
        // The saved page and filter are restored on start; on page 3 the date items show and save
        // is hidden.
        prefs().edit().putInt("SP_CURRENT_PAGE", 3).putInt("FUTURE_ALARM_DATE_FILTER_TYPE", 4).commit();
        start(SCHEDULE);
        assertEquals(3, activity.viewPager.getCurrentItem());
        assertEquals(4, activity.unalarmedFragment.filterType);
        assertTrue(item(R.id.today).isVisible());
        assertFalse(item(R.id.save).isVisible());
    }

    @Test
    public void cursorLineSetsTheMenuState() {
        prefs().edit().putInt("SP_SELECTION_START", 5).commit();
        start(SCHEDULE);
        // The stored cursor position is restored, and the text matches what is stored, so save is
        // off.
        assertEquals(5, editor().getSelectionStart());
        assertFalse(item(R.id.save).isEnabled());
        // On a schedule line, recording and pausing are off; they apply to a 提醒 line.
        cursorTo("^每天");
        assertFalse(activity.scheduleFragment.recordEnabled);
        assertFalse(item(R.id.pause).isEnabled());
        cursorTo("^提醒:上学");
        assertTrue(activity.scheduleFragment.recordEnabled);
        assertTrue(activity.scheduleFragment.playEnabled);
        assertFalse(activity.scheduleFragment.paused);
        assertTrue(item(R.id.pause).isEnabled());
        cursorTo("^#提醒");
        assertTrue(activity.scheduleFragment.paused);
        // A paused line cannot play its sound.
        assertFalse(activity.scheduleFragment.playEnabled);
        // Every cursor move is stored for the next start.
        assertEquals(editor().getSelectionStart(), prefs().getInt("SP_SELECTION_START", -1));

        // Any edit marks the text unsaved and enables save.
        editor().getText().insert(0, "x");
        idle();
        assertFalse(activity.scheduleFragment.saved);
        assertTrue(item(R.id.save).isEnabled());
    }

    @Test
    public void pauseTogglesTheHashOfTheCurrentLine() {
        start(SCHEDULE);
        cursorTo("^提醒:上学");
        // Pause adds # to an active reminder line and removes it from a paused one.
        click(R.id.pause);
        assertTrue(editor().getText().toString().startsWith("#提醒:上学"));
        click(R.id.pause);
        assertTrue(editor().getText().toString().startsWith("提醒:上学"));
        cursorTo("^#提醒:画画");
        click(R.id.pause);
        assertTrue(editor().getText().toString().contains("\n提醒:画画"));

        String text = endOnAReminderLine();
        // On the empty line after the last 提醒:跑步, pause leaves the text unchanged.
        click(R.id.pause);
        assertEquals(text, editor().getText().toString());
    }

    // the cursor on the empty line after a last line 提醒:跑步, where the menu takes that line
    String endOnAReminderLine() {
        editor().append("提醒:跑步\n");
        // The cursor goes to the very end, on the empty line opened by the trailing newline.
        editor().setSelection(editor().length());
        idle();
        assertTrue(item(R.id.record).isEnabled());
        return editor().getText().toString();
    }

    @Test
    public void recordAsksForThePermissionThenWritesTheClipIntoTheLine() {
        start("提醒:上学\n每天 时间:7:02");
        // Without the permission, record only requests RECORD_AUDIO and does not start.
        click(R.id.record);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(activity.recording);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The permission result arrives with request code 1000 and a grant, which the activity
        // answers with a success toast.
        activity.onRequestPermissionsResult(1000, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("授权成功!", ShadowToast.getTextOfLatestToast());
        cursorTo("^提醒");
        // The first press records into voice/<voiceId>.3gp; the second stops and writes
        // 语音:<voiceId> into the reminder line.
        click(R.id.record);
        assertTrue(activity.recording);
        assertTrue(activity.voiceFilePath.endsWith("/voice/" + activity.voiceId + ".3gp"));
        click(R.id.record);
        assertFalse(activity.recording);
        assertTrue(editor().getText().toString().startsWith("提醒:上学 语音:" + activity.voiceId + "\n"));
        assertEquals("录音结束", ShadowToast.getTextOfLatestToast());

        String text = endOnAReminderLine();
        // Recording on the line after 提醒:跑步 leaves the text unchanged.
        click(R.id.record);
        click(R.id.record);
        assertEquals(text, editor().getText().toString());
    }

    @Test
    public void playPlaysTheLinesSound() {
        // Clips last 500 ms; play uses the bundled drink sound named by 语音:drink.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        start(SCHEDULE);
        cursorTo("^提醒:上学");
        click(R.id.play);
        assertEquals(R.raw.drink, players.get(0).getSourceResId());
    }

    @Test
    public void samplePageShowsTheHelpAndItsLinks() {
        start();
        page(1);
        // The help text is the first child of the sample page's view.
        String help = ((TextView) ((android.view.ViewGroup) activity.pagerAdapter.getItem(1).getView()).getChildAt(0)).getText().toString();
        assertTrue(help.contains("每周:1,2,3,4,5 时间:7:30"));
        assertTrue(item(R.id.tiktok).isVisible());
        assertFalse(item(R.id.save).isVisible());
        // Link items open their address, and share opens a chooser.
        click(R.id.youtube);
        assertEquals(AppConfig.YOUTUBE_URL, shadowOf(activity).getNextStartedActivity().getDataString());
        click(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void drawerOpensAndItsButtonsWork() {
        start();
        // Clicks each ImageButton child of the toolbar to reach the drawer toggle.
        for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
            if (activity.toolbar.getChildAt(i) instanceof ImageButton) {
                activity.toolbar.getChildAt(i).performClick();
            }
        }
        for (int frame = 0; frame < 20; frame++) { // Robolectric draws no frames: scroll the drawer as they would
            // Twenty steps of 50 ms, one second in all, let the drawer finish sliding open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.drawerLayout.computeScroll();
        }
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));

        // Each button reveals its text or image or opens its link.
        activity.howToButton.performClick();
        assertEquals(View.VISIBLE, activity.howToText.getVisibility());
        activity.moreGuiderButton.performClick();
        assertEquals("https://guide.example", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.privacyButton.performClick();
        assertEquals("https://privacy.example/document", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.specButton.performClick();
        assertEquals(View.VISIBLE, activity.specText.getVisibility());
        activity.collabButton.performClick();
        assertEquals(View.VISIBLE, activity.collabImage.getVisibility());

        activity.weatherButton.performClick();
        // Shows a default link before any is set; typing into the focused field stores the new
        // link at once, without idling.
        assertEquals("https://tianqi.moji.com/weather/china/zhejiang/hangzhou", activity.weatherLinkInput.getText().toString());
        activity.weatherLinkInput.requestFocus();
        activity.weatherLinkInput.setText("https://tianqi.moji.com/weather/china/beijing");
        assertEquals("https://tianqi.moji.com/weather/china/beijing", prefs().getString("SP_MOJI_WEATHER_LINK", ""));
    }

    @Test
    public void alertTypeIsStoredAndRestored() {
        start();
        activity.alertTypeButton.performClick();
        // The AI option is checked by default; choosing vibration stores "2".
        assertTrue(activity.aiRadio.isChecked());
        activity.vibrationRadio.performClick();
        assertFalse(activity.aiRadio.isChecked());
        assertEquals("2", prefs().getString("SP_ALERT_TYPE", ""));

        ReminderManager.alarmMode = "1";
        // A start reads the stored "2" back into the static alarmMode, replacing the "1" set
        // above.
        start();
        assertEquals("2", ReminderManager.alarmMode);
        activity.alertTypeButton.performClick();
        assertTrue(activity.vibrationRadio.isChecked());
        assertFalse(activity.speakRadio.isChecked());
    }

    @Test
    public void recreateKeepsUnsavedTextAndMenuState() {
        start(SCHEDULE);
        editor().setText("提醒:未保存\n每天 时间:9:00");
        // Unsaved text and the enabled save item survive recreate; after saving, the same text is
        // shown again with save disabled.
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals("提醒:未保存\n每天 时间:9:00", editor().getText().toString());
        assertTrue(item(R.id.save).isEnabled());

        click(R.id.save);
        controller.recreate();
        activity = controller.get();
        idle();
        assertEquals("提醒:未保存\n每天 时间:9:00", editor().getText().toString());
        assertFalse(item(R.id.save).isEnabled());
    }
}
