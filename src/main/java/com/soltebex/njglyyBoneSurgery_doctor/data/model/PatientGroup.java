/*
 * One row of the home screen's group list, as MainActivity loads it; num is a plain int, so a
 * missing value reads as 0.
 */
package com.soltebex.njglyyBoneSurgery_doctor.data.model;

/**
 * One of the doctor's patient groups with its member count.
 */
public class PatientGroup {
    private String group_id;
    private String group_name;
    private int num;

    public String getGroup_id() {
        return group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public int getNum() {
        return num;
    }
}
