/*
 * Login result: the klsso value, user name and user id, set once in the constructor and only read
 * afterwards.
 */
package com.beldelin.platform.android;

/**
 * 登录结果
 */
public class BeldelinEntity {

    private final String klsso;
    private final String uname;
    private final String userId;

    public BeldelinEntity(String klsso, String uname, String userId) {
        this.klsso = klsso;
        this.uname = uname;
        this.userId = userId;
    }

    public String getKLSSO() {
        return klsso;
    }

    public String getUname() {
        return uname;
    }

    public String getUserId() {
        return userId;
    }
}
