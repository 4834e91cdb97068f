/*
 * Holds one reported danger as Gson parses it from the server's rows. It is Serializable so it can
 * travel in a marker's Bundle and in intents.
 */
package com.belrevan.sw.model;

import java.io.Serializable;

/**
 * A reported danger, with the same fields as EventInfo.
 */
public class Danger implements Serializable {

    private int id;
    private String title;
    private String type;
    private String code;
    private String status;
    private String lng;
    private String lat;
    private String address;
    private String createTime;
    private String createUser;
    private String pic;
    private String content;

    /**
     * Gson does not call this constructor, so fields missing from the JSON stay null or 0.
     */
    public Danger(int id, String title, String type, String code, String status, String lng, String lat, String address, String createTime, String createUser, String pic, String content) {
        this.id = id;
        this.title = title;
        this.type = type;
        this.code = code;
        this.status = status;
        this.lng = lng;
        this.lat = lat;
        this.address = address;
        this.createTime = createTime;
        this.createUser = createUser;
        this.pic = pic;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getLng() {
        return lng;
    }

    public String getLat() {
        return lat;
    }

    public String getAddress() {
        return address;
    }

    public String getCreateTime() {
        return createTime;
    }
}
