/*
 * Bean for one entry of the nation code list, filled through its no-argument constructor and
 * setters; either field stays null until it is set.
 */
package com.evvenia.gup.mvpBean;

/**
 * One entry of the nation code list: dial code (e.g. "86") and country name.
 */
public class NationCodeBean {

    private String code;
    private String name;

    public NationCodeBean() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
