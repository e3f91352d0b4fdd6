/*
 * Plain holder for one row of the conversion_event table: a user id, an event code and its time
 * text.
 */
package com.lanvadex.db;

/**
 * One conversion event of a user.
 */
public class ConversionEventBean {
    private String uid;
    private int event;
    private String time;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /** Same user and same event; the time does not count. */
    public boolean isSameEvent(ConversionEventBean other) {
        // String.valueOf lets a null uid compare without throwing, and two null uids count as the
        // same user; a null other gives false.
        return other != null && event == other.event && String.valueOf(uid).equals(String.valueOf(other.uid));
    }

    @Override
    public String toString() {
        return "ConversionEventBean{uid=" + uid + ", event=" + event + ", time=" + time + "}";
    }
}
