package com.google.android.material.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.b.g;

/**
 * Saved view state that carries, besides the parent state, a map of named Bundles; the parcel
 * holds the map size, then all keys, then all Bundles in the same index order.
 */
public final class a_2 extends androidx.d.a.a_2 {
   public static final Creator<a_2> CREATOR = new ClassLoaderCreator<a_2>() {
      public final a_2 createFromParcel(Parcel parcel, ClassLoader loader) {
         return new a_2(parcel, loader);
      }

      public final a_2 createFromParcel(Parcel parcel) {
         return new a_2(parcel, null);
      }

      public final a_2[] newArray(int size) {
         return new a_2[size];
      }
   };
   public final g<String, Bundle> a;

   public a_2(Parcelable superState) {
      super(superState);
      this.a = new g();
   }
   private a_2(Parcel parcel, ClassLoader loader) {
      super(parcel, loader);
      // Read order must mirror writeToParcel: count, key array, Bundle array; any change on one
      // side breaks the other.
      int count = parcel.readInt();
      String[] keys = new String[count];
      parcel.readStringArray(keys);
      Bundle[] bundles = new Bundle[count];
      parcel.readTypedArray(bundles, Bundle.CREATOR);
      this.a = new g(count);

      // Keys and bundles are paired by index, so keys[i] belongs to bundles[i].
      for(int i = 0; i < count; ++i) {
         this.a.put(keys[i], bundles[i]);
      }
   }

   public final String toString() {
      return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " states=" + this.a + "}";
   }

   public final void writeToParcel(Parcel parcel, int flags) {
      super.writeToParcel(parcel, flags);
      int size = this.a.size();
      parcel.writeInt(size);
      String[] keys = new String[size];
      Bundle[] bundles = new Bundle[size];

      // Copy by index so both arrays line up for the reader's pairing loop.
      for(int i = 0; i < size; ++i) {
         keys[i] = this.a.b(i);
         bundles[i] = this.a.c(i);
      }

      parcel.writeStringArray(keys);
      parcel.writeTypedArray(bundles, 0);
   }
}
