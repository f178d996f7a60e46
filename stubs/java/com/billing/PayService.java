/*
 * Stand-in for the billing service a recharge is paid through: no network, no money. It answers
 * unpaid; only a test's own call to setPaid(true) makes it answer paid.
 */
package com.billing;

import android.app.Activity;

public class PayService {

	private static boolean paid;

	public static void setPaid(boolean paid) {
		PayService.paid = paid;
	}

	/** Asks the user to pay amount yuan for the order; true once paid. */
	public static boolean pay(Activity activity, String order, int amount) {
		return paid;
	}
}
