package com.fw.gps.model;

/**
 * One account in the user tree of UserListActivity.
 */
public class UserModel {
	public int userID;
	public String userName;
	public int parentID;
	public String loginName;
	/** 0 for the original login user, one more for each level below. */
	public int level;
	/** 1 while the row's sub-accounts are shown. */
	public int isOpen;
}
