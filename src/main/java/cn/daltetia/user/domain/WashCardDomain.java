/*
 * Plain data holder for a wash card offered for sale: id, name, price and validity text.
 */
package cn.daltetia.user.domain;

/**
 * 洗车卡
 */
public class WashCardDomain {

    private String id;
    private String name;
    private double price;
    /**
     * Free text for display; nothing here parses it into a date or a duration.
     */
    private String validity;//有效期

    public WashCardDomain() {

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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

}
