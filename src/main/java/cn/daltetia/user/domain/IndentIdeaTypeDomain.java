/*
 * Data holder for one selectable review phrase: its text and whether the user has ticked it.
 */
package cn.daltetia.user.domain;

/**
 * 订单评价类型
 */
public class IndentIdeaTypeDomain {

    private String idea;//评价内容
    /**
     * Mutable selection state, false by default; it is stored in the object, not in any view.
     */
    private boolean check;//是否选中

    public IndentIdeaTypeDomain() {

    }

    public String getIdea() {
        return idea;
    }

    public void setIdea(String idea) {
        this.idea = idea;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

}
