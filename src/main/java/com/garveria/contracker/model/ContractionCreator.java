/*
 * Parcelable.Creator for Contraction: createFromParcel rebuilds one through Contraction's Parcel
 * constructor, and newArray allocates an array of the given size whose elements are all null.
 */
package com.garveria.contracker.model;

import android.os.Parcel;
import android.os.Parcelable;

final class ContractionCreator implements Parcelable.Creator<Contraction> {

	@Override
	public Contraction createFromParcel(Parcel in) {
		return fromParcel(in);
	}

	public Contraction fromParcel(Parcel in) {
		return new Contraction(in);
	}

	@Override
	public Contraction[] newArray(int size) {
		return newContractionArray(size);
	}

	public Contraction[] newContractionArray(int size) {
		return new Contraction[size];
	}
}
