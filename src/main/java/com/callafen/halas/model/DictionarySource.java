package com.callafen.halas.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A noise source; type is the answer of the direction question that it belongs to.
 */
@DatabaseTable(tableName = "dictionary_source")
public class DictionarySource {
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String info;
    @DatabaseField
    private int type;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }
}
