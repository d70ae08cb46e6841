/*
 * Plain data holder for one of a user's saved cars: plate number, model text, colour and a model
 * id.
 */
package cn.daltetia.user.domain;

/**
 * 用户常用车辆
 */
public class ConsumerCarDomain {

    private String id;
    private String carNum;//车牌号
    /**
     * Display text for the model; carModelId holds the id separately, and nothing here keeps the
     * two consistent.
     */
    private String carModel;//车型
    private String carColor;//车颜色
    /**
     * Stored as a String, while CarCategoryDomain.id is a long, so a comparison needs a
     * conversion.
     */
    private String carModelId;//车型id

    public ConsumerCarDomain() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public String getCarModelId() {
        return carModelId;
    }

    public void setCarModelId(String carModelId) {
        this.carModelId = carModelId;
    }

}
