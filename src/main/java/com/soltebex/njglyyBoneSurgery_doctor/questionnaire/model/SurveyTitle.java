/*
 * The id and title of one theme, both kept as the strings the server sends.
 */
package com.soltebex.njglyyBoneSurgery_doctor.questionnaire.model;

/**
 * A questionnaire theme that can be sent.
 */
public class SurveyTitle {
    private String survey_id;
    private String survey_title;

    public String getSurvey_id() {
        return survey_id;
    }

    public String getSurvey_title() {
        return survey_title;
    }
}
