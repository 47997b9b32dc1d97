/*
 * Serializable so a question can be passed between screens in an intent; id is an int and the
 * other fields are strings as the server sends them.
 */
package com.soltebex.njglyyBoneSurgery_doctor.question.model;

import java.io.Serializable;

/**
 * A question of the online Q&A; create_time is "yyyy-MM-dd HH:mm:ss".
 */
public class Question implements Serializable {
    private int id;
    private String title;
    private String content;
    private String user_name;
    private String avatar;
    /**
     * Kept as text, so any date arithmetic needs it parsed in the stated pattern first.
     */
    private String create_time;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCreate_time() {
        return create_time;
    }
}
