/*
 * Opens the app's OrmLite-backed SQLite database and creates one table for each class in TABLES.
 * When the stored schema version is lower than DATABASE_VERSION, onUpgrade removes every table and
 * builds them anew, so all local rows are lost on any version bump.
 */
package com.callafen.halas.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.callafen.halas.model.Article;
import com.callafen.halas.model.City;
import com.callafen.halas.model.DictionaryPlace;
import com.callafen.halas.model.DictionarySource;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Local copy of the server's cities, articles and dictionaries. An upgrade drops and recreates the
 * tables; the splash download refills them.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "halas.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Tables are created and dropped in this order; a new stored model needs an entry here to get
     * a table.
     */
    private static final Class<?>[] TABLES = {City.class, Article.class, DictionarySource.class,
            DictionaryPlace.class};

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            // Rethrown unchecked because onCreate cannot declare SQLException, so opening the
            // database fails instead.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
                          int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // ignoreErrors set to true skips a table that does not exist, so an upgrade still
                // goes through when one is missing.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // Runs only after every drop has succeeded, and recreates the tables empty.
        onCreate(database, connectionSource);
    }
}
