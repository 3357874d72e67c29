/*
 * Holds a name and a text; ReminderInfo fills them with title and speech.
 */
package com.pelrovan.easyalarm;

public class Job {
    public String name;
    public String text;

    public Job(String name, String text) {
        this.name = name;
        this.text = text;
    }
}
