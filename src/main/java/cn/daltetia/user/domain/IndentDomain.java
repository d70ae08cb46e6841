/*
 * Serializable data holder for one order: status codes, amounts, coupon, address and car, the time
 * of each stage, the assigned worker, and picture lists from before and after the service. Nothing
 * here computes or checks anything: amounts are not reconciled with each other, status codes have
 * no meaning defined here, and times stay as strings. A fresh object has 0 for numbers and null
 * for strings and lists, so an unset status cannot be told apart from status 0.
 */
package cn.daltetia.user.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 订单
 */
public class IndentDomain implements Serializable {

    /**
     * Fixed at 1, so serialized copies stay readable after fields are added; removing or retyping
     * a field breaks them.
     */
    private static final long serialVersionUID = 1L;
    private String indentId;//订单id
    /**
     * status, serviceStatus, payStatus, activeType, washType and payType are raw ints; any mapping
     * to meanings lives outside this class.
     */
    private int status;//订单状态
    private int serviceStatus;//服务状态
    private int payStatus;//支付状态
    private int activeType;//预约类型
    private int washType;//洗车类型
    private int payType;//支付方式
    /**
     * price, payPrice, redpacketPrice and giveRedpacket are independent doubles; nothing here
     * enforces that payPrice equals price minus deductions, and double sums can show rounding
     * noise.
     */
    private double price;//订单价格
    private double payPrice;//实付金额
    private double redpacketPrice;//红包抵扣
    private double giveRedpacket;//赠送红包
    /**
     * Null or empty when no coupon was applied is not distinguished here; check both.
     */
    private String couponId;//优惠券id
    private String address;//地址
    private String carNum;//车牌号
    private String carModel;//车型
    /**
     * All time fields are unparsed strings, so ordering or comparing them needs parsing first.
     */
    private String createTime;//下单时间
    private String bespeakTime;//预约时间
    private String serviceBeginTime;//开始服务时间
    private String serviceEndTime;//结束服务时间
    private String payTime;//支付时间
    private String workerName;//技师姓名
    private String workerPhone;//技师电话
    /**
     * Serializing an order also serializes these lists, which works only if the List
     * implementation itself is serializable, as ArrayList is; ImageDomain already is.
     */
    private List<ImageDomain> serviceBeginImageList;//服务前图片
    /**
     * Same rule as the list of pictures taken before service: null until set and returned by
     * reference.
     */
    private List<ImageDomain> serviceEndImageList;//服务后图片

    public IndentDomain() {

    }

    public String getIndentId() {
        return indentId;
    }

    public void setIndentId(String indentId) {
        this.indentId = indentId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(int serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public int getActiveType() {
        return activeType;
    }

    public void setActiveType(int activeType) {
        this.activeType = activeType;
    }

    public int getWashType() {
        return washType;
    }

    public void setWashType(int washType) {
        this.washType = washType;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPayPrice() {
        return payPrice;
    }

    public void setPayPrice(double payPrice) {
        this.payPrice = payPrice;
    }

    public double getRedpacketPrice() {
        return redpacketPrice;
    }

    public void setRedpacketPrice(double redpacketPrice) {
        this.redpacketPrice = redpacketPrice;
    }

    public double getGiveRedpacket() {
        return giveRedpacket;
    }

    public void setGiveRedpacket(double giveRedpacket) {
        this.giveRedpacket = giveRedpacket;
    }

    public String getCouponId() {
        return couponId;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCarNum() {
        return carNum;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getBespeakTime() {
        return bespeakTime;
    }

    public void setBespeakTime(String bespeakTime) {
        this.bespeakTime = bespeakTime;
    }

    public String getServiceBeginTime() {
        return serviceBeginTime;
    }

    public void setServiceBeginTime(String serviceBeginTime) {
        this.serviceBeginTime = serviceBeginTime;
    }

    public String getServiceEndTime() {
        return serviceEndTime;
    }

    public void setServiceEndTime(String serviceEndTime) {
        this.serviceEndTime = serviceEndTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getWorkerName() {
        return workerName;
    }

    public void setWorkerName(String workerName) {
        this.workerName = workerName;
    }

    public String getWorkerPhone() {
        return workerPhone;
    }

    public void setWorkerPhone(String workerPhone) {
        this.workerPhone = workerPhone;
    }

    public List<ImageDomain> getServiceBeginImageList() {
        return serviceBeginImageList;
    }

    public void setServiceBeginImageList(List<ImageDomain> serviceBeginImageList) {
        this.serviceBeginImageList = serviceBeginImageList;
    }

    public List<ImageDomain> getServiceEndImageList() {
        return serviceEndImageList;
    }

    public void setServiceEndImageList(List<ImageDomain> serviceEndImageList) {
        this.serviceEndImageList = serviceEndImageList;
    }

}
