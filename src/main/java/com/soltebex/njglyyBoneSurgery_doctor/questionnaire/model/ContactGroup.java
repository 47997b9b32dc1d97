/*
 * Pairs a group name with its contacts for the picker; the group's own checked flag is kept apart
 * from its contacts' flags, so setting it changes no Contact.
 */
package com.soltebex.njglyyBoneSurgery_doctor.questionnaire.model;

import java.io.Serializable;
import java.util.List;

/**
 * A patient group of the contact list with its patients; checked is the group's selection state.
 */
public class ContactGroup implements Serializable {
    private String group_name;
    private List<Contact> contact;
    private boolean checked;

    public String getGroup_name() {
        return group_name;
    }

    public List<Contact> getContact() {
        return contact;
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
