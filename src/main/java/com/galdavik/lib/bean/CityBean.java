/*
 * Holds one city offered for course booking as an id and a city name, both strings with plain
 * accessors.
 */
package com.galdavik.lib.bean;

/**
 * description:课程预约的城市
 */
public class CityBean {

    private String id;
    private String cityname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }
}
