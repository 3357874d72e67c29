/*
 * Paints a translucent band behind the visual line holding the cursor and reports the cursor's
 * line to a ScheduleFragment. onDraw draws the band before super.onDraw, so the text lands on top.
 * Once setScheduleFragment is called, each selection change sets the fragment's recordEnabled,
 * playEnabled and paused flags from the line around selStart. It also refreshes the options menu
 * and stores selStart in shared preferences. The line getters read the current Layout, so the view
 * must have been laid out.
 */
package com.pelrovan.easyalarm2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pelrovan.easyalarm.ScheduleFragment;

import java.util.regex.Pattern;

public class HighlightEditText extends EditText {
    public Paint lineHighlightPaint;
    public Rect lineHighlightRect;
    public boolean lineHighlightEnabled;
    public ScheduleFragment scheduleHolder;

    public HighlightEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        lineHighlightEnabled = true;
        lineHighlightRect = new Rect();
        lineHighlightPaint = new Paint();
        // ARGB with alpha 0x88 (136 of 255), so the text shows through the band.
        lineHighlightPaint.setColor(0x88F3F315);  // 背景色
    }

    public int getLineHighlightColor() {
        return lineHighlightPaint.getColor();
    }

    // 第几行有多行1个回车
    public int getMultiRowInOneReturn() {
        for (int lineNo = 1; lineNo < this.getLineCount(); lineNo++) {
            if (getText().charAt(this.getLayout().getLineStart(lineNo) - 1) != '\n') {
                return lineNo - 1;
            }
        }
        return -1;
    }

    //  编辑行的行号，从0开始
    public int getSelectedLine() {
        return this.getLayout().getLineForOffset(this.getSelectionStart());
    }

    // 编辑行的内容
    public String getSelectedLineText() {
        Layout layout = this.getLayout();
        int selectedLine = layout.getLineForOffset(this.getSelectionStart());
        int lineStart = layout.getLineStart(selectedLine);
        int lineEnd = layout.getLineEnd(selectedLine);
        // getLineEnd counts a trailing '\n', so the returned text keeps it; a wrapped line yields
        // only its visual part.
        return getText().toString().substring(lineStart, lineEnd);
    }

    // 选中的文字
    public String getSelectedText() {
        int beginOffset = this.getSelectionStart();
        int endOffset = this.getSelectionEnd();
        // Selecting backwards leaves start after end, so both are ordered before substring.
        int beginIndex = Math.min(beginOffset, endOffset);
        int endIndex = Math.max(beginOffset, endOffset);
        return getText().toString().substring(beginIndex, endIndex);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (lineHighlightEnabled) {
            int lineNumber = getLayout().getLineForOffset(this.getSelectionStart());
            this.getLineBounds(lineNumber, lineHighlightRect);
            canvas.drawRect(lineHighlightRect, lineHighlightPaint);
        }
        super.onDraw(canvas);
    }

    public void setLineHighlightColor(int color) {
        lineHighlightPaint.setColor(color);
        if (lineHighlightEnabled) {
            invalidate();
        }
    }

    public void setLineHighlightEnabled(boolean enabled) {
        lineHighlightEnabled = enabled;
        invalidate();
    }

    public void setScheduleFragment(ScheduleFragment caller){
        scheduleHolder = caller;
    }

    public void setTextKeepingFocus(String t) {
        boolean haveFocus = this.hasFocus();
        if (haveFocus) {
            this.clearFocus();  // 如果有焦点就先失去焦点
        }
        super.setText(t);
        if (haveFocus) {
            this.requestFocus();
        }
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        // 取光标所在行，更新提醒、语音、注释等标志
        if (scheduleHolder != null) {
            String text = getText().toString();
            // Clamps the cursor to the last character: with "ab" and selStart 2, i is 1; empty
            // text gives -1 and leaves the line text empty.
            int i = Math.min(text.length() - 1, selStart);
            String selectedLineText = "";
            if (i >= 0) {
                // Scanning back and forward to the nearest '\n' yields the whole logical line
                // without its newline.
                if (text.charAt(i) != '\n') {
                    selectedLineText = "" + text.charAt(i);
                    for (int i2 = i - 1; i2 >= 0 && text.charAt(i2) != '\n'; i2--) {
                        selectedLineText = text.charAt(i2) + selectedLineText;
                    }
                    for (int i1 = i + 1; i1 < text.length() && text.charAt(i1) != '\n'; i1++) {
                        selectedLineText = selectedLineText + text.charAt(i1);
                    }
                } else {
                    // 光标在行尾回车处，取前一行
                    while (--i >= 0 && text.charAt(i) != '\n') {
                        // With "ab\n" and the cursor after it, i is clamped to 2, which is '\n',
                        // so the empty last line reports "ab".
                        selectedLineText = text.charAt(i) + selectedLineText;
                    }
                }
            }
            // Needs "提醒:" at the line start, optionally after '#'; playEnabled needs " 语音:" plus 1
            // to 20 lowercase letters or digits anywhere.
            scheduleHolder.recordEnabled = Pattern.compile("^#?提醒:").matcher(selectedLineText).find();
            scheduleHolder.playEnabled = Pattern.compile(" 语音:([a-z0-9]{1,20})").matcher(selectedLineText).find();
            // Any line starting with '#' counts as paused, including a "#提醒:" line; the menu is
            // rebuilt next so its items reflect these flags.
            scheduleHolder.paused = selectedLineText.startsWith("#");
            // 刷新ui
            scheduleHolder.requireActivity().invalidateOptionsMenu();

            // 保存选区的开始位置到sp
            SharedPreferences sp = scheduleHolder.requireActivity().getSharedPreferences("SHARE_PREFERENCE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("SP_SELECTION_START", selStart);
            // Runs synchronously on every cursor move; requireActivity throws if the fragment is
            // detached.
            editor.commit();
        }
        super.onSelectionChanged(selStart, selEnd);
    }
}
