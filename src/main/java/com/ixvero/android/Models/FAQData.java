/*
 * Plain holder for one question string and its answer string.
 */
package com.ixvero.android.Models;

public class FAQData {
    public String Question;
    public String Answer;
}
