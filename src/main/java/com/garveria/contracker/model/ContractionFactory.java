/*
 * Builds Contraction objects for the row reader from decoded column values.
 */
package com.garveria.contracker.model;

import java.util.Calendar;

final class ContractionFactory implements ContractionRecord.RecordFactory {


	@Override
	public ContractionRecord create(long rowId, Calendar startTime, Calendar endTime, Integer intensity, String notes)
	{
		return createContraction(rowId, startTime, endTime, intensity, notes);
	}


	/**
	 * The constructors take no row id, so it is set afterwards. Intensity is unboxed to int, so a
	 * null intensity here throws NullPointerException.
	 */
	public Contraction createContraction(long rowId, Calendar startTime, Calendar endTime, Integer intensity, String notes)
	{
		Contraction contraction =
				new Contraction(startTime,endTime,intensity,notes);

		contraction.setRowId(rowId);

		return contraction;
	}
}
