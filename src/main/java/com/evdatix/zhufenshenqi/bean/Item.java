/*
 * Parcelable photo entry holding an id and a path. writeToParcel and the private Parcel
 * constructor handle the two fields in the same order. CREATOR is the static field Android looks
 * up to rebuild items, and arrays of items, from a Parcel.
 */
package com.evdatix.zhufenshenqi.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选中的照片：its MediaStore id and its file path.
 */
public class Item implements Parcelable {

	private long photoID;
	private String photoPath;

	public Item() {
	}

	/**
	 * Must read in exactly the order writeToParcel writes, the long first and then the string;
	 * swapping either side would corrupt both fields.
	 */
	private Item(Parcel in) {
		photoID = in.readLong();
		photoPath = in.readString();
	}

	public long getPhotoID() {
		return photoID;
	}

	public void setPhotoID(long photoID) {
		this.photoID = photoID;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the contents mask is 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(photoID);
		dest.writeString(photoPath);
	}

	public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {

		@Override
		public Item createFromParcel(Parcel source) {
			return new Item(source);
		}

		@Override
		public Item[] newArray(int size) {
			return new Item[size];
		}
	};

	@Override
	public String toString() {
		return "Item [photoID=" + photoID + ", photoPath=" + photoPath + "]";
	}
}
