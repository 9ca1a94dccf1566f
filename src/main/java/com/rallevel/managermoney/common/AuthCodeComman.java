package com.rallevel.managermoney.common;

/**
 * Code-type strings that tag a verification code's purpose: resetting or recovering a password.
 */
public class AuthCodeComman {
	
	public static  final   String  RESET_PWD_CODE = "1";//验证码:重置密码
	public static  final   String  FORGET_PWD_CODE = "3";//验证码:忘记密码
}
