package com.zaldalin.fac.finder.reportaproblem.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.velvitia.profilemanager.models.Error;

public class SubmitResponse implements Parcelable {

    @Expose
    private Error errorStatus;

    /**
     * 
     * @return
     *     The errorStatus
     */
    public Error getErrorStatus() {
        return errorStatus;
    }

    /**
     * 
     * @param errorStatus
     *     The errorStatus
     */
    public void setErrorStatus(Error errorStatus) {
        this.errorStatus = errorStatus;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeValue records the value's type along with it, so readValue in the Parcel
		// constructor must read it back in the same order with a class loader that can resolve
		// Error.
		dest.writeValue(errorStatus);		
	}
	
	
    protected SubmitResponse(Parcel in) {
        // Reads back the single value written by writeToParcel; null round-trips as null.
        errorStatus = (Error) in.readValue(Error.class.getClassLoader());
    }

    public static final Parcelable.Creator<SubmitResponse> CREATOR = new Parcelable.Creator<SubmitResponse>() {
        @Override
        public SubmitResponse createFromParcel(Parcel source) {
            return new SubmitResponse(source);
        }

        @Override
        public SubmitResponse[] newArray(int size) {
            return new SubmitResponse[size];
        }
    };

}
