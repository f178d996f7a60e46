/*
 * Static checks for phone numbers and passwords. Length is tested before characters, so a
 * four-character password containing symbols returns 2, not 3.
 */
package com.mitarel.android.util;

public class ValidateUtil {

	// 11位手机号码，以1开头
	public static boolean isPhoneNumber(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	// 1 合格，2 长度不是6到16位，3 含字母数字以外的字符
	public static int checkPassword(String password) {
		if (password == null || password.length() < 6 || password.length() > 16) {
			return 2;
		}
		if (!password.matches("[A-Za-z0-9]+")) {
			return 3;
		}
		return 1;
	}
}
