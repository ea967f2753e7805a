/*
 * Serves as the SqlBrite logger for DatabaseHelper, so enabled query logging prints nothing.
 */
package com.garveria.contracker.database;

import com.squareup.sqlbrite.SqlBrite;

// Discards all log messages.
final class NullLogListener implements SqlBrite.Logger {

    @Override
    public void log(String s) {

    }

}
