/*
 * Reads and writes the user's cached login data through CacheUtils, using the string constants
 * below as storage keys. save and saveSecond write selected fields after login or registration,
 * saveLoginInfo and getUserInfoEntity store and parse the full login JSON, and clear and
 * clearLoginInfo blank them. Although the class extends AsyncTask, all of this work runs
 * synchronously in these methods on the caller's thread, not in doInBackground.
 */
package com.rallevel.managermoney.model;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.rallevel.managermoney.utils.CacheUtils;

/**
 * 用户信息 取值
 */
public class UserPrivacyModule extends AsyncTask<Object, Object, Object> {

    // 用户密码
    public static final String PASSWORD = "password";
    // 用户名称
    public static final String NICKNAME = "nickname";
    // 用户手机号
    public static final String CELLPHONE = "cellphone";
    // 用户 id
    public static final String ID = "id";
    // 用户 sessionId
    public static final String SESSIONID = "sessionId";
    // 用户邀请码
    public static final String INVITATION_CODE = "invitationCode";
    // 用户 信息
    public static final String USER_CONTEXT = "Guanqian";
    // 用户实名认证
    public static final String ISREALNAME = "isRealName";
    // 是否设置过支付密码
    public static final String IS_SET_PAY_PASSWORD = "is_set_pay_password";
    // 登录信息
    public static final String LOGIN_INFO = "login_info";

    /**
     * Does no work and returns null, so executing this task has no effect; callers use the methods
     * below directly.
     */
    @Override
    protected Object doInBackground(Object... params) {
        return null;
    }

    /**
     * 保存用户信息
     *
     * @param context  上下文
     * @param phone    手机号
     * @param password 密码
     * @param id       用户主键id
     * @param nickname 用户名称
     */
    public void save(Context context, String phone, String password, String id, String nickname,
                     String sessionId, String invitationCode) {
        // Empty or null arguments are skipped, so a partial update keeps earlier stored values for
        // those keys.
        if (!TextUtils.isEmpty(invitationCode)){
            CacheUtils.putString(context, INVITATION_CODE, invitationCode);
        }
        if (!TextUtils.isEmpty(phone)) {
            CacheUtils.putString(context, CELLPHONE, phone);
        }
        // The password argument itself is never written; if it is null or empty, any old stored
        // value stays in place.
        if (!TextUtils.isEmpty(password)) {
            // 密码不存明文，只清掉以前存下的
            CacheUtils.putString(context, PASSWORD, "");
        }
        if (!TextUtils.isEmpty(id)) {
            CacheUtils.putString(context, ID, id);
        }
        if (!TextUtils.isEmpty(nickname)) {
            CacheUtils.putString(context, NICKNAME, nickname);
        }
        if (!TextUtils.isEmpty(sessionId)) {
            CacheUtils.putString(context, SESSIONID, sessionId);
        }

    }

    /**
     * 保存用户信息
     *
     * @param context 上下文
     */
    public void saveSecond(Context context, String id, String sessionId, String mPhone,
                           String invitationCode, boolean isRealName,
                           boolean is_set_pay_password,String nickname) {
        // Same skip-if-empty rule as save, but without any password handling.
        if (!TextUtils.isEmpty(invitationCode)){
            CacheUtils.putString(context, INVITATION_CODE, invitationCode);
        }
        if (!TextUtils.isEmpty(mPhone)) {
            CacheUtils.putString(context, CELLPHONE, mPhone);
        }
        if (!TextUtils.isEmpty(id)) {
            CacheUtils.putString(context, ID, id);
        }
        if (!TextUtils.isEmpty(nickname)) {
            CacheUtils.putString(context, NICKNAME, nickname);
        }
        if (!TextUtils.isEmpty(sessionId)) {
            CacheUtils.putString(context, SESSIONID, sessionId);
        }

        // The two flags are always written, unlike the strings, because a primitive boolean has no
        // empty state.
        CacheUtils.putBoolean(context, ISREALNAME, isRealName);
        CacheUtils.putBoolean(context, IS_SET_PAY_PASSWORD, is_set_pay_password);
    }

    /**
     * 保存登录信息
     *
     * @param context
     */
    public void saveLoginInfo(Context context, String jsonResult) {
        // Stores the JSON as given without parsing it; it is only checked when getUserInfoEntity
        // parses it.
        CacheUtils.putString(context, LOGIN_INFO, jsonResult);
    }
    /**
     * 清空登录信息
     *
     * @param context
     */
    public void clearLoginInfo(Context context) {
        // Writes an empty string rather than removing the key, which getUserInfoEntity reads as no
        // login info.
        CacheUtils.putString(context, LOGIN_INFO, "");
    }

    /**
     * 获取登录信息
     *
     * @param context
     */
    public UserInfoEntity getUserInfoEntity(Context context) {
        UserInfoEntity userInfoEntity = null;
        // Defaults to "" so a missing key and a cleared key are handled the same way.
        String jsonResult = CacheUtils.getString(context, LOGIN_INFO, "");
        if(!TextUtils.isEmpty(jsonResult)){
            Gson gson = new Gson();
            // Gson throws JsonSyntaxException if the stored text is not valid JSON for this class.
            userInfoEntity = gson.fromJson(jsonResult, UserInfoEntity.class);
        }
        // Returns null when no login JSON is stored.
        return userInfoEntity;
    }

    /**
     * 用户信息清空
     *
     * @param context 上下文
     */
    public void clear(Context context) {
        // Blanks only the six string keys; LOGIN_INFO, ISREALNAME and IS_SET_PAY_PASSWORD are left
        // unchanged, and clearLoginInfo clears LOGIN_INFO separately.
        CacheUtils.putString(context, CELLPHONE, "");
        CacheUtils.putString(context, PASSWORD, "");
        CacheUtils.putString(context, ID, "");
        CacheUtils.putString(context, NICKNAME, "");
        CacheUtils.putString(context, SESSIONID, "");
        CacheUtils.putString(context, INVITATION_CODE, "");
    }


}
