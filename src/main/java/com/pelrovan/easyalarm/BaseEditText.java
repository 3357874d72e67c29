package com.pelrovan.easyalarm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public abstract class BaseEditText extends EditText {
    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 选中的文字
    public abstract String getSelectedText();
}
