/*
 * Pairs a Calendar with a string key and a JSON-mapped ID. Equality and hashing use the key alone,
 * so in sets or maps two records with the same key count as one, whatever their calendar or id.
 */
package com.britera.sucworld.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Calendar;

public class CalendarRecord implements Serializable {

    /**
     * This is the sole input to equals and hashCode. Changing it while the record sits in a
     * hash-based collection leaves the record in the wrong bucket.
     */
    private String key;
    private Calendar calendar;
    @SerializedName("ID")
    @Expose
    private Integer id;

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    // Intentionally does nothing.
    public void setIndex(Integer index) {}

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null key hashes as 0, so the result is 31. A non-null key gives 31 plus the key's own
        // hash.
        result = prime * result + ((key == null) ? 0 : key.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof CalendarRecord))
            return false;
        CalendarRecord other = (CalendarRecord) obj;
        if (key != null) {
            if (!key.equals(other.getKey()))
                return false;
        } else
            return false;
        return true;
    }
}
