/*
 * Handles ul and li tags during Html parsing. After each opening ul, the first opening li adds
 * nothing; every later li starts a new tab-indented dash line.
 */
package com.ixvero.android.MPView.ViewLib;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class UITagHandler implements Html.TagHandler {
    /**
     * True between an opening ul and the first opening li after it.
     */
    private boolean mPreUl;

    public UITagHandler() {
        mPreUl = false;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equals("ul") && opening) {
            mPreUl = true;
        } else if (tag.equals("li") && opening) {
            if (mPreUl) {
                mPreUl = false;
            } else {
                output.append("\n\t - ");
            }
        }
    }
}
