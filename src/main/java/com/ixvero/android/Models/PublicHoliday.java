/*
 * Describes a public holiday by id, name, date text and a states string.
 */
package com.ixvero.android.Models;

import com.ixvero.android.Models.Service.JSONMapper;

public class PublicHoliday {
	/**
	 * The JSON key "id" is mapped onto publicHolidayId.
	 */
	@JSONMapper(jsonName="id")
	public int publicHolidayId;
	public String holiday;
	public String date;
    /**
     * Starts as an empty string rather than null.
     */
    public String states = "";


    /**
     * Returns a new holiday with the same four field values.
     */
    public PublicHoliday copy() {
		PublicHoliday article = new PublicHoliday();
        article.publicHolidayId = publicHolidayId;
        article.holiday = holiday;
        article.date = date;
        article.states = states;
        return  article;
	}
	
}
