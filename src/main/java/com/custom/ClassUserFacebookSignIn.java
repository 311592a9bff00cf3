/*
 * Holds Facebook sign-in profile strings that all start empty; no constructor is declared, so Java
 * supplies the default one.
 */
package com.custom;

public class ClassUserFacebookSignIn {
	public String email = "";
	public String first_name = "";
	public String last_name = "";
	public String facebook_id = "";
	public String facebook_access_token = "";
	public String image_url = "";
	public String gender = "";
	public String birth_date = "";
	public String user_company_detail = "";
	public String user_job_detail = "";
}
