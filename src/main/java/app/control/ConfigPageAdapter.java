/*
 * One list serves two uses. As Function0 it builds an input-source Spinner from InputSourceOption
 * entries. As Function1 it reads nine EditTexts to build and send a layer update frame. invoke()
 * preselects the option whose index equals the activity's serviceGridSourceIndex and attaches an
 * InputSpinnerListener. invoke(button) highlights the button, clamps each field into its range,
 * appends a checksum and hands the bytes to sendBytes. Which of the two calls is valid depends on
 * what the constructor list holds.
 */
package app.control;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import cz.calvotia.novastar.MainActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ConfigPageAdapter implements Function1, Function0 {
    public final MainActivity activity;

    /**
     * Holds InputSourceOption entries when invoke() is used, and the nine form EditTexts (indexes 0
     * to 8) when invoke(button) is used.
     */
    public final List items;

    public ConfigPageAdapter(MainActivity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public Object invoke() {
        MainActivity mainActivity = this.activity;
        Spinner spinner = new Spinner(mainActivity);
        List options = this.items;
        Object obj;
        // Labels are collected in list order, so spinner positions line up with indexes into
        // items.
        ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(options, 10));
        Iterator iterator = options.iterator();
        while (iterator.hasNext()) {
            labels.add(((InputSourceOption) iterator.next()).label);
        }
        spinner.setAdapter(new ThemedSpinnerAdapter(mainActivity, labels));
        spinner.setBackground(mainActivity.inputBackground(MainActivity.COLOR_GREEN));
        spinner.setPadding(mainActivity.dp(8), 0, mainActivity.dp(8), 0);
        // The labelled block keeps the first option whose index matches. If none match, obj is
        // null and the spinner falls back to position 0.
        search:
        {
            for (Iterator optionIterator = options.iterator(); optionIterator.hasNext(); ) {
                InputSourceOption option = (InputSourceOption) optionIterator.next();
                int id = option.index;
                int selected = mainActivity.serviceGridSourceIndex;
                if (id == selected) {
                    obj = option;
                    break search;
                }
            }
            obj = null;
        }
        InputSourceOption match = (InputSourceOption) obj;
        // The false argument applies the selection without animation.
        spinner.setSelection(match == null ? 0 : options.indexOf(match), false);
        spinner.setOnItemSelectedListener(new InputSpinnerListener(mainActivity, options, 1));
        return spinner;
    }

    @Override
    public Object invoke(Object obj) {
        try {
            Button button = (Button) obj;
            Intrinsics.checkNotNullParameter(button, "button");
            MainActivity mainActivity = this.activity;
            button.setBackground(mainActivity.buttonStateList(MainActivity.COLOR_LIGHT_BLUE, true));
            button.setTextColor(mainActivity.TEXT_DARK);
            List fields = this.items;
            String hexText = ((EditText) fields.get(3)).getText().toString();
            // When toIntOrNull returns null, 97 is used instead. The value is clamped to 0..255 before
            // it is written.
            Integer parsed = StringsKt.toIntOrNull(hexText, 16);
            int hexValue = parsed != null ? parsed.intValue() : 97;
            // readInt handles fields 0 to 2 and 4 to 8. Field 3 is the only one parsed as hex.
            int layer = MainActivity.readInt((EditText) fields.get(0));
            int source = MainActivity.readInt((EditText) fields.get(1));
            int scaling = MainActivity.readInt((EditText) fields.get(2));
            int x = MainActivity.readInt((EditText) fields.get(4));
            int y = MainActivity.readInt((EditText) fields.get(5));
            int width = MainActivity.readInt((EditText) fields.get(6));
            int height = MainActivity.readInt((EditText) fields.get(7));
            int level = MainActivity.readInt((EditText) fields.get(8));
            // Fixed header, clamped settings, 26 reserved bytes; the checksum byte is appended when sending
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(DisplayCommands.parseHex("55 AA 00 00 FE 00 00 00 00 00 01 00 40 00 02 13 30 00"));
            stream.write(1);
            // Ranges are layer 0..2, source 0..7, scaling 0..2 and hex value 0..255. For example,
            // a hex field of "1FF" parses to 511 and is written as 255, and a layer of 5 is
            // written as 2.
            stream.write(CollectionUtilsKt.coerceIn(layer, 0, 2));
            stream.write(CollectionUtilsKt.coerceIn(source, 0, 7));
            stream.write(CollectionUtilsKt.coerceIn(scaling, 0, 2));
            stream.write(CollectionUtilsKt.coerceIn(hexValue, 0, 255));
            // x, y, width and height are not clamped; each goes through writeWord as entered.
            DisplayCommands.writeWord(stream, x);
            DisplayCommands.writeWord(stream, y);
            DisplayCommands.writeWord(stream, width);
            DisplayCommands.writeWord(stream, height);
            for (int i = 0; i < 26; i++) {
                stream.write(0);
            }
            // level is the last byte before the checksum and is clamped to 0..100, so 150 is
            // written as 100.
            stream.write(CollectionUtilsKt.coerceIn(level, 0, 100));
            byte[] packet = stream.toByteArray();
            Intrinsics.checkNotNull(packet);
            // The checksum is computed over the whole packet, header included, and appended as one
            // extra byte.
            mainActivity.sendBytes("Layer update", ArraysKt.plus(packet, DisplayCommands.checksum(packet)));
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
