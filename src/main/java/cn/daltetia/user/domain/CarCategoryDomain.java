/*
 * Plain Serializable data holder for a car brand or model: a numeric id, a name, a picture path
 * and the brand's initial letter.
 */
package cn.daltetia.user.domain;

import java.io.Serializable;

/**
 * 车品牌/车型
 */
public class CarCategoryDomain implements Serializable {

    /**
     * Fixed at 1, so serialized copies stay readable after fields are added; removing or retyping
     * a field still breaks them.
     */
    private static final long serialVersionUID = 1L;
    /**
     * The id is a long, while ConsumerCarDomain.carModelId is a String.
     */
    private long id;
    private String name;
    private String imageUrl;//图片相对路径
    private String initial;//品牌首字母

    public CarCategoryDomain() {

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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getInitial() {
        return initial;
    }

    public void setInitial(String initial) {
        this.initial = initial;
    }

}
