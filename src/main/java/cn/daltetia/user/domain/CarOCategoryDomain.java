/*
 * Groups a list of car categories under one index key, which the field comment describes as a
 * first letter. The list has no initial value, so getmCategoryDomains returns null until
 * setmCategoryDomains has been called.
 */
package cn.daltetia.user.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 车首字母分类
 */
public class CarOCategoryDomain implements Serializable {


    private static final long serialVersionUID = 1L;
    private String key;//首字母
    private List<CarCategoryDomain> mCategoryDomains;

    public CarOCategoryDomain() {

    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<CarCategoryDomain> getmCategoryDomains() {
        return mCategoryDomains;
    }

    public void setmCategoryDomains(List<CarCategoryDomain> mCategoryDomains) {
        this.mCategoryDomains = mCategoryDomains;
    }


}
