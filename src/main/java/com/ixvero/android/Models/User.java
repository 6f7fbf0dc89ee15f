/*
 * Holds a user's ids, contact and profile details, login token and favourites.
 */
package com.ixvero.android.Models;

import com.ixvero.android.Models.Service.JSONMapper;

import java.util.ArrayList;

public class User {
	/**
	 * JSON keys "id", "email", "dob", "country_code" and "avatar" map onto userId, mail, birthday,
	 * countryCode and avatarUrl.
	 */
	@JSONMapper(jsonName="id")
	public long userId = 0;
	public String facebookId;
    public String googleId;
    @JSONMapper(jsonName="email")
    public String mail;
    public String pass;
    @JSONMapper(jsonName="dob")
    public String birthday;
	public String state;
	public String name;
	public String phone;
	@JSONMapper(jsonName="country_code")
	public String countryCode;
	@JSONMapper(jsonName="avatar")
	public String avatarUrl;
	public String token;
	/**
	 * Starts as an empty string rather than null.
	 */
	public String keyLogin = "";
	public ArrayList<Favourite> listFavourite;
}
