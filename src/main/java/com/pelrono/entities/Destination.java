/*
 * Holds one test destination: its display text, id, address, name, numeric type, kind and two
 * flags. It moves between Android components as a Parcel. Equality and hashing use only Id,
 * Address, Name, Type and Kind. Two destinations that differ only in Display, isTitle or isSecure
 * therefore count as equal.
 */
package com.pelrono.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class Destination implements Parcelable {
    
    /**
     * Leaves every field at its default: strings null, Id and Type 0, both flags false.
     */
    public Destination() {}

    public String Display;
    public int Id;
    public String Address;
    public String Name;
    public int Type;
    public String Kind;

    public boolean isTitle = false;
    public boolean isSecure = false;

    /**
     * Only Address and isSecure are set. Id and Type stay 0, and the other strings stay null.
     */
    public Destination(String address, boolean isSecure) {
        this.Address = address;
        this.isSecure = isSecure;
    }
   
    /**
     * Starts from Id and folds in the other compared fields with multiplier 31, with null strings
     * adding 0. It covers the same five fields as equals, so equal objects get equal hashes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = Id;
        result = prime * result + ((Address == null) ? 0 : Address.hashCode());
        result = prime * result + ((Name == null) ? 0 : Name.hashCode());
        result = prime * result + Type;
        result = prime * result + ((Kind == null) ? 0 : Kind.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Destination other = (Destination) obj;
        if (Address == null) {
            if (other.Address != null)
                return false;
        } else if (!Address.equals(other.Address))
            return false;
        if (Name == null) {
            if (other.Name != null)
                return false;
        } else if (!Name.equals(other.Name))
            return false;
        if (Type != other.Type)
            return false;
        if (Kind == null) {
            if (other.Kind != null)
                return false;
        } else if (!Kind.equals(other.Kind))
            return false;
        if (Id != other.Id)
            return false;
        return true;
    }
    
 // Parcelable methods
    private Destination(Parcel in) {
        // Must read in exactly the order writeToParcel writes: Display, Id, Address, Name, Type,
        // Kind, then the two flags. Swapping any two reads would shift every later field.
        Display = in.readString();
        Id = in.readInt();
        Address = in.readString();
        Name = in.readString();
        Type = in.readInt();
        Kind = in.readString();
        isTitle = in.readInt() == 1;
        isSecure = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Display);
        dest.writeInt(Id);
        dest.writeString(Address);
        dest.writeString(Name);
        dest.writeInt(Type);
        dest.writeString(Kind);
        // Flags travel as ints, 1 for true and 0 for false; on reading, only 1 becomes true.
        dest.writeInt(isTitle ? 1 : 0);
        dest.writeInt(isSecure ? 1 : 0);
    }

    /**
     * Android uses this public static field to rebuild single Destination objects and arrays of
     * them from a Parcel.
     */
    public static final Parcelable.Creator<Destination> CREATOR = new Parcelable.Creator<Destination>() {
        public Destination createFromParcel(Parcel in) {
            return new Destination(in);
        }

        public Destination[] newArray(int size) {
            return new Destination[size];
        }
    };
    
}
