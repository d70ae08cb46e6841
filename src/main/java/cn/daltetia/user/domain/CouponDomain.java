/*
 * Plain data holder for one coupon: id, name, face value, status code and expiry time.
 */
package cn.daltetia.user.domain;

/**
 * 优惠券
 */
public class CouponDomain {

    private String id;
    private String name;
    private double price;
    /**
     * Only 0 and 2 are named in the field note; nothing here rejects or maps other values.
     */
    private int status;//0可用 2失效
    /**
     * Kept as the raw string; nothing here parses or compares it with today.
     */
    private String endTime;//过期时间

    public CouponDomain() {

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

}
