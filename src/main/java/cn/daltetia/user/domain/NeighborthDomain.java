/*
 * Plain data holder for a neighbourhood: id, name and its coordinates.
 */
package cn.daltetia.user.domain;

/**
 * 小区
 */
public class NeighborthDomain {

    private String id;
    private String name;
    /**
     * Longitude and latitude are strings, so they must be parsed into numbers before any distance
     * or map arithmetic, and parsing can fail on bad text.
     */
    private String lon;//经度
    private String lat;//纬度

    public NeighborthDomain() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

}
