/*
 * Stored place dictionary entry, a name under the server's id, which serves as the primary key.
 */
package com.callafen.halas.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "dictionary_place")
public class DictionaryPlace {
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
