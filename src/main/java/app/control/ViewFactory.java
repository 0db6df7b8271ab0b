/*
 * Small static helpers for building views and reading text input.
 */
package app.control;

import android.text.Editable;
import android.widget.EditText;
import android.widget.LinearLayout;

import cz.calvotia.novastar.MainActivity;

import kotlin.text.StringsKt;

public abstract class ViewFactory {
    public static LinearLayout linearLayout(MainActivity activity, int orientation) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(orientation);
        return layout;
    }

    public static String trimmedText(EditText field) {
        Editable text = field.getText();
        // Trims leading and trailing whitespace, so a field holding only spaces yields an empty
        // string.
        return StringsKt.trim(text.toString()).toString();
    }
}
