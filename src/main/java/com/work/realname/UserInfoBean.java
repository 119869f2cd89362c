/*
 * Holds the player's name and ID number in one process-wide instance, created lazily through
 * double-checked locking.
 */
package com.work.realname;

/**
 * 玩家实名信息
 */
public class UserInfoBean {

    /**
     * volatile lets the second null check see a fully constructed object when another thread has
     * just created it.
     */
    private static volatile UserInfoBean instance;
    private String realName; //姓名
    private String nameId; //身份证号

    /**
     * The lock is taken only while the instance is still null, so later calls read the field
     * without synchronising.
     */
    public static UserInfoBean getInstance() {
        if (instance == null) {
            synchronized (UserInfoBean.class) {
                if (instance == null) {
                    instance = new UserInfoBean();
                }
            }
        }
        return instance;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getNameId() {
        return nameId;
    }

    public void setNameId(String nameId) {
        this.nameId = nameId;
    }
}
