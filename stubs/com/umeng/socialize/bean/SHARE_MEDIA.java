package com.umeng.socialize.bean;

/** Stand-in for the sign-in service's platforms. */
public enum SHARE_MEDIA {
	/**
	 * Only two platforms, unlike the real enum's longer list.
	 */
	QQ, WEIXIN
}
