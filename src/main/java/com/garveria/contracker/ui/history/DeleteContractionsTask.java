/*
 * Deletes the given contraction row ids in one statement inside a SqlBrite transaction, on the
 * plain thread the action mode callback starts.
 */
package com.garveria.contracker.ui.history;

import android.text.TextUtils;

import com.garveria.contracker.database.DatabaseHelper;

import java.util.Collections;
import java.util.List;

class DeleteContractionsTask implements Runnable {

    final ContractionActionModeCallback callback;
    final List contractionIds;

    DeleteContractionsTask(ContractionActionModeCallback callback, List contractionIds) {
        this.callback = callback;
        this.contractionIds = contractionIds;
    }

    @Override
    public void run() {
        String[] idArray = new String[contractionIds.size()];
        
        for (int i = 0; i < contractionIds.size(); i++) {
            idArray[i] = String.valueOf(contractionIds.get(i));
        }

        com.squareup.sqlbrite.BriteDatabase.Transaction transaction = DatabaseHelper.getBriteDatabase().newTransaction();
        try {
            // There is one placeholder per id: three ids give DELETE FROM Contractions WHERE _id
            // IN (?,?,?), with the ids bound as strings. The callback only starts this task with
            // at least one id.
            DatabaseHelper.getBriteDatabase().execute("DELETE FROM Contractions WHERE _id IN (" +
                            TextUtils.join(",", Collections.nCopies(contractionIds.size(),"?")) +
                            ")",
                    (Object[]) idArray);

            // This line is reached only if execute did not throw; end() in finally then commits,
            // or rolls back when it was skipped.
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
    }
}
