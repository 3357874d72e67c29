/*
 * Drives the save menu item of the schedule editor: the text is normalised before storing, empty
 * or overlong text is refused with a toast, and each validation error puts the cursor where it was
 * found. The expected cursor positions are measured from the editor's layout line starts. A
 * refused save must leave the stored schedule exactly as it was.
 */
package com.pelrovan.easyalarm2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.pelrovan.easyalarm.ReminderManager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

// The save item normalises, validates and stores the schedule (native graphics: lines wrap as on a phone)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest extends AppTest {
    /**
     * A valid reminder followed by a blank line; refused saves are checked to leave the stored
     * text equal to this.
     */
    static final String VALID = "提醒:喝水\n每天 时间:7:02\n\n";

    @Test
    public void savesTheNormalisedTextAndRestartsTheService() {
        start(VALID);
        // Takes the intent sent on start, so the next one read is the one sent by save.
        shadowOf(activity).getNextStartedService();
        editor().setText("\ufeff提醒：开会\n每周：１，３　时间：９：００ \n\n\n\n提醒：喝水\n每天  时间:7:02\n");
        click(R.id.save);
        // Full-width colons, digits and spaces become plain ones, the byte order mark, trailing
        // spaces and extra blank lines go, and the editor ends with no newline while storage ends
        // with one.
        String normalised = "提醒:开会\n每周:1,3 时间:9:00\n\n提醒:喝水\n每天 时间:7:02";
        assertEquals(normalised, editor().getText().toString());
        assertEquals(normalised + "\n", ReminderManager.readConfig());
        // Once saved, the save item stays disabled until the next edit.
        assertFalse(item(R.id.save).isEnabled());
        assertEquals(normalised, shadowOf(activity).getNextStartedService().getStringExtra("ConfigText"));
    }

    @Test
    public void emptyAndOverlongTextsAreRefused() {
        start(VALID);
        editor().setText(" \n　 ");
        click(R.id.save);
        assertEquals("提醒不能为空", ShadowToast.getTextOfLatestToast());
        editor().setText(VALID + "提醒:" + "很长".repeat(200) + "\n每天 时间:8:00");
        click(R.id.save);
        assertEquals("本条在一行内显示不下", ShadowToast.getTextOfLatestToast());
        assertEquals(editor().getLayout().getLineStart(3) + 1, editor().getSelectionStart());
        assertEquals(VALID, ReminderManager.readConfig());
    }

    // each invalid text toasts its message and puts the cursor on the error
    @Test
    public void errorsAreToastedAtTheirPlace() {
        start(VALID);
        expectError("提醒:喝水", "第1行: 该计划设置不完整", 0, 0);
        expectError(VALID + "提醒:考试\n日期:2023.2.30 时间:9:00", "第5行: 不可能的日期", 4, 0);
        expectError(VALID + "提醒:上课\n每周:8 时间:9:00", "第5行: 星期设置错误", 4, 4);
        expectError(VALID + "提醒:上课\n每天 时间:9:00,25:00", "第5行: 时间设置错误", 4, 11);
        expectError(VALID + "提醒:喝水\n每周:1 开始:9:00 结束:18:00 间隔:0:00:04", "第5行: 间隔不能低于5秒", 4, 27);
        expectError(VALID + "提醒:上课\n每天 时间:9:00 下午", "第5行: 不能理解的格式", 4, 9);
        expectError("提醒:上课\n每天 上午 时间:9:00", "第2行: 不能理解的格式", 1, 2);
        assertEquals(VALID, ReminderManager.readConfig());
    }

    void expectError(String text, String toast, int line, int column) {
        editor().setText(text);
        click(R.id.save);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // Line indexes are the editor's layout lines, which match the text lines as long as every
        // line fits on one row.
        assertEquals(editor().getLayout().getLineStart(line) + column + 1, editor().getSelectionStart());
    }
}
