/*
 * Fixed at construction; the single answer field has no getter.
 */
package com.soltebex.njglyyBoneSurgery_doctor.visit.model;

/**
 * An answer as sent: a chosen option id or a text.
 */
public class Upoption {
    private String answer;

    public Upoption(String answer) {
        this.answer = answer;
    }
}
