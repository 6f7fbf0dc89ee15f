/*
 * Holds introductory text followed by a list of FAQData entries.
 */
package com.ixvero.android.Models;

import java.util.ArrayList;

public class Privacy {
    public String Introductory;
    public ArrayList<FAQData> Data;
}
