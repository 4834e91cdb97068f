package com.belrevan.sw.model;

import java.io.Serializable;

/**
 * The logged-in user, as login and the More tab's detail call give it.
 */
public class Sysuser implements Serializable {

    private int id;
    private String loginName;
    private String nickName;
    private String department;
    private String phone;

    public int getId() {
        return id;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getDepartment() {
        return department;
    }

    public String getPhone() {
        return phone;
    }
}
