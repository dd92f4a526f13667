package com.jalnedex.security;

/**
 * 密码编码：服务器只收到密码的MD5摘要（32位小写十六进制），从不收到明文
 */
public class PasswordEncoder {

	public static String encode(String password) {
		return TextEncoder.encode(password);
	}
}
