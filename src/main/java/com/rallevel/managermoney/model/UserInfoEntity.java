/*
 * Holds a user's account, profile, session and login flags as a serializable bean.
 * UserPrivacyModule fills it with Gson from the JSON cached under LOGIN_INFO. Gson matches JSON
 * keys to these field names, not to the accessor names, so renaming a field changes which key is
 * read. toString prints every field for debugging.
 */
package com.rallevel.managermoney.model;

import java.io.Serializable;

public class UserInfoEntity implements Serializable {
	/**
	 * Fixed so serialized copies stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 652249899880341428L;
	private boolean avoidLogin;
    private String id;
    private String cellphone;//电话号码

    private String openid;
    private String nickname;
    /**
     * Plain int with no mapping shown here; it is 0 when absent from the JSON.
     */
    private int sex;
    private String province;
    private String city;
    private String country;
    private String invitationCode;// 邀请码
    private String timestamp;// 记录的时间戳
    private String latestLoginDt;
    private int keepLoginDays;//保持登录
    /**
     * An int, so a missing inviter shows up as 0 rather than null.
     */
    private int inviteUserId;//邀请人ID
    private String channel;//渠道ID

    /**
     * The explicit false matches the default value; Gson keeps it when the JSON has no
     * isWechatAuth key, because the class has a no-argument constructor.
     */
    private boolean isWechatAuth = false;//是否授权
    private boolean isRealName = false;//是否实名认证
    private String sessionId;//sessionId
    private boolean setPayPassword;//是否设置了支付密码

    /**
     * Kept in memory like the other fields and included in toString.
     */
    private String password;//密码

    /**
     * Stored as given, with no hashing or checks.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Any int is accepted.
     */
    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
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
        this.keepLoginDays = keepLoginDays;
    }

    /**
     * Any int is accepted, including 0.
     */
    public void setInviteUserId(int inviteUserId) {
        this.inviteUserId = inviteUserId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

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

    public String getId() {
        return id;
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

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

    public int getKeepLoginDays() {
        return keepLoginDays;
    }

    public int getInviteUserId() {
        return inviteUserId;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * The boolean getters use the get- prefix here, except isAvoidLogin.
     */
    public boolean getIsWechatAuth() {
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

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and null fields print as null. password and
        // sessionId appear in full, so logging this text writes them out as well.
        return "UserInfoEntity{" +
                "avoidLogin=" + avoidLogin +
                ", id='" + id + '\'' +
                ", cellphone='" + cellphone + '\'' +
                ", openid='" + openid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sex=" + sex +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", country='" + country + '\'' +
                ", invitationCode='" + invitationCode + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", latestLoginDt='" + latestLoginDt + '\'' +
                ", keepLoginDays=" + keepLoginDays +
                ", inviteUserId=" + inviteUserId +
                ", channel='" + channel + '\'' +
                ", isWechatAuth=" + isWechatAuth +
                ", isRealName=" + isRealName +
                ", sessionId='" + sessionId + '\'' +
                ", setPayPassword=" + setPayPassword +
                ", password='" + password + '\'' +
                '}';
    }
}
