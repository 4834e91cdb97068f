/*
 * Holds one progress entry of a danger as the server returns it. It is filled by Gson and read
 * through its getters only.
 */
package com.belrevan.sw.model;

import java.io.Serializable;

/**
 * One progress entry of a danger, with the reporter's name, department and icon.
 */
public class DangerInfo implements Serializable {

    private String content;
    private String pic;
    private String status;
    /**
     * Holds the id of the danger this entry belongs to, the same value AddScheduleActivity sends
     * when it adds an entry.
     */
    private int dangerID;
    private String createTime;
    private String nickName;
    private String department;
    private String userIcon;

    public String getContent() {
        return content;
    }

    public String getPic() {
        return pic;
    }

    public String getStatus() {
        return status;
    }

    public int getDangerID() {
        return dangerID;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getNickName() {
        return nickName;
    }

    public String getDepartment() {
        return department;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
