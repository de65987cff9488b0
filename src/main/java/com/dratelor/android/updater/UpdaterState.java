/*
 * Only the status is written, as the enum's ordinal or -1 for null. CREATOR reads that int back
 * through UpdateStatus.values(), so reordering UpdateStatus changes what a written ordinal means.
 */
package com.dratelor.android.updater;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state of an update, sent in the "state" extra of dratelor.intent.action.UPDATE_STATE_CHANGED.
 */
public final class UpdaterState implements Parcelable {
	private UpdateStatus status;

	public static final Parcelable.Creator<UpdaterState> CREATOR = new Parcelable.Creator<UpdaterState>() {
		@Override
		public UpdaterState createFromParcel(Parcel in) {
			final UpdaterState state = new UpdaterState();
			final int status = in.readInt();
			// Reading -1 gives null, and 2 gives FINISHED.
			state.status = status < 0 ? null : UpdateStatus.values()[status];
			return state;
		}

		@Override
		public UpdaterState[] newArray(int size) {
			return new UpdaterState[size];
		}
	};

	public UpdateStatus getStatus() {
		return status;
	}

	public void setStatus(UpdateStatus status) {
		this.status = status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(status == null ? -1 : status.ordinal());
	}
}
