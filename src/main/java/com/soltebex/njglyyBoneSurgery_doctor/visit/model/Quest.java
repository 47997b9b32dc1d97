/*
 * Read-only value for one survey question; its type decides how options is read, and options stays
 * null unless something outside the class sets it.
 */
package com.soltebex.njglyyBoneSurgery_doctor.visit.model;

import java.util.List;

/**
 * A survey question: type 2 is a choice among its options, type 3 a text whose answer is in its
 * first option.
 */
public class Quest {
    private int quest_id;
    private int type;
    private List<Option> options;

    public int getQuest_id() {
        return quest_id;
    }

    public int getType() {
        return type;
    }

    public List<Option> getOptions() {
        return options;
    }
}
