/*
 * Groups a list of FAQData question and answer entries under one key string.
 */
package com.ixvero.android.Models;

import java.util.ArrayList;

public class FAQ {
    public String Key;
    public ArrayList<FAQData> Data;
}
