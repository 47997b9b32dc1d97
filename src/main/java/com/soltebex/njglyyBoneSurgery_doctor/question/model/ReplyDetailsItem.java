/*
 * A read-only reply as the server sends it: author name and avatar, time and text, all strings
 * with no conversion.
 */
package com.soltebex.njglyyBoneSurgery_doctor.question.model;

/**
 * One reply to a question.
 */
public class ReplyDetailsItem {
    private String user_name;
    private String avatar;
    private String create_time;
    private String content;

    public String getUser_name() {
        return user_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getContent() {
        return content;
    }
}
