/*
 * An event read from the events query, passed between components as a Parcelable that writes its
 * id and then its name.
 */
package com.garbevia.inventory.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An event that items are checked out to. Events sort by name, and the spinner shows the name.
 */
public class Event implements Parcelable, Comparable<Event> {
    public String id;
    public String name;

    public Event() {
    }

    /**
     * Reads in the same order writeToParcel writes; changing one order without the other swaps the
     * two fields.
     */
    private Event(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public int compareTo(Event other) {
        // Plain String order, so uppercase names sort before lowercase ones: "Zoo" comes before
        // "apple".
        return name.compareTo(other.name);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
