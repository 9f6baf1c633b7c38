/*
 * Stand-in for the callback of the SMS billing SDK (not served by any registry): only the member
 * the app calls.
 */
package com.vsofo.vpaysmszf;

public interface IPayResultCallback {
	void onPayResult(int statusCode, String desc, String orderId);
}
