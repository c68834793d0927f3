/*
 * Describes one instruction with a title, subtitle, optional image resource and a count flag, and
 * can be passed through a Parcel. The image is a nullable Integer, so it is written with
 * writeValue and read back with readValue, in the same order as the strings and the flag.
 */
package com.sybevan.kamigami2.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;

public class Instruction implements Parcelable {

    protected String title;
    protected String subtitle;
    protected Integer imageResource;

    protected boolean isCount;

    public Instruction(Integer imageResource, String title, String subtitle, boolean isCount) {
        this.imageResource = imageResource;
        this.title = title;
        this.subtitle = subtitle;
        this.isCount = isCount;
    }

    public Integer getImageResource() {
        return imageResource;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isCount() {
        return isCount;
    }

    /**
     * Changes the image only for count instructions; for any other instruction the call does
     * nothing.
     */
    public void setImageResourceCount(@DrawableRes int resource) {
        if (isCount()) {
            this.imageResource = resource;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.imageResource);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        // The flag is written as one byte and restored as true for any non-zero byte.
        dest.writeByte(this.isCount ? (byte) 1 : (byte) 0);
    }

    protected Instruction(Parcel in) {
        // The cast is needed because readValue returns Object; an image written as null reads back
        // as null.
        this.imageResource = (Integer) in.readValue(Integer.class.getClassLoader());
        this.title = in.readString();
        this.subtitle = in.readString();
        this.isCount = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Instruction> CREATOR = new Parcelable.Creator<Instruction>() {
        @Override
        public Instruction createFromParcel(Parcel source) {
            return new Instruction(source);
        }

        @Override
        public Instruction[] newArray(int size) {
            return new Instruction[size];
        }
    };
}
