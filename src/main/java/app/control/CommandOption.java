/*
 * Value type pairing a display label with what to send: raw bytes, an ApiRequest, a list of nested
 * commands, or a combination. The constructor fills in defaults for omitted parts from a bit mask,
 * and equality, hashing and text form cover all four fields in a fixed order.
 */
package app.control;

import java.util.Arrays;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * A label with either a raw byte command, a ApiRequest, or a list of sub-commands.
 */
public final class CommandOption {
    /**
     * Nested commands; the flags can default this to an empty list, never null.
     */
    public final List commands;
    public final String label;
    public final byte[] command;
    /**
     * May be null when the option carries no API request.
     */
    public final ApiRequest taurusApi;

    /**
     * Flag bits replace arguments with defaults before the null checks: 2 gives an empty byte
     * array, 4 a null ApiRequest, 8 an empty list. For example flags 6 yields an option that has
     * only its label and commands. Bit 1 has no effect here.
     */
    public CommandOption(String label, byte[] command, ApiRequest api, List commands, int flags) {
        if ((flags & 2) != 0) {
            command = new byte[0];
        }
        if ((flags & 4) != 0) {
            api = null;
        }
        if ((flags & 8) != 0) {
            commands = CollectionsKt.emptyList();
        }
        Intrinsics.checkNotNullParameter(label, "label");
        Intrinsics.checkNotNullParameter(command, "command");
        Intrinsics.checkNotNullParameter(commands, "commands");
        this.label = label;
        this.command = command;
        this.taurusApi = api;
        this.commands = commands;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CommandOption)) {
            return false;
        }
        CommandOption option = (CommandOption) other;
        if (!Intrinsics.areEqual(this.label, option.label)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.command, option.command)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.taurusApi, option.taurusApi)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.commands, option.commands)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31; the byte array is hashed by
        // content and a null ApiRequest contributes 0.
        int hash = this.label.hashCode() * 31;
        int combined = Arrays.hashCode(this.command);
        hash = (hash + combined) * 31;
        ApiRequest api = this.taurusApi;
        int apiHash;
        if (api == null) {
            apiHash = 0;
        } else {
            apiHash = api.hashCode();
        }
        combined = (hash + apiHash) * 31;
        return combined + this.commands.hashCode();
    }

    @Override
    public final String toString() {
        // Arrays.toString prints the byte values rather than the array's identity.
        String commandStr = Arrays.toString(this.command);
        return "CommandOption(label=" + this.label + ", command=" + commandStr + ", taurusApi=" + this.taurusApi + ", commands=" + this.commands + ")";
    }
}
