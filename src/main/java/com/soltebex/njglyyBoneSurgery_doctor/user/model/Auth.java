/*
 * Holds an authentication token and its expires_in value as plain strings, each read and written
 * through its own getter and setter.
 */
package com.soltebex.njglyyBoneSurgery_doctor.user.model;

public class Auth {
    private String expires_in;
    private String token;

    public String getExpires_in() {
        return expires_in;
    }

    public String getToken() {
        return token;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }

    public void setToken(String token) {
        this.token = token;
    }


}
