package com.britera.sucworld.models;

import java.io.Serializable;

public class Message3 implements Serializable {

    @d.c.c.x.c_2("AID")
    @d.c.c.x.a
    private String aid;

    @d.c.c.x.c_2("DESCRIPTION")
    @d.c.c.x.a
    private String description;

    @d.c.c.x.c_2("SENDER")
    @d.c.c.x.a
    private String sender;

    @d.c.c.x.c_2("SNO")
    @d.c.c.x.a
    private Integer sno;

    @d.c.c.x.c_2("TODATE")
    @d.c.c.x.a
    private String toDate;

    public String getAid() {
        return aid;
    }

    public String getDescription() {
        return description;
    }

    public String getSender() {
        return sender;
    }

    public Integer getSno() {
        return sno;
    }

    public String getToDate() {
        return toDate;
    }
}
