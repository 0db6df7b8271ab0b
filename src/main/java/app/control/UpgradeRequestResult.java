/*
 * Holds a request id and a message, with equality, hashing and text output based on both fields.
 */
package app.control;

import kotlin.jvm.internal.Intrinsics;

public final class UpgradeRequestResult {
    public final String requestId;
    public final String message;

    public UpgradeRequestResult(String requestId, String message) {
        this.requestId = requestId;
        this.message = message;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpgradeRequestResult)) {
            return false;
        }
        UpgradeRequestResult upgradeRequestResult = (UpgradeRequestResult) obj;
        // areEqual treats two nulls as equal, so equals accepts null fields.
        return Intrinsics.areEqual(this.requestId, upgradeRequestResult.requestId) && Intrinsics.areEqual(this.message, upgradeRequestResult.message);
    }

    @Override
    public final int hashCode() {
        // Both fields are dereferenced here, so hashCode needs them non-null; requestId is
        // weighted by 31 before message is added.
        return this.message.hashCode() + (this.requestId.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "UpgradeRequestResult(requestId=" + this.requestId + ", message=" + this.message + ")";
    }
}
