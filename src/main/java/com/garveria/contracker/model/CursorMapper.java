package com.garveria.contracker.model;

import android.database.Cursor;

import rx.functions.Func1;

/**
 * Exposes the shared row reader as an Rx Func1 for mapping query cursors.
 */
final class CursorMapper implements Func1<Cursor, Contraction> {


	@Override
	public Contraction call(Cursor value) {
		final Contraction contraction = Contraction.reader.map(value);
		// A query's "frequency" column (gap to the previous start, in millis) is kept as its frequency.
		final int frequencyIndex = value.getColumnIndex("frequency");
		if (frequencyIndex >= 0 && !value.isNull(frequencyIndex)) {
			contraction.setFrequency(value.getLong(frequencyIndex));
		}
		return contraction;
	}
}
