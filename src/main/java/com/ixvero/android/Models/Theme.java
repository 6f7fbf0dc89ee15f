/*
 * Describes a theme by name, description, image, count, id and a private row key.
 */
package com.ixvero.android.Models;

public class Theme {
    public String Name;
    public String Decription;
    public String Img;
    public int Count;
    public int id;
    private String RowKey;

    /**
     * Copies all six fields, including the private RowKey, which only code inside this class can
     * set.
     */
    public Theme copy() {
        Theme article = new Theme();
        article.Name = Name;
        article.Decription =  Decription;
        article.Img = Img;
        article.Count = Count;
        article.id = id;
        article.RowKey = RowKey;
        return article;
    }

}
