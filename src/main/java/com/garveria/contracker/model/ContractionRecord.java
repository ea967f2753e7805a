/*
 * Defines the column-level view of a contraction row and the helpers that map it to and from
 * SQLite. RecordSchema bundles a factory with calendar adapters for start and end. writerFor gives
 * a ValuesBuilder that fills ContentValues under _id, start_time, end_time, intensity and notes.
 * readerFor gives a RecordReader that reads those same columns back by position and hands them to
 * the factory.
 */
package com.garveria.contracker.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Calendar;

import com.squareup.sqldelight.ColumnAdapter;
import com.squareup.sqldelight.RowMapper;

public interface ContractionRecord {
	long getRowId();

	Integer getIntensity();

	String getNotes();

	Calendar getStart();

	Calendar getEnd();

	/**
	 * Shared by writer and reader, so both sides use the same adapters for the time columns.
	 */
	final class RecordSchema<T extends ContractionRecord> {

		public final RecordFactory<T> factory;

		public final ColumnAdapter<Calendar> startAdapter;

		public final ColumnAdapter<Calendar> endAdapter;

		public RecordSchema(RecordFactory<T> factory, ColumnAdapter<Calendar> startAdapter, ColumnAdapter<Calendar> endAdapter) {
			this.factory = factory;
			this.startAdapter = startAdapter;
			this.endAdapter = endAdapter;
		}

		public ValuesBuilder writerFor(ContractionRecord record) {
			return new ValuesBuilder(record, this.startAdapter, this.endAdapter);
		}

		public RecordReader<T> readerFor() {
			return new RecordReader<>(this);
		}
	}

	public static interface RecordFactory<T extends ContractionRecord> {
		public abstract T create(long rowId, Calendar startTime, Calendar endTime, Integer intensity, String notes);
	}

	public static final class ValuesBuilder {
		protected final ContentValues values = new ContentValues();
		private final ColumnAdapter<Calendar> startAdapter;
		private final ColumnAdapter<Calendar> endAdapter;

		ValuesBuilder(ContractionRecord record, ColumnAdapter<Calendar> startAdapter, ColumnAdapter<Calendar> endAdapter) {
			this.startAdapter = startAdapter;
			this.endAdapter = endAdapter;
			// A null record leaves the values empty, for the put methods to fill one by one.
			if (record != null) {
				putRowId(record.getRowId());
				putStartTime(record.getStart());
				putEndTime(record.getEnd());
				putIntensity(record.getIntensity());
				putNotes(record.getNotes());
			}
		}

		public ContentValues getValues() {
			return this.values;
		}

		/**
		 * Each put returns the builder so calls can be chained; putting a key again overwrites the
		 * earlier value.
		 */
		public ValuesBuilder putRowId(long value) {
			this.values.put("_id",
					Long.valueOf(value));
			return this;
		}

		public ValuesBuilder putStartTime(Calendar value) {
			this.startAdapter.marshal(this.values,
					"start_time", value);
			return this;
		}

		public ValuesBuilder putEndTime(Calendar value) {
			this.endAdapter.marshal(this.values, "end_time",
					value);

			return this;
		}

		public ValuesBuilder putIntensity(Integer value) {
			this.values.put("intensity", value);
			return this;
		}

		public ValuesBuilder putNotes(String value) {
			this.values.put("notes", value);
			return this;
		}
	}


	public static final class RecordReader<T extends ContractionRecord> implements RowMapper {


		private final RecordSchema<T> schema;

		@Override
		public Object map(Cursor cursor) {
			return read(cursor);
		}

		public RecordReader(RecordSchema<T> schema) {
			this.schema = schema;
		}

		/**
		 * Columns are read by position, so the query must select _id, start time, end time,
		 * intensity and notes first, in that order. Later columns such as frequency are ignored
		 * here, and SQL NULL in columns 1 to 4 becomes null.
		 */
		public T read(Cursor cursor) {
			long rowId = cursor.getLong(0);
			Calendar startTime = cursor.isNull(1) ? null
					: this.schema.startAdapter.map(cursor, 1);
			Calendar endTime = cursor.isNull(2) ? null
					: this.schema.endAdapter.map(cursor, 2);
			Integer intensity = cursor.isNull(3) ? null : Integer.valueOf(cursor.getInt(3));
			String notes = cursor.isNull(4) ? null : cursor.getString(4);

			return this.schema.factory.create(rowId, startTime, endTime, intensity, notes);
		}
	}
}
