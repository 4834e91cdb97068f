/*
 * Holds one pipe as plain strings: kind, name, number, year, spec, depth, altitude, thickness,
 * age, quality, the responsible person and department, remarks and map position. It has getters
 * only, and Serializable lets the whole record be written out and read back.
 */
package com.belrevan.sw.model;

import java.io.Serializable;

/**
 * A pipe of the network, placed on the map at lng/lat.
 */
public class Pipe implements Serializable {

    private String type;
    private String name;
    private String sno;
    private String year;
    private String spec;
    /**
     * Depth, altitude and thickness come as text with no unit or parsing here, so callers must
     * parse them and handle blanks.
     */
    private String depth;
    private String altitude;
    private String thickness;
    private String age;
    private String quality;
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

    public String getDepth() {
        return depth;
    }

    public String getAltitude() {
        return altitude;
    }

    public String getThickness() {
        return thickness;
    }

    public String getAge() {
        return age;
    }

    public String getQuality() {
        return quality;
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
