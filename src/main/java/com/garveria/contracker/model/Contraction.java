/*
 * Holds one recorded contraction: row id, start and end as Calendar, intensity, notes, and a
 * frequency that only query results fill in. The static schema pairs ContractionFactory with one
 * CalendarAdapter for both time columns. reader turns a cursor row into a Contraction through that
 * factory, cursorMapper adds the optional frequency column, and toContentValues goes the other way
 * through the schema's ValuesBuilder. The object also moves between Android components as a
 * Parcel, field by field.
 */
package com.garveria.contracker.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

import com.squareup.sqldelight.ColumnAdapter;
import com.squareup.sqldelight.RowMapper;
import com.garveria.contracker.adapter.CalendarAdapter;

import rx.functions.Func1;

public class Contraction implements Parcelable, ContractionRecord {

	/**
	 * One adapter instance serves both the start_time and end_time columns.
	 */
	private static final ColumnAdapter<Calendar> calendarAdapter = new CalendarAdapter();
	public static final RecordSchema<Contraction> schema = new RecordSchema<Contraction>(
			new ContractionFactory(), calendarAdapter, calendarAdapter);


	public static final Func1<Cursor, Contraction> cursorMapper = new CursorMapper();

	public static final RowMapper<Contraction> reader =
			schema.readerFor();


	/**
	 * -1 marks a contraction not yet stored; toContentValues relies on this value.
	 */
	private long rowId = -1;
	private Calendar startTime;
	private Calendar endTime;
	private Integer intensity;
	private String notes;
	private Long frequency;


	/**
	 * Each epoch-millis value becomes a new Calendar in the default time zone, and the row id
	 * stays -1.
	 */
	public Contraction(long startTime, long endTime, int intensity, String notes) {
		this.startTime = Calendar.getInstance();
		this.startTime.setTimeInMillis(startTime);

		this.endTime = Calendar.getInstance();
		this.endTime.setTimeInMillis(endTime);

		this.intensity = intensity;
		this.notes = notes;
	}

	/**
	 * The given Calendar objects are kept by reference, so later changes to them show through
	 * here.
	 */
	public Contraction(Calendar startTime, Calendar endTime, int intensity, String notes)
	{
		this.startTime = startTime;
		this.endTime = endTime;
		this.intensity = intensity;
		this.notes = notes;
	}

	@Override
	public long getRowId() {
		return this.rowId;
	}

	public Calendar getStartTime() {
		return this.startTime;
	}

	public Calendar getEndTime() {
		return this.endTime;
	}

	@Override
	public Integer getIntensity() {
		return this.intensity;
	}

	@Override
	public String getNotes() {
		return this.notes;
	}

	@Override
	public Calendar getStart() {
		return this.startTime;
	}

	@Override
	public Calendar getEnd() {
		return this.endTime;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public Long getFrequency() {
		return frequency;
	}

	public void setFrequency(Long frequency) {
		this.frequency = frequency;
	}

	/**
	 * The writer always fills _id; for an unsaved contraction it is removed so the database can
	 * assign one. Example: rowId -1 gives values without _id, while rowId 12 keeps _id 12.
	 */
	public ContentValues toContentValues()
	{
		ContentValues values = schema.writerFor(this).getValues();
		if (this.rowId < 0)
			values.remove("_id");

		return values;

	}


	/**
	 * Fields must be read in the exact order writeToParcel writes them. The frequency is not parcelled
	 * and comes back null.
	 */
	protected Contraction(Parcel in) {
		rowId = in.readLong();
		startTime = (Calendar) in.readSerializable();
		endTime = (Calendar) in.readSerializable();
		intensity = in.readInt();
		notes = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in the Parcel constructor.
		dest.writeLong(rowId);
		dest.writeSerializable(startTime);
		dest.writeSerializable(endTime);
		dest.writeInt(intensity);
		dest.writeString(notes);
	}

	public static final Creator<Contraction> CREATOR = new ContractionCreator();
}
