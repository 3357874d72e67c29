/*
 * Keeps hidden titles as "filterType:title" keys in an ordered set, builds checkbox items from
 * them, writes the checkboxes back, and round-trips the set through newline text.
 */
package com.pelrovan.easyalarm;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The titles switched off in the drawer list, per date filter type. Its text form, one
 * "filterType:title" line per hidden title, is what the pages store and read back.
 */
public class TitleFilter {
    public Set<String> hidden = new LinkedHashSet<>();

    public void parseConfig(String text) {
        hidden.clear();
        // Null reads as empty; only lines with a colon are kept, so empty lines from the split are
        // dropped.
        for (String line : (text == null ? "" : text).split("\n")) {
            if (line.contains(":")) {
                hidden.add(line);
            }
        }
    }

    // 按过滤类型生成标题开关列表，关掉过的标题不勾选
    public void buildTitles(List<String> titles, List<TitleItem> list, int filterType) {
        list.clear();
        for (String title : titles) {
            list.add(new TitleItem(title, !hidden.contains(filterType + ":" + title)));
        }
    }

    public void updateFilter(List<TitleItem> list, int filterType) {
        // Only titles in list are touched; keys for other titles and other filter types stay as
        // they are.
        for (TitleItem item : list) {
            if (item.checked) {
                hidden.remove(filterType + ":" + item.title);
            } else {
                hidden.add(filterType + ":" + item.title);
            }
        }
    }

    public List<String> collectTitles(List<TitleItem> list) {
        List<String> titles = new ArrayList<>();
        for (TitleItem item : list) {
            if (item.checked) {
                titles.add(item.title);
            }
        }
        return titles;
    }

    @Override
    public String toString() {
        // Joins with newlines, the form parseConfig reads back.
        return TextUtils.join("\n", hidden);
    }
}
