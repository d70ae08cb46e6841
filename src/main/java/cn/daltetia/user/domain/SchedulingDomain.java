/*
 * Serializable data holder for one bookable time slot: its label and how many bookings it can
 * still take.
 */
package cn.daltetia.user.domain;

import java.io.Serializable;

/**
 * 预约时间段
 */
public class SchedulingDomain implements Serializable {

    private static final long serialVersionUID = 1L;
    private String time;//时间段
    /**
     * A value of 0 marks a full slot only by convention of the caller; nothing here enforces it.
     */
    private int canBespeakNum;//可预约数

    public SchedulingDomain() {

    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getCanBespeakNum() {
        return canBespeakNum;
    }

    public void setCanBespeakNum(int canBespeakNum) {
        this.canBespeakNum = canBespeakNum;
    }

}
