/*
 * Carries two response flags that start false and a message that starts empty.
 */
package com.custom;

public class ClassResponseDetail {
	public boolean isUpdatePageIndex = false;
	public boolean isAnyMessage = false;
	public String message = "";
	
	public ClassResponseDetail() {
		super();
	}
}
