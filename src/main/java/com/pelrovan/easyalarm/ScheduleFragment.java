/*
 * Shows the saved schedule text in an editable field and marks it unsaved on every edit.
 */
package com.pelrovan.easyalarm;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelrovan.easyalarm2.HighlightEditText;
import com.pelrovan.easyalarm2.R;

// 日程页：编辑保存的日程
public class ScheduleFragment extends Fragment {
    public HighlightEditText scheduleText;
    /**
     * Cursor position to put back when the view is rebuilt.
     */
    public int selectionStart;
    /**
     * Starts true; every edit made after the text is loaded clears it.
     */
    public boolean saved = true;
    // 光标所在行的状态：提醒行可录音、暂停，带语音可播放，以#开头为已暂停
    public boolean recordEnabled;
    public boolean playEnabled;
    public boolean paused;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_schedule, container, false);
        scheduleText = v.findViewById(R.id.scheduleText);
        scheduleText.setScheduleFragment(this);
        scheduleText.setText(ReminderManager.readConfig());
        // Clamped because the stored position can lie past the end of the text just read.
        scheduleText.setSelection(Math.min(selectionStart, scheduleText.length()));
        // Added after setText, so loading the text does not clear saved.
        scheduleText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                saved = false;
                // Asks the activity to rebuild its options menu, so anything it shows from saved
                // is refreshed.
                requireActivity().invalidateOptionsMenu();
            }
        });
        return v;
    }
}
