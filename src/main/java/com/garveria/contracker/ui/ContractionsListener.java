/*
 * Passes each contraction list emitted by the fragment's reactive query to updateStatistics.
 * loadContractions subscribes it on the main thread, so every re-emission redraws the averages.
 */
package com.garveria.contracker.ui;

import com.garveria.contracker.model.Contraction;

import java.util.List;

import rx.functions.Action1;

class ContractionsListener implements Action1<List<Contraction>> {
    final ContractionTimerFragment fragment;

    ContractionsListener(ContractionTimerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(List<Contraction> contractions) {
        fragment.updateStatistics(contractions);
    }
}
