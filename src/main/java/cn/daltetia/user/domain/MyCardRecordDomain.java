/*
 * Plain data holder for one wash-card usage record: card name, number of uses consumed and time of
 * use.
 */
package cn.daltetia.user.domain;

/**
 * 洗车卡消费记录
 */
public class MyCardRecordDomain {

    private String name;
    /**
     * How many uses this one record took off the card, not the remaining balance.
     */
    private int consumeNum;//使用次数
    private String createTime;//使用时间

    public MyCardRecordDomain() {

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getConsumeNum() {
        return consumeNum;
    }

    public void setConsumeNum(int consumeNum) {
        this.consumeNum = consumeNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

}
