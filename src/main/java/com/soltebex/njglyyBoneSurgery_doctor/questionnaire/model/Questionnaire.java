/*
 * A read-only visit record from the server; visit_id and isconfirmed are ints, so missing values
 * read as 0. The list screen opens details only when isconfirmed is 3, and the time fields stay
 * strings as the server sends them.
 */
package com.soltebex.njglyyBoneSurgery_doctor.questionnaire.model;

/**
 * A visit sent to a patient, a questionnaire or a revisit; isconfirmed 3 means answered (or
 * arrived).
 */
public class Questionnaire {
    private int visit_id;
    private String type;
    private String check_time;
    private String user_name;
    private String avatar;
    private int isconfirmed;
    private String send_time;
    private String reconfirmed_time;

    public int getVisit_id() {
        return visit_id;
    }

    public String getType() {
        return type;
    }

    public String getCheck_time() {
        return check_time;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getIsconfirmed() {
        return isconfirmed;
    }

    public String getSend_time() {
        return send_time;
    }

    public String getReconfirmed_time() {
        return reconfirmed_time;
    }
}
