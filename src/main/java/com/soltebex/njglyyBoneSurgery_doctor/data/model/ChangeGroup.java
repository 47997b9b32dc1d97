/*
 * Holds one group as the server's JSON gives it, with field names matching its keys; status is the
 * only field the app changes.
 */
package com.soltebex.njglyyBoneSurgery_doctor.data.model;

/**
 * A group a patient can belong to; status "1" when the patient is in it, "0" when not.
 */
public class ChangeGroup {
    private String group_id;
    private String group_name;
    private String status;

    public String getGroup_id() {
        return group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
