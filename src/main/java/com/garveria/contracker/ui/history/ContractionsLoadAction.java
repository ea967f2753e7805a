/*
 * Receives each query result on the main thread and hands it to the adapter. The query sorts
 * newest first, so the list is reversed in place when the fragment shows oldest first.
 */
package com.garveria.contracker.ui.history;

import com.garveria.contracker.model.Contraction;

import java.util.Collections;
import java.util.List;

import rx.functions.Action1;

class ContractionsLoadAction implements Action1<List<Contraction>> {

    final HistoryFragment fragment;

    ContractionsLoadAction(HistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(List<Contraction> contractions) {
        if (!fragment.sortLatestFirst) {
            Collections.reverse(contractions);
        }
        fragment.adapter.setContractions(contractions);
    }
}
