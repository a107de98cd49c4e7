/*
 * Stored article row with its text and images, keyed by the server's id rather than a generated
 * one.
 */
package com.callafen.halas.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "article")
public class Article {
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String content;
    /**
     * The array is Java-serialized into a single column, which is why Media must stay
     * Serializable.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Media[] media;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public Media[] getMedia() {
        return media;
    }
}
