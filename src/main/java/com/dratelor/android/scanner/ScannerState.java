package com.dratelor.android.scanner;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A snapshot of a full scan: its status, start time, counts of scanned items and what the progress
 * view shows (the item being scanned, its place among all items).
 */
public class ScannerState implements Parcelable {
	ScannerStatus status = ScannerStatus.IDLE;
	long startTime;
	int appsCount;
	int filesCount;
	int progress;
	int max;
	String currentItem;

	public static final Parcelable.Creator<ScannerState> CREATOR = new Parcelable.Creator<ScannerState>() {
		@Override
		public ScannerState createFromParcel(Parcel in) {
			ScannerState state = new ScannerState();
			state.status = ScannerStatus.values()[in.readInt()];
			state.startTime = in.readLong();
			state.appsCount = in.readInt();
			state.filesCount = in.readInt();
			state.progress = in.readInt();
			state.max = in.readInt();
			state.currentItem = in.readString();
			return state;
		}

		@Override
		public ScannerState[] newArray(int size) {
			return new ScannerState[size];
		}
	};

	public ScannerState() {
	}

	/**
	 * A copy, so a sent state does not change while the scan goes on.
	 */
	ScannerState(ScannerState other) {
		status = other.status;
		startTime = other.startTime;
		appsCount = other.appsCount;
		filesCount = other.filesCount;
		progress = other.progress;
		max = other.max;
		currentItem = other.currentItem;
	}

	public ScannerStatus getStatus() {
		return status;
	}

	public long getStartTime() {
		return startTime;
	}

	public int getTotalCount() {
		return appsCount + filesCount;
	}

	public int getAppsCount() {
		return appsCount;
	}

	public int getFilesCount() {
		return filesCount;
	}

	/**
	 * How many items were scanned before the current one.
	 */
	public int getProgress() {
		return progress;
	}

	/**
	 * How many items the scan holds in all.
	 */
	public int getMax() {
		return max;
	}

	/**
	 * The name of the item being scanned (app label or file name), or null before the first.
	 */
	public String getCurrentItem() {
		return currentItem;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(status.ordinal());
		out.writeLong(startTime);
		out.writeInt(appsCount);
		out.writeInt(filesCount);
		out.writeInt(progress);
		out.writeInt(max);
		out.writeString(currentItem);
	}
}
