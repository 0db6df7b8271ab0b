/*
 * Spinner adapter that applies the activity's muted text colour and a 14 sp text size to item
 * views. The open drop-down rows also get a white background, while the closed spinner's view is
 * made bold and vertically centred. Views that are not TextViews are returned unchanged.
 */
package app.control;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cz.calvotia.novastar.MainActivity;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ThemedSpinnerAdapter extends ArrayAdapter {
    public final MainActivity activity;

    public ThemedSpinnerAdapter(MainActivity activity, List items) {
        // The platform drop-down item layout is used for both the closed view and the drop-down
        // rows.
        super(activity, android.R.layout.simple_spinner_dropdown_item, items);
        this.activity = activity;
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = super.getDropDownView(position, convertView, parent);
        TextView textView;
        // A view that is not a TextView is passed through unstyled rather than cast.
        if (view instanceof TextView) {
            textView = (TextView) view;
        } else {
            textView = null;
        }
        if (textView != null) {
            textView.setTextColor(this.activity.TEXT_MUTED);
            // setTextSize(float) is in sp.
            textView.setBackgroundColor(Color.WHITE);
            textView.setTextSize(14.0F);
        }
        // Both styling paths return the same view instance the superclass produced.
        Intrinsics.checkNotNullExpressionValue(view, "apply(...)");
        return view;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = super.getView(position, convertView, parent);
        Intrinsics.checkNotNullExpressionValue(view, "getView(...)");
        TextView textView;
        if (view instanceof TextView) {
            textView = (TextView) view;
        } else {
            textView = null;
        }
        if (textView != null) {
            textView.setTextColor(this.activity.TEXT_MUTED);
            textView.setTextSize(14.0F);
            // Only the closed spinner text is bold and vertically centred.
            textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            textView.setGravity(Gravity.CENTER_VERTICAL);
        }
        return view;
    }
}
