/*
 * A value holder that pairs an accent value with a map of buttons, with equality, hashing and text
 * form all built from both fields.
 */
package app.control;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CommandButtonGroup {
    public final int accent;
    public final Map buttons;

    public CommandButtonGroup(int accent, LinkedHashMap buttons) {
        this.accent = accent;
        this.buttons = buttons;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CommandButtonGroup)) {
            return false;
        }
        CommandButtonGroup commandButtonGroup = (CommandButtonGroup) obj;
        if (this.accent != commandButtonGroup.accent) {
            return false;
        }
        // Intrinsics.areEqual treats two null maps as equal and otherwise uses Map.equals, so two
        // maps with the same entries match even if their insertion order differs.
        if (!Intrinsics.areEqual(this.buttons, commandButtonGroup.buttons)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the two hashes as buttons + 31 * accent. For example, accent 2 with an empty
        // map (hash 0) gives 62.
        return this.buttons.hashCode() + (Integer.hashCode(this.accent) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CommandButtonGroup(accent=");
        sb.append(this.accent);
        sb.append(", buttons=");
        sb.append(this.buttons);
        sb.append(')');
        return sb.toString();
    }
}
