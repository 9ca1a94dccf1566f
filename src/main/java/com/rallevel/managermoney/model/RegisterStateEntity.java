/*
 * Holds the account and session state returned by registration or login as a plain bean with no
 * constructor and no checks. Until set, strings are null, booleans false and keepLoginDays 0.
 */
package com.rallevel.managermoney.model;

/**
 * 注册、登录 返回状态【主要保存各种状态】
 *
 */
public class RegisterStateEntity {

    // 主键ID
    private String id;
    // 电话号码
    private String cellphone;
    // 是否免登录
    private boolean avoidLogin;
    // 邀请码
    private String invitationCode;
    // 记录的时间戳
    private String timestamp;
    // 最后一次登录日期
    private String latestLoginDt;
    // 保持登录天数
    private int keepLoginDays;
    // 渠道
    private String channel;
    // 是否通过微信授权
    private boolean isWechatAuth;
    // 是否 实名认证
    private boolean isRealName;
    // sessionId
    private String sessionId;
    // 是否设置了支付密码
    private boolean setPayPassword;

    /*
    *
    * void setter 赋值开始
    *
    * */

    public void setId(String id) {
        // Setters only store the value; nothing is trimmed, checked or converted.
        this.id = id;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public void setAvoidLogin(boolean avoidLogin) {
        this.avoidLogin = avoidLogin;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setLatestLoginDt(String latestLoginDt) {
        this.latestLoginDt = latestLoginDt;
    }

    public void setKeepLoginDays(int keepLoginDays) {
        // Number of days, kept as an int with no range check; negative values are stored as given.
        this.keepLoginDays = keepLoginDays;
    }


    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * The setter keeps the "Is" in its name, so the property it exposes is "isWechatAuth" rather
     * than "wechatAuth".
     */
    public void setIsWechatAuth(boolean isWechatAuth) {
        this.isWechatAuth = isWechatAuth;
    }

    public void setIsRealName(boolean isRealName) {
        this.isRealName = isRealName;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSetPayPassword(boolean setPayPassword) {
        this.setPayPassword = setPayPassword;
    }

    /*
    *
    * void setter 赋值结束
    *** ************************************************************************
    * getter 取值开始
    *
    * */
    public String getId() {
        return id;
    }

    public String getCellphone() {
        return cellphone;
    }

    /**
     * The boolean getters use mixed naming: isAvoidLogin and isIsWechatAuth use the is- prefix,
     * while getIsRealName and getSetPayPassword use get-. Tools that map getters to property names
     * will therefore expose different names.
     */
    public boolean isAvoidLogin() {
        return avoidLogin;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getLatestLoginDt() {
        return latestLoginDt;
    }

    /**
     * Returns 0 when nothing was set.
     */
    public int getKeepLoginDays() {
        return keepLoginDays;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isIsWechatAuth() {
        return isWechatAuth;
    }

    public boolean getIsRealName() {
        return isRealName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean getSetPayPassword() {
        return setPayPassword;
    }
}
