/*
 * Serializable notice record with an id, title, body text, timestamp and read flag, all reached
 * through plain accessors. read starts as false.
 */
package com.mitarel.model;

import java.io.Serializable;

/**
 * 通知详情
 */
public class MessageDetail implements Serializable {

	private long id;
	private String title;
	private String content;
	private long time;
	private boolean read;

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public long getTime() { return time; }
	public void setTime(long time) { this.time = time; }
	public boolean isRead() { return read; }
	public void setRead(boolean read) { this.read = read; }
}
