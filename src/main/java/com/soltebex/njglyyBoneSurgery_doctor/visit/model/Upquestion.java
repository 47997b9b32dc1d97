/*
 * Bundle of question type, id and answers built for sending; the list passed in is stored as
 * given, not copied.
 */
package com.soltebex.njglyyBoneSurgery_doctor.visit.model;

import java.util.ArrayList;

/**
 * A question with its answers as sent in a revisit notice.
 */
public class Upquestion {
    private int type;
    private int quest_id;
    private ArrayList<Upoption> options;

    public Upquestion(int type, int quest_id, ArrayList<Upoption> options) {
        this.type = type;
        this.quest_id = quest_id;
        this.options = options;
    }
}
