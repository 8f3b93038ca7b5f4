/*
 * A browsing record. id has a setter but no getter, while the image URL, title, adrress, content
 * and time are strings with a getter and setter each. time is kept as text, not parsed.
 */
package com.fenlazo.bean;

/**
 * 浏览记录
 */
public class NeedsInfo {
	private int id;
	private String smallImgUrl;
	private String title;
	private String adrress;
	private String content;
	private String time;

	public void setId(int id) {
		this.id = id;
	}

	public String getSmallImgUrl() {
		return smallImgUrl;
	}

	public void setSmallImgUrl(String smallImgUrl) {
		this.smallImgUrl = smallImgUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAdrress() {
		return adrress;
	}

	public void setAdrress(String adrress) {
		this.adrress = adrress;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
