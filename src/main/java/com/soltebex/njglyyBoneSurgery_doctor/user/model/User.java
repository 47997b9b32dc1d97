/*
 * Holds the doctor's profile from the login reply; every field is a string, and only the avatar
 * can be changed, through setAvatar.
 */
package com.soltebex.njglyyBoneSurgery_doctor.user.model;

/**
 * The logged-in doctor as the login answer's "user" object gives it.
 */
public class User {
    private String uid;
    private String name;
    private String user_name;
    private String avatar;
    private String role;
    private String employee_id;
    private String title;
    private String phone;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * The only setter, so a changed avatar can be stored on the same object without rebuilding it.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRole() {
        return role;
    }

    public String getEmployee_id() {
        return employee_id;
    }

    public String getTitle() {
        return title;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public String toString() {
        // Every field except avatar goes into the text, with null fields shown as "null".
        return "User{uid=" + uid + ", name=" + name + ", user_name=" + user_name + ", role=" + role
                + ", employee_id=" + employee_id + ", title=" + title + ", phone=" + phone + "}";
    }
}
