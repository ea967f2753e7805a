/*
 * Writes a Contraction as one row of the Contractions table through the shared BriteDatabase.
 * CONFLICT_REPLACE makes a row with an existing _id replace that row instead of failing.
 */
package com.garveria.contracker.manager;

import android.database.sqlite.SQLiteDatabase;

import com.garveria.contracker.database.DatabaseHelper;
import com.garveria.contracker.model.Contraction;

public class ContractionManager {

    public static void save(Contraction contraction) {
        DatabaseHelper.getBriteDatabase().insert("Contractions", contraction.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
    }
}
