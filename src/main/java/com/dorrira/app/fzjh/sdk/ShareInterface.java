package com.dorrira.app.fzjh.sdk;

/**
 * A channel's share backend, used instead of ShareUtil when set.
 */
public interface ShareInterface {
	boolean shareToWeixinFriend();

	boolean shareToWeixinFriends();

	boolean shareToWeixinCollect();
}
