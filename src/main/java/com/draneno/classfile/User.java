/*
 * Holds the signed-in user's profile, login token and region settings as strings. There is no
 * constructor: fields are assigned directly after creation.
 */
package com.draneno.classfile;

public class User {

    public String user_info_id = "";
	public String display_name = "";
	public String email = "";
	public String mobile = "";
	/**
	 * Defaults to "eng" rather than empty, so a new User already has a language value.
	 */
	public String lang = "eng";
	public String token = "";
	public String staff_id = "";
    /**
     * Defaults to "no" rather than empty, unlike the other fields.
     */
    public String is_working = "no";
    public String first_name = "";
    public String last_name = "";
    public String is_mobile_verified = "";
    public String profile_pic = "";
    public String status = "";
    public String user_no = "";
    public String region = "";
    public String country_code = "";
    public String home_country = "";
    public String mcc = "";
    public String full_proxy_mcc = "";
}
