package com.intel.context.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Historical query format for data records: identifier, options and date time request.
 */
public class RecordTuple implements Parcelable {

	/**
	 * Any field may be null; writeString and readString carry null through the parcel.
	 */
	private String identifier;
	private String dateTimeRequest;
	private String options;

	/**
	 * Empty constructor
	 */
	public RecordTuple() {
	}

	/**
	 * Constructor for initializing data fields from a parcel.
	 *
	 * @param source The source parcel.
	 */
	private RecordTuple(Parcel source) {
		// Reachable only through CREATOR.
		readFromParcel(source);
	}

	/**
	 * Setter to set the identifier of record tuple.
	 *
	 * @param identifier The identifier of the record tuple.
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * Setter to set the options of record tuple.
	 *
	 * @param options The options of record tuple.
	 */
	public void setOptions(String options) {
		this.options = options;
	}

	/**
	 * Setter to set the date time request parameter of record tuple.
	 *
	 * @param dateTimeRequest The date time request parameter.
	 */
	public void setDateTimeRequest(String dateTimeRequest) {
		this.dateTimeRequest = dateTimeRequest;
	}

	/**
	 * Provide flags about the type of object parcel flattening is being used.
	 */
	public int describeContents() {
		// No file descriptors are written, so no flags apply.
		return 0;
	}

	/**
	 * Flattens item data into the provided Parcel.
	 *
	 * @param dest The destination parcel.
	 * @param flags Additional flags which could affect how the object is written. Can be 0 or PARCELABLE_WRITE_RETURN_VALUE.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is identifier, options, dateTimeRequest, which is not the declaration
		// order. readFromParcel must read in exactly this order or the fields swap.
		dest.writeString(identifier);
		dest.writeString(options);
		dest.writeString(dateTimeRequest);
	}

	/**
	 * Reads the item data from the provided Parcel.
	 *
	 * @param source The parcel to read from.
	 */
	private void readFromParcel(Parcel source) {

		identifier = source.readString();
		options = source.readString();
		dateTimeRequest = source.readString();
	}

	/** Static field used to regenerate object from parcel */
	public static final Parcelable.Creator<RecordTuple> CREATOR = new Parcelable.Creator<RecordTuple>() {

		public RecordTuple createFromParcel(Parcel source) {
			return new RecordTuple(source);
		}

		// Returns an array whose elements are all null.
		public RecordTuple[] newArray(int size) {
			return new RecordTuple[size];
		}
	};
}
