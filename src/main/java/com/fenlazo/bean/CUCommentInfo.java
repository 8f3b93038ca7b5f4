/*
 * One review with getters only: the reviewer's nickname, username and head image, the reviewed
 * title, the review time and text as raw strings, and an int score on a three-step scale.
 */
package com.fenlazo.bean;

/**
 * 评价信息
 */
public class CUCommentInfo {
	private String nickname;
	private String username;
	private String title;
	private String pj_time; //评价时间
	private String pj_content;
	private int score; //1:差评 2:中评 3:好评
	private String head_img;

	public String getNickname() {
		return nickname;
	}

	public String getUsername() {
		return username;
	}

	public String getTitle() {
		return title;
	}

	public String getPj_time() {
		return pj_time;
	}

	public String getPj_content() {
		return pj_content;
	}

	public int getScore() {
		return score;
	}

	public String getHead_img() {
		return head_img;
	}
}
