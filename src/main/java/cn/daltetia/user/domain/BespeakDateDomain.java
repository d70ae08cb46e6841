/*
 * Holds one bookable date string and the scheduling entries offered on that date, and is
 * serializable so it can be passed as a whole. Its list starts as an empty ArrayList, so
 * getSchedulingList returns null only if null is passed to setSchedulingList.
 */
package cn.daltetia.user.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 预约日期 预约信息
 */
public class BespeakDateDomain implements Serializable {


    private static final long serialVersionUID = 1L;
    private String bespeakDate;
    private List<SchedulingDomain> schedulingList = new ArrayList<SchedulingDomain>();

    public BespeakDateDomain() {

    }

    public String getBespeakDate() {
        return bespeakDate;
    }

    public void setBespeakDate(String bespeakDate) {
        this.bespeakDate = bespeakDate;
    }

    public List<SchedulingDomain> getSchedulingList() {
        return schedulingList;
    }

    public void setSchedulingList(List<SchedulingDomain> schedulingList) {
        this.schedulingList = schedulingList;
    }


}
