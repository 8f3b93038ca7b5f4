/*
 * A system notice with getters and setters for its ids, title, time, type, adding user, content
 * and status ints. flag 1 marks it unread, and delete decides whether it is shown. delete has a
 * setter only.
 */
package com.fenlazo.bean;

/**
 * 系统通知
 */
public class NoticeInfo {
	private int id;
	private String title;
	private String time;
	private int type;
	private int addUserID;
	private String addUser;
	private int groupID;
	private int toID;
	private int orderID;
	private String content;
	private int delete; //1:显示 0:已删除
	private int flag; //1:未读

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getAddUserID() {
		return addUserID;
	}

	public void setAddUserID(int addUserID) {
		this.addUserID = addUserID;
	}

	public String getAddUser() {
		return addUser;
	}

	public void setAddUser(String addUser) {
		this.addUser = addUser;
	}

	public int getGroupID() {
		return groupID;
	}

	public void setGroupID(int groupID) {
		this.groupID = groupID;
	}

	public int getToID() {
		return toID;
	}

	public void setToID(int toID) {
		this.toID = toID;
	}

	public int getOrderID() {
		return orderID;
	}

	public void setOrderID(int orderID) {
		this.orderID = orderID;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * No getter pairs with this setter, so the stored value is not read back through the class.
	 */
	public void setDelete(int delete) {
		this.delete = delete;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
