/*
 * Serializable message record with id, text, sender and status strings that start empty, plus
 * three boolean flags that default to false.
 */
package com.custom;

import java.io.Serializable;

public class ClassMenuMessageDetail implements Serializable{
	public String messageId = "";
	public String userId = "";
	public String message = "";
	public String userName = "";
	public String pictureURL = "";
	public boolean isRead;
	public boolean isBocked;
	public String conversationID = "";
	public String status = "";
	public String createdDate = "";
	public String date = "";
	public String originalID = "";
	public boolean isFromSendMessage = false;

	/**
	 * Returns createdDate exactly as stored, without parsing or formatting.
	 */
	public String getmcreatedDate() {
		return createdDate;
	}

}
