/*
 * Saves view state as a parent state plus a map from string keys to Bundles, and carries it
 * through a Parcel. writeToParcel writes the parent state, then the entry count, then every key as
 * one string array, then every bundle as one typed array. The private parcel constructor reads
 * them back in that same order and rebuilds the map by pairing entries at the same index. Both
 * createFromParcel variants go to that constructor, and the one without a loader passes null.
 */
package com.google.android.material.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public final class ExtendableSavedState extends AbsSavedState {
   public static final Creator<ExtendableSavedState> CREATOR = new ClassLoaderCreator<ExtendableSavedState>() {
      public final ExtendableSavedState createFromParcel(Parcel parcel, ClassLoader loader) {
         return new ExtendableSavedState(parcel, loader);
      }

      public final ExtendableSavedState createFromParcel(Parcel parcel) {
         return new ExtendableSavedState(parcel, null);
      }

      public final ExtendableSavedState[] newArray(int size) {
         return new ExtendableSavedState[size];
      }
   };
   /**
    * Each entry is written as the key and the bundle at the same index, so the i-th key always
    * travels with the i-th bundle.
    */
   public final SimpleArrayMap<String, Bundle> extendableStates;

   public ExtendableSavedState(Parcelable superState) {
      super(superState);
      this.extendableStates = new SimpleArrayMap<>();
   }
   private ExtendableSavedState(Parcel parcel, ClassLoader loader) {
      super(parcel, loader);
      // The count has to be read before the arrays because both arrays are sized from it, and
      // readStringArray and readTypedArray fill arrays that already have the written length.
      int count = parcel.readInt();
      String[] keys = new String[count];
      parcel.readStringArray(keys);
      Bundle[] bundles = new Bundle[count];
      parcel.readTypedArray(bundles, Bundle.CREATOR);
      this.extendableStates = new SimpleArrayMap<>(count);

      for(int i = 0; i < count; ++i) {
         this.extendableStates.put(keys[i], bundles[i]);
      }
   }

   public final String toString() {
      return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " states=" + this.extendableStates + "}";
   }

   public final void writeToParcel(Parcel parcel, int flags) {
      super.writeToParcel(parcel, flags);
      int size = this.extendableStates.size();
      parcel.writeInt(size);
      String[] keys = new String[size];
      Bundle[] bundles = new Bundle[size];

      // Splits the map into two parallel arrays. For two entries, keys[0] and bundles[0] come from
      // keyAt(0) and valueAt(0), and keys[1] and bundles[1] come from keyAt(1) and valueAt(1).
      for(int i = 0; i < size; ++i) {
         keys[i] = this.extendableStates.keyAt(i);
         bundles[i] = this.extendableStates.valueAt(i);
      }

      parcel.writeStringArray(keys);
      parcel.writeTypedArray(bundles, 0);
   }
}
