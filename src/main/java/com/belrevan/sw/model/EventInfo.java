package com.belrevan.sw.model;

import java.io.Serializable;

/**
 * An event or a danger as the server lists it: code "0" is an event, "1" a danger; status "0" is untreated, "1" completed. pic holds picture names joined by commas.
 */
public class EventInfo implements Serializable {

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

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public String getStatus() {
        return status;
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

    public String getCreateUser() {
        return createUser;
    }

    public String getPic() {
        return pic;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
