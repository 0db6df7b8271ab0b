/*
 * Kinds 0 to 9 and 16 format map entries, modules, cards, ports or bytes into short text for
 * invoke(obj); any other kind reaches its default, which prints a byte as unsigned decimal. Kinds
 * 10 to 19 turn reply bytes into names, ids, dotted addresses or percentages for invoke(data,
 * model), looking names up in DisplayCommands tables for the given model. Kind 14 builds a kind 21
 * instance, which lands in the one-argument default, to print each address byte.
 */
package app.control;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * Each instance applies one formatting rule, chosen by kind. invoke(value) formats a single value
 * and invoke(data, model) formats a (bytes, device) pair. Kinds that a method does not handle fall
 * through to its default branch.
 */
public final class ValueFormatter implements Function1, Function2 {
    public final int kind;

    public ValueFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                Map.Entry entry = (Map.Entry) obj;
                Intrinsics.checkNotNullParameter(entry, "it");
                Object key = entry.getKey();
                Object value = entry.getValue();
                // An entry 3 to 5 gives "P3:5".
                return "P" + key + ":" + value;
            case 1:
                Map.Entry portEntry = (Map.Entry) obj;
                Intrinsics.checkNotNullParameter(portEntry, "it");
                return "P" + portEntry.getKey();
            case 2:
                LogicalWallModule logicalWallModule = (LogicalWallModule) obj;
                Intrinsics.checkNotNullParameter(logicalWallModule, "it");
                // Index and geometry joined by colons, e.g. "1:0:0:128:128".
                return logicalWallModule.index() + ":" + logicalWallModule.x() + ":" + logicalWallModule.y() + ":" + logicalWallModule.width() + ":" + logicalWallModule.height();
            case 3:
                Map.Entry countEntry = (Map.Entry) obj;
                Intrinsics.checkNotNullParameter(countEntry, "it");
                // Like kind 0, but with a space after the colon: "P3: 5".
                return "P" + countEntry.getKey() + ": " + countEntry.getValue();
            case 4:
                ReceivingCardMonitor receivingCardMonitor = (ReceivingCardMonitor) obj;
                Intrinsics.checkNotNullParameter(receivingCardMonitor, "it");
                // The card number is zero-padded to three digits; port 2, card 7 gives "P2#007".
                return String.format("P" + receivingCardMonitor.port() + "#%03d", receivingCardMonitor.card());
            case 5:
                return "P" + obj;
            case 6:
                Integer num = (Integer) obj;
                // getClass throws on a null value, so this only checks for null and returns Unit.
                num.getClass();
                return Unit.INSTANCE;
            case 7:
                Map.Entry shortEntry = (Map.Entry) obj;
                Intrinsics.checkNotNullParameter(shortEntry, "it");
                return "P" + shortEntry.getKey();
            case 8:
                // Masking with 255 gives the unsigned value, so byte -1 prints as "ff"; the US
                // locale keeps the digits ASCII.
                return String.format(Locale.US, "%02x", ((Byte) obj).byteValue() & 255);
            case 9:
                // Same as kind 8, but with uppercase hex digits, e.g. "FF".
                return String.format("%02X", ((Byte) obj).byteValue() & 255);
            case 16:
                return String.format("%02X", ((Byte) obj).byteValue() & 255);
            default:
                // Unsigned decimal, so byte -1 gives "255"; kind 14 uses this through kind 21.
                return String.valueOf(((Byte) obj).byteValue() & 255);
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        String hexString;
        // Both casts happen before the switch, so arguments of the wrong type throw for every
        // kind.
        byte[] data = (byte[]) obj;
        ControllerModel model = (ControllerModel) obj2;
        switch (this.kind) {
            case 10:
                Intrinsics.checkNotNullParameter(data, "data");
                Intrinsics.checkNotNullParameter(model, "model");
                // Looks up the first byte as a code among the model's preset items; empty data
                // passes null as the code.
                return DisplayCommands.findNameByCode(ArraysKt.firstOrNull(data), DisplayCommands.getPresetItems(model));
            case 11:
                Intrinsics.checkNotNullParameter(data, "data");
                Intrinsics.checkNotNullParameter(model, "model");
                return DisplayCommands.findFrameName(data, DisplayCommands.getPresetItems(model));
            case 12:
                Intrinsics.checkNotNullParameter(data, "<unused var>");
                Intrinsics.checkNotNullParameter(model, "<unused var>");
                return null;
            case 13:
                Intrinsics.checkNotNullParameter(data, "data");
                Intrinsics.checkNotNullParameter(model, "<unused var>");
                // Empty data gives null rather than a bare "ID " prefix.
                if (data.length != 0) {
                    hexString = "ID ".concat(DisplayCommands.toHexString(data));
                } else {
                    hexString = null;
                }
                return hexString;
            case 14:
                Intrinsics.checkNotNullParameter(data, "data");
                Intrinsics.checkNotNullParameter(model, "<unused var>");
                // Fewer than four bytes gives null; past this check, a longer array is cut to its
                // first four bytes and an array of exactly four is copied whole.
                if (data.length < 4) {
                    return null;
                }
                // first four bytes, joined as a dotted address
                Iterable firstBytes = CollectionsKt.emptyList();
                if (4 < data.length) {
                    ArrayList firstFour = new ArrayList(4);
                    int count = 0;
                    for (byte item : data) {
                        firstFour.add(Byte.valueOf(item));
                        if (++count == 4) {
                            break;
                        }
                    }
                    firstBytes = firstFour;
                } else if (data.length != 0) {
                    if (data.length != 1) {
                        ArrayList allBytes = new ArrayList(data.length);
                        for (byte item : data) {
                            allBytes.add(Byte.valueOf(item));
                        }
                        firstBytes = allBytes;
                    } else {
                        firstBytes = CollectionUtilsKt.singletonListOf(data[0]);
                    }
                }
                return CollectionsKt.joinToString(firstBytes, ".", "", "", -1, "...", new ValueFormatter(21));
            case 15:
                Intrinsics.checkNotNullParameter(data, "data");
                Intrinsics.checkNotNullParameter(model, "<unused var>");
                Number firstByte = ArraysKt.firstOrNull(data);
                if (firstByte != null) {
                    // The first byte is scaled from 0..255 to 0..100; 255 gives 100 and 128 gives
                    // 50.196... before roundToInt. Empty data gives null.
                    return CollectionUtilsKt.roundToInt((firstByte.byteValue() & 255) * 100 / 255.0d) + "%";
                }
                return null;
            case 17:
                Intrinsics.checkNotNullParameter(data, "data");
                Intrinsics.checkNotNullParameter(model, "model");
                // Like kind 11, but the frame is matched against the model's test patterns.
                return DisplayCommands.findFrameName(data, DisplayCommands.getTestPatterns(model));
            case 18:
                Intrinsics.checkNotNullParameter(data, "data");
                Intrinsics.checkNotNullParameter(model, "model");
                return DisplayCommands.findNameByCode(ArraysKt.firstOrNull(data), DisplayCommands.getLayerInputItems(model));
            case 19:
                Intrinsics.checkNotNullParameter(data, "data");
                Intrinsics.checkNotNullParameter(model, "model");
                Integer readStatusByte = DisplayCommands.readStatusByte(data);
                // A null status byte gives null; otherwise the byte is turned into a source name
                // for the model.
                return readStatusByte != null ? DisplayCommands.getSourceName(model, readStatusByte.intValue()) : null;
            default:
                Intrinsics.checkNotNullParameter(data, "<unused var>");
                Intrinsics.checkNotNullParameter(model, "<unused var>");
                // Kinds with no rule here give null, whatever the data.
                return null;
        }
    }
}
