/*
 * Saved view state that carries a map of named Bundles alongside the parent state. writeToParcel
 * writes the count, then all keys, then all Bundles in matching order. The parcel constructor
 * reads them back in that same order to rebuild the map, so the two methods must change together.
 * CREATOR lets the framework restore it with or without a class loader.
 */
package widget.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {
  public final SimpleArrayMap<String, Bundle> states;

  public ExtendableSavedState(Parcel source, ClassLoader loader) {
    super(source, loader);
    final int size = source.readInt();
    final String[] keys = new String[size];
    source.readStringArray(keys);
    final Bundle[] bundles = new Bundle[size];
    source.readTypedArray(bundles, Bundle.CREATOR);
    this.states = new SimpleArrayMap<>(size);
    // Keys and bundles are paired by index: keys[i] was written at the same position as
    // valueAt(i).
    for (int i = 0; i < size; i++) {
      this.states.put(keys[i], bundles[i]);
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    final int size = this.states.size();
    dest.writeInt(size);
    final String[] keys = new String[size];
    final Bundle[] values = new Bundle[size];
    for (int i = 0; i < size; i++) {
      keys[i] = this.states.keyAt(i);
      values[i] = this.states.valueAt(i);
    }
    dest.writeStringArray(keys);
    dest.writeTypedArray(values, 0);
  }

  public static final Parcelable.Creator<ExtendableSavedState> CREATOR =
      new ClassLoaderCreator<ExtendableSavedState>() {
        @Override
        public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
          return new ExtendableSavedState(in, loader);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel in) {
          // A null loader is passed on to the parent state's restore.
          return new ExtendableSavedState(in, null);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
          return new ExtendableSavedState[size];
        }
      };

  @Override
  public String toString() {
    return "ExtendableSavedState{"
        + Integer.toHexString(System.identityHashCode(this))
        + " states="
        + states
        + "}";
  }
}
