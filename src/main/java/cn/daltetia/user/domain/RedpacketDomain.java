/*
 * Plain data holder for one red-packet entry: a type code, an amount and the time it was obtained.
 */
package cn.daltetia.user.domain;

/**
 * 红包
 */
public class RedpacketDomain {

    /**
     * A raw int; its meanings are not defined in this class.
     */
    private int type;//红包类型
    private double price;
    private String obtainTime;//获得时间

    public RedpacketDomain() {

    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getObtainTime() {
        return obtainTime;
    }

    public void setObtainTime(String obtainTime) {
        this.obtainTime = obtainTime;
    }

}
