/*
 * Immutable labelled rectangle with integer x, y, width and height. equals compares the label and
 * all four numbers, and hashCode folds them in the same order with multiplier 31.
 */
package app.control;

import kotlin.jvm.internal.Intrinsics;

public final class HLayerWindow {
    /**
     * Dereferenced in hashCode without a null check, so it must be non-null.
     */
    public final String label;
    /**
     * Position and size are stored as given; the class does not check for negative values.
     */
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public HLayerWindow(String label, int x, int y, int width, int height) {
        this.label = label;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HLayerWindow)) {
            return false;
        }
        HLayerWindow hLayerWindow = (HLayerWindow) other;
        if (!Intrinsics.areEqual(this.label, hLayerWindow.label)) {
            return false;
        }
        if (this.x != hLayerWindow.x) {
            return false;
        }
        if (this.y != hLayerWindow.y) {
            return false;
        }
        if (this.width != hLayerWindow.width) {
            return false;
        }
        if (this.height != hLayerWindow.height) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hashCode = this.label.hashCode();
        int fieldHash = Integer.hashCode(this.x);
        // Example: label hash L and x = 5 give (L * 31 + 5) * 31 before y is added.
        hashCode = ((hashCode * 31) + fieldHash) * 31;
        fieldHash = Integer.hashCode(this.y);
        hashCode = (hashCode + fieldHash) * 31;
        fieldHash = Integer.hashCode(this.width);
        hashCode = (hashCode + fieldHash) * 31;
        fieldHash = Integer.hashCode(this.height);
        return hashCode + fieldHash;
    }

    @Override
    public final String toString() {
        return "HLayerWindow(label=" + this.label + ", x=" + this.x + ", y=" + this.y + ", width=" + this.width + ", height=" + this.height + ")";
    }
}
