/*
 * Immutable bundle of one guard check's results: the receiving-card scan, the configuration-screen
 * readback, an optional configuration error message and the input state. equals and hashCode cover
 * all four fields in that order.
 */
package app.control;

import kotlin.jvm.internal.Intrinsics;

public final class GuardSnapshot {
    /**
     * scan, config and input are dereferenced in hashCode, so a snapshot with any of them null
     * throws when hashed.
     */
    public final ReceivingCardScan scan;
    public final ConfigScreenReadback config;
    /**
     * The only nullable field; a null message contributes 0 to the hash.
     */
    public final String configError;
    public final GuardInputState input;

    public GuardSnapshot(ReceivingCardScan scan, ConfigScreenReadback config, String configError, GuardInputState input) {
        this.scan = scan;
        this.config = config;
        this.configError = configError;
        this.input = input;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GuardSnapshot)) {
            return false;
        }
        GuardSnapshot guardSnapshot = (GuardSnapshot) other;
        if (!Intrinsics.areEqual(this.scan, guardSnapshot.scan)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.config, guardSnapshot.config)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.configError, guardSnapshot.configError)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.input, guardSnapshot.input)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int errorHash;
        // Each field is folded in with multiplier 31, so two snapshots with the same parts in
        // different fields hash differently.
        int hashCode = this.scan.hashCode() * 31;
        hashCode = (hashCode + this.config.hashCode()) * 31;
        if (this.configError == null) {
            errorHash = 0;
        } else {
            errorHash = this.configError.hashCode();
        }
        hashCode = (hashCode + errorHash) * 31;
        return hashCode + this.input.hashCode();
    }

    @Override
    public final String toString() {
        return "GuardSnapshot(scan=" + this.scan + ", config=" + this.config + ", configError=" + this.configError + ", input=" + this.input + ")";
    }
}
