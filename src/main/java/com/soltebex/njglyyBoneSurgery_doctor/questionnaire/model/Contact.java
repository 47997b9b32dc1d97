/*
 * Serializable so that the picker's selection can travel in an intent; gender is an int. checked
 * starts false for every loaded contact; setChecked sets it outright, and toggle flips it, so two
 * toggles bring it back to where it was.
 */
package com.soltebex.njglyyBoneSurgery_doctor.questionnaire.model;

import java.io.Serializable;

/**
 * A patient in the contact list; gender 0 is female. checked is the selection state in the
 * receiver picker and is not sent by the server.
 */
public class Contact implements Serializable {
    private String patient_uid;
    private String patient_name;
    private String avatar;
    private int gender;
    private String phone;
    private boolean checked;

    public String getPatient_uid() {
        return patient_uid;
    }

    public String getPatient_name() {
        return patient_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void toggle() {
        checked = !checked;
    }
}
