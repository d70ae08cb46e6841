/*
 * Plain data holder for the signed-in user's account summary: id, phone, red-packet balance,
 * coupon, card and order counts, plus saved cars and addresses. A fresh object has 0 for every
 * number and null for every string and list, so a missing field looks the same as a real zero.
 */
package cn.daltetia.user.domain;

import java.util.List;

/**
 * 用户信息
 */
public class ConsumerDomain {

    private String id;
    private String phone;
    /**
     * Held as a double, so sums of amounts can carry binary rounding, for example 0.1 + 0.2 gives
     * 0.30000000000000004; round before display.
     */
    private double score;//红包余额
    private int couponNum;//优惠券数量
    private int cardNum;//洗车卡剩余次数
    private int indentNum;//订单数量
    /**
     * The getter returns the stored list itself, which is null until set, so callers must check
     * before iterating, and changes to it change this object.
     */
    private List<ConsumerCarDomain> carList;//常用车辆
    /**
     * Same rule as carList: null until set, and returned by reference.
     */
    private List<ConsumerAddressDomain> addressList;//常用地址

    public ConsumerDomain() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getCouponNum() {
        return couponNum;
    }

    public void setCouponNum(int couponNum) {
        this.couponNum = couponNum;
    }

    public int getCardNum() {
        return cardNum;
    }

    public void setCardNum(int cardNum) {
        this.cardNum = cardNum;
    }

    public int getIndentNum() {
        return indentNum;
    }

    public void setIndentNum(int indentNum) {
        this.indentNum = indentNum;
    }

    public List<ConsumerCarDomain> getCarList() {
        return carList;
    }

    public void setCarList(List<ConsumerCarDomain> carList) {
        this.carList = carList;
    }

    public List<ConsumerAddressDomain> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<ConsumerAddressDomain> addressList) {
        this.addressList = addressList;
    }

}
