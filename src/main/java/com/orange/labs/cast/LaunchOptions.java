package com.orange.labs.cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.orange.labs.cast.common.Utils;

import java.util.Arrays;
import java.util.Locale;

/**
 * Application launch options
 *
 */
public class LaunchOptions implements Parcelable {

    private boolean mRelaunchIfRunning;
    private String mLanguage;

    private LaunchOptions(boolean relaunchIfRunning, String language) {
        this.mRelaunchIfRunning = relaunchIfRunning;
        this.mLanguage = language;
    }

    /**
     * Defaults are no relaunch and the language of the device's default locale at the moment of
     * construction.
     */
    public LaunchOptions() {
        this(false, Utils.getStringFromLocale(Locale.getDefault()));
    }

    private LaunchOptions(Builder builder) {
        this.mRelaunchIfRunning = builder.mRelaunchIfRunning;
        this.mLanguage = builder.mLanguage;
    }

    /**
     * Sets the flag determining whether to relaunch the application if it is already running.
     */
    public void setRelaunchIfRunning(boolean relaunchIfRunning) {
        mRelaunchIfRunning = relaunchIfRunning;
    }

    /**
     * Returns whether to relaunch the application if it is already running.
     */
    public boolean getRelaunchIfRunning() {
        return mRelaunchIfRunning;
    }

    /**
     * Sets the language that will be used by the application
     */
    public void setLanguage(final String language) {
        mLanguage = language;
    }

    /**
     * Returns the language used by the application
     */
    public String getLanguage() {
        return mLanguage;
    }

    @Override
    public String toString() {
        return String.format("LaunchOptions(relaunchIfRunning=%b, language=%s)",
                mRelaunchIfRunning,
                mLanguage
        );
    }

    @SuppressWarnings("WeakerAccess")
    public static final class Builder {
        private boolean mRelaunchIfRunning = false;
        private String mLanguage;

        public Builder() {
            // Same default as the no-arg constructor: the default locale is read when the builder
            // is created, not when build is called.
            mLanguage = Utils.getStringFromLocale(Locale.getDefault());
        }

        /**
         * Sets the flag determining whether to relaunch the application if it is already running
         */
        public Builder setRelaunchIfRunning(boolean relaunchIfRunning) {
            mRelaunchIfRunning = relaunchIfRunning;
            return this;
        }

        /**
         * Sets the locale hint that will be used by the application
         * @param locale The locale to set
         */
        public Builder setLocale(final Locale locale) {
            mLanguage = Utils.getStringFromLocale(locale);
            return this;
        }

        /**
         * Creates a new LaunchOptions.
         */
        public LaunchOptions build() {
            return new LaunchOptions(this);
        }
    }

    /**
     * Rebuilds an instance from the layout written by writeToParcel.
     */
    public static final Parcelable.Creator<LaunchOptions> CREATOR = new Parcelable.Creator<LaunchOptions>() {
        @Override
        public LaunchOptions createFromParcel(Parcel source) {
            return new LaunchOptions(source);
        }

        @Override
        public LaunchOptions[] newArray(int size) {
            return new LaunchOptions[size];
        }
    };

    @SuppressWarnings("WeakerAccess")
    public LaunchOptions(Parcel source) {
        // Read order must match writeToParcel: the int flag first (1 means true), then the
        // language string.
        mRelaunchIfRunning = source.readInt() == 1;
        mLanguage = source.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is written as the int 1 or 0. Keep this order in step with the Parcel
        // constructor.
        dest.writeInt(mRelaunchIfRunning ? 1 : 0);
        dest.writeString(mLanguage);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if (!(o instanceof LaunchOptions)) {
            return false;
        }

        LaunchOptions other = (LaunchOptions) o;

        // Equality uses the relaunch flag and the language. hashCode uses the same two fields, so
        // equal objects hash equal.
        return mRelaunchIfRunning==other.mRelaunchIfRunning &&
                mLanguage.equals(other.mLanguage);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(
                new Object[]{mRelaunchIfRunning, mLanguage});
    }
}
