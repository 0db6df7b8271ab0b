/*
 * Lets Kotlin's grouping helpers count receiving cards per port. sourceIterator walks the list in
 * order, and keyOf reads each card's port.
 */
package app.control;

import java.util.Iterator;
import java.util.List;
import kotlin.collections.Grouping;

/** Groups receiving-card records by port for CollectionUtilsKt.eachCount; every kind keys by port. */
public final class CardsByPort implements Grouping<Object, Integer> {
    public final List cards;

    public CardsByPort(List cards, int kind) {
        this.cards = cards;
    }

    @Override
    public Iterator<Object> sourceIterator() {
        return cards.iterator();
    }

    @Override
    public Integer keyOf(Object element) {
        // An element that is not a ReceivingCardMonitor throws ClassCastException.
        return ((ReceivingCardMonitor) element).port();
    }
}
