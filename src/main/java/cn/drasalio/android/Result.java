package cn.drasalio.android;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a sub-service call gives back through ICallback.done: a bundle of values ("files",
 * "file", "message", "url", "result" ...), an optional result object (FileInfo, Bundle, UserInfo,
 * ShareInfo ...) and the error, null on success.
 */
public class Result<T> implements Parcelable {
    private Bundle mBundle;
    private Throwable mError;
    private T mResult;

    public Result() {
        mBundle = new Bundle();
    }

    @SuppressWarnings("unchecked")
    protected Result(Parcel in) {
        ClassLoader loader = Result.class.getClassLoader();
        mBundle = in.readBundle(loader);
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        mError = (Throwable) in.readSerializable();
        mResult = (T) in.readValue(loader);
    }

    /**
     * Never null.
     */
    public Bundle getBundle() {
        return mBundle;
    }

    public boolean isSuccess() {
        return mError == null;
    }

    public Throwable getError() {
        return mError;
    }

    public void setError(Throwable error) {
        mError = error;
    }

    public T getResult() {
        return mResult;
    }

    public void setResult(T result) {
        mResult = result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(mBundle);
        dest.writeSerializable(mError);
        dest.writeValue(mResult);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Result> CREATOR = new Creator<Result>() {
        @Override
        public Result createFromParcel(Parcel in) {
            return new Result(in);
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }
    };

    @Override
    public String toString() {
        return "Result{success=" + isSuccess() + ", error=" + mError + ", result=" + mResult
                + ", bundle=" + mBundle + "}";
    }
}
