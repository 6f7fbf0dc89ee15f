/*
 * Pairs a free-text address with a country code.
 */
package com.ixvero.android.Models;

public class UserAddress {
    public String address;
    public String countryCode;
}
