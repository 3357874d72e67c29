package com.pelrovan.easyalarm;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    // 重画选项菜单，onPrepareOptionsMenu按当前状态设置各菜单项
    public void refreshMenu() {
        invalidateOptionsMenu();
    }

    public void refreshButtons() {
        refreshMenu();
    }
}
