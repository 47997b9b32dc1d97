/*
 * Carries one patient between screens, hence Serializable. Every field is a String as the server
 * sends it, and only the note (content) can be changed, through setContent.
 */
package com.soltebex.njglyyBoneSurgery_doctor.data.model;

import java.io.Serializable;

/**
 * A patient of the doctor; gender is "0" for female and "1" for male, content is the doctor's
 * note.
 */
public class Patient implements Serializable {
    /**
     * The id that the note and group requests send as patient_uid.
     */
    private String patient_uid;
    private String patient_name;
    private String phone;
    private String avatar;
    private String age;
    private String gender;
    private String medical_type;
    private String content;

    public String getPatient_uid() {
        return patient_uid;
    }

    public String getPatient_name() {
        return patient_name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public String getMedical_type() {
        return medical_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
