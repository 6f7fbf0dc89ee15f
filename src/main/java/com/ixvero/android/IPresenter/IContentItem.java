/*
 * Read-only view of a content item: a name, a numeric id and a child flag.
 */
package com.ixvero.android.IPresenter;

public interface IContentItem {
    String getName();
    int getItemId();
    boolean haveChild();
}
