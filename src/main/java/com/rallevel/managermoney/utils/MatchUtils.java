/*
 * Whole-string regex checks for phone, password and code input; null gives false.
 */
package com.rallevel.managermoney.utils;

/**
 * 输入格式校验
 */
public class MatchUtils {

	/**
	 * 手机号：1 开头的 11 位数字
	 */
	public static boolean isMobileRight(String phone) {
		// The second digit must be 3 to 9, so an 11-digit number starting with 12 fails, as do 10
		// or 12 digits.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/**
	 * 密码：6-16 位字母或数字
	 */
	public static boolean isPwdRight(String pwd) {
		return pwd != null && pwd.matches("[0-9A-Za-z]{6,16}");
	}

	/**
	 * 验证码：6 位数字
	 */
	public static boolean isVerificationCodeRight(String code) {
		return code != null && code.matches("\\d{6}");
	}
}
