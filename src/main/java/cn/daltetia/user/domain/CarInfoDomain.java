/*
 * Mutable serializable bean describing a car and the booking chosen for it, read and written only
 * through plain accessors. resetData returns an instance to a blank draft in place, so one shared
 * instance can be reused across bookings. The home screen calls resetData on the application's
 * instance just before it finishes on a confirmed second back press.
 */
package cn.daltetia.user.domain;

import java.io.Serializable;

public class CarInfoDomain implements Serializable {

    private static final long serialVersionUID = 1L;
    private String carNum;
    private long recorderTime;
    private String carBrank;
    private String carColor;
    private String neighborth;
    private String time;
    /**
     * Exposed as the bean property "nei" through isNei and setNei, not through a getter named
     * after the field.
     */
    private boolean isNei;
    private String neighborthId;//小区id
    private String addressRemark;//地址备注
    private String voiceUrl;//语音url
    private int timeType;//预约时间类型
    private String carModelId;//车型id
    /**
     * Exposed as isDefaultCar and setDefaultCar, so bean-style tools see the property as
     * "defaultCar".
     */
    private boolean isDefaultCar;//是否为默认车辆
    private String bespeakTime;//预约时间

    public int getWashType() {
        return washType;
    }

    public void setWashType(int washType) {
        this.washType = washType;
    }

    /**
     * Declared below its accessors but still an ordinary instance field; it starts at 0, and
     * resetData sets it back to 0.
     */
    private int washType = 0;//任务类型
    public CarInfoDomain() {

    }

    public String getCarNum() {
        return carNum;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    public String getCarBrank() {
        return carBrank;
    }

    public void setCarBrank(String carBrank) {
        this.carBrank = carBrank;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public String getNeighborth() {
        return neighborth;
    }

    public void setNeighborth(String neighborth) {
        this.neighborth = neighborth;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public String getCarModelId() {
        return carModelId;
    }

    public void setCarModelId(String carModelId) {
        this.carModelId = carModelId;
    }

    public boolean isDefaultCar() {
        return isDefaultCar;
    }

    public void setDefaultCar(boolean defaultCar) {
        isDefaultCar = defaultCar;
    }

    public String getBespeakTime() {
        return bespeakTime;
    }

    public void setBespeakTime(String bespeakTime) {
        this.bespeakTime = bespeakTime;
    }

    public long getRecorderTime() {
        return recorderTime;
    }

    public void setRecorderTime(long recorderTime) {
        this.recorderTime = recorderTime;
    }

    public boolean isNei() {
        return isNei;
    }

    public void setNei(boolean isNei) {
        this.isNei = isNei;
    }

    /**
     * Clears every field except recorderTime, which keeps its value. String fields become ""
     * rather than null, so code that reads them after a reset gets empty strings. The ints
     * timeType and washType go to 0, and both booleans go to false. For example, a draft with
     * carNum "A123" and timeType 2 ends with carNum "" and timeType 0.
     */
    public void resetData(){
        this.carModelId="";
        this.carNum="";
        this.carBrank="";
        this.carColor="";
        this.neighborth="";
        this.time="";
        this.neighborthId="";
        this.addressRemark="";
        this.voiceUrl="";
        this.timeType=0;
        this.isDefaultCar=false;
        this.bespeakTime="";
        this.washType = 0;
        this.isNei = false;
    }
}
