/*
 * Holds a city's name, postal code and phone number, and carries them through Android Parcels.
 */
package vn.galvevik.common.json;

import android.os.Parcel;
import android.os.Parcelable;

public class CityCallCenter implements Parcelable{
	public String	cityName;
	public String	postalCode;
	public String	phoneNumber;
	
	
	public CityCallCenter(String	cityName,String	postalCode, String	phoneNumber) {
		this.cityName 	= cityName;
		this.postalCode	= postalCode;
		this.phoneNumber = phoneNumber;
	}
	
	public CityCallCenter(){}

	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(cityName);
		dest.writeString(postalCode);
		dest.writeString(phoneNumber);
	}
	
	/**
	 * Android looks up this static CREATOR field to rebuild instances from a Parcel; newArray only
	 * allocates an array of nulls.
	 */
	public static final Parcelable.Creator<CityCallCenter> CREATOR = new Parcelable.Creator< CityCallCenter>() {
		public  CityCallCenter createFromParcel(Parcel in) {
			return new CityCallCenter(in);
		}

		public CityCallCenter[] newArray(int size) {
			return new CityCallCenter[size];
		}
	};
	
	/**
	 * Must read the three strings in the order writeToParcel writes them (cityName, postalCode,
	 * phoneNumber), or the values land in the wrong fields.
	 */
	protected CityCallCenter(Parcel in) {
		cityName 	= in.readString();
		postalCode 	= in.readString();
		phoneNumber = in.readString();
	}
}
