/*
 * Holds one city as three string fields with plain accessors. Each setter stores its argument as
 * given, and a field that was never set reads as null.
 */
package com.obbedor.onlineshop.model;

/**
 * A city from get_city; city_id is numeric.
 */
public class CityItem {

    /**
     * Numeric content, but held as a String, so compare values with equals, not ==.
     */
    private String city_id;
    private String city_name;
    private String type;

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
