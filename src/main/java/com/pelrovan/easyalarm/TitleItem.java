/*
 * A title and whether its checkbox is ticked.
 */
package com.pelrovan.easyalarm;

public class TitleItem {
    public String title;
    public boolean checked;

    public TitleItem(String title, boolean checked) {
        this.title = title;
        this.checked = checked;
    }
}
