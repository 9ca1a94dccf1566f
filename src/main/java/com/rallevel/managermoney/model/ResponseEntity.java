/*
 * Generic server reply holding a status code, a message and a typed payload. It has only getters,
 * so its fields are filled from outside this class.
 */
package com.rallevel.managermoney.model;

import java.io.Serializable;

/**
 * 接口返回的统一结构：状态码、提示信息、数据
 */
public class ResponseEntity<T> implements Serializable {

	private static final long serialVersionUID = 1L;
	private int code;// 状态码，0 为成功
	private String msg;// 提示信息
	private T data;// 数据

	public int getCode() {
		return code;
	}
	public String getMsg() {
		return msg;
	}
	public T getData() {
		return data;
	}
}
