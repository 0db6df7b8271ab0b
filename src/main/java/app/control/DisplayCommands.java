/*
 * Builds, for each processor model, the command lists the screens offer: test patterns, presets,
 * layer inputs and info reads. Each entry is a CommandOption that carries either a ready binary
 * frame or an ApiRequest. Binary frames are assembled by readFrame, writeFrame and
 * buildLayerFrame, and each ends with the two bytes from checksum. withAddress strips that
 * checksum, patches the address byte and appends a new one. The parse helpers turn replies back
 * into text, and findFrameName and findNameByCode map reply bytes to labels by matching them
 * against these same lists. The only shared state is the pair of static source tables read by
 * parseSourceStates.
 */
package app.control;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

public abstract class DisplayCommands {

    // Input code reported by the controller -> display name
    public static final LinkedHashMap sourceNames;
    // Order in which input states are reported
    public static final List sourceCodes;

    static {
        // sourceNames and sourceCodes must list the same codes. parseSourceStates looks records up
        // in the first and orders output by the second, so a code present in only one never
        // appears.
        Pair[] pairs = new Pair[7];
        pairs[0] = new Pair(97, "HDMI 1");
        pairs[1] = new Pair(98, "HDMI 2");
        pairs[2] = new Pair(105, "DVI 1");
        pairs[3] = new Pair(106, "DVI 2");
        pairs[4] = new Pair(48, "SDI");
        pairs[5] = new Pair(233, "OPT 1");
        pairs[6] = new Pair(234, "OPT 2");
        // linkedMapOf keeps insertion order. Its keys are boxed Integers, so the int lookups in
        // parseSourceStates autobox and match.
        sourceNames = MapsKt.linkedMapOf(pairs);
        sourceCodes = CollectionsKt.listOf(new Integer[]{97, 98, 105, 106, 48, 233, 234});
    }

    /**
     * Builds an API-only item with no binary frame, and defaults 24 turns the envelope off. The
     * value is written as a decimal, so 1 gives the body {"value":1,"canvasIDs":[0]}.
     */
    public static CommandOption displayModeItem(int value, String label) {
        return new CommandOption(label, null,
                new ApiRequest("PUT", "/api/v1/device/displaymode",
                        "{\"value\":" + value + ",\"canvasIDs\":[0]}", false, 24),
                null, 10);
    }

    /**
     * The mode argument goes into the state field, while the JSON mode field stays 0. Red sends
     * red 255, green 0, blue 0 and state 1, and Pattern Off sends state 0 with every channel 0.
     */
    public static CommandOption patternItem(String label, int mode, int red, int green, int blue) {
        return new CommandOption(label, null,
                new ApiRequest("PUT", "/api/v1/device/input/pattern/test",
                        "{\"mode\":0,\"parameters\":{\"red\":" + red + ",\"green\":" + green
                        + ",\"blue\":" + blue
                        + ",\"gray\":0,\"gridWidth\":0,\"moveSpeed\":0,\"gradientStretch\":0,\"state\":"
                        + mode + "}}",
                        false, 24),
                null, 10);
    }

    public static List getTestPatterns(ControllerModel model) {
        Intrinsics.checkNotNullParameter(model, "model");
        // The REST and open-API checks come before the model-specific ones, so they decide first
        // for any model that reports them.
        if (model.usesRestApi()) {
            return CollectionsKt.listOf(
            patternItem("Pattern Off", 0, 0, 0, 0), patternItem("Red", 1, 255, 0, 0), patternItem("Green", 1, 0, 255, 0),
            patternItem("Blue", 1, 0, 0, 255), patternItem("White", 1, 255, 255, 255));
        }
        // isHSeries models get no test patterns, so callers must cope with an empty list.
        if (model.isHSeries()) {
            return CollectionsKt.emptyList();
        }
        // Each VX4S item holds a complete frame with its checksum already at the end, and that
        // frame is sent unchanged.
        if (model == ControllerModel.VX4S) {
            return CollectionsKt.listOf(
            new CommandOption("Pattern Off",
                    parseHex(
                            "55 AA 00 80 FE 00 01 FF FF FF 01 00 01 01 00 02 01 00 00 60 59"),
                    null, null, 12),
            new CommandOption("Red",
                    parseHex(
                            "55 AA 00 80 FE 00 01 FF FF FF 01 00 01 01 00 02 01 00 02 59 59"),
                    null, null, 12),
            new CommandOption("Green",
                    parseHex(
                            "55 AA 00 80 FE 00 01 FF FF FF 01 00 01 01 00 02 01 00 03 5B 59"),
                    null, null, 12),
            new CommandOption("Blue",
                    parseHex(
                            "55 AA 00 80 FE 00 01 FF FF FF 01 00 01 01 00 02 01 00 04 5D 59"),
                    null, null, 12),
            new CommandOption("White",
                    parseHex(
                            "55 AA 00 80 FE 00 01 FF FF FF 01 00 01 01 00 02 01 00 05 5F 59"),
                    null, null, 12),
            new CommandOption("Horizontal",
                    parseHex(
                            "55 AA 00 80 FE 00 01 FF FF FF 01 00 01 01 00 02 01 00 06 61 59"),
                    null, null, 12),
            new CommandOption("Vertical",
                    parseHex(
                            "55 AA 00 80 FE 00 01 FF FF FF 01 00 01 01 00 02 01 00 07 63 59"),
                    null, null, 12),
            new CommandOption("Diagonal",
                    parseHex(
                            "55 AA 00 80 FE 00 01 FF FF FF 01 00 01 01 00 02 01 00 08 65 59"),
                    null, null, 12),
            new CommandOption("Gray-Scale",
                    parseHex(
                            "55 AA 00 80 FE 00 01 FF FF FF 01 00 01 01 00 02 01 00 09 67 59"),
                    null, null, 12),
            new CommandOption("Aging-All",
                    parseHex(
                            "55 AA 00 80 FE 00 01 FF FF FF 01 00 01 01 00 02 01 00 0A 69 59"),
                    null, null, 12));
        }
        // Only ordinals 1 to 3 reach this point, since ordinal 0 and ordinals 4 to 8 returned
        // above. Each pair keeps a label with its payload, and the loop below builds one write
        // frame per pair.
        Pair[] patterns = new Pair[10];
        patterns[0] = new Pair("Black", "0600");
        patterns[1] = new Pair("Red", "0601");
        patterns[2] = new Pair("Green", "0602");
        patterns[3] = new Pair("Blue", "0603");
        patterns[4] = new Pair("White", "0604");
        patterns[5] = new Pair("Vertical bars", "0605");
        patterns[6] = new Pair("Horizontal bars", "0606");
        patterns[7] = new Pair("Chess board", "0607");
        patterns[8] = new Pair("Grid", "0614");
        patterns[9] = new Pair("Cross hatch", "0615");
        Iterable iterable = CollectionsKt.listOf(patterns);
        ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (Pair pattern : (Iterable<Pair>) iterable) {
            String label = (String) pattern.getFirst();
            String code = (String) pattern.getSecond();
            // Each code is a 2-byte payload written to register 04000013, the register read back
            // for "Display" and "Test pattern".
            list.add(new CommandOption(label, writeFrame("0000000000", "04000013", code), null, null, 12));
        }
        return list;
    }

    /**
     * A limit of -1 joins every byte, so the "..." marker is never used. Each byte's text comes
     * from ValueFormatter(9), and an empty array gives an empty string.
     */
    public static String toHexString(byte[] bytes) {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        return ArraysKt.joinToString(bytes, " ", "", "", -1, "...", new ValueFormatter(9));
    }

    /**
     * Rebuilds the option list on every call and returns the label of the first option whose index
     * equals sourceId. For VX1000, id 2 gives "DVI 1". VX4S has no options, so id 2 gives "Source
     * 2".
     */
    public static String getSourceName(ControllerModel model, int sourceId) {
        Intrinsics.checkNotNullParameter(model, "model");
        Iterator it = getSourceOptions(model).iterator();
        InputSourceOption inputSourceOption = null;
        while (it.hasNext()) {
            InputSourceOption next = (InputSourceOption) it.next();
            if (next.index == sourceId) {
                inputSourceOption = next;
                break;
            }
        }
        String name = inputSourceOption != null ? inputSourceOption.label : null;
        // Ids with no matching option fall back to "Source N".
        return name != null ? name : "Source " + sourceId;
    }

    /**
     * Returns a new ArrayList on each call, so a caller may change it without affecting later
     * calls.
     */
    public static ArrayList getSourceOptions(ControllerModel model) {
        Iterable iterable;
        String[] strArr;
        Intrinsics.checkNotNullParameter(model, "model");
        // Cases use enum ordinals, so reordering ControllerModel changes which lists are returned.
        // Ordinal 0 and ordinals above 3 get no options.
        switch (model.ordinal()) {
            case 1:
                strArr = new String[]{"HDMI 1", "HDMI 2", "DVI 1", "DVI 2", "SDI", "OPT 1",
                        "OPT 2"};
                iterable = CollectionsKt.listOf(strArr);
                break;
            case 2:
                strArr = new String[]{"HDMI 1", "HDMI 2", "DVI 1", "SDI", "OPT 1", "OPT 2",
                        "Mosaic"};
                iterable = CollectionsKt.listOf(strArr);
                break;
            case 3:
                strArr = new String[]{"Auto", "DP", "HDMI", "DVI x2", "DVI 1", "DVI 2"};
                iterable = CollectionsKt.listOf(strArr);
                break;
            default:
                iterable = CollectionsKt.emptyList();
                break;
        }
        ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator iterator = iterable.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            Object next = iterator.next();
            int nextIndex = index + 1;
            if (index < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            // Ids are zero-based list positions, not the controller codes in sourceNames.
            list.add(new InputSourceOption(index, (String) next));
            index = nextIndex;
        }
        return list;
    }

    public static void writeWord(ByteArrayOutputStream out, int value) throws IOException {
        // Negative values are written as 0. For example, -5 gives 00 00 00 00 and 258 gives 02 01
        // 00 00.
        int sanitized = Math.max(0, Math.min(value, Integer.MAX_VALUE));
        // ByteBuffer in LITTLE_ENDIAN order puts the low byte first. Exactly four bytes are
        // written, and an IOException from out reaches the caller.
        out.write(
                ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(sanitized).array());
    }

    public static byte[] parseHex(String hex) {
        Intrinsics.checkNotNullParameter(hex, "hex");
        // Whitespace anywhere is removed, so "55AA" and "55 A A" parse the same. An empty string
        // yields an empty array.
        Pattern pattern = Pattern.compile("\\s+");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        String digits = pattern.matcher(hex).replaceAll("");
        Intrinsics.checkNotNullExpressionValue(digits, "replaceAll(...)");
        // An odd digit count is rejected. Non-hex characters fail later in Integer.parseInt with
        // NumberFormatException.
        if (digits.length() % 2 != 0) {
            throw new IllegalArgumentException("Invalid hex length: " + hex);
        }
        int length = digits.length();
        int half = length / 2;
        // Odd lengths were rejected above, so extra is always 0 and every chunk is exactly two
        // digits. For example, "55AA01" splits into "55", "AA" and "01".
        int extra = length % 2 == 0 ? 0 : 1;
        ArrayList chunked = new ArrayList<>(half + extra);
        int start = 0;
        while (start >= 0 && start < length) {
            int end = start + 2;
            CharSequence chunk = digits.subSequence(start, end >= 0 && end <= length ? end : length);
            Intrinsics.checkNotNullParameter(chunk, "it");
            chunked.add(chunk.toString());
            start = end;
        }
        ArrayList values = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(chunked, 10));
        Iterator chunkIterator = chunked.iterator();
        while (chunkIterator.hasNext()) {
            String pair = (String) chunkIterator.next();
            CollectionUtilsKt.checkRadix(16);
            // Values above 0x7F wrap to negative bytes, so "FF" becomes -1.
            values.add(Byte.valueOf((byte) Integer.parseInt(pair, 16)));
        }
        // The boxed Bytes are copied into a primitive array of the same length and order.
        byte[] result = new byte[values.size()];
        int index = 0;
        for (Object value : values) {
            result[index] = ((Number) value).byteValue();
            index++;
        }
        return result;
    }

    // 0x5555 plus every byte after the two-byte header, little-endian
    public static byte[] checksum(byte[] frame) {
        // Starts from 0x5555 and adds every byte after the two-byte header as unsigned. For
        // example, a frame 55 AA 01 02 gives 0x5555 + 3 = 0x5558, so the result is {0x58, 0x55}.
        int length = frame.length;
        int sum = 0x5555;
        // A frame of two bytes or fewer skips the loop and gives 55 55. Every caller in this class
        // passes the frame before its checksum is appended, so the sum never includes old checksum
        // bytes.
        for (int index = 2; index < length; index++) {
            sum += frame[index] & 255;
        }
        // Only the low 16 bits are kept, so the sum wraps modulo 65536. The low byte comes first.
        return new byte[]{(byte) (sum & 255), (byte) ((sum >>> 8) & 255)};
    }

    public static String findFrameName(byte[] value, List frames) {
        Object found = null;
        // An empty value returns null rather than a hex string.
        if (value.length == 0) {
            return null;
        }
        // Every element must be a CommandOption with a non-null frame. The first matching frame
        // wins.
        Iterator iterator = frames.iterator();
        // continue outer drops the current option at its first mismatched byte and moves on to the
        // next option.
        outer:
        while (iterator.hasNext()) {
            Object next = iterator.next();
            CommandOption commandOption = (CommandOption) next;
            // Compares value[i] with frame[18 + i] for every i. A frame too short to cover the
            // whole value never matches. For frames from writeFrame with a 10-digit header and an
            // 8-digit address, offset 18 is the first payload byte.
            IntRange range = new IntRange(0, value.length - 1);
            IntIterator offsets = range.iterator();
            while (offsets.hasNext()) {
                int i = offsets.nextInt();
                byte[] frame = commandOption.command;
                // For a two-byte value, frame[18] and frame[19] are compared. A 19-byte frame
                // fails at i = 1 because index 19 is out of range.
                int index = 18 + i;
                Byte expected = (index >= 0 && index < frame.length) ? frame[index] : null;
                if (expected == null || expected.byteValue() != value[i]) {
                    continue outer;
                }
            }
            found = next;
            break;
        }
        CommandOption match = (CommandOption) found;
        String label = match != null ? match.label : null;
        // With no match, the raw value is shown as hex instead of null.
        return label != null ? label : toHexString(value);
    }

    public static String findNameByCode(Byte code, List frames) {
        Object found = null;
        // A null code returns null, while a non-null code with no match still returns text.
        if (code != null) {
            // Masking maps the signed byte to 0..255, so (byte) -96 becomes 160 before it is
            // compared.
            int unsignedCode = code.byteValue() & 255;
            Iterator iterator = frames.iterator();
            // The first frame whose byte 18 matches wins, so a repeated code resolves to the
            // earlier label.
            while (iterator.hasNext()) {
                Object next = iterator.next();
                byte[] frame = ((CommandOption) next).command;
                // Frames of 18 bytes or fewer are skipped, not treated as errors. The comparison
                // is unsigned on both sides.
                Byte frameCode = 18 < frame.length ? frame[18] : null;
                if (frameCode != null && (frameCode.byteValue() & 255) == unsignedCode) {
                    found = next;
                    break;
                }
            }
            CommandOption commandOption = (CommandOption) found;
            String label = commandOption != null ? commandOption.label : null;
            // Unknown codes are shown as two uppercase hex digits, so a code of -1 is shown as
            // "0xFF".
            return label != null ? label : String.format("0x%02X", unsignedCode);
        }
        return null;
    }

    public static List getPresetItems(ControllerModel model) {
        Intrinsics.checkNotNullParameter(model, "model");
        // Ordinals outside 0..8 throw, so a new enum constant needs its own case.
        switch (model.ordinal()) {
            case 0:
                return CollectionsKt.listOf(
                new CommandOption("Normal",
                        parseHex(
                                "55 AA 00 00 FE 00 00 00 00 00 01 00 50 00 20 02 01 00 00 C7 56"),
                        null, null, 12),
                new CommandOption("Freeze",
                        parseHex(
                                "55 AA 00 00 FE 00 00 00 00 00 01 00 50 00 20 02 01 00 01 C8 56"),
                        null, null, 12),
                new CommandOption("Black",
                        parseHex(
                                "55 AA 00 00 FE 00 00 00 00 00 01 00 50 00 20 02 01 00 02 C9 56"),
                        null, null, 12));
            // Ordinals 1 and 3 share the same three frames.
            case 1:
            case 3:
                return CollectionsKt.listOf(
                new CommandOption("Normal",
                        parseHex(
                                "55 AA 00 00 FE 00 00 00 00 00 01 00 04 00 00 13 02 00 03 00 70 56"),
                        null, null, 12),
                new CommandOption("Freeze",
                        parseHex(
                                "55 AA 00 00 FE 00 00 00 00 00 01 00 04 00 00 13 02 00 04 00 71 56"),
                        null, null, 12),
                new CommandOption("Black",
                        parseHex(
                                "55 AA 00 00 FE 00 00 00 00 00 01 00 04 00 00 13 02 00 05 00 72 56"),
                        null, null, 12));
            case 2:
                // Normal reuses the frame from the case above, while Freeze and Black differ from
                // it.
                return CollectionsKt.listOf(
                new CommandOption("Normal",
                        parseHex(
                                "55 AA 00 00 FE 00 00 00 00 00 01 00 04 00 00 13 02 00 03 00 70 56"),
                        null, null, 12),
                new CommandOption("Freeze",
                        parseHex(
                                "55 AA 00 80 FE 00 01 00 FF FF 01 00 02 01 00 02 01 00 FF D8 59"),
                        null, null, 12),
                new CommandOption("Black",
                        parseHex(
                                "55 AA 00 80 FE 00 01 00 FF FF 01 00 00 01 00 02 01 00 FF D6 59"),
                        null, null, 12));
            // Ordinals 4 and 5 get API items instead of frames, sending the values 0, 1 and 2 for
            // Normal, Freeze and Black.
            case 4:
            case 5:
                return CollectionsKt.listOf(
                displayModeItem(0, "Normal"),
                displayModeItem(1, "Freeze"),
                displayModeItem(2, "Black"));
            // Ordinals 6 to 8 get Off/On pairs in the order FTB, freeze and background, and each
            // state is sent as 0 or 1.
            case 6:
            case 7:
            case 8:
                return CollectionsKt.listOf(
                ftbItem(0, "FTB Off"),
                ftbItem(1, "FTB On"),
                freezeItem(0, "Freeze Off"),
                freezeItem(1, "Freeze On"),
                bkgItem(0, "BKG Off"),
                bkgItem(1, "BKG On"));
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public static CommandOption bkgItem(int state, String label) {
        // state becomes the enable field, and the device, screen and background ids are fixed at
        // 0. The request goes through openApiRequest, so it is sent as an enveloped POST.
        return new CommandOption(label, null,
                openApiRequest("/open/api/screen/writeBKG",
                        "{\"deviceId\":0,\"screenId\":0,\"enable\":" + state + ",\"bkgId\":0}"),
                null, 10);
    }

    public static CommandOption freezeItem(int state, String label) {
        // Same shape as bkgItem but for the freeze path, so state 1 gives "enable":1.
        return new CommandOption(label, null,
                openApiRequest("/open/api/screen/freeze",
                        "{\"screenId\":0,\"deviceId\":0,\"enable\":" + state + "}"),
                null, 10);
    }

    public static CommandOption ftbItem(int state, String label) {
        // Here state goes into the type field rather than an enable field, and time is fixed at 0.
        return new CommandOption(label, null,
                openApiRequest("/open/api/screen/ftb",
                        "{\"screenId\":0,\"deviceId\":0,\"type\":" + state + ",\"time\":0}"),
                null, 10);
    }

    public static CommandOption writeSourceItem(String label, int layerId, int inputId) {
        // layerId and inputId are written as decimals and every other field is fixed.
        // writeSourceItem("x", 1, 2) sends layerId 1 and inputId 2 for screen 0 and device 0.
        return new CommandOption(label, null,
                openApiRequest("/open/api/layer/writeSource", "{\"screenId\":0,\"deviceId\":0,\"layerId\":"
                        + layerId
                        + ",\"sourceType\":1,\"slotId\":0,\"interfaceType\":0,\"inputId\":"
                        + inputId
                        + ",\"cropId\":255}"),
                null, 10);
    }

    public static ApiRequest openApiRequest(String path, String body) {
        // A POST with envelope true and defaults 16 keeps useHOpenApiEnvelope true because bit 8
        // is clear. In this class it is the only path that sets the envelope, since every other
        // request passes false.
        return new ApiRequest("POST", path, body, true, 16);
    }

    public static List getLayerInputItems(ControllerModel model) {
        Intrinsics.checkNotNullParameter(model, "model");
        boolean restApi = model.usesRestApi();
        int itemIndex = 0;
        if (restApi) {
            Iterable iterable = CollectionsKt.listOf(new String[]{"Source 0", "Source 1", "Source 2", "Source 3"});
            ArrayList options = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            // The list position is sent, not the label. "Source 2" sends "source":"2" as a quoted
            // string, always for layer "0".
            for (Object source : iterable) {
                int nextIndex = itemIndex + 1;
                if (itemIndex < 0) {
                    throw new ArithmeticException("Index overflow has happened.");
                }
                String label = (String) source;
                options.add(new CommandOption(label, null,
                        new ApiRequest("PUT", "/api/v1/screen/layer/input",
                                "{\"layers\":[{\"id\":\"0\",\"source\":\""
                                + itemIndex + "\"}],\"screenID\":\"\"}",
                                false, 24),
                        null, 10));
                itemIndex = nextIndex;
            }
            return options;
        }
        if (model.isHSeries()) {
            // 4 layers times 8 inputs gives 32 items. Labels are 1-based, while the ids sent are
            // 0-based.
            IntRange layers = CollectionUtilsKt.until(0, 4);
            ArrayList options = new ArrayList<>();
            IntIterator layerIterator = layers.iterator();
            while (layerIterator.hasNext()) {
                int layer = layerIterator.nextInt();
                IntRange inputs = CollectionUtilsKt.until(0, 8);
                ArrayList layerItems = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(inputs, 10));
                IntIterator inputIterator = inputs.iterator();
                while (inputIterator.hasNext()) {
                    int input = inputIterator.nextInt();
                    // Layer 2 with input 5 gives the label "L3 - Input 6" and sends layerId 2 and
                    // inputId 5.
                    layerItems.add(writeSourceItem("L" + (layer + 1) + " - Input " + (input + 1), layer, input));
                }
                options.addAll(layerItems);
            }
            return options;
        }
        // VX4S gets a flat list of whole frames with no choice of layer.
        if (model == ControllerModel.VX4S) {
            return CollectionsKt.listOf(
            new CommandOption("DVI",
                    parseHex(
                            "55 AA 00 00 FE 00 00 00 00 00 01 00 2D 00 20 02 01 00 10 B4 56"),
                    null, null, 12),
            new CommandOption("HDMI",
                    parseHex(
                            "55 AA 00 00 FE 00 00 00 00 00 01 00 2D 00 20 02 01 00 A0 44 57"),
                    null, null, 12),
            new CommandOption("VGA 1",
                    parseHex(
                            "55 AA 00 00 FE 00 00 00 00 00 01 00 2D 00 20 02 01 00 01 A5 56"),
                    null, null, 12),
            new CommandOption("VGA 2",
                    parseHex(
                            "55 AA 00 00 FE 00 00 00 00 00 01 00 2D 00 20 02 01 00 02 A6 56"),
                    null, null, 12),
            new CommandOption("CVBS 1",
                    parseHex(
                            "55 AA 00 00 FE 00 00 00 00 00 01 00 2D 00 20 02 01 00 71 15 57"),
                    null, null, 12),
            new CommandOption("CVBS 2",
                    parseHex(
                            "55 AA 00 00 FE 00 00 00 00 00 01 00 2D 00 20 02 01 00 72 16 57"),
                    null, null, 12),
            new CommandOption("SDI",
                    parseHex(
                            "55 AA 00 00 FE 00 00 00 00 00 01 00 2D 00 20 02 01 00 40 E4 56"),
                    null, null, 12),
            new CommandOption("DisplayPort",
                    parseHex(
                            "55 AA 00 00 FE 00 00 00 00 00 01 00 2D 00 20 02 01 00 90 34 57"),
                    null, null, 12));
        }
        // Only ordinals 1 to 3 reach here. Each source's list index becomes sourceId, so VX1000
        // yields 3 × 7 = 21 items and MCTRL4K yields 3 × 6 = 18, labelled like "Layer 2 - HDMI 1".
        ArrayList items = getSourceOptions(model);
        // Three layers (0..2), matching the clamp in buildLayerFrame.
        IntRange layers = new IntRange(0, 2);
        ArrayList options = new ArrayList<>();
        IntIterator layerIterator = layers.iterator();
        while (layerIterator.hasNext()) {
            int layer = layerIterator.nextInt();
            ArrayList layerOptions = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
            for (Object source : items) {
                layerOptions.add(new CommandOption("Layer " + (layer + 1) + " - "
                        + ((InputSourceOption) source).label, buildLayerFrame(layer, ((InputSourceOption) source).index), null, null,
                        12));
            }
            options.addAll(layerOptions);
        }
        return options;
    }

    public static byte[] buildLayerFrame(int layerId, int sourceId) {
        // Byte 12 is layerId * 48 + 18 after clamping to 0..2, giving 18, 66 or 114. sourceId is
        // clamped to 0..7 and lands at index 18, the byte that findNameByCode reads. The two
        // trailing zeros fill out the 3-byte payload declared by bytes 16–17 and add nothing to
        // the checksum.
        byte[] frame = {85, -86, 0, 0, -2, 0, 0, 0, 0, 0, 1, 0, (byte) (CollectionUtilsKt.coerceIn(layerId, 0, 2) * 48 + 18), 0, 2, 19, 3, 0, (byte) CollectionUtilsKt.coerceIn(sourceId, 0, 7),

                0,
                0

        };
        // The result is 21 bytes plus 2 checksum bytes, 23 in all.
        return ArraysKt.plus(frame, checksum(frame));
    }

    public static ConfigScreenReadback parseDeviceInfo(byte[] data) {
        // A 50-byte reply gives status OK with all four words, but null for offsets 70 and 72. It
        // also gives hex text for bytes 32 to 47 and empty strings for the 64..80 and 488..496
        // ranges. Any reply shorter than 44 bytes is PARTIAL.
        Integer word36 = readUInt16(data, 36);
        Integer word38 = readUInt16(data, 38);
        Integer word40 = readUInt16(data, 40);
        Integer word42 = readUInt16(data, 42);

        String status;
        // "OK" needs all four words present, which with these offsets means at least 44 bytes of
        // data.
        if (word40 != null && word42 != null && word36 != null && word38 != null) {
            status = "OK";
        } else {
            status = "PARTIAL";
        }

        // The words are passed as 40, 42, 36, 38, following the constructor's parameter order, not
        // offset order.
        return new ConfigScreenReadback(
                status,
                word40,
                word42,
                word36,
                word38,
                readUInt16(data, 70),
                readUInt16(data, 72),
                readHexRange(data, 32, 48),
                readHexRange(data, 64, 80),
                readHexRange(data, 488, 496),
                null,
                2050
        );
    }

    public static final Integer readUInt16(byte[] data, int startIndex) {
        // Returns null rather than throwing when the two bytes are not there.
        if (data.length < startIndex + 2) {
            return null;
        }
        // Both bytes are masked to 0..255, so the result is never negative. FF FF gives 65535.
        int n = (data[startIndex] & 255);
        int n2 = (data[startIndex + 1] & 255);
        // Little-endian: bytes 34 12 read as 0x1234 = 4660.
        return (n2 << 8) | n;
    }

    public static List parseSourceStates(byte[] data, ControllerModel model) {
        Intrinsics.checkNotNullParameter(model, "model");
        // Only these two models report input states. Every other model gets an empty list.
        if (model != ControllerModel.VX1000 && model != ControllerModel.VX600) {
            return CollectionsKt.emptyList();
        }
        LinkedHashMap map = new LinkedHashMap<>();
        // Each input occupies a 32-byte record: code at +0, signal flag at +2
        int n = CollectionUtilsKt.lastInProgression(0, data.length - 32, 32);
        // The loop visits offsets 0, 32, … up to n inclusive, so n must be a multiple of 32 no
        // greater than data.length - 32. Data shorter than 32 bytes gives a negative n and no
        // records, and a trailing partial record is never read.
        if (n >= 0) {
            // For a 70-byte reply, n is 32, so records start at offsets 0 and 32 and bytes 64 to
            // 69 are ignored.
            int i = 0;
            while (true) {
                // The code byte is read unsigned, so a record starting with E9 matches code 233.
                int n2 = (data[i] & 255);
                String str = (String) sourceNames.get(n2);
                // Codes missing from sourceNames are skipped. A repeated code keeps its last
                // record.
                if (str != null) {
                    // Only a flag byte of exactly 1 counts as a signal. A flag of 0, 2 or FF gives
                    // false.
                    map.put(n2, new InputSignalMonitor(str, (data[i + 2] & 255) == 1));
                }
                if (i == n) break;
                i += 32;
            }
        }
        ArrayList list = new ArrayList<>();
        // Output follows sourceCodes order, not record order.
        Iterator it = sourceCodes.iterator();
        while (it.hasNext()) {
            InputSignalMonitor inputSignalMonitor = (InputSignalMonitor) map.get(((Number) it.next()).intValue());
            if (inputSignalMonitor != null) {
                list.add(inputSignalMonitor);
            }
        }
        return list;
    }

    public static String parseCardModel(byte[] data) {
        if (data.length >= 2) {
            // The loop only checks whether any byte of the whole array is non-zero, but the text
            // always comes from the first two bytes. For example, 00 00 07 returns those two zero
            // bytes passed through toHexString.
            for (byte value : data) {
                // Returns null for fewer than 2 bytes or when every byte is zero.
                if (value != 0) {
                    return toHexString(ArraysKt.copyOfRange(data, 0, 2));
                }
            }
        }
        return null;
    }

    public static String parseTemperature(byte[] data) {
        if (data.length < 2) {
            return "unknown";
        }

        // Bit 7 of the first byte marks a valid reading. Bit 0 is the sign, and the second byte
        // counts half degrees.
        if ((data[0] & 128) == 0) {
            return "invalid";
        }

        // Bits 1 to 6 of the first byte are ignored. The largest magnitude is 255 × 0.5 = 127.5
        // degrees, with either sign.
        int negative = (data[0] & 1) == 1 ? 1 : 0;
        int halfDegrees = data[1] & 255;
        double magnitude = halfDegrees * 0.5;

        // Negating zero gives -0.0, so 81 00 still prints "0 C", because the int cast below drops
        // the sign.
        double degrees = negative != 0 ? -magnitude : magnitude;

        // Whole values print without a decimal. For example, 80 14 gives "10 C" and 81 05 gives
        // "-2.5 C". Locale.US keeps the decimal point a dot.
        if (degrees % 1.0 == 0.0) {
            return (int) degrees + " C";
        }

        return String.format(Locale.US, "%.1f C", degrees);
    }

    public static String parseVoltage(byte[] data) {
        if (data.length == 0) {
            return "unknown";
        }

        int raw = data[0] & 255;
        // Bit 7 marks a valid reading. The low 7 bits count tenths of a volt, so 0xB2 gives 50 *
        // 0.1 = "5.0 V".
        if ((raw & 128) == 0) {
            return "invalid";
        }

        // Only the first byte is read, so the top reading is 127 × 0.1 = 12.7 V. %.1f also hides
        // any floating-point residue left by the multiplication.
        double volts = (raw & 127) * 0.1;
        return String.format(Locale.US, "%.1f V", volts);
    }

    public static Integer readStatusByte(byte[] data) {
        Intrinsics.checkNotNullParameter(data, "data");
        // An empty array returns null. Otherwise only the first byte is used, so FF gives 255.
        Byte byteValue = ArraysKt.firstOrNull(data);
        // When present, the value is unsigned, 0..255.
        return byteValue != null ? Integer.valueOf(byteValue.byteValue() & 255) : null;
    }

    // Copies a frame without its checksum, replaces byte 3 and appends a fresh checksum
    public static byte[] withAddress(byte[] template, int index) {
        Intrinsics.checkNotNullParameter(template, "template");
        // Frames shorter than 20 bytes are rejected before the checksum is stripped.
        if (template.length < 20) {
            throw new IllegalArgumentException("NovaStar command is too short");
        }
        // The template's last two bytes are taken to be its checksum and dropped. A template
        // passed without a checksum would lose two bytes of data here.
        byte[] frame = Arrays.copyOf(template, template.length - 2);
        Intrinsics.checkNotNullExpressionValue(frame, "copyOf(...)");
        // Only the low 8 bits of index are kept, so 300 becomes 0x2C.
        frame[3] = (byte) (index & 0xff);
        // The output is as long as template. Index 2 on a 21-byte frame gives a 21-byte frame with
        // byte 3 set to 02 and a new checksum.
        return ArraysKt.plus(frame, checksum(frame));
    }

    public static String cardAddress(int port, int offset) {
        Object[] args = new Object[3];
        // Ports are 1-based and clamped to 1..16, then stored 0-based. The offset is clamped to
        // 0..65535 and written low byte first.
        int portIndex = CollectionUtilsKt.coerceIn(port, 1, 16) - 1;
        int clamped = CollectionUtilsKt.coerceIn(offset, 0, 65535);
        args[0] = portIndex;
        args[1] = clamped & 0xff;
        args[2] = clamped >>> 8 & 0xff;
        // Port 3 and offset 0x1234 give "0001023412", the same 10-digit shape as the header
        // strings passed to readFrame and writeFrame.
        return String.format("0001%02X%02X%02X", args);
    }

    // Read request: header, device address, read flag, register address, length (little-endian)
    public static byte[] readFrame(int length, String header, String writeData) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bytes.write(parseHex("55 AA 00 00 FE"));

            // header and writeData are parsed as hex, so an odd digit count throws
            // IllegalArgumentException from parseHex. The catch passes it on unchanged. Headers or
            // registers of another length shift every later byte of the frame.
            bytes.write(parseHex(header));

            bytes.write(new byte[]{(byte) 0, (byte) 0});

            bytes.write(parseHex(writeData));

            // Lengths are clamped to 0..65535 and written low byte first, so 2 becomes 02 00.
            bytes.write(CollectionUtilsKt.coerceIn(length, 0, 65535) & 0xFF);
            bytes.write(CollectionUtilsKt.coerceIn(length, 0, 65535) >>> 8 & 0xFF);
            // With a 10-digit header and an 8-digit register, this is 5 + 5 + 2 + 4 + 2 = 18 bytes
            // before the checksum.
            byte[] frame = bytes.toByteArray();
            Intrinsics.checkNotNull(frame);
            return ArraysKt.plus(frame, checksum(frame));
        } catch (final Throwable thrown) {
            // Checked exceptions from the stream are rethrown unchanged rather than wrapped.
            throw rethrowUnchecked(thrown);
        }
    }

    // Write request: header, device address, write flag, register address, payload length, payload
    public static byte[] writeFrame(String header, String address, String writeData) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bytes.write(parseHex("55 AA 00 00 FE"));

            bytes.write(parseHex(header));

            bytes.write(new byte[]{(byte) 1, (byte) 0});

            bytes.write(parseHex(address));

            // An empty writeData gives a 00 00 length field and a 20-byte frame.
            byte[] parsedBytes = parseHex(writeData);
            // The length field counts payload bytes only, low byte first. Test-pattern frames
            // carry a 2-byte payload, giving 18 + 2 + 2 checksum = 22 bytes.
            bytes.write(parsedBytes.length & 0xFF);
            // Only bits 0 to 15 of the payload length are recorded. A 70000-byte payload is
            // labelled 0x1170, yet all of its bytes are still written.
            bytes.write(parsedBytes.length >>> 8 & 0xFF);
            bytes.write(parsedBytes);
            byte[] frame = bytes.toByteArray();
            Intrinsics.checkNotNull(frame);
            return ArraysKt.plus(frame, checksum(frame));
        } catch (final Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public static byte[] readLayerInputFrame() {
        // coerceIn(0, 0, 2) is always 0, so the first byte is 0 × 48 + 18 = 18. The register is
        // formatted "12000213", the same four bytes buildLayerFrame writes at 12 to 15 for layer
        // 0. The 3 bytes requested match the payload buildLayerFrame writes.
        return readFrame(3, "0000000000",
                String.format("%02X000213", CollectionUtilsKt.coerceIn(0, 0, 2) * 48 + 18));
    }

    public static String readHexRange(byte[] data, int start, int end) {
        if (data.length < end) {
            // Data too short for the range yields an empty string, not null.
            return "";
        }
        // Bytes are copied from start inclusive to end exclusive, so (32, 48) shows 16 bytes. An
        // equal start and end also gives an empty string.
        return
        ArraysKt.joinToString(
                ArraysKt.copyOfRange(data, start, end), " ", "", "", -1, "...",
                new ValueFormatter(16)
        );
    }

    public static List getInfoFields(ControllerModel model) {
        Intrinsics.checkNotNullParameter(model, "model");
        // HTTP-based models return early, so the !usesHttpApi() check below always holds.
        if (model.isApiModel()) {
            return CollectionsKt.emptyList();
        }
        // The request frames are rebuilt on every call, and Brightness alone uses a different
        // header.
        InfoField controller = new InfoField("Controller", readFrame(2, "0000000000", "02000000"),
                new ValueFormatter(13));
        InfoField firmware = new InfoField("Firmware", readFrame(4, "0000000000", "04001004"),
                new ValueFormatter(14));
        InfoField brightness = new InfoField("Brightness", readFrame(1, "0001000000", "01000002"),
                new ValueFormatter(15));
        InfoField input;
        // Ordinals outside 0..8 throw. Ordinals 4 to 8 get an empty request frame.
        switch (model.ordinal()) {
            case 0:
                input = new InfoField("Input", readFrame(1, "0000000000", "2D002002"),
                        new ValueFormatter(18));
                break;
            case 1:
            case 2:
            case 3:
                input = new InfoField("Input L1", readLayerInputFrame(), new ValueFormatter(19));
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                input = new InfoField("Input", new byte[0], new ValueFormatter(20));
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        InfoField display;
        switch (model.ordinal()) {
            case 0:
                display = new InfoField("Display", readFrame(1, "0000000000", "50002002"),
                        new ValueFormatter(10));
                break;
            case 1:
            case 2:
            case 3:
                display = new InfoField("Display", readFrame(2, "0000000000", "04000013"),
                        new ValueFormatter(11));
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                display = new InfoField("Display", new byte[0], new ValueFormatter(12));
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // Test pattern is left out for VX4S, so VX4S gets five fields and ordinals 1 to 3 get six.
        InfoField[] elements = {controller, firmware, brightness, input, display,
                !model.isApiModel() && model != ControllerModel.VX4S
                        ? new InfoField("Test pattern", readFrame(2, "0000000000", "04000013"), new ValueFormatter(17))
                        : null};

        ArrayList list = new ArrayList<>();
        // The bound 6 must match the length of elements.
        for (int componentIndex = 0; componentIndex < 6; componentIndex++) {
            InfoField item = elements[componentIndex];
            // Null entries are dropped, and the remaining fields keep their array order.
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // Because of type erasure the cast does nothing at run time. It lets checked exceptions
        // escape without a throws clause. The return type only lets callers write "throw", so
        // their branch visibly ends.
        throw (T) thrown;
    }
}
