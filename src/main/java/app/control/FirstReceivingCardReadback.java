/*
 * Immutable readback for one receiving card, identified by port and card number, with its
 * temperature and voltage as text and an optional brightness percent. equals compares all five
 * fields, and hashCode folds them in the same order with multiplier 31.
 */
package app.control;

import kotlin.jvm.internal.Intrinsics;

public final class FirstReceivingCardReadback {
    /**
     * Port and card are primitive ints and are compared with != rather than equals.
     */
    public final int port;
    public final int card;
    /**
     * Temperature and voltage are kept as text exactly as supplied; the constructor does not check
     * them for null, but hashCode dereferences both, so a null one makes hashCode throw.
     */
    public final String temperature;
    public final String voltage;
    /**
     * Nullable, so an unread brightness stays distinct from 0 percent.
     */
    public final Integer brightnessPercent;

    public FirstReceivingCardReadback(int port, int card, String temperature, String voltage, Integer brightnessPercent) {
        this.port = port;
        this.card = card;
        this.temperature = temperature;
        this.voltage = voltage;
        this.brightnessPercent = brightnessPercent;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FirstReceivingCardReadback)) {
            return false;
        }
        FirstReceivingCardReadback firstReceivingCardReadback = (FirstReceivingCardReadback) other;
        if (this.port != firstReceivingCardReadback.port) {
            return false;
        }
        if (this.card != firstReceivingCardReadback.card) {
            return false;
        }
        if (!Intrinsics.areEqual(this.temperature, firstReceivingCardReadback.temperature)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.voltage, firstReceivingCardReadback.voltage)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.brightnessPercent, firstReceivingCardReadback.brightnessPercent)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Example: port 1, card 2 starts as 31, then (31 + 2) * 31 = 1023 before the text fields
        // are added.
        int hash = Integer.hashCode(this.port) * 31;
        hash = (hash + Integer.hashCode(this.card)) * 31;
        hash = (hash + this.temperature.hashCode()) * 31;
        hash = (hash + this.voltage.hashCode()) * 31;
        Integer brightnessPercent = this.brightnessPercent;
        int brightnessHash;
        // A null brightness adds 0 to the final hash.
        if (brightnessPercent == null) {
            brightnessHash = 0;
        } else {
            brightnessHash = brightnessPercent.hashCode();
        }
        return hash + brightnessHash;
    }

    @Override
    public final String toString() {
        return "FirstReceivingCardReadback(port=" + this.port + ", card=" + this.card + ", temperature=" + this.temperature + ", voltage=" + this.voltage + ", brightnessPercent=" + this.brightnessPercent + ")";
    }
}
