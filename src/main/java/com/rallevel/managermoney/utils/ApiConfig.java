/*
 * Builds every server address by appending a fixed path to one base URL. That base comes from the
 * managermoney.api system property, or from a built-in local default when the property is unset.
 * The base is read again on every call, so changing the property redirects all URLs built
 * afterwards. The home-page builder also adds query parameters and URL-encodes each string value
 * through encode.
 */
package com.rallevel.managermoney.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 接口地址。所有地址都由同一个服务器地址拼出，该地址取系统属性 managermoney.api，
 * 未设置时为本机的 http://127.0.0.1:8088/
 */
public class ApiConfig {

	public static final String API_BASE_PROPERTY = "managermoney.api";
	private static final String DEFAULT_API_BASE = "http://127.0.0.1:8088/";

	// 服务器地址（首页地址）
	public static String getApiUrlHomePage() {
		// Reads the property on each call with no caching; the base must end with a slash because
		// the paths below are appended without one.
		return System.getProperty(API_BASE_PROPERTY, DEFAULT_API_BASE);
	}
	// 查询手机号是否注册
	public static String getApiUrlLoginQuery() {
		return getApiUrlHomePage() + "api/user/query";
	}
	// 密码登录
	public static String getApiUrlLoginCheck() {
		return getApiUrlHomePage() + "api/user/login";
	}
	// 获取验证码
	public static String getApiUrlGetAuthCode() {
		return getApiUrlHomePage() + "api/authcode/send";
	}
	// 校验验证码
	public static String getApiUrlCheckAuthCode() {
		return getApiUrlHomePage() + "api/authcode/check";
	}
	// 注册
	public static String getApiUrlRegister() {
		return getApiUrlHomePage() + "api/user/register";
	}
	// 重置登录密码
	public static String getApiUrlResetPsw() {
		return getApiUrlHomePage() + "api/user/resetPassword";
	}
	// 设备统计
	public static String getApiUrlStatisticsData() {
		return getApiUrlHomePage() + "api/statistics/device";
	}
	// 注册统计
	public static String getApiUrlStatistics() {
		return getApiUrlHomePage() + "api/statistics/register";
	}
	// 版本更新信息
	public static String getAppUrlUpdate() {
		return getApiUrlHomePage() + "app/version.json";
	}
	// 用户服务与隐私协议
	public static String getRegisterProtocolUrl() {
		return getApiUrlHomePage() + "page/register_agreement.html";
	}
	// 微信分享链接，后接邀请码
	public static String getWXshareURL() {
		// Ends with an empty parameter value; callers append the invitation code as is, without
		// encoding.
		return getApiUrlHomePage() + "page/invite.html?invitationCode=";
	}

	/**
	 * 登录后的首页
	 */
	public static String getApiUrlLoadFirstPage(String userId, String sessionId, String cellphone,
			String invitationCode, boolean isRealName, boolean isSetPayPassword, String openid,
			String channel, String nickname) {
		// Booleans are appended as the literal true or false. Strings are encoded, so a null
		// openid becomes an empty value and a space in nickname becomes +. For example, userId 7
		// gives page/home.html?userId=7&sessionId=...
		return getApiUrlHomePage() + "page/home.html?userId=" + encode(userId)
				+ "&sessionId=" + encode(sessionId) + "&cellphone=" + encode(cellphone)
				+ "&invitationCode=" + encode(invitationCode) + "&isRealName=" + isRealName
				+ "&isSetPayPassword=" + isSetPayPassword + "&openid=" + encode(openid)
				+ "&channel=" + encode(channel) + "&nickname=" + encode(nickname);
	}

	private static String encode(String value) {
		try {
			// Null maps to an empty string instead of failing.
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this only converts the
			// checked exception.
			throw new IllegalStateException(e);
		}
	}
}
