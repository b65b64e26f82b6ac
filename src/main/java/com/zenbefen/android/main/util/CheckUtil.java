package com.zenbefen.android.main.util;

import java.util.regex.Pattern;

/**
 * Checks of what the user typed: mobile number, telephone number, e-mail address, ID card number.
 */
public class CheckUtil {

	public static boolean checkPHONE(String phone) {
		return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone.trim());
	}

	public static boolean checkTEL(String tel) {
		return tel != null && Pattern.matches("^(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?$", tel.trim());
	}

	public static boolean checkEMAIL(String email) {
		return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email.trim());
	}

	/**
	 * A 15-digit, or 18-character (last one a digit or X) ID card number.
	 */
	public static boolean checkID(String id) {
		return id != null && Pattern.matches("^(\\d{15}|\\d{17}[\\dXx])$", id.trim());
	}
}
