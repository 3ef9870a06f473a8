/*
 * Adds the session id sid to the status inherited from BaseBean.
 */
package com.pritatix.sdk.bean;

public class UserBean extends BaseBean {
    private String sid;

    public String getSid() {
        return sid;
    }
}
