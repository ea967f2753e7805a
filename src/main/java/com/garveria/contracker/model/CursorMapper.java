package com.garveria.contracker.model;

import android.database.Cursor;

import rx.functions.Func1;

/**
 * Exposes the shared row reader as an Rx Func1 for mapping query cursors.
 */
final class CursorMapper implements Func1<Cursor, Contraction> {


	@Override
	public Contraction call(Cursor value) {
		return Contraction.reader.map(value);
	}
}
