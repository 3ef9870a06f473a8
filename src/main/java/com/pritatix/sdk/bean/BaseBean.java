/*
 * Holds the status string read from a server reply; UserBean adds fields on top of it.
 */
package com.pritatix.sdk.bean;

public class BaseBean {
    private String status;

    public String getStatus() {
        return status;
    }
}
