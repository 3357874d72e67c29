package com.pelrovan.easyalarm2;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.pelrovan.easyalarm.AlarmedFragment;
import com.pelrovan.easyalarm.AppConfig;
import com.pelrovan.easyalarm.FileStorage;
import com.pelrovan.easyalarm.FutureAlarmFragment;
import com.pelrovan.easyalarm.HelpFragment;
import com.pelrovan.easyalarm.ParseError;
import com.pelrovan.easyalarm.ReminderManager;
import com.pelrovan.easyalarm.ScheduleFragment;
import com.pelrovan.easyalarm.TabPagerAdapter;
import com.pelrovan.easyalarm.TitleItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fields are public so the inner TitleAdapter, the anonymous listeners and the menu handlers all
 * reach the same views and fragment references; the tab indexes 0 to 3 used throughout follow the
 * addFragment order in onCreate.
 */
public class MainActivity extends AppCompatActivity {

    public TabPagerAdapter pagerAdapter;
    /**
     * Tab opened when no page has been stored yet under the saved-page key.
     */
    public static final int INITIAL_PAGE = 0;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public ScheduleFragment scheduleFragment;
    public AlarmedFragment alarmedFragment;
    public FutureAlarmFragment unalarmedFragment;
    public DrawerLayout drawerLayout;
    public TextView howToText;
    public TextView payText;
    public Button howToButton;
    public Button moreGuiderButton;
    public TextView specText;
    public Button specButton;
    public Button weatherButton;
    public Button collabButton;
    public ImageView collabImage;
    public TextView collabDescription;
    public Button alertTypeButton;
    public Button privacyButton;
    public Button chatGptButton;
    public RadioButton aiRadio;
    public RadioButton vibrationRadio;
    public RadioButton speakRadio;
    public Button citiesLinkButton;
    public EditText weatherLinkInput;
    public LinearLayout titleFilterLayout;
    public ListView titlesListView;
    public LinearLayout settingsLayout;


    /**
     * recording switches the record item between starting and stopping; it is set before prepare()
     * and reset if prepare or start throws IOException.
     */
    public boolean recording = false;
    /**
     * Six characters from a random UUID; they name the file voice/<id>.3gp and are written into
     * the schedule line as the voice key.
     */
    public String voiceId;
    public String voiceFilePath;
    /**
     * A new recorder is created for each recording and stopped on the next tap of the record item.
     */
    public MediaRecorder mediaRecorder;

    public Toolbar toolbar;

    public String logTag = "!!!!!!!!!!!!!!!!!!!!!!!!!!";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The log directory lives under the app's private files dir; mkdir creates only this one
        // level, which is enough because getFilesDir already exists.
        FileStorage.appContext = getApplicationContext();
        FileStorage.logDirPath = FileStorage.appContext.getFilesDir() + "/log";
        File dir = new File(FileStorage.logDirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }

        // Both static contexts must be set before AppConfig.initialize and before
        // ReminderManager.readConfig runs near the end of onCreate.
        FileStorage.context = getApplicationContext();
        ReminderManager.context = getApplicationContext();

        AppConfig.initialize(getApplicationContext());

        drawerLayout = findViewById(R.id.drawerlayout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        howToText = findViewById(R.id.howtoText);
        howToButton = findViewById(R.id.btnhowto);
        moreGuiderButton = findViewById(R.id.btnMoreGuider);
        // Each tap flips the help text and the guide button separately, so they stay in step only
        // while both start in the same visibility.
        howToButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                howToText.setVisibility(howToText.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                moreGuiderButton.setVisibility(moreGuiderButton.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        // Opens the guide page in whatever app handles ACTION_VIEW for the parsed Uri.
        moreGuiderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://guide.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });


        specText = findViewById(R.id.specText);
        specButton = findViewById(R.id.btnspec);
        // Plain show/hide toggle for the specification text.
        specButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                specText.setVisibility(specText.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        collabDescription = findViewById(R.id.tvcollabdescription);
        collabImage = findViewById(R.id.imgvCollab);
        collabButton = findViewById(R.id.btncollab);
        // Shows or hides the description and image together with one tap.
        collabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collabDescription.setVisibility(collabDescription.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                collabImage.setVisibility(collabImage.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        // Field for the weather page link; it is only edited by typing, since setText from the
        // weather button is filtered out by the focus check in the watcher.
        weatherLinkInput = findViewById(R.id.edtWeatherLink);

        citiesLinkButton = findViewById(R.id.btnCitiesLink);
        // Opens the city list page so the user can find and copy a city's weather link into the
        // field.
        citiesLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://tianqi.moji.com/weather/china");

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                startActivity(intent);

            }
        });

        weatherLinkInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // setText from the weather button also fires this watcher. The focus check keeps
                // that programmatic fill from being written back, so only typing updates
                // weatherLink and the stored link, once per keystroke.
                if(weatherLinkInput.hasFocus()) {
                    // The static field is updated first so code reading
                    // ReminderManager.weatherLink sees the new value at once, then the same text
                    // is stored under the key that onCreate reads on the next start; commit writes
                    // synchronously.
                    ReminderManager.weatherLink = weatherLinkInput.getText().toString();
                    String weatherUrl = weatherLinkInput.getText().toString();
                    SharedPreferences.Editor editor = getSharedPreferences("SHARE_PREFERENCE", Context.MODE_PRIVATE).edit();
                    editor.putString("SP_MOJI_WEATHER_LINK", weatherUrl);
                    editor.commit();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        weatherButton = findViewById(R.id.btnweather);
        weatherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field and the city button flip together, and the refill below runs only on
                // the tap that makes the field visible.
                weatherLinkInput.setVisibility(weatherLinkInput.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                citiesLinkButton.setVisibility(citiesLinkButton.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);

                if(weatherLinkInput.getVisibility() == View.VISIBLE) {
                    // Refilled from weatherLink each time the field is shown. Its starting value
                    // comes from preferences in onCreate.
                    weatherLinkInput.setText(ReminderManager.weatherLink);
                }
            }
        });

        alertTypeButton = findViewById(R.id.btnAlertType);

        // The three radios are unchecked by hand in each listener rather than by a group; each
        // stores its own mode code, "1" for AI, "2" for vibration and "3" for speak, in
        // ReminderManager.alarmMode and in preferences.
        aiRadio = findViewById(R.id.rbnAI);
        // vibrationRadio and speakRadio are assigned below; that is fine because this listener
        // only runs on a click after onCreate has finished.
        aiRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibrationRadio.setChecked(false);
                speakRadio.setChecked(false);
                ReminderManager.alarmMode = "1";
                // saveAlertType persists the code under the same key onCreate reads into alarmMode
                // at startup.
                saveAlertType(ReminderManager.alarmMode);
            }
        });
        vibrationRadio = findViewById(R.id.rbnVibration);
        vibrationRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aiRadio.setChecked(false);
                speakRadio.setChecked(false);
                ReminderManager.alarmMode = "2";
                saveAlertType(ReminderManager.alarmMode);
            }
        });
        speakRadio = findViewById(R.id.rbnSpeak);
        speakRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aiRadio.setChecked(false);
                vibrationRadio.setChecked(false);
                ReminderManager.alarmMode = "3";
                saveAlertType(ReminderManager.alarmMode);
            }
        });

        //初始值默认是AI，后面初始化的时候会根据上次的值进行恢复。
        alertTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three radios flip together; when they become visible their checks are
                // rebuilt from alarmMode, so a mode other than "1", "2" or "3" leaves none
                // checked.
                aiRadio.setVisibility(aiRadio.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                vibrationRadio.setVisibility(vibrationRadio.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                speakRadio.setVisibility(speakRadio.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);

                if(aiRadio.getVisibility() == View.VISIBLE) {
                    aiRadio.setChecked(false);
                    vibrationRadio.setChecked(false);
                    speakRadio.setChecked(false);

                    switch (ReminderManager.alarmMode) {
                        case "1":
                            aiRadio.setChecked(true);
                            break;
                        case "2":
                            vibrationRadio.setChecked(true);
                            break;
                        case "3":
                            speakRadio.setChecked(true);
                            break;
                    }
                }
            }
        });


        privacyButton = findViewById(R.id.btnPrivacy);
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy document through ACTION_VIEW.
                Uri uri = Uri.parse("https://privacy.example/document");

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                startActivity(intent);
            }
        });

        chatGptButton = findViewById(R.id.btnChatGPT);
        chatGptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens an external chat web page through ACTION_VIEW.
                Uri uri = Uri.parse("https://chat.bygpt.com/");

                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                startActivity(intent);
            }
        });

        payText = findViewById(R.id.btnPay);
        // The pay entry is hidden on every start and nothing in this class shows it again.
        payText.setVisibility(View.GONE);

        toolbar = findViewById(R.id.myToolBar);
        // Making the toolbar the action bar is what lets onCreateOptionsMenu and
        // onPrepareOptionsMenu place their items on it.
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开左侧抽屉; throws when the layout has no drawer on the start side.
                drawerLayout.openDrawer(Gravity.START, true);
            }
        });


        titleFilterLayout = findViewById(R.id.titleFilter);
        titlesListView = findViewById(R.id.lvTitles);
        // settingsLayout and titleFilterLayout are switched by updateForPage according to tab and
        // filter type.
        settingsLayout = findViewById(R.id.setttingsLayout);


        // The adapter uses the support fragment manager, so the fragments it holds are tied to
        // this activity's lifecycle.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        // restore gets the tab index and a fresh instance, and the fragment it returns is the one
        // kept in the field and added below; tab 1 gets no restore call and is built new on every
        // onCreate.
        scheduleFragment = pagerAdapter.restore(0, new ScheduleFragment());

        alarmedFragment = pagerAdapter.restore(2, new AlarmedFragment());
        unalarmedFragment = pagerAdapter.restore(3, new FutureAlarmFragment());

        // The order of these four addFragment calls fixes the tab indexes: 0 schedule, 1 help
        // sample, 2 alarmed, 3 future alarm.
        pagerAdapter.addFragment(scheduleFragment, getResources().getString(R.string.schedule));
        Fragment helpFragment = new HelpFragment();
        Bundle args = new Bundle();
        // The help fragment receives both expected arguments as empty strings.
        args.putString("param1", "");
        args.putString("param2", "");
        helpFragment.setArguments(args);
        String sampleTitle = getResources().getString(R.string.sample);
        pagerAdapter.addFragment(helpFragment, sampleTitle);
        pagerAdapter.addFragment(alarmedFragment, getResources().getString(R.string.alarmed));
        pagerAdapter.addFragment(unalarmedFragment, getResources().getString(R.string.unalarmed));


        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);

        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int pixelsOffset) {}

            @Override
            public void onPageSelected(int position) {
                // updateForPage runs before the page is stored, so the drawer matches the new tab
                // even if the preference write fails.
                updateForPage(position);

                //保存当前页
                SharedPreferences.Editor editor = getSharedPreferences("SHARE_PREFERENCE", Context.MODE_PRIVATE).edit();
                // Stores the page so the next onCreate reopens it; invalidateOptionsMenu then rebuilds the
                // per-page menu items.
                editor.putInt("SP_CURRENT_PAGE", position);
                editor.commit();

                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        };

        viewPager.addOnPageChangeListener(pageListener);
        // The posted run happens after onCreate returns, when the saved tab and filter types below
        // are in place; it is needed because setCurrentItem with the item already current does not
        // call onPageSelected, so tab 0 would otherwise never run updateForPage or store itself.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                pageListener.onPageSelected(viewPager.getCurrentItem());
            }
        });


        tabLayout = findViewById(R.id.tabLayout);
        // The tab strip takes its titles from the adapter's page titles given to addFragment.
        tabLayout.setupWithViewPager(viewPager);

        // create dir if not exists.
        File voiceDir = new File(getFilesDir() + "/voice");
        // Recordings are written to this directory, so it must exist before the first record tap.
        if(!voiceDir.exists()) {
            voiceDir.mkdir();
        }

        SharedPreferences sharedPreferences = getSharedPreferences("SHARE_PREFERENCE", Context.MODE_PRIVATE);
        // Filter types default to 1, the today filter, and title filters default to an empty
        // string when nothing is stored.
        scheduleFragment.selectionStart = sharedPreferences.getInt("SP_SELECTION_START", 0);
        alarmedFragment.filterType = sharedPreferences.getInt("ALARMED_DATE_FILTER_TYPE", 1);
        alarmedFragment.titleFilterText = sharedPreferences.getString("ALARMED_TITLE_FILTER_TYPE", "");
        unalarmedFragment.filterType = sharedPreferences.getInt("FUTURE_ALARM_DATE_FILTER_TYPE", 1);
        unalarmedFragment.titleFilterText = sharedPreferences.getString("FUTURE_ALARM_TITLE_FILTER_TYPE", "");
        sharedPreferences.getLong(AppConfig.LAST_TIME_KEY, 0);
        // The saved tab is applied after the filter fields are restored, so any updateForPage this
        // triggers reads the restored filter types.
        viewPager.setCurrentItem(sharedPreferences.getInt("SP_CURRENT_PAGE", INITIAL_PAGE));
        // A fixed city page is the fallback weather link when none has been stored.
        ReminderManager.weatherLink = sharedPreferences.getString("SP_MOJI_WEATHER_LINK",
                "https://tianqi.moji.com/weather/china/zhejiang/hangzhou");
        // Alert mode defaults to "1", the AI option, matching the Chinese comment above the alert
        // button.
        ReminderManager.alarmMode = sharedPreferences.getString("SP_ALERT_TYPE", "1");

        Intent startIntent = new Intent(this, AlarmService.class);
        // The stored config text goes to the service under "ConfigText", the same extra the save
        // path uses.
        startIntent.putExtra("ConfigText", ReminderManager.readConfig());

        boolean isServiceAlive = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningServices is scanned for AlarmService by class name; the service is started
        // only when no entry matches, so a running service does not receive the startup config
        // again.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AlarmService.class.getName().equals(service.service.getClassName())) {
                isServiceAlive = true;
                break;
            }
        }

        if (!isServiceAlive) {
            startService(startIntent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items are inflated once; their visibility, enabled state and icons are set in
        // onPrepareOptionsMenu on each invalidateOptionsMenu.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem saveItem = menu.findItem(R.id.save);
        // Save appears only on the schedule tab and is enabled only while the text has unsaved
        // changes.
        saveItem.setVisible(viewPager.getCurrentItem() == 0);
        saveItem.setEnabled(!scheduleFragment.saved);
        Drawable saveIcon = getResources().getDrawable(R.drawable.ic_save, getTheme());
        if (scheduleFragment.saved) {
            // mutate gives this drawable its own state, so the grey tint does not spread to other
            // users of the same resource.
            saveIcon.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }
        saveItem.setIcon(saveIcon);

        MenuItem recordItem = menu.findItem(R.id.record);
        // The record item stays hidden, but its enabled state and icon still follow recordEnabled.
        recordItem.setVisible(false);//录音菜单不显示
        recordItem.setEnabled(scheduleFragment.recordEnabled);
        Drawable recordIcon = getResources().getDrawable(R.drawable.ic_record, getTheme());
        if (!scheduleFragment.recordEnabled) {
            recordIcon.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }
        recordItem.setIcon(recordIcon);

        MenuItem pauseItem = menu.findItem(R.id.pause);
        // The pause item is shown only on the schedule tab.
        pauseItem.setVisible(viewPager.getCurrentItem() == 0);
        pauseItem.setEnabled(scheduleFragment.recordEnabled);
        Drawable pauseIcon = getResources().getDrawable(R.drawable.ic_pause, getTheme());
        if (!scheduleFragment.recordEnabled) {
            pauseIcon.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }

        Drawable resumeIcon = getResources().getDrawable(R.drawable.ic_resume, getTheme());
        if (!scheduleFragment.recordEnabled) {
            resumeIcon.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }

        // When paused is true the pause icon is shown, otherwise the resume icon; both are greyed
        // when recording is disabled.
        pauseItem.setIcon(scheduleFragment.paused ? pauseIcon : resumeIcon);

        MenuItem playItem = menu.findItem(R.id.play);
        // The play item stays hidden while its enabled state and icon still follow playEnabled.
        playItem.setVisible(false);//播放菜单不显示
        playItem.setEnabled(scheduleFragment.playEnabled);
        Drawable playIcon = getResources().getDrawable(R.drawable.ic_play, getTheme());
        if (!scheduleFragment.playEnabled) {
            playIcon.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
        }
        playItem.setIcon(playIcon);

        //内容推广，第2页显示
        MenuItem tiktok = menu.findItem(R.id.tiktok);
        // The four promotion and share items appear only on tab 1, the help sample.
        tiktok.setVisible(viewPager.getCurrentItem() == 1);

        MenuItem twitter = menu.findItem(R.id.twitter);
        twitter.setVisible(viewPager.getCurrentItem() == 1);

        MenuItem youtube = menu.findItem(R.id.youtube);
        youtube.setVisible(viewPager.getCurrentItem() == 1);

        MenuItem share = menu.findItem(R.id.share);
        share.setVisible(viewPager.getCurrentItem() == 1);

        //查看今天的提醒，第3，4页显示
        MenuItem today = menu.findItem(R.id.today);
        // Date filter codes are 1 today, 2 week, 4 month and 8 year, set by the matching menu
        // handlers; the item whose code equals the current tab's filterType is tinted cyan.
        today.setVisible(viewPager.getCurrentItem() == 2 || viewPager.getCurrentItem() == 3);
        Drawable todayIcon = getResources().getDrawable(R.drawable.ic_today, getTheme());
        if((viewPager.getCurrentItem() == 2 && alarmedFragment.filterType == 1) ||
                (viewPager.getCurrentItem() == 3 && unalarmedFragment.filterType == 1)) {
            todayIcon.mutate().setColorFilter(Color.CYAN, PorterDuff.Mode.SRC_IN);
        }
        today.setIcon(todayIcon);

        //查看本周的提醒，第3，4页显示
        MenuItem week = menu.findItem(R.id.week);
        week.setVisible(viewPager.getCurrentItem() == 2 || viewPager.getCurrentItem() == 3);
        Drawable weekIcon = getResources().getDrawable(R.drawable.ic_week, getTheme());
        if((viewPager.getCurrentItem() == 2 && alarmedFragment.filterType == 2) ||
                (viewPager.getCurrentItem() == 3 && unalarmedFragment.filterType == 2)) {
            weekIcon.mutate().setColorFilter(Color.CYAN, PorterDuff.Mode.SRC_IN);
        }
        week.setIcon(weekIcon);

        //查看本月的提醒，第3，4页显示
        MenuItem month = menu.findItem(R.id.month);
        month.setVisible(viewPager.getCurrentItem() == 2 || viewPager.getCurrentItem() == 3);
        Drawable monthIcon = getResources().getDrawable(R.drawable.ic_month, getTheme());
        if((viewPager.getCurrentItem() == 2 && alarmedFragment.filterType == 4) ||
                (viewPager.getCurrentItem() == 3 && unalarmedFragment.filterType == 4)) {
            monthIcon.mutate().setColorFilter(Color.CYAN, PorterDuff.Mode.SRC_IN);
        }
        month.setIcon(monthIcon);

        //查看本年的提醒，第3，4页显示
        MenuItem year = menu.findItem(R.id.year);
        year.setVisible(viewPager.getCurrentItem() == 2 || viewPager.getCurrentItem() == 3);
        Drawable yearIcon = getResources().getDrawable(R.drawable.ic__year, getTheme());
        if((viewPager.getCurrentItem() == 2 && alarmedFragment.filterType == 8) ||
                (viewPager.getCurrentItem() == 3 && unalarmedFragment.filterType == 8)) {
            yearIcon.mutate().setColorFilter(Color.CYAN, PorterDuff.Mode.SRC_IN);
        }
        year.setIcon(yearIcon);

        return true;
    }

    /**

     根据用户点击的菜单项执行不同的操作。

     保存：隐藏软键盘，格式化日程文本并写回编辑框。文本为空或某条在一行内显示不下时给出提示；
     校验不通过时把光标移到第一个错误处并显示错误信息；校验通过则写入配置、标记已保存，并启动AlarmService。

     录音：未在录音时先检查录音权限，没有权限则申请；有权限则生成随机语音ID并开始录音。
     再次点击时停止录音，并把语音ID写入当前行。

     播放：从当前行取出语音ID，调用ReminderManager.playAlarmSound播放。

     暂停：在当前行开头加上"#"；如果已有"#"，则去掉。

     当天、本周、本月、本年：根据当前页设置相应页面的日期过滤类型，并刷新列表和菜单。

     **/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.save) {
            // The soft keyboard is hidden from whichever view has focus; getCurrentFocus can
            // return null, hence the check.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // format after clicking save.
            String comingbackText = scheduleFragment.scheduleText.getText().toString();
            // Full-width punctuation, ideographic spaces and digits are turned into ASCII so the
            // spacing rules and validateConfig see one form; for example the full-width form of
            // 9:30 becomes 9:30.
            comingbackText = comingbackText.replace("\ufeff", "");//the bom at the beginning of a text file.
            comingbackText = comingbackText.replace("，", ",");
            comingbackText = comingbackText.replace("：", ":");
            comingbackText = comingbackText.replace("．", ".");
            comingbackText = comingbackText.replace("　", " ");
            comingbackText = comingbackText.replace("＃", "#");
            comingbackText = comingbackText.replace("０", "0");
            comingbackText = comingbackText.replace("１", "1");
            comingbackText = comingbackText.replace("２", "2");
            comingbackText = comingbackText.replace("３", "3");
            comingbackText = comingbackText.replace("４", "4");
            comingbackText = comingbackText.replace("５", "5");
            comingbackText = comingbackText.replace("６", "6");
            comingbackText = comingbackText.replace("７", "7");
            comingbackText = comingbackText.replace("８", "8");
            comingbackText = comingbackText.replace("９", "9");

            // Each reminder, paused with "#" or not, gets a blank line before it, and trim then
            // drops the blank lines this adds in front of the first one.
            comingbackText = comingbackText.replace("\n提醒:", "\n\n提醒:");
            comingbackText = comingbackText.replace("\n#提醒:", "\n\n#提醒:");
            comingbackText = comingbackText.trim();

            // A space is put before every field key so keys are split from the text before them;
            // for example 提醒:开会时间:9:00 becomes 提醒:开会 时间:9:00, and the loops below then remove
            // spaces around the colons.
            comingbackText = comingbackText.replace("时间:", " 时间:");
            comingbackText = comingbackText.replace("开始:", " 开始:");
            comingbackText = comingbackText.replace("结束:", " 结束:");
            comingbackText = comingbackText.replace("间隔:", " 间隔:");
            comingbackText = comingbackText.replace("语音:", " 语音:");

            // replace works in one pass without overlaps, so four newlines become three after the
            // first pass and need a second; the loop repeats until no run of three is left.
            while (comingbackText.contains("\n\n\n")) {
                comingbackText = comingbackText.replace("\n\n\n", "\n\n");
            }

            // Double spaces are collapsed before the trims around newlines and punctuation, so
            // each of those rules only has a single space to remove.
            while (comingbackText.contains("  ")) {
                comingbackText = comingbackText.replace("  ", " ");
            }
            while (comingbackText.contains("\n ")) {
                comingbackText = comingbackText.replace("\n ", "\n");
            }
            while (comingbackText.contains(" \n")) {
                comingbackText = comingbackText.replace(" \n", "\n");
            }
            // Spaces on either side of colons, commas, periods and "#" are removed, which also
            // undoes the space added before a key when it directly follows one of these marks.
            while (comingbackText.contains(": ")) {
                comingbackText = comingbackText.replace(": ", ":");
            }
            while (comingbackText.contains(" :")) {
                comingbackText = comingbackText.replace(" :", ":");
            }
            while (comingbackText.contains(", ")) {
                comingbackText = comingbackText.replace(", ", ",");
            }
            while (comingbackText.contains(" ,")) {
                comingbackText = comingbackText.replace(" ,", ",");
            }
            while (comingbackText.contains(". ")) {
                comingbackText = comingbackText.replace(". ", ".");
            }
            while (comingbackText.contains(" .")) {
                comingbackText = comingbackText.replace(" .", ".");
            }
            while (comingbackText.contains("# ")) {
                comingbackText = comingbackText.replace("# ", "#");
            }
            while (comingbackText.contains(" #")) {
                comingbackText = comingbackText.replace(" #", "#");
            }

            // Text that is empty after trimming is rejected and the editor keeps its unformatted
            // content.
            if (comingbackText.length() == 0) {
                Toast.makeText(getBaseContext(), "提醒不能为空", Toast.LENGTH_LONG).show();
                return true;
            }

            //光标位置最多只能为文本长度减1，比如文本长度是5，光标位置最多只能为4
            int intCurrentSelectionPosition = scheduleFragment.scheduleText.getSelectionStart();
            // The formatted text replaces the editor content before the checks below, so the
            // layout they read reflects the formatted text.
            scheduleFragment.scheduleText.setText(comingbackText);
            scheduleFragment.scheduleText.setSelection(Math.min(intCurrentSelectionPosition, comingbackText.length() - 1));

            // A result of 0 or more is used as a layout row to move to, with a toast that the
            // entry does not fit on one line; a negative result lets the save continue.
            int editboxRowIndex = scheduleFragment.scheduleText.getMultiRowInOneReturn();
            if (editboxRowIndex>=0) {
                int intLineStartIndexCurrent = scheduleFragment.scheduleText.getLayout().getLineStart(editboxRowIndex);//行是从0开始编号的
                scheduleFragment.scheduleText.setSelection(intLineStartIndexCurrent + 1);
                Toast.makeText(getBaseContext(), "本条在一行内显示不下", Toast.LENGTH_LONG).show();
                return true;
            }

            // Because any wrapped entry returned above, layout rows match text lines here, so
            // getLineStart(parseError.line) points at the reported line; with a line start of 40
            // and column 3 the cursor goes to 44.
            List<ParseError> list = new ArrayList<>();
            if (!ReminderManager.validateConfig(comingbackText, list)) {
                //如果有错，则移动光标到第一个错的地方。
                ParseError parseError = list.get(0);
                int indexLine = parseError.line;
                int indexColumn = parseError.column;
                if (indexColumn < 0) {
                    indexColumn = 0;
                }
                int intLineStartIndexCurrent = scheduleFragment.scheduleText.getLayout().getLineStart(indexLine);//行是从0开始编号的
                scheduleFragment.scheduleText.setSelection(intLineStartIndexCurrent + indexColumn + 1);

                StringBuilder strBuilder = new StringBuilder();
                // All error messages are joined without a separator into one long toast.
                for (ParseError p : list) {
                    String strError = p.toString();
                    strBuilder.append(strError);
                }

                Toast.makeText(getBaseContext(), strBuilder.toString(), Toast.LENGTH_LONG).show();
            } else {

                // if get correct text of schedule, save it to memory and storage
                ReminderManager.writeConfig(comingbackText);
                // saved marks the schedule as unchanged, and invalidateOptionsMenu then disables and greys
                // the save icon. The service is started again with the new text under the same
                // "ConfigText" key used at startup.
                scheduleFragment.saved = true;
                invalidateOptionsMenu();

                Intent startIntent = new Intent(getApplicationContext(), AlarmService.class);
                startIntent.putExtra("ConfigText", comingbackText);
                startService(startIntent);
            }
        }

        if (item.getItemId() == R.id.record) {
            if (!recording) {
                int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
                // Permission is checked on every start tap because the user can revoke it between
                // recordings.
                boolean hasPermission = (permissionCheck == PackageManager.PERMISSION_GRANTED);

                if (!hasPermission) {
                    // Request permissions
                    // The same request code 1000 is checked in onRequestPermissionsResult.
                    // Recording does not start in that callback, so the user taps record again
                    // after granting.
                    ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.RECORD_AUDIO }, 1000);
                } else {
                    // The first six characters of a UUID string are lowercase hex, so the id
                    // always matches the [a-z0-9]{1,20} patterns used to write and read the voice
                    // key.
                    voiceId = UUID.randomUUID().toString().substring(0,6);
                    voiceFilePath = getFilesDir() + "/" + String.format("voice/%s.3gp", voiceId);
                    mediaRecorder = new MediaRecorder();
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    // THREE_GPP output matches the .3gp name built for the file path.
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

                    mediaRecorder.setOutputFile(voiceFilePath);

                    try {
                        recording = true;

                        Log.i(logTag, "onStart!!!!!!!!!!!!!!!!!!!!!!");
                        mediaRecorder.prepare();
                        mediaRecorder.start();

                    } catch (IOException e) {
                        e.printStackTrace();

                        recording = false;
                    }
                    Toast.makeText(this, "开始录音，再次点击则停止录音", Toast.LENGTH_LONG).show();
                }

            } else {//正在录音,点击之后，结束录音,并保存文件
                // The stop branch only runs after a start that set recording, so mediaRecorder is
                // set when it is reached.
                mediaRecorder.stop();

                recording = false;
                //将语音ID以关键字的形式记录在文本中。
                String strText = scheduleFragment.scheduleText.getText().toString();
                int currentLine = scheduleFragment.scheduleText.getSelectedLine();

                String[] strLines = strText.split("\n");
                StringBuilder strBuilder = new StringBuilder();

                if (currentLine < strLines.length) {
                    String line = strLines[currentLine];
                    String pattern = " 语音:[a-z0-9]{1,20}";
                    Pattern r = Pattern.compile(pattern);
                    Matcher m = r.matcher(line);

                    if (m.find()) {
                        // An existing voice key on the line is replaced instead of a second one
                        // being appended.
                        line = line.replaceAll(pattern, " 语音:" + voiceId);
                    } else {
                        line = line + " 语音:" + voiceId;
                    }

                    strLines[currentLine] = line;
                    for (String str : strLines) {
                        strBuilder.append(str);
                        strBuilder.append("\n");
                    }
                } else { // 光标在末尾空行：原文不变
                    strBuilder.append(strText);
                }

                String strNewText = strBuilder.toString();

                // The cursor offset is read before setText, which resets the selection, and put
                // back afterwards.
                scheduleFragment.selectionStart = scheduleFragment.scheduleText.getSelectionStart();
                scheduleFragment.scheduleText.requestFocus();
                scheduleFragment.scheduleText.setText(strNewText);
                scheduleFragment.scheduleText.setSelection(scheduleFragment.selectionStart);

                Toast.makeText(MainActivity.this, "录音结束", Toast.LENGTH_SHORT).show();
            }
        }

        if (item.getItemId() == R.id.play) {
            String strCurrentLineText = scheduleFragment.scheduleText.getSelectedLineText();
            //取出当前行中"语音:"后面的语音ID
            String strPatern = " 语音:([a-z0-9]{1,20})";
            Pattern patternR = Pattern.compile(strPatern);
            Matcher matcher = patternR.matcher(strCurrentLineText);
            String strVoiceId = "";
            if (matcher.find()) {
                strVoiceId = matcher.group(1);
            }

            ReminderManager.playAlarmSound(strVoiceId,0);
        }

        if (item.getItemId() == R.id.pause) {
            String strOnwork = scheduleFragment.scheduleText.getText().toString();
            int currentLine = scheduleFragment.scheduleText.getSelectedLine();
            StringBuilder strBuilder = new StringBuilder();

            String[] strLines = strOnwork.split("\n");
            //切换当前行开头的"#"，再按原顺序写入strBuilder。
            if (currentLine >= 0 && currentLine < strLines.length) {
                if (strLines[currentLine].startsWith("#")) {
                    strLines[currentLine] = strLines[currentLine].substring(1);//去除 前面的#前缀
                } else {
                    strLines[currentLine] = new StringBuilder("#").append(strLines[currentLine]).toString();
                }

                for (String str : strLines) {
                    strBuilder.append(str);
                    strBuilder.append("\n");
                }
            } else { // 光标在末尾空行：原文不变
                strBuilder.append(strOnwork);
            }

            String strNewText = strBuilder.toString();

            scheduleFragment.selectionStart = scheduleFragment.scheduleText.getSelectionStart();
            scheduleFragment.scheduleText.requestFocus();
            scheduleFragment.scheduleText.setText(strNewText);
            // The old cursor offset is clamped to the new length because removing "#" can shorten
            // the text.
            scheduleFragment.scheduleText.setSelection(Math.min(scheduleFragment.selectionStart, strNewText.length()));
        }

        if (item.getItemId() == R.id.tiktok) {
            // The three promotion items open links kept as constants in AppConfig.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.TIKTOK_URL));
            startActivity(intent);
        }

        if (item.getItemId() == R.id.twitter) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.TWITTER_URL));
            startActivity(intent);
        }

        if (item.getItemId() == R.id.youtube) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.YOUTUBE_URL));
            startActivity(intent);
        }

        if (item.getItemId() == R.id.share) {
            try {
                String packageName = getPackageName();
                // The shared image is the raw resource named here, sent as a JPEG stream with read
                // permission granted to the chosen app.
                Uri uri = Uri.parse("android.resource://" + packageName + "/raw/lanzhouyunshareurl");
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_SUBJECT, "EasyAlarm");
                intent.putExtra(Intent.EXTRA_TEXT, "分享此应用\n\n"
                        + "下载连接: https://downloads.example/share\n密码: <PASSWORD>\n");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION );
                // A chooser is always shown, and any exception from building or starting it is
                // caught and ignored.
                startActivity(Intent.createChooser(intent, "选择分享途径"));
            } catch (Exception e) {

            }
        }

        //设置第3页或第4页的日期过滤类型

        if (item.getItemId() == R.id.today) {
            // filterType is set before updateForPage because that method reads it to choose
            // between the settings and title filter sections; the code is then stored, the list
            // text refreshed and the menu rebuilt to move the cyan tint.
            if (viewPager.getCurrentItem() == 2) {
                alarmedFragment.filterType = 1;
                alarmedFragment.saveFilterType();
                updateForPage(viewPager.getCurrentItem());
                alarmedFragment.updateAlarmedText();
            }
            if (viewPager.getCurrentItem() == 3) {
                unalarmedFragment.filterType = 1;
                unalarmedFragment.saveFilterType();
                updateForPage(viewPager.getCurrentItem());
                unalarmedFragment.updateFutureAlarmText();
            }
            invalidateOptionsMenu();
        }

        // Same steps as today with code 2 for the week filter.
        if (item.getItemId() == R.id.week) {
            if (viewPager.getCurrentItem() == 2) {
                alarmedFragment.filterType = 2;
                alarmedFragment.saveFilterType();
                updateForPage(viewPager.getCurrentItem());
                alarmedFragment.updateAlarmedText();
            }
            if (viewPager.getCurrentItem() == 3) {
                unalarmedFragment.filterType = 2;
                unalarmedFragment.saveFilterType();
                updateForPage(viewPager.getCurrentItem());
                unalarmedFragment.updateFutureAlarmText();
            }
            invalidateOptionsMenu();
        }

        // Same steps with code 4 for the month filter.
        if (item.getItemId() == R.id.month) {
            if (viewPager.getCurrentItem() == 2) {
                alarmedFragment.filterType = 4;
                alarmedFragment.saveFilterType();
                updateForPage(viewPager.getCurrentItem());
                alarmedFragment.updateAlarmedText();
            }
            if (viewPager.getCurrentItem() == 3) {
                unalarmedFragment.filterType = 4;
                unalarmedFragment.saveFilterType();
                updateForPage(viewPager.getCurrentItem());
                unalarmedFragment.updateFutureAlarmText();
            }
            invalidateOptionsMenu();
        }

        // Same steps with code 8 for the year filter.
        if (item.getItemId() == R.id.year) {
            if (viewPager.getCurrentItem() == 2) {
                alarmedFragment.filterType = 8;
                alarmedFragment.saveFilterType();
                updateForPage(viewPager.getCurrentItem());
                alarmedFragment.updateAlarmedText();
            }
            if (viewPager.getCurrentItem() == 3) {
                unalarmedFragment.filterType = 8;
                unalarmedFragment.saveFilterType();
                updateForPage(viewPager.getCurrentItem());
                unalarmedFragment.updateFutureAlarmText();
            }
            invalidateOptionsMenu();
        }

        // Every item, handled or not, reports the event as consumed.
        return true;
    }


    /**
     * Row adapter for the drawer's title switches; it is an inner class so its listeners reach
     * viewPager and both list fragments, and the count comes from the array snapshot passed to
     * super while rows read the live list.
     */
    public class TitleAdapter extends ArrayAdapter {
        public List<TitleItem> titles;
        public Activity activity;

        public TitleAdapter(Activity activity, List<TitleItem> titles) {
            // The array gives the row count at construction, so the titles list must keep its size
            // while this adapter is attached; updateForPage builds a new adapter after each
            // rebuild.
            super(activity, R.layout.titleswitch, titles.toArray());
            this.activity = activity;
            this.titles = titles;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            // A fresh row is inflated on every call instead of reusing view, so each switch's
            // listener is bound to exactly this position.
            view = layoutInflater.inflate(R.layout.titleswitch, parent, false);

            TextView txtTitle = view.findViewById(R.id.tvTitle);
            txtTitle.setText(titles.get(position).title);

            Switch titleSwitch = view.findViewById(R.id.aswitch);
            // The checked state is set before the listener is attached, so filling a row does not
            // trigger a filter write.
            titleSwitch.setChecked(titles.get(position).checked);
            titleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (viewPager.getCurrentItem() == 2) {//"已触发"的提醒界面
                        //父窗口对象改变
                        alarmedFragment.alarmList.get(position).checked = isChecked;
                        //更新子窗口
                        alarmedFragment.titleFilter.updateFilter(alarmedFragment.alarmList, alarmedFragment.filterType);
                        // toString serializes the rebuilt filter; updateForPage turns this string
                        // back into the filter with parseConfig.
                        alarmedFragment.titleFilterText = alarmedFragment.titleFilter.toString();

                        SharedPreferences sharedPreferences = alarmedFragment.requireActivity().getSharedPreferences("SHARE_PREFERENCE", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Same key that onCreate reads back into titleFilterText, so the title
                        // filter survives restarts.
                        editor.putString("ALARMED_TITLE_FILTER_TYPE", alarmedFragment.titleFilterText);
                        editor.commit();

                        alarmedFragment.updateAlarmedText();
                    }
                    else if (viewPager.getCurrentItem() == 3) {//"未触发"的提醒界面
                        //父窗口对象改变
                        unalarmedFragment.alarmList.get(position).checked = isChecked;
                        //更新子窗口
                        unalarmedFragment.titleFilter.updateFilter(unalarmedFragment.alarmList, unalarmedFragment.filterType);
                        unalarmedFragment.titleFilterText = unalarmedFragment.titleFilter.toString();

                        SharedPreferences sharedPreferences = unalarmedFragment.requireActivity().getSharedPreferences("SHARE_PREFERENCE", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The future alarm tab stores its title filter under its own key, read
                        // back into titleFilterText in onCreate.
                        editor.putString("FUTURE_ALARM_TITLE_FILTER_TYPE", unalarmedFragment.titleFilterText);
                        editor.commit();

                        unalarmedFragment.updateFutureAlarmText();
                    }
                }
            });

            return view;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 1000) {
            // Only reports the result; grantResults can be empty when the request is interrupted,
            // hence the length check.
            Toast.makeText(this, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ? "授权成功!" : "授权失败!",
                    Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate, so the fragment references already exist; the text is restored only
        // when unsaved, matching the condition under which onSaveInstanceState wrote it.
        scheduleFragment.saved = savedInstanceState.getBoolean("SAVE_MENU_STATUS");
        scheduleFragment.recordEnabled = savedInstanceState.getBoolean("RECORD_MENU_STATUS");
        scheduleFragment.playEnabled = savedInstanceState.getBoolean("PLAY_MENU_STATUS");
        if (!scheduleFragment.saved) {
            scheduleFragment.scheduleText.setText(savedInstanceState.getString("SCHEDULE_TEXT_STATUS"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.i(logTag,"onSaveInstanceState");
        // The three menu flags are saved so the save, record and play items keep their state
        // across recreation.
        outState.putBoolean("SAVE_MENU_STATUS", scheduleFragment.saved);
        outState.putBoolean("RECORD_MENU_STATUS", scheduleFragment.recordEnabled);
        outState.putBoolean("PLAY_MENU_STATUS", scheduleFragment.playEnabled);
        // Saved text is skipped because the stored config already holds it.
        if (!scheduleFragment.saved) {
            outState.putString("SCHEDULE_TEXT_STATUS", scheduleFragment.scheduleText.getText().toString());
        }
    }

    /**
     * commit writes synchronously under the same key that onCreate reads into
     * ReminderManager.alarmMode.
     */
    public void saveAlertType(String alertType) {
        SharedPreferences  sharedPreferences = getSharedPreferences("SHARE_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("SP_ALERT_TYPE", alertType);
        editor.commit();
    }



    /**
     * Tabs 0 and 1 always show settings; on tabs 2 and 3 the today filter shows settings and any
     * other filter shows the title filter instead, so for example tab 3 with code 4 hides settings
     * and lists titles.
     */
    public final void updateForPage(int pageIndex) {
        settingsLayout.setVisibility(pageIndex == 0 || pageIndex == 1 || pageIndex == 4 ||
                (pageIndex == 2 && alarmedFragment.filterType == 1) ||
                (pageIndex == 3 && unalarmedFragment.filterType == 1)
                ? View.VISIBLE : View.GONE);

        titleFilterLayout.setVisibility(
                (pageIndex == 2 && alarmedFragment.filterType != 1) ||
                        (pageIndex == 3 && unalarmedFragment.filterType != 1)
                        ? View.VISIBLE : View.GONE);

        if (pageIndex == 2) {
            // titleFilterText is parsed before buildTitles fills alarmList for the current date
            // range.
            alarmedFragment.titleFilter.parseConfig(alarmedFragment.titleFilterText);
            // titles() supplies the names, and buildTitles fills alarmList for the current date
            // range using the parsed filter for checked states; a new adapter is set so the rows
            // follow the rebuilt list.
            List<String> titles = alarmedFragment.titles();
            alarmedFragment.titleFilter.buildTitles(titles, alarmedFragment.alarmList, alarmedFragment.filterType);
            TitleAdapter adapter = new TitleAdapter(this, alarmedFragment.alarmList);
            titlesListView.setAdapter(adapter);
        }

        if (pageIndex == 3) {
            // Same rebuild for the future alarm tab from its own filter text, titles and filter
            // type.
            unalarmedFragment.titleFilter.parseConfig(unalarmedFragment.titleFilterText);
            List<String> titles = unalarmedFragment.titles();
            unalarmedFragment.titleFilter.buildTitles(titles, unalarmedFragment.alarmList, unalarmedFragment.filterType);
            TitleAdapter adapter = new TitleAdapter(this, unalarmedFragment.alarmList);
            titlesListView.setAdapter(adapter);
        }
    }
}
