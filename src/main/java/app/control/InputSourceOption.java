/*
 * Immutable pairing of a numeric source index with its display label. The constructor rejects a
 * null label, and equality and hashing cover both fields.
 */
package app.control;

import kotlin.jvm.internal.Intrinsics;

public final class InputSourceOption {
    /**
     * InputSpinnerListener copies this value into the activity's serviceGridSourceIndex when the
     * option is selected.
     */
    public final int index;
    public final String label;

    public InputSourceOption(int index, String label) {
        Intrinsics.checkNotNullParameter(label, "label");
        this.index = index;
        this.label = label;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InputSourceOption)) {
            return false;
        }
        InputSourceOption option = (InputSourceOption) other;
        if (this.index != option.index) {
            return false;
        }
        if (!Intrinsics.areEqual(this.label, option.label)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hashCode = Integer.hashCode(this.index);
        // The index is hashed first, so swapping index and label order would change every hash.
        return (hashCode * 31) + this.label.hashCode();
    }

    @Override
    public final String toString() {
        return "InputSourceOption(index=" + this.index + ", label=" + this.label + ")";
    }
}
