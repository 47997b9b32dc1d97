/*
 * Read-only value for a whole survey: an id, a date and its questions in list order; nothing here
 * sets the fields, so a missing date or question list stays null.
 */
package com.soltebex.njglyyBoneSurgery_doctor.visit.model;

import java.util.List;

/**
 * A revisit survey: the template to fill in, or a sent revisit with its date and answers.
 */
public class Survey {
    private int id;
    private String date;
    private List<Quest> quests;

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public List<Quest> getQuests() {
        return quests;
    }
}
