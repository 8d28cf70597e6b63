/*
 * Plain holder for a user's contact, location, profile and email-validation fields, plus three
 * count strings.
 */
package com.evralix.beans;

public class UserInfoBean {

	public String mobile;
	public String codeCountry;
	public String country;
	public String province;
	public String city;
	public String email;
	public String avatar;
	public String nickname;
	public String sex;
	public int is_validate_email; //(0 未验证，1保密，2已验证)
	public String productNum;
	public String myProductNum;
	public String collectNum;
}
