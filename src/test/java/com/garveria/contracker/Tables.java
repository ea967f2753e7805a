package com.garveria.contracker;

import com.garveria.contracker.database.DatabaseHelper;

/**
 * DatabaseHelper keeps its helper and database in statics that outlive one test in a shared
 * sandbox, so each test that reads the table empties it first.
 */
public final class Tables {

    public static void empty() {
        DatabaseHelper.getBriteDatabase().delete("Contractions", null);
    }
}
