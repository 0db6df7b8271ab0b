/*
 * Immutable record of one configuration-screen readback: a status, a port label, optional window
 * geometry, three raw text fields and an optional error. The full constructor rejects nulls for
 * the status, port and raw fields; a second constructor fills omitted values from a bit mask and
 * always uses "--" as the port. withPort is the way to change only the port, and equals, hashCode
 * and toString cover all twelve fields.
 */
package app.control;

import kotlin.jvm.internal.Intrinsics;

public final class ConfigScreenReadback {
    public final String status;
    public final String port;
    /**
     * The six window Integers are nullable, so a coordinate that was not obtained stays null
     * instead of being confused with 0.
     */
    public final Integer windowX;
    public final Integer windowY;
    public final Integer windowWidth;
    public final Integer windowHeight;
    public final Integer windowRight;
    public final Integer windowBottom;
    /**
     * The three raw fields are never null; the defaulting constructor uses an empty string for
     * them.
     */
    public final String raw0020;
    public final String raw0040;
    public final String raw01E8;
    /**
     * Null when no error was recorded.
     */
    public final String error;

    public ConfigScreenReadback(String status, String port, Integer x, Integer y, Integer width, Integer height, Integer right, Integer bottom, String raw0020, String raw0040, String raw01E8, String error) {
        Intrinsics.checkNotNullParameter(status, "status");
        Intrinsics.checkNotNullParameter(port, "port");
        Intrinsics.checkNotNullParameter(raw0020, "raw0020");
        Intrinsics.checkNotNullParameter(raw0040, "raw0040");
        Intrinsics.checkNotNullParameter(raw01E8, "raw01E8");
        this.status = status;
        this.port = port;
        this.windowX = x;
        this.windowY = y;
        this.windowWidth = width;
        this.windowHeight = height;
        this.windowRight = right;
        this.windowBottom = bottom;
        this.raw0020 = raw0020;
        this.raw0040 = raw0040;
        this.raw01E8 = raw01E8;
        this.error = error;
    }

    // Bits in defaults select the default value for the matching parameter; the port is always "--".
    public ConfigScreenReadback(String status, Integer x, Integer y, Integer width, Integer height, Integer right, Integer bottom, String raw0020, String raw0040, String raw01E8, String error, int defaults) {
        // Each bit swaps in a default: 1 sets status "NOT_READ", 4 to 128 null the six window
        // values in order, 256 to 1024 make the raw fields empty, and 2048 nulls the error. For
        // example defaults 1 | 4 | 2048 gives status "NOT_READ", a null windowX and a null error,
        // with the other arguments kept. Bit 2 matches no parameter.
        this((defaults & 1) != 0 ? "NOT_READ" : status, "--", (defaults & 4) != 0 ? null : x, (defaults & 8) != 0 ? null : y, (defaults & 16) != 0 ? null : width, (defaults & 32) != 0 ? null : height, (defaults & 64) != 0 ? null : right, (defaults & 128) != 0 ? null : bottom, (defaults & 256) != 0 ? "" : raw0020, (defaults & 512) != 0 ? "" : raw0040, (defaults & 1024) != 0 ? "" : raw01E8, (defaults & 2048) != 0 ? null : error);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ConfigScreenReadback)) {
            return false;
        }
        ConfigScreenReadback config = (ConfigScreenReadback) other;
        // Compares all twelve fields, nulls included, so two readbacks that differ only in port
        // are not equal.
        if (!Intrinsics.areEqual(this.status, config.status)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.port, config.port)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.windowX, config.windowX)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.windowY, config.windowY)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.windowWidth, config.windowWidth)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.windowHeight, config.windowHeight)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.windowRight, config.windowRight)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.windowBottom, config.windowBottom)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.raw0020, config.raw0020)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.raw0040, config.raw0040)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.raw01E8, config.raw01E8)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.error, config.error)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Status, port and the raw fields are hashed directly because the constructor guarantees
        // they are non-null; each nullable field contributes 0 when null, and every step
        // multiplies the running total by 31.
        int hash = this.status.hashCode() * 31;
        int fieldHash = this.port.hashCode();
        hash = (hash + fieldHash) * 31;
        Integer windowX = this.windowX;
        if (windowX == null) {
            fieldHash = 0;
        } else {
            fieldHash = windowX.hashCode();
        }
        hash = (hash + fieldHash) * 31;
        Integer windowY = this.windowY;
        if (windowY == null) {
            fieldHash = 0;
        } else {
            fieldHash = windowY.hashCode();
        }
        hash = (hash + fieldHash) * 31;
        Integer windowWidth = this.windowWidth;
        if (windowWidth == null) {
            fieldHash = 0;
        } else {
            fieldHash = windowWidth.hashCode();
        }
        hash = (hash + fieldHash) * 31;
        Integer windowHeight = this.windowHeight;
        if (windowHeight == null) {
            fieldHash = 0;
        } else {
            fieldHash = windowHeight.hashCode();
        }
        hash = (hash + fieldHash) * 31;
        Integer windowRight = this.windowRight;
        if (windowRight == null) {
            fieldHash = 0;
        } else {
            fieldHash = windowRight.hashCode();
        }
        hash = (hash + fieldHash) * 31;
        Integer windowBottom = this.windowBottom;
        if (windowBottom == null) {
            fieldHash = 0;
        } else {
            fieldHash = windowBottom.hashCode();
        }
        hash = (hash + fieldHash) * 31;
        fieldHash = this.raw0020.hashCode();
        hash = (hash + fieldHash) * 31;
        fieldHash = this.raw0040.hashCode();
        hash = (hash + fieldHash) * 31;
        fieldHash = this.raw01E8.hashCode();
        hash = (hash + fieldHash) * 31;
        String error = this.error;
        if (error == null) {
            fieldHash = 0;
        } else {
            fieldHash = error.hashCode();
        }
        return hash + fieldHash;
    }

    @Override
    public final String toString() {
        // The window fields print under the short names x, y, width, height, right and bottom.
        return "ConfigScreenReadback(status=" + this.status + ", port=" + this.port + ", x=" + this.windowX + ", y=" + this.windowY + ", width=" + this.windowWidth + ", height=" + this.windowHeight + ", right=" + this.windowRight + ", bottom=" + this.windowBottom + ", raw0020=" + this.raw0020 + ", raw0040=" + this.raw0040 + ", raw01E8=" + this.raw01E8 + ", error=" + this.error + ")";
    }

    /**
     * Builds a new instance with every field copied except the port; the argument instance is left
     * unchanged.
     */
    public static ConfigScreenReadback withPort(ConfigScreenReadback config, String port) {
        ConfigScreenReadback copy = new ConfigScreenReadback(config.status, port, config.windowX, config.windowY, config.windowWidth, config.windowHeight, config.windowRight, config.windowBottom, config.raw0020, config.raw0040, config.raw01E8, config.error);
        return copy;
    }
}
