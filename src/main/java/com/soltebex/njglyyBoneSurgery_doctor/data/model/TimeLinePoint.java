/*
 * Read-only record of one timeline entry, filled from the server's JSON; category picks which of
 * order_state and visit_state applies.
 */
package com.soltebex.njglyyBoneSurgery_doctor.data.model;

/**
 * A timeline point: category 1 a check order (order_state), 2 a revisit and 3 a questionnaire
 * (visit_state, oid is the visit id).
 */
public class TimeLinePoint {
    private String id;
    /**
     * An int, so a missing category reads as 0, which matches none of 1, 2 or 3.
     */
    private int category;
    private String date;
    private String type;
    private String oid;
    private String order_state;
    private String visit_state;

    public String getId() {
        return id;
    }

    public int getCategory() {
        return category;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getOid() {
        return oid;
    }

    public String getOrder_state() {
        return order_state;
    }

    public String getVisit_state() {
        return visit_state;
    }
}
