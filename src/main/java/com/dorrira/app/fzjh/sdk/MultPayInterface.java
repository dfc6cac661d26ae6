/*
 * Payment back end that Purchase_BuyItem calls with the activity and product id.
 */
package com.dorrira.app.fzjh.sdk;

import android.app.Activity;

public interface MultPayInterface {
	void init(Activity context);

	void pay(Activity context, String itemId) throws Exception;
}
