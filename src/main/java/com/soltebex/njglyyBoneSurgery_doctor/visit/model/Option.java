/*
 * Read-only value for one survey option; nothing in the class sets its fields, so an unset
 * option_id reads 0.
 */
package com.soltebex.njglyyBoneSurgery_doctor.visit.model;

/**
 * An option of a survey question; answer holds the text of a text question.
 */
public class Option {
    private int option_id;
    private String content;
    private String answer;

    public int getOption_id() {
        return option_id;
    }

    public String getContent() {
        return content;
    }

    public String getAnswer() {
        return answer;
    }
}
