/*
 * Groups the monitored receiving cards found by a probe pass with its miss count and error text.
 */
package app.control;

import java.util.List;

public record ReceivingCardScan(
        int misses,
        String error,
        List<ReceivingCardMonitor> cards) {

    @Override
    public String toString() {
        return "ReceivingCardScan(cards=" + cards + ", misses=" + misses + ", error=" + error + ")";
    }
}
