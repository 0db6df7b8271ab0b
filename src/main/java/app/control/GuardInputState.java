/*
 * Immutable snapshot of input state for the guard: the selected input name, whether it has a
 * signal, the inputs reporting a signal, a list of per-input signals, and an optional error. Only
 * the two lists are dereferenced in hashCode, so they must be non-null while the other three
 * fields may be null.
 */
package app.control;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class GuardInputState {
    public final String selectedInput;
    /**
     * A Boolean rather than a boolean, so null can mean the signal state is unknown, separate from
     * true or false.
     */
    public final Boolean selectedHasSignal;
    public final List signalInputs;
    public final List signals;
    public final String error;

    /**
     * Accepts an ArrayList for signalInputs but stores it as a List reference.
     */
    public GuardInputState(String selectedInput, Boolean selectedHasSignal, ArrayList signalInputs, List signals, String error) {
        this.selectedInput = selectedInput;
        this.selectedHasSignal = selectedHasSignal;
        this.signalInputs = signalInputs;
        this.signals = signals;
        this.error = error;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GuardInputState)) {
            return false;
        }
        GuardInputState guardInputState = (GuardInputState) other;
        if (!Intrinsics.areEqual(this.selectedInput, guardInputState.selectedInput)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.selectedHasSignal, guardInputState.selectedHasSignal)) {
            return false;
        }
        // List equality compares elements in order, so the same inputs in a different order are
        // not equal.
        if (!Intrinsics.areEqual(this.signalInputs, guardInputState.signalInputs)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.signals, guardInputState.signals)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.error, guardInputState.error)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        String selected = this.selectedInput;
        int errorHash = 0;
        int selectedHash;
        if (selected == null) {
            selectedHash = 0;
        } else {
            selectedHash = selected.hashCode();
        }
        // Null selectedInput, selectedHasSignal and error each add 0. With all three null and both
        // lists empty, each empty list hashes to 1, giving ((0 + 1) * 31 + 1) * 31 = 992.
        int hash = selectedHash * 31;
        Boolean hasSignal = this.selectedHasSignal;
        int signalHash = 0;
        if (hasSignal != null) {
            signalHash = hasSignal.hashCode();
        }
        int combined = (((((hash + signalHash) * 31) + this.signalInputs.hashCode()) * 31) + this.signals.hashCode()) * 31;
        String error = this.error;
        if (error != null) {
            errorHash = error.hashCode();
        }
        return combined + errorHash;
    }

    @Override
    public final String toString() {
        return "GuardInputState(selectedInput=" + this.selectedInput + ", selectedHasSignal=" + this.selectedHasSignal + ", signalInputs=" + this.signalInputs + ", signals=" + this.signals + ", error=" + this.error + ")";
    }
}
