/*
 * Plain data holder for one of a user's saved addresses: a neighbourhood id and name plus a
 * free-text remark.
 */
package cn.daltetia.user.domain;

/**
 * 用户常用地址
 */
public class ConsumerAddressDomain {

    private String id;
    private String name;//小区名称
    /**
     * A String, the same type as NeighborthDomain.id; nothing here checks that the id matches the
     * name.
     */
    private String neighborthId;//小区id
    /**
     * Free text; it is not validated or length-checked here.
     */
    private String addressRemark;//地址备注

    public ConsumerAddressDomain() {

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

    public String getNeighborthId() {
        return neighborthId;
    }

    public void setNeighborthId(String neighborthId) {
        this.neighborthId = neighborthId;
    }

    public String getAddressRemark() {
        return addressRemark;
    }

    public void setAddressRemark(String addressRemark) {
        this.addressRemark = addressRemark;
    }

}
