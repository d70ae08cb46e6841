/*
 * Plain data holder for a city: a numeric id and the name YYCLocationAdapter shows.
 */
package cn.daltetia.user.domain;

/**
 * 城市
 */
public class CityDomain {

    private long id;
    private String name;

    public CityDomain() {

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
