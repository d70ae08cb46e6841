/*
 * Plain data holder for one wash card the user owns: name, remaining uses and validity end.
 */
package cn.daltetia.user.domain;

/**
 * 我的洗车卡
 */
public class MyCardDomain {

    private String name;
    /**
     * An int count of uses left; nothing here stops it going below zero.
     */
    private int surplusNum;//剩余次数
    private String endTime;//有效期

    public MyCardDomain() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSurplusNum() {
        return surplusNum;
    }

    public void setSurplusNum(int surplusNum) {
        this.surplusNum = surplusNum;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

}
