/*
 * Holds one culvert gate as plain strings: kind, name, number, year, spec, age, the responsible
 * person and department, remarks and map position. It has getters and no setters, and being
 * Serializable lets a whole record be written out and read back as one object.
 */
package com.belrevan.sw.model;

import java.io.Serializable;

/**
 * A culvert gate of the network, placed on the map at lng/lat.
 */
public class Gates implements Serializable {

    private String type;
    private String name;
    private String sno;
    private String year;
    private String spec;
    private String age;
    private String personLiable;
    private String department;
    private String remarks;
    private String lng;
    private String lat;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getSno() {
        return sno;
    }

    public String getYear() {
        return year;
    }

    public String getSpec() {
        return spec;
    }

    public String getAge() {
        return age;
    }

    public String getPersonLiable() {
        return personLiable;
    }

    public String getDepartment() {
        return department;
    }

    public String getRemarks() {
        return remarks;
    }
}
