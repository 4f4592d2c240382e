/*
 * Holds one subdistrict as three strings: id, name and type. The setters store what they are given
 * without checks, and any field never set stays null. Only the id and name have getters here.
 */
package com.obbedor.onlineshop.model;

/**
 * A subdistrict from get_subdistrict; subdistrict_id is numeric.
 */
public class SubdistrictItem {

    private String subdistrict_id;
    private String subdistrict_name;
    private String type;

    public String getSubdistrict_id() {
        return subdistrict_id;
    }

    public void setSubdistrict_id(String subdistrict_id) {
        this.subdistrict_id = subdistrict_id;
    }

    public String getSubdistrict_name() {
        return subdistrict_name;
    }

    public void setSubdistrict_name(String subdistrict_name) {
        this.subdistrict_name = subdistrict_name;
    }

    public void setType(String type) {
        this.type = type;
    }
}
