package com.garveria.contracker.database;

import com.c.a.k;

// Discards all log messages.
final class NullLogListener implements k.a {

    /**
     * Used by getSqlBrite; the empty body drops each message.
     */
    @Override
    public void a(String s) {

    }

}
