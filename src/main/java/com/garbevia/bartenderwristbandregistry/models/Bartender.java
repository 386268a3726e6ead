/*
 * Bartender record that can be passed between Android components as a Parcel and used as text
 * through its name. The Parcel constructor reads fields back in exactly the order writeToParcel
 * writes them.
 */
package com.garbevia.bartenderwristbandregistry.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.garbevia.bartenderwristbandregistry.enums.WeekendPeriod;

public class Bartender implements Parcelable, CharSequence {
	public String id;
	public String name;
	public String firstName;
	public String lastName;
	public WeekendPeriod weekendPeriod;
	public String email;
	public String barManager;
	public String assignedBar;
	public String updateId;

	public Bartender(){}

	/**
	 * Adding, removing or reordering a field here or in writeToParcel, without the matching change
	 * in the other, shifts every later value.
	 */
	protected Bartender(Parcel in){
		id = in.readString();
		name = in.readString();
		firstName = in.readString();
		lastName = in.readString();
		// The period travels as its ordinal, so BOTH is written as 2 and read back as values()[2].
		// Reordering the enum constants therefore changes what old parcels decode to.
		weekendPeriod = WeekendPeriod.values()[in.readInt()];
		email = in.readString();
		barManager = in.readString();
		assignedBar = in.readString();
		updateId = in.readString();
	}

	public static final Creator<Bartender> CREATOR = new Creator<Bartender>(){
		@Override public Bartender createFromParcel(Parcel in){ return new Bartender(in); }

		@Override public Bartender[] newArray(int size){ return new Bartender[size]; }
	};

	@Override public int describeContents(){ return 0; }

	@Override public void writeToParcel(Parcel dest, int flags){
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(firstName);
		dest.writeString(lastName);
		// weekendPeriod must be non-null here, or ordinal() throws.
		dest.writeInt(weekendPeriod.ordinal());
		dest.writeString(email);
		dest.writeString(barManager);
		dest.writeString(assignedBar);
		dest.writeString(updateId);
	}

	/**
	 * length, charAt and subSequence all delegate to name, so name must be non-null before the
	 * object is used as a CharSequence.
	 */
	@Override public int length(){ return name.length(); }

	@Override public char charAt(int i){ return name.charAt(i); }

	@Override public CharSequence subSequence(int i, int i1){ return name.subSequence(i, i1); }

	@Override public String toString(){ return name; }
}
