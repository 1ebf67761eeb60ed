/*
 * Shared values: the State codes that replies are checked against, the request keys that AppUtil
 * returns, and the logged-in user, which can be changed.
 */
package cn.miteren.utils;

import cn.miteren.bean.User;

public class Constants {
	/** State of a request that the server carried out, and of one it refused */
	public static final int HTTP_SUCCESS = 1;
	public static final int HTTP_FAIL = 0;
	/** Code of a request that the server could not read */
	public static final int AGREEMENT_ERROR = 101;
	/** The keys sent with each request, and with the login */
	public static final String KEY = "app-key";
	public static final String LOGIN_KEY = "app-login-key";
	/** The logged-in user */
	public static User.Data USER_OBJ = new User.Data();
}
