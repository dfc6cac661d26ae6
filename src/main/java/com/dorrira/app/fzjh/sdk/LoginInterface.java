package com.dorrira.app.fzjh.sdk;

/**
 * A channel's login backend.
 */
public interface LoginInterface {
	void startLogin(String channel);

	String loginInfo();

	void logout();

	void setLoginCallBack(int callback);
}
