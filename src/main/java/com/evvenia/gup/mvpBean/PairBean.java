/*
 * Mutable pair returned by DBManager.queryCount. Both ints default to 0, so count is meaningful
 * only when num is exactly 1.
 */
package com.evvenia.gup.mvpBean;

/**
 * Result of DBManager.queryCount: num = rows holding the uid, count = loginCount of the row
 * when there is exactly one.
 */
public class PairBean {

    private int num;
    private int count;

    public PairBean() {
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
