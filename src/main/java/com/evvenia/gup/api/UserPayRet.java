/*
 * Immutable pay result holding an error message and the order3rd it concerns; both are fixed in
 * the constructor and exposed only through toString.
 */
package com.evvenia.gup.api;

/**
 * 支付结果
 */
public class UserPayRet {

    private final String exceptionMsg;
    private final String order3rd;

    public UserPayRet(String exceptionMsg, String order3rd) {
        this.exceptionMsg = exceptionMsg;
        this.order3rd = order3rd;
    }

    @Override
    public String toString() {
        return "UserPayRet{exceptionMsg='" + exceptionMsg + "', order3rd='" + order3rd + "'}";
    }
}
