/*
 * Immutable pairing of an input label with whether that input currently has a signal. Two monitors
 * are equal only when both label and signal match, and the hash combines them as label hash times
 * 31 plus the Boolean hash.
 */
package app.control;

import kotlin.jvm.internal.Intrinsics;

public final class InputSignalMonitor {
    public final String label;
    /**
     * A primitive boolean, so there is no unknown state here.
     */
    public final boolean signal;

    public InputSignalMonitor(String label, boolean signal) {
        this.label = label;
        this.signal = signal;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InputSignalMonitor)) {
            return false;
        }
        InputSignalMonitor inputSignalMonitor = (InputSignalMonitor) other;
        if (!Intrinsics.areEqual(this.label, inputSignalMonitor.label)) {
            return false;
        }
        if (this.signal != inputSignalMonitor.signal) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The label is dereferenced directly, so it must be non-null for hashing.
        int hashCode = this.label.hashCode();
        int signalHash = Boolean.hashCode(this.signal);
        return (hashCode * 31) + signalHash;
    }

    @Override
    public final String toString() {
        return "InputSignalMonitor(label=" + this.label + ", signal=" + this.signal + ")";
    }
}
