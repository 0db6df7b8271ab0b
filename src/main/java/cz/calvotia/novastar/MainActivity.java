/*
 * Runs one full-screen tablet screen that controls LED display processors over the network, with
 * the features on offer set by a token-based license tier. onCreate restores settings from shared
 * preferences, builds the header and the settings card, and then calls rebuildControls, which
 * fills the scrolling controls area with section cards chosen by license mode and controller
 * model. Button handlers read the host field and the model's port and pass network work to a
 * single-thread executor as task objects, so requests run one at a time in the order they are
 * submitted. Guard timing, the baseline, scan results and service-grid settings live in public
 * fields that the handler and task objects can reach through the activity they receive, and
 * savePreferences writes most of this state back. Kiosk behaviour follows the "enabled" flag in
 * the "kiosk" preferences, which defaults to true everywhere it is read.
 */
package cz.calvotia.novastar;

import app.control.ActionButtonListener;
import app.control.ActivityTask;
import app.control.ApiRequest;
import app.control.BrightnessSeekListener;
import app.control.CardsByPort;
import app.control.ButtonClickListener;
import app.control.CollectionUtilsKt;
import app.control.CommandButtonAction;
import app.control.CommandButtonGroup;
import app.control.CommandOption;
import app.control.ConfigGridView;
import app.control.ConfigPageAdapter;
import app.control.ConfigScreenReadback;
import app.control.ControllerModel;
import app.control.DialogShowListener;
import app.control.DisplayCommands;
import app.control.FirstReceivingCardReadback;
import app.control.GridInputToggleTask;
import app.control.GuardInputState;
import app.control.GuardPollTask;
import app.control.GuardSnapshot;
import app.control.HLayerWindow;
import app.control.HomeClickListener;
import app.control.InfoField;
import app.control.InputSignalMonitor;
import app.control.InputSourceOption;
import app.control.InputSpinnerListener;
import app.control.LicenseMode;
import app.control.LicenseValidation;
import app.control.LongPressListener;
import app.control.ProcessorReadTask;
import app.control.QueryResult;
import app.control.ReceivingCardMonitor;
import app.control.ReceivingCardScan;
import app.control.RemoteCallTask;
import app.control.RemoteClient;
import app.control.RequestTask;
import app.control.ScreenActionHandler;
import app.control.SelectionStyler;
import app.control.SendRunnable;
import app.control.ThemedSpinnerAdapter;
import app.control.TokenCheckTask;
import app.control.TokenStore;
import app.control.ToggleVisibilityAction;
import app.control.TouchFeedbackListener;
import app.control.UiUpdateTask;
import app.control.UpgradeDialogShowListener;
import app.control.ValueFormatter;
import app.control.ViewFactory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.RandomAccess;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.collections.SlidingWindowKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Accent palette.
 */
public final class MainActivity extends Activity {
    /**
     * Opaque accent colors used to tint sections and buttons. They carry no alpha of their own, so
     * any translucency comes from withAlpha or blendColors at the point of use.
     */
    public static final int COLOR_BLUE = Color.rgb(76, 154, 255);
    public static final int COLOR_YELLOW = Color.rgb(255, 198, 67);
    public static final int COLOR_GREEN = Color.rgb(35, 218, 151);
    public static final int COLOR_CYAN = Color.rgb(20, 213, 238);
    public static final int COLOR_PINK = Color.rgb(255, 91, 188);
    public static final int COLOR_PURPLE = Color.rgb(171, 120, 255);
    public static final int COLOR_ORANGE = Color.rgb(255, 126, 73);
    public static final int COLOR_LIME = Color.rgb(137, 226, 63);
    public static final int COLOR_LIGHT_BLUE = Color.rgb(83, 177, 255);
    public static final int COLOR_AMBER = Color.rgb(255, 225, 105);
    public static final int COLOR_CORAL = Color.rgb(255, 148, 88);
    public static final int COLOR_RED = Color.rgb(255, 80, 80);

    /**
     * Both views are replaced each time brightnessControl runs, so they always refer to the slider
     * built by the latest rebuild. Only one brightness section is built per rebuild: either the
     * Lite one or the full one.
     */
    public TextView brightnessLabel;
    public SeekBar brightnessSlider;
    /**
     * Stays null until the Event guard card is built, which happens only for non-API models in the
     * full modes. refreshGuardStatus does nothing while it is null.
     */
    public TextView eventGuardStatus;
    /**
     * Holds the lower bound of the current slider. SeekBar progress always starts at zero, so this
     * value is needed to turn progress back into a percentage.
     */
    public int brightnessMin;
    public Integer pendingValue;
    /**
     * Null whenever the app is locked. onCreate rebuilds a cached copy from preferences, but only
     * when a token is stored and the saved mode is not LOCKED.
     */
    public LicenseValidation license;
    /**
     * rebuildControls forces this to false for LOCKED and LITE, and savePreferences stores true
     * only when the mode is cloud-backed. While it is true, readStatus and applyServiceGrid queue
     * cloud commands instead of contacting the processor.
     */
    public boolean cloudMode;
    public boolean detailsVisible;
    /**
     * These expansion flags are fields rather than locals so that each collapsible section keeps
     * its open or closed state when rebuildControls recreates every view.
     */
    public boolean inputsExpanded;
    public boolean testPatternsExpanded;
    public boolean presetsExpanded;
    public boolean layerUpdateExpanded;
    public boolean layerResizeExpanded;
    public boolean eventGuardActive;
    /**
     * Guard end time in epoch milliseconds. updateGuardTimer and refreshGuardStatus compare it
     * with System.currentTimeMillis() to decide between polling now, waiting, and showing the
     * remaining time.
     */
    public long guardEndMs;
    public String baselineFingerprint;
    public String activeInputLabel;
    public boolean guardAlert;
    /**
     * A custom end time only counts while it lies in the future. Once it has passed,
     * computeGuardEnd and the duration label fall back to guardHours.
     */
    public long customGuardEndMs;
    /**
     * Passed to receivingCardsSummary as the missing count and shown on the "Missing probes" line.
     */
    public int missingProbes;
    public EditText hostInput;
    /**
     * Null means no return input is stored. savePreferences then removes the key, and onCreate
     * turns the default of -1 it reads back into null.
     */
    public Integer returnSourceIndex;
    public Spinner connectionSpinner;
    public boolean serviceGridActive;
    public EditText cloudUrlInput;
    public EditText cloudAgentInput;
    public LinearLayout cloudSettingsRow;
    public TextView licenseStatus;
    public TextView tokenSummary;
    public Spinner modelSpinner;
    public LinearLayout controls;
    public TextView status;
    public TextView processorStatus;
    public TextView receivingCardsStatus;
    public Button detailsButton;
    public TextView firstReceivingCardReadback;
    public TextView configScreenReadback;
    public ConfigGridView configGridView;
    public EditText serviceGridNodeHost;
    public EditText serviceGridClusterCols;
    public EditText serviceGridClusterRows;
    public ImageButton closeButton;
    /**
     * The only network client in this class. Every read and send below passes through its exchange
     * and sendDebugLog calls.
     */
    public final RemoteClient remoteClient = new RemoteClient();
    /**
     * A single worker thread, so every queued read, send and cloud task runs in submission order.
     * A long card scan therefore delays any command queued after it.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper. It runs the delayed startup tasks and the guard poll;
     * updateGuardTimer and onDestroy cancel the poll by its object identity.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Lazy values are created on the first getValue call rather than at construction, so the
     * system service and component are only looked up once the activity is in use.
     */
    public final Lazy devicePolicyManager = LazyKt.lazy(new ScreenActionHandler(this, 13));
    public final Lazy adminComponent = LazyKt.lazy(new ScreenActionHandler(this, 17));
    public final Lazy tokenStore = LazyKt.lazy(new ScreenActionHandler(this, 22));
    /**
     * Starts as VX1000. onCreate then replaces it with the saved name, and an unknown saved name
     * also falls back to VX1000.
     */
    public ControllerModel model = ControllerModel.VX1000;
    public LicenseMode mode = LicenseMode.LOCKED;
    /**
     * An empty map means no baseline. That decides IDLE versus READY and whether
     * refreshGuardStatus uses the amber background.
     */
    public Map baselineSummary = MapsKt.emptyMap();
    public String activeConfigSummary = "--";
    public List watchedSignals = CollectionsKt.emptyList();
    public int guardHours = 72;
    /**
     * These text fields outlive rebuilds: rebuildControls recreates the views and seeds them from
     * these fields, and the refresh methods read from them too. An update written only to a view
     * is lost on the next rebuild.
     */
    public CharSequence receivingCardsText = "Not scanned";
    public CharSequence firstReadbackText = "First receiving card readback\nTemperature: --\nVoltage: --";
    public ConfigScreenReadback configReadback = new ConfigScreenReadback(null, null, null, null, null, null, null, null, null, null, null, 4095);
    public String configScreenText = "Config screen\nReadback not requested yet.";
    public List receivingCards = CollectionsKt.emptyList();
    /**
     * rebuildControls snaps this to a valid index whenever the current model's source list does
     * not contain it.
     */
    public int serviceGridSourceIndex = 1;
    public String serviceGridHost = "10.0.1.31";
    public int clusterColumns = 2;
    public int clusterRows = 2;
    /**
     * Maps a grid's group key to its accent color and buttons, for use by applySelection. Each
     * rebuild clears it and buttonGrid refills it, keeping insertion order.
     */
    public final LinkedHashMap buttonGroups = new LinkedHashMap<>();
    /**
     * Sent as the "source" value in every reportEvent payload.
     */
    public final String debugSource = "tablet-vx-debug";
    /**
     * Base surface and text colors. BG_BUTTON also serves as the neutral status color, the one
     * case where setStatus keeps primary text instead of white.
     */
    public final int BG_DARK = Color.rgb(5, 9, 13);
    public final int BG_PANEL = Color.rgb(10, 23, 32);
    public final int BG_CARD = Color.rgb(15, 34, 45);
    public final int TEXT_PRIMARY = Color.rgb(234, 246, 252);
    public final int TEXT_MUTED = Color.rgb(150, 171, 186);
    public final int BG_BUTTON = Color.rgb(18, 42, 56);
    public final int TEXT_DARK = Color.rgb(7, 17, 14);
    public final int COLOR_OK_GREEN = Color.rgb(106, 183, 0);
    public final int COLOR_ERROR = Color.rgb(211, 61, 61);
    public final int COLOR_INFO = Color.rgb(19, 174, 229);
    /**
     * One instance for the whole life of the activity, so removeCallbacks can always find and
     * cancel the pending poll.
     */
    public final GuardPollTask guardPollRunnable = new GuardPollTask(this);

    /**
     * Parses the whole field text without trimming and returns 0 for anything that is not a plain
     * integer. For example "12" gives 12, while " 12", "1.5" and "" all give 0.
     */
    public static int readInt(EditText text) {
        Integer integer = StringsKt.toIntOrNull(text.getText().toString());
        return integer != null ? integer.intValue() : 0;
    }

    /**
     * Keeps the RGB channels and sets alpha to 255 × alpha, truncated. So 0.74 gives 188 and 0.5
     * gives 127; alpha is expected in the range 0 to 1.
     */
    public static int withAlpha(int color, float alpha) {
        return Color.argb((int) (255 * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Mixes each channel linearly, with ratio as the weight of the target color, and truncates to
     * int. The result is opaque. Example: BG_PANEL (10,23,32) toward COLOR_BLUE at 0.11 gives red
     * 8.36+8.9 → 17, green 16.94+20.47 → 37 and blue 28.05+28.48 → 56.
     */
    public static int blendColors(int from, int to, float ratio) {
        float inverse = 1.0F - ratio;
        float redPart = Color.red(from) * inverse;
        int red = (int) (Color.red(to) * ratio + redPart);
        float greenPart = Color.green(from) * inverse;
        int green = (int) (Color.green(to) * ratio + greenPart);
        float bluePart = Color.blue(from) * inverse;
        return Color.rgb(red, green, (int) (Color.blue(to) * ratio + bluePart));
    }

    /** Returns the first number found in the text, or NaN. */
    public static double parseNumber(String input) {
        // The pattern accepts an optional minus sign, digits and an optional fraction, and only
        // the first match is used. So "45.5 C" gives 45.5, "-3/12" gives -3 and ".5" gives 5.
        // Since NaN > 80 is false, text with no number never raises a temperature alert.
        Pattern pattern = Pattern.compile("-?\\d+(?:\\.\\d+)?");
        MatchResult match = new Regex(pattern).find(input, 0);
        if (match != null) {
            String group = match.getValue();
            Double value = StringsKt.toDoubleOrNull(group);
            if (value != null) {
                return value;
            }
        }
        return Double.NaN;
    }

    /**
     * Bit 0 of mask replaces details with null, and alert is always passed as false. Every caller
     * in this class passes 3, which amounts to refreshGuardStatus(null, false).
     */
    public static void refreshGuardStatus$default(MainActivity activity, String details, int mask) {
        activity.refreshGuardStatus((mask & 1) != 0 ? null : details, false);
    }

    /**
     * Walks the tree depth-first but only descends into LinearLayout children, so buttons inside
     * any other ViewGroup type are not reached. A view that is a Button gets the action before its
     * own children are checked.
     */
    public static void applyToButtons(View view, SelectionStyler action) {
        if (view instanceof Button) {
            action.invoke(view);
        }
        if (view instanceof LinearLayout) {
            ViewGroup group = (LinearLayout) view;
            int childCount = group.getChildCount();
            for (int index = 0; index < childCount; index++) {
                View childAt = group.getChildAt(index);
                applyToButtons(childAt, action);
            }
        }
    }

    /**
     * Replaces the view's layout params entirely with full width and wrap-content height. Any
     * earlier weight, width or margins are lost, and a later addView call that passes params
     * overrides this again.
     */
    public static void setBottomMargin(LinearLayout layout, int pixels) {
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, pixels);
        layout.setLayoutParams(params);
    }

    /**
     * A card counts as visible when its card() number lies between 0 and the module count,
     * excluding the count itself. Missing is modules minus visible, never below 0. Example: 12
     * modules and cards numbered 0–9 and 15 give visible 10 and missing 2.
     */
    public static String configSummary(ConfigScreenReadback config, List cards) {
        int size = CollectionUtilsKt.modules(config).size();
        int visible;
        if (cards.isEmpty()) {
            visible = 0;
        } else {
            Iterator iterator = cards.iterator();
            visible = 0;
            while (iterator.hasNext()) {
                int card = ((ReceivingCardMonitor) iterator.next()).card();
                // Throws ArithmeticException if the running count ever wraps negative. Cards
                // outside the range are skipped without counting.
                if (card >= 0 && card < size && ++visible < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
        }
        int missing = Math.max(0, size - visible);
        StringBuilder builder = new StringBuilder();
        builder.append("Status: " + config.status + "  Port: " + config.port + "\n");
        Object placeholder = "--";
        Object x = config.windowX;
        Object xText = x == null ? "--" : x;
        Object y = config.windowY;
        Object yText = y == null ? "--" : y;
        Object width = config.windowWidth;
        Object widthText = width == null ? "--" : width;
        Object height = config.windowHeight;
        Object heightText = height == null ? "--" : height;
        // Each null geometry value prints as "--", so a partial readback gives, for example, "X:0
        // Y:--  1920x1080".
        builder.append("X:" + xText + "  Y:" + yText + "  " + widthText + "x" + heightText);
        Object right = config.windowRight;
        Object rightText = right == null ? "--" : right;
        Integer bottom = config.windowBottom;
        Object bottomText = bottom != null ? bottom : placeholder;
        builder.append("  Right:" + rightText + "  Bottom:" + bottomText + "\n");
        builder.append("Modules: " + size + "  visible:" + visible + "  missing:" + missing);
        // Counts from CardsByPort are copied into a TreeMap so their keys print in ascending
        // order. The cards part is left out when the list is empty.
        if (!cards.isEmpty()) {
            LinkedHashMap counts = CollectionUtilsKt.eachCount(new CardsByPort(cards, 1));
            builder.append("  cards:".concat(formatCounts(new TreeMap<>(counts))));
        }
        // An error note, when there is one, goes on its own last line after the module counts.
        String note = config.error;
        if (note != null) {
            builder.append("\n".concat(note));
        }
        return builder.toString();
    }

    public static SpannableStringBuilder formatFirstReadback(FirstReceivingCardReadback readback) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("First receiving card readback\n");
        // The port prints as a plain number and the card is zero-padded to three digits, so port
        // 2, card 7 prints as "P2 #007".
        builder.append(String.format("P%d #%03d\n",
                Arrays.copyOf(new Object[]{Integer.valueOf(readback.port), Integer.valueOf(readback.card)}, 2)));
        builder.append("Temperature: ");
        int start = builder.length();
        String temperature = readback.temperature;
        builder.append(temperature);
        int end = builder.length();
        // Temperatures above 80 C are highlighted
        if (parseNumber(temperature) > 80.0) {
            // The span covers only the temperature text between start and end.
            builder.setSpan(new ForegroundColorSpan(COLOR_RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builder.append("\nVoltage: ");
        // Voltage is appended exactly as given, with no threshold check and no highlighting.
        builder.append(readback.voltage);
        return builder;
    }

    public static String formatCounts(Map map) {
        // Entries are separated by two spaces and each is rendered by ValueFormatter(0). A limit
        // of -1 means no truncation, so the "..." argument never appears.
        return CollectionsKt.joinToString(map.entrySet(), "  ", "", "", -1, "...", new ValueFormatter(0));
    }

    public static String configShortSummary(ConfigScreenReadback config) {
        // Position and resolution each need both of their values, otherwise they print as "--".
        // Example: 12 modules at 0,0 sized 1920×1080 give "12 module(s), X0 Y0, 1920x1080"; with
        // no height the result ends in ", --".
        int size = CollectionUtilsKt.modules(config).size();
        String position = "--";
        Integer width = config.windowWidth;
        Integer height;
        String resolution;
        if (width != null && (height = config.windowHeight) != null) {
            resolution = width + "x" + height;
        } else {
            resolution = "--";
        }
        Integer x = config.windowX;
        if (x != null) {
            Integer y = config.windowY;
            if (y != null) {
                position = "X" + x + " Y" + y;
            }
        }
        return size + " module(s), " + position + ", " + resolution;
    }

    public static String configFingerprint(ConfigScreenReadback config) {
        // Returns null unless the status is not ERROR and X, Y, width and height are all present.
        // Otherwise it joins X|Y|W|H|right|bottom|modules, so any change in geometry or in the
        // module list rendered by ValueFormatter(2) gives a different string.
        if (!Intrinsics.areEqual(config.status, "ERROR") && config.windowX != null && config.windowY != null && config.windowWidth != null && config.windowHeight != null) {
            Object[] parts = new Object[7];
            String modules = CollectionsKt.joinToString(CollectionUtilsKt.modules(config), ";", "", "", -1, "...", new ValueFormatter(2));
            Integer right = config.windowRight;
            Integer bottom = config.windowBottom;
            parts[0] = config.windowX;
            parts[1] = config.windowY;
            parts[2] = config.windowWidth;
            parts[3] = config.windowHeight;
            parts[4] = right;
            parts[5] = bottom;
            parts[6] = modules;
            // With no transform, each part is rendered by its toString, and right or bottom appear
            // as they are even when null.
            return CollectionsKt.joinToString(CollectionsKt.listOf(parts), "|", "", "", -1, "...", null);
        }
        return null;
    }

    public final LinearLayout labeledField(String label, Function0 factory) {
        // Stacks a bold, muted caption above the view returned by the factory. The factory is
        // invoked exactly once, and its view gets full width, a height of 46 dp and a 5 dp top
        // gap.
        LinearLayout layout = ViewFactory.linearLayout(this, LinearLayout.VERTICAL);
        TextView view = new TextView(this);
        view.setText(label);
        view.setTextSize(12.0F);
        view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        view.setTextColor(TEXT_MUTED);
        layout.addView(view);
        View field = (View) factory.invoke();
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(46));
        params.setMargins(0, dp(5), 0, 0);
        layout.addView(field, params);
        return layout;
    }

    public final LinearLayout layerUpdateControls() {
        LinearLayout layout = ViewFactory.linearLayout(this, LinearLayout.VERTICAL);
        // Nine inputs in a fixed order: layer, card, priority, connector, X, Y, width, height and
        // opacity. The send action receives this same list in this order, so inserting or
        // reordering an entry changes the index at which it finds each value.
        Pair[] fields = new Pair[9];
        fields[0] = new Pair("Layer 0-2", "0");
        fields[1] = new Pair("Card 0-7", "0");
        Pair priority = new Pair("Priority 0-2", "0");
        Pair connector = new Pair("Connector hex", "61");
        Pair x = new Pair("X", "0");
        Pair y = new Pair("Y", "0");
        Pair width = new Pair("Width", "1920");
        Pair height = new Pair("Height", "1080");
        Pair opacity = new Pair("Opacity", "100");
        fields[2] = priority;
        fields[3] = connector;
        fields[4] = x;
        fields[5] = y;
        fields[6] = width;
        fields[7] = height;
        fields[8] = opacity;
        Iterable iterable = CollectionsKt.listOf(fields);
        ArrayList inputs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (Pair field : (Iterable<Pair>) iterable) {
            String hint = (String) field.getFirst();
            String value = (String) field.getSecond();
            EditText text = new EditText(this);
            text.setHint(hint);
            text.setText(value);
            // Every field, including the numeric ones and the hex connector, uses the plain text
            // input type, so the keyboard does not restrict what is typed.
            text.setInputType(InputType.TYPE_CLASS_TEXT);
            styleTextInput(text);
            inputs.add(text);
        }
        for (EditText text : (ArrayList<EditText>) inputs) {
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(46));
            params.setMargins(0, 0, 0, dp(8));
            layout.addView(text, params);
        }
        // ConfigPageAdapter holds the EditText objects themselves, not their values, so it sees
        // whatever the user has typed at the moment the button is pressed.
        ConfigPageAdapter sendAction = new ConfigPageAdapter(this, inputs);
        layout.addView(createButton("Send layer update", COLOR_LIGHT_BLUE, sendAction), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        return layout;
    }

    public final int licenseColor() {
        // Maps the mode's ordinal to an accent: 0 red, 1 yellow, 2 green, 3 cyan, 4 coral. Any
        // other ordinal throws NoWhenBranchMatchedException, so a new LicenseMode constant needs a
        // branch here, and reordering the enum changes the colors.
        int ordinal = mode.ordinal();
        int color;
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal != 3) {
                        if (ordinal != 4) {
                            throw new NoWhenBranchMatchedException();
                        }
                        color = COLOR_CORAL;
                    } else {
                        color = COLOR_CYAN;
                    }
                } else {
                    color = COLOR_GREEN;
                }
            } else {
                color = COLOR_YELLOW;
            }
        } else {
            color = COLOR_RED;
        }
        return color;
    }

    public final void showTokenDialog() {
        // Builds the token editor: a multi-line field pre-filled with the stored token, plus a
        // warning line.
        LinearLayout layout = ViewFactory.linearLayout(this, LinearLayout.VERTICAL);
        layout.setPadding(dp(8), dp(6), dp(8), 0);
        EditText text = createTextInput(InputType.TYPE_CLASS_TEXT, "PanelGuard token");
        // Pre-filled from tokenStore so the current token can be edited in place instead of typed
        // again.
        text.setText(tokenStore().getToken());
        text.setSingleLine(false);
        text.setMinLines(2);
        text.setGravity(Gravity.TOP | Gravity.LEFT);
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(86));
        params.setMargins(0, 0, 0, dp(8));
        layout.addView(text, params);
        TextView view = new TextView(this);
        view.setText("Changing token can lock the app until a valid token is verified.");
        view.setTextSize(12.0F);
        view.setTextColor(TEXT_MUTED);
        view.setPadding(dp(4), 0, dp(4), 0);
        layout.addView(view);
        // All three buttons are created with null listeners. The dialog and the input are given to
        // DialogShowListener, which runs once the dialog is showing, when AlertDialog.getButton
        // can return the real buttons.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Change PanelGuard token").setView(layout)
                .setNegativeButton("Cancel", null).setNeutralButton("Clear", null)
                .setPositiveButton("Verify token", null).create();
        dialog.setOnShowListener(new DialogShowListener(dialog, text, this));
        dialog.show();
    }

    public final void showUpgradeDialog() {
        Pair local = new Pair("android_local", "Android Local - full local control");
        Pair cloud = new Pair("android_cloud", "Android Cloud - tablet with cloud access");
        Pair node = new Pair("node", "Node / Raspberry - full guard system");
        int ordinal = mode.ordinal();
        // Options depend on the mode's ordinal: 2 offers cloud and node, 3 and 4 offer node only,
        // and every other ordinal offers all three. Each pair holds a request key and a display
        // label.
        List options = ordinal != 2 ? ordinal != 3 ? ordinal != 4 ? CollectionsKt.listOf(new Pair[]{local, cloud, node})
                : CollectionUtilsKt.singletonListOf(node) : CollectionUtilsKt.singletonListOf(node)
                : CollectionsKt.listOf(new Pair[]{cloud, node});
        LinearLayout layout = ViewFactory.linearLayout(this, LinearLayout.VERTICAL);
        layout.setPadding(dp(8), dp(6), dp(8), 0);
        TextView view = new TextView(this);
        String modeLabel = mode.label;
        LicenseValidation current = license;
        String licenseName;
        // Falls back to "no verified token" when there is no license or the license reports no
        // name.
        if (current == null || (licenseName = current.licenseName()) == null) {
            licenseName = "no verified token";
        }
        view.setText("Current: " + modeLabel + "  " + licenseName);
        view.setTextSize(12.0F);
        view.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        int mutedColor = TEXT_MUTED;
        view.setTextColor(mutedColor);
        view.setPadding(dp(4), 0, dp(4), dp(8));
        layout.addView(view);
        Spinner spinner = new Spinner(this);
        // Labels are built from options in the same order, so a spinner position indexes the
        // matching options entry passed to UpgradeDialogShowListener.
        ArrayList labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(options, 10));
        Iterator iterator = options.iterator();
        while (iterator.hasNext()) {
            labels.add((String) ((Pair) iterator.next()).getSecond());
        }
        spinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, labels));
        spinner.setBackground(inputBackground(COLOR_CYAN));
        spinner.setPadding(dp(8), 0, dp(8), 0);
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        params.setMargins(0, 0, 0, dp(8));
        layout.addView(spinner, params);
        EditText[] texts = new EditText[2];
        // Only the name and e-mail fields go through the shared 48 dp loop. The note field is
        // added separately below them, with a taller 92 dp slot and at least three lines.
        EditText nameInput = texts[0] = createTextInput(InputType.TYPE_CLASS_TEXT, "Contact name");
        EditText emailInput = texts[1] = createTextInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, "Contact e-mail");
        EditText noteInput = createTextInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, "Event / device note");
        noteInput.setSingleLine(false);
        noteInput.setMinLines(3);
        noteInput.setGravity(Gravity.TOP | Gravity.LEFT);
        for (EditText text : (List<EditText>) CollectionsKt.listOf(texts)) {
            ViewGroup.MarginLayoutParams fieldParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
            fieldParams.setMargins(0, 0, 0, dp(8));
            layout.addView(text, fieldParams);
        }
        ViewGroup.MarginLayoutParams noteParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(92));
        noteParams.setMargins(0, 0, 0, dp(8));
        layout.addView(noteInput, noteParams);
        TextView hint = new TextView(this);
        hint.setText("The request is sent to PanelGuard admin. After activation, use Change token or My Admin to load the new token.");
        hint.setTextSize(12.0F);
        hint.setTextColor(mutedColor);
        hint.setPadding(dp(4), 0, dp(4), 0);
        layout.addView(hint);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Request PanelGuard upgrade").setView(layout)
                .setNegativeButton("Cancel", null).setPositiveButton("Send request", null).create();
        // As in the token dialog, the buttons start with null listeners. The show listener
        // receives the three inputs, the spinner and the option list that the spinner's labels
        // were built from.
        dialog.setOnShowListener(new UpgradeDialogShowListener(dialog, nameInput, emailInput, noteInput, spinner, this, options));
        dialog.show();
    }

    public final GradientDrawable panelBackground(int color) {
        // Vertical gradient from BG_PANEL tinted 11 % toward the accent, down to a fixed dark
        // tone, with 12 dp corners. The stroke is the accent at alpha 188 (0.74 × 255); shape 0 is
        // the rectangle shape.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{blendColors(BG_PANEL, color, 0.11F), Color.rgb(8, 19, 28)});
        drawable.setShape(0);
        drawable.setCornerRadius(dp(12));
        drawable.setStroke(dp(2), withAlpha(color, 0.74F));
        return drawable;
    }

    public final LinearLayout sectionCard(String title, int accent, LinearLayout content) {
        // Wraps content under a bold title colored as the accent lightened 18 % toward white (-1).
        // The card ends with full-width params and a 10 dp bottom margin from setBottomMargin,
        // which any params passed to a later addView replace.
        LinearLayout card = ViewFactory.linearLayout(this, LinearLayout.VERTICAL);
        card.setPadding(dp(12), dp(10), dp(12), dp(12));
        card.setBackground(panelBackground(accent));
        TextView view = new TextView(this);
        view.setText(title);
        view.setTextSize(16.0F);
        view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        view.setTextColor(blendColors(accent, -1, 0.18F));
        view.setPadding(0, 0, 0, dp(9));
        card.addView(view);
        card.addView(content);
        setBottomMargin(card, dp(10));
        return card;
    }

    public final GradientDrawable roundBackground(int color) {
        // A corner radius of 999 dp is far larger than half the height of the status view, so both
        // ends draw fully rounded as a pill. The stroke is white at alpha 30.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dp(999));
        drawable.setColor(color);
        drawable.setStroke(dp(1), withAlpha(-1, 0.12F));
        return drawable;
    }

    public final void reportEvent(String action, String label, String host, int port, Map extra) {
        // The payload is built before anything is checked. Sending happens only when the mode is
        // NODE and a non-blank token is stored.
        Pair[] fields = new Pair[7];
        fields[0] = new Pair("source", debugSource);
        fields[1] = new Pair("action", action);
        fields[2] = new Pair("label", label);
        String modelLabel = model.label;
        fields[3] = new Pair("model", modelLabel);
        fields[4] = new Pair("host", host);
        String portText = String.valueOf(port);
        fields[5] = new Pair("port", portText);
        String timestamp = String.valueOf(System.currentTimeMillis());
        fields[6] = new Pair("timestampMs", timestamp);
        LinkedHashMap payload = MapsKt.linkedMapOf(fields);
        // Extra entries go in last, so an extra key that repeats a built-in name, such as "host",
        // replaces the built-in value.
        payload.putAll(extra);
        if (mode != LicenseMode.NODE) {
            return;
        }
        String token = tokenStore().getToken();
        if (StringsKt.isBlank(token)) {
            return;
        }
        // A missing URL field uses the default URL directly; a field that is present but blank
        // falls back to the same default at the send call.
        EditText urlInput = this.cloudUrlInput;
        String defaultUrl = "https://cloud.panelguard.example";
        String cloudUrl;
        if (urlInput != null) {
            cloudUrl = ViewFactory.trimmedText(urlInput);
        } else {
            cloudUrl = "https://cloud.panelguard.example";
        }
        try {
            // Any failure while sending is swallowed, so a debug report never interrupts the
            // caller's own flow.
            remoteClient.sendDebugLog(!StringsKt.isBlank(cloudUrl) ? cloudUrl : defaultUrl, token, payload);
        } catch (Throwable ignored) {}
    }

    public final LinearLayout processorStatusCard() {
        // Each call replaces processorStatus and firstReceivingCardReadback with new views, so
        // only the views from the latest rebuild receive updates. The readback starts from
        // firstReadbackText, so an earlier result survives a rebuild.
        LinearLayout layout = ViewFactory.linearLayout(this, LinearLayout.VERTICAL);
        ViewGroup row = ViewFactory.linearLayout(this, LinearLayout.HORIZONTAL);
        TextView view = new TextView(this);
        view.setText("Waiting for processor...");
        view.setTextSize(14.0F);
        Typeface typeface = Typeface.MONOSPACE;
        view.setTypeface(typeface, Typeface.BOLD);
        int textColor = TEXT_PRIMARY;
        view.setTextColor(textColor);
        view.setPadding(dp(10), dp(9), dp(10), dp(9));
        int amber = COLOR_AMBER;
        view.setBackground(inputBackground(amber));
        view.setMinHeight(dp(96));
        processorStatus = view;
        // The status view takes 1.25 of the 2.25 total weight, about 56 % of the row width; the
        // readback gets the rest.
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.25F);
        params.setMargins(0, 0, dp(4), 0);
        row.addView(view, params);
        TextView readbackView = new TextView(this);
        readbackView.setText(firstReadbackText);
        readbackView.setTextSize(13.0F);
        readbackView.setTypeface(typeface, Typeface.BOLD);
        readbackView.setTextColor(textColor);
        readbackView.setPadding(dp(10), dp(9), dp(10), dp(9));
        readbackView.setBackground(inputBackground(COLOR_CORAL));
        readbackView.setMinHeight(dp(96));
        firstReceivingCardReadback = readbackView;
        ViewGroup.MarginLayoutParams readbackParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
        readbackParams.setMargins(dp(4), 0, 0, 0);
        row.addView(readbackView, readbackParams);
        layout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(118)));
        // The button is built with a fresh ScreenActionHandler each time; the card holds no
        // reference to it.
        Button button = createButton("Read status", amber, new ScreenActionHandler(this, 21));
        ViewGroup.MarginLayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        buttonParams.setMargins(0, dp(8), 0, 0);
        layout.addView(button, buttonParams);
        return layout;
    }

    public final FirstReceivingCardReadback readFirstReceivingCard(int port, String host) {
        // Probes ports in scanIndexes order and returns as soon as one card answers the presence
        // query with a parseable model. It then reads that card's brightness, temperature and
        // voltage. If no card answers on any port, it returns null. Every exchange is wrapped in
        // its own catch, so an unreachable host just yields null once each probe has failed.
        RemoteClient client = this.remoteClient;
        Iterator iterator = scanIndexes().iterator();
        while (true) {
            if (!iterator.hasNext()) {
                return null;
            }
            int portIndex = ((Number) iterator.next()).intValue();
            // The card limit per port depends on the model ordinal: 0 allows 32, 1–3 allow 112,
            // and 4–8 allow 0, so the inner loop never runs. A new ControllerModel constant
            // reaches the default branch and throws.
            int ordinal = model.ordinal();
            int misses = 0;
            int cardCount = 112;
            switch (ordinal) {
                case 0:
                    cardCount = 32;
                    break;
                case 1:
                case 2:
                case 3:
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    cardCount = 0;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            int card = 0;
            while (card < cardCount) {
                Object presence;
                try {
                    presence = client.exchange(host, port, DisplayCommands.readFrame(2, DisplayCommands.cardAddress(portIndex, card), "00000000"), 900);
                } catch (Throwable thrown) {
                    // A probe that throws becomes b.Failure, which the instanceof test then turns
                    // into null. A failed exchange and an unparseable answer therefore both count
                    // as a miss.
                    presence = new b.Failure(thrown);
                }
                if (presence instanceof b.Failure) {
                    presence = null;
                }
                QueryResult presenceResult = (QueryResult) presence;
                byte[] presenceData;
                String cardModel;
                if (presenceResult != null && (presenceData = presenceResult.data()) != null) {
                    cardModel = DisplayCommands.parseCardModel(presenceData);
                } else {
                    cardModel = null;
                }
                if (cardModel == null) {
                    // Give up on a port after 8 missing cards
                    if (++misses < 8) {
                        card++;
                        continue;
                    }
                    break;
                }
                Object brightness;
                try {
                    byte[] data = client.exchange(host, port, DisplayCommands.readFrame(1, DisplayCommands.cardAddress(portIndex, card), "01000002"), 900).data();
                    Byte first = ArraysKt.firstOrNull(data);
                    if (first != null) {
                        // The first data byte is read unsigned and scaled to a percentage,
                        // rounded: 0xFF gives 100, 0x80 (128) gives 50.196 → 50, and 0 gives 0.
                        brightness = CollectionUtilsKt.roundToInt((first.byteValue() & 0xff) * 100 / 255.0);
                    } else {
                        brightness = null;
                    }
                } catch (Throwable thrown) {
                    brightness = new b.Failure(thrown);
                }
                // A failed or empty brightness read leaves the percentage null instead of failing
                // the whole readback.
                Integer brightnessPercent = (Integer) (brightness instanceof b.Failure ? null : brightness);
                Object temperatureResult;
                try {
                    temperatureResult = client.exchange(host, port, DisplayCommands.readFrame(2, DisplayCommands.cardAddress(portIndex, card), "0000000A"), 900);
                } catch (Throwable thrown) {
                    temperatureResult = new b.Failure(thrown);
                }
                QueryResult temperatureResponse = (QueryResult) (temperatureResult instanceof b.Failure ? null : temperatureResult);
                byte[] temperatureData;
                String temperature;
                // Temperature becomes "unknown" when the response, its data or the parse result is
                // missing at any step.
                if (temperatureResponse == null || (temperatureData = temperatureResponse.data()) == null
                        || (temperature = DisplayCommands.parseTemperature(temperatureData)) == null) {
                    temperature = "unknown";
                }
                Object voltageResult;
                try {
                    voltageResult = client.exchange(host, port, DisplayCommands.readFrame(1, DisplayCommands.cardAddress(portIndex, card), "0300000A"), 900);
                } catch (Throwable thrown) {
                    voltageResult = new b.Failure(thrown);
                }
                QueryResult voltageResponse = (QueryResult) (!(voltageResult instanceof b.Failure) ? voltageResult : null);
                byte[] voltageData;
                String voltage;
                // Voltage is taken from parseVoltage as it stands. Only a missing response or
                // missing data gives "unknown".
                if (voltageResponse != null && (voltageData = voltageResponse.data()) != null) {
                    voltage = DisplayCommands.parseVoltage(voltageData);
                } else {
                    voltage = "unknown";
                }
                // The return sits inside the loop, so only the first present card is read; later
                // ports and cards are not touched.
                return new FirstReceivingCardReadback(portIndex, card, temperature, voltage, brightnessPercent);
            }
        }
    }

    public final GuardSnapshot readConfigScreen(int port, String host) {
        // Runs a full receiving-card scan first, then the config read, the input-name query and
        // the signal-state query, folding each failure into the result instead of throwing. All of
        // these are blocking exchanges made one after another. The snapshot bundles the scan, the
        // config (an ERROR readback on failure), the config error message and a GuardInputState.
        RemoteClient client = this.remoteClient;
        // ValueFormatter(6) is passed as the per-port callback, which scanReceivingCards invokes
        // with each port index before probing that port.
        ReceivingCardScan scan = scanReceivingCards(host, port, new ValueFormatter(6));
        Object configResult;
        try {
            QueryResult response = client.exchange(host, port, DisplayCommands.readFrame(512, "0000000000", "00000002"), 2500);
            List cards = scan.cards();
            // Scan counts from CardsByPort are sorted by key and joined with ", ". With no cards
            // the port summary is "--", and it is attached to the parsed device info through
            // withPort.
            LinkedHashMap counts = CollectionUtilsKt.eachCount(new CardsByPort(cards, 4));
            TreeMap sorted = new TreeMap<>(counts);
            String portSummary;
            if (sorted.isEmpty()) {
                portSummary = "--";
            } else {
                Set set = sorted.entrySet();
                portSummary = CollectionsKt.joinToString(set, ", ", "", "", -1, "...", new ValueFormatter(1));
            }
            configResult = ConfigScreenReadback.withPort(DisplayCommands.parseDeviceInfo(response.data()), portSummary);
        } catch (Throwable thrown) {
            configResult = new b.Failure(thrown);
        }
        Throwable configError = b.Result.exceptionOrNull(configResult);
        // When exceptionOrNull yields a throwable, config becomes an ERROR readback carrying the
        // throwable's message. Later code can then test for status "ERROR" instead of catching.
        ConfigScreenReadback config = (ConfigScreenReadback) (configError == null ? configResult
                : new ConfigScreenReadback("ERROR", null, null, null, null, null, null, null, null, null, configError.getMessage(), 2046));
        String configErrorMessage = configError != null ? configError.getMessage() : null;
        Object empty = CollectionsKt.emptyList();
        // Picks the first info field labelled exactly "Input" or "Input L1". Models with neither
        // label skip the input query, and inputName stays null.
        Iterator iterator = DisplayCommands.getInfoFields(model).iterator();
        Object found;
        InfoField field;
        do {
            if (!iterator.hasNext()) {
                found = null;
                break;
            }
            found = iterator.next();
            field = (InfoField) found;
        } while (!Intrinsics.areEqual(field.label, "Input") && !Intrinsics.areEqual(field.label, "Input L1"));
        InfoField inputField = (InfoField) found;
        Object inputResult;
        if (inputField != null) {
            try {
                QueryResult response = client.exchange(host, port, inputField.request, 1200);
                inputResult = (String) inputField.parser.invoke(response.data(), model);
            } catch (Throwable thrown) {
                inputResult = new b.Failure(thrown);
            }
        } else {
            inputResult = null;
        }
        Object signalsResult;
        try {
            ControllerModel currentModel = model;
            byte[] request;
            // Signal states are queried only for VX1000 and VX600. Other models get an empty list,
            // which leaves inputActive null and activeNames empty.
            if (currentModel != ControllerModel.VX1000 && currentModel != ControllerModel.VX600) {
                request = null;
            } else {
                request = DisplayCommands.readFrame(256, "0000000000", "01000113");
            }
            if (request != null) {
                signalsResult = DisplayCommands.parseSourceStates(client.exchange(host, port, request, 1500).data(), model);
            } else {
                signalsResult = empty;
            }
        } catch (Throwable thrown) {
            signalsResult = new b.Failure(thrown);
        }
        String inputName = (String) (inputResult instanceof b.Failure ? null : inputResult);
        // A blank parsed name is treated the same as no name.
        if (inputName == null || StringsKt.isBlank(inputName)) {
            inputName = null;
        }
        List signals = (List) (b.Result.exceptionOrNull(signalsResult) == null ? signalsResult : empty);
        Boolean inputActive;
        // Matches the input name against signal labels, ignoring case. inputActive is null when
        // there is no name or no matching label; otherwise it is that signal's flag. Example:
        // input "HDMI 1" and a signal labelled "hdmi 1" with signal true give TRUE.
        if (inputName != null) {
            Iterator signalIterator = signals.iterator();
            Object match;
            String name;
            do {
                if (!signalIterator.hasNext()) {
                    match = null;
                    break;
                }
                match = signalIterator.next();
                name = ((InputSignalMonitor) match).label;
            } while (name == null ? true : !name.equalsIgnoreCase(inputName));
            InputSignalMonitor signal = (InputSignalMonitor) match;
            inputActive = signal != null ? Boolean.valueOf(signal.signal) : null;
        } else {
            inputActive = null;
        }
        // Collects the labels of every signal whose flag is set, keeping list order. This is the
        // list the guard shows as the watched signals.
        ArrayList activeSignals = new ArrayList<>();
        Iterator activeIterator = signals.iterator();
        while (activeIterator.hasNext()) {
            Object item = activeIterator.next();
            if (((InputSignalMonitor) item).signal) {
                activeSignals.add(item);
            }
        }
        ArrayList activeNames = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(activeSignals, 10));
        for (InputSignalMonitor signal : (ArrayList<InputSignalMonitor>) activeSignals) {
            activeNames.add(signal.label);
        }
        // The input query's error message takes priority. The signal query's message is used only
        // when the input query raised no error or its error had no message.
        Throwable inputError = b.Result.exceptionOrNull(inputResult);
        String message;
        if (inputError == null || (message = inputError.getMessage()) == null) {
            Throwable signalsError = b.Result.exceptionOrNull(signalsResult);
            message = signalsError != null ? signalsError.getMessage() : null;
        }
        GuardInputState inputState = new GuardInputState(inputName, inputActive, activeNames, signals, message);
        return new GuardSnapshot(scan, config, configErrorMessage, inputState);
    }

    public final void readStatus() {
        // Does nothing unless both hostInput and processorStatus exist. Otherwise exactly one of
        // three paths runs: cloud mode queues a read_status command, API models show a fixed
        // summary without any network call, and all other models start ProcessorReadTask on the
        // executor.
        if (hostInput != null) {
            TextView statusView = this.processorStatus;
            if (statusView != null) {
                if (cloudMode) {
                    EditText agentInput = this.cloudAgentInput;
                    if (agentInput == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cloudAgentInput");
                        // throwUninitializedPropertyAccessException is called with the field name
                        // and the method then throws, so a missing cloudAgentInput here ends the
                        // call with an exception rather than a silent skip.
                        throw null;
                    }
                    statusView.setText("Cloud command queued\nAgent: " + ViewFactory.trimmedText(agentInput));
                    Map fields = Collections.singletonMap("model", model.label);
                    queueCloudCommand("Read status", "read_status", fields);
                    return;
                }
                if (model.isApiModel()) {
                    // H-series models show the OpenAPI path and other API models the Taurus path.
                    // Either way the port shown is the model's port, used for HTTP.
                    String api = model.isHSeries() ? "H OpenAPI /open/api" : "Taurus API /api/v1";
                    ControllerModel current = model;
                    statusView.setText("Model: " + current.label + "\nAPI: " + api + "\nHTTP port: " + current.port + "\nAuth: no legacy code");
                    setStatus(COLOR_OK_GREEN, "API mode");
                    return;
                }
                EditText hostField = hostInput;
                String host = ViewFactory.trimmedText(hostField);
                int port = model.port;
                statusView.setText("Reading...");
                setStatus(COLOR_INFO, "Reading status...");
                // The host is trimmed before use. The task receives the activity, so it can write
                // its result back to the status views.
                executor.execute(new ProcessorReadTask(this, host, port, 4));
            }
        }
    }

    public final Pair readClusterSize() {
        // Each dimension is clamped to 1–8: "12" becomes 8, "0" becomes 1. If there is no field,
        // the stored value is clamped instead.
        EditText colsInput = serviceGridClusterCols;
        int rows = 2;
        int columns;
        if (colsInput != null) {
            Integer parsed = StringsKt.toIntOrNull(StringsKt.trim(colsInput.getText().toString()).toString());
            // A column entry that is not a number falls back to 2, not to the previous
            // clusterColumns. Rows behave the same way through the initial value of 2.
            columns = parsed != null ? CollectionUtilsKt.coerceIn(parsed.intValue(), 1, 8) : 2;
        } else {
            columns = CollectionUtilsKt.coerceIn(clusterColumns, 1, 8);
        }
        clusterColumns = columns;
        EditText rowsInput = serviceGridClusterRows;
        if (rowsInput != null) {
            Integer parsed = StringsKt.toIntOrNull(StringsKt.trim(rowsInput.getText().toString()).toString());
            if (parsed != null) {
                rows = CollectionUtilsKt.coerceIn(parsed.intValue(), 1, 8);
            }
        } else {
            rows = CollectionUtilsKt.coerceIn(clusterRows, 1, 8);
        }
        clusterRows = rows;
        // The normalized numbers are written back into both fields and both inputs, so typing 12
        // shows 8 after the next call.
        TextView colsView = serviceGridClusterCols;
        if (colsView != null) {
            colsView.setText(String.valueOf(clusterColumns));
        }
        TextView rowsView = serviceGridClusterRows;
        if (rowsView != null) {
            rowsView.setText(String.valueOf(clusterRows));
        }
        return new Pair(Integer.valueOf(clusterColumns), Integer.valueOf(clusterRows));
    }

    public final void rebuildControls() {
        // Does nothing until onCreate has assigned controls. Each call then removes every view and
        // button group and rebuilds by tier: LOCKED gets only the token card, LITE a reduced set,
        // and all other modes the full set plus model-specific sections.
        LinearLayout controlsLayout = controls;
        if (controlsLayout == null) {
            return;
        }
        controlsLayout.removeAllViews();
        // Clearing here drops groups whose grids no longer exist; each buttonGrid call below
        // registers its group again.
        buttonGroups.clear();
        LicenseMode currentMode = mode;
        int red = COLOR_RED;
        int green = COLOR_GREEN;
        int textPrimary = TEXT_PRIMARY;
        // The locked screen offers only the token actions. cloudMode is switched off so no cloud
        // path can run without a license.
        if (currentMode == LicenseMode.LOCKED) {
            cloudMode = false;
            LinearLayout layout = ViewFactory.linearLayout(this, LinearLayout.VERTICAL);
            TextView view = new TextView(this);
            view.setText("Connect a PanelGuard token to unlock the app.\nCreate a free Lite token here or insert an existing token.");
            view.setTextSize(14.0F);
            view.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
            view.setTextColor(textPrimary);
            view.setPadding(dp(10), dp(10), dp(10), dp(10));
            view.setBackground(inputBackground(red));
            layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Button insertButton = createButton("Insert existing token", COLOR_BLUE, new ScreenActionHandler(this, 15));
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
            params.setMargins(0, dp(10), 0, 0);
            layout.addView(insertButton, params);
            Button liteButton = createButton("Get free Lite token", green, new ScreenActionHandler(this, 16));
            ViewGroup.MarginLayoutParams liteButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
            liteButtonParams.setMargins(0, dp(10), 0, 0);
            layout.addView(liteButton, liteButtonParams);
            Button upgradeButton = createButton("Request Local / Cloud upgrade", COLOR_CYAN, new ScreenActionHandler(this, 18));
            ViewGroup.MarginLayoutParams upgradeButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
            upgradeButtonParams.setMargins(0, dp(10), 0, 0);
            layout.addView(upgradeButton, upgradeButtonParams);
            controlsLayout.addView(sectionCard("Token required", red, layout));
            return;
        }
        int yellow = COLOR_YELLOW;
        int amber = COLOR_AMBER;
        if (currentMode == LicenseMode.LITE) {
            cloudMode = false;
            // Lite gets the status card and a brightness slider limited to 20–60 %, then returns
            // after its test section, so none of the full sections below are added.
            controlsLayout.addView(sectionCard("Processor status", amber, processorStatusCard()));
            controlsLayout.addView(sectionCard("Lite brightness", yellow, brightnessControl(20, 60)));
            List commands = DisplayCommands.getPresetItems(model);
            // A model with no presets borrows the VX1000 list, so the lookups below always have a
            // list to search.
            if (commands.isEmpty()) {
                commands = DisplayCommands.getPresetItems(ControllerModel.VX1000);
            }
            byte[] prepareFrame = DisplayCommands.parseHex("55 AA 00 80 FE 00 01 FF FF FF 01 00 01 01 00 02 01 00 00 60 59");
            byte[] redFrame = DisplayCommands.parseHex("55 AA 00 80 FE 00 01 FF FF FF 01 00 01 01 00 02 01 00 02 59 59");
            byte[] lineFrame = DisplayCommands.parseHex("55 AA 00 80 FE 00 01 FF FF FF 01 00 01 01 00 02 01 00 06 61 59");
            // Finds the first command labelled "Normal", then the first labelled "Black". If
            // either is missing, NoSuchElementException ends the rebuild, so the preset list must
            // contain both labels.
            for (CommandOption normal : (List<CommandOption>) commands) {
                if (Intrinsics.areEqual(normal.label, "Normal")) {
                    for (CommandOption black : (List<CommandOption>) commands) {
                        if (Intrinsics.areEqual(black.label, "Black")) {
                            byte[] normalFrame;
                            // Every Lite test sends prepareFrame first. Red and Line send the
                            // Normal command before their own frame, and Black sends the Black
                            // command straight after prepareFrame.
                            List liteTests = CollectionsKt.listOf(new CommandOption[]{new CommandOption("Black", null, null,
                                    CollectionsKt.listOf(new byte[][]{prepareFrame, black.command}), 6),
                                    new CommandOption("Red", null, null, CollectionsKt.listOf(new byte[][]{prepareFrame, normalFrame = normal.command, redFrame}), 6),
                                    new CommandOption("Line", null, null, CollectionsKt.listOf(new byte[][]{prepareFrame, normalFrame, lineFrame}), 6),
                                    new CommandOption("Normal", null, null, CollectionsKt.listOf(new byte[][]{prepareFrame, normalFrame}), 6)});
                            int pink = COLOR_PINK;
                            controlsLayout.addView(sectionCard("Lite tests", pink, buttonGrid(pink, "Lite test", liteTests)));
                            return;
                        }
                    }
                    throw new NoSuchElementException("Collection contains no element matching the predicate.");
                }
            }
            throw new NoSuchElementException("Collection contains no element matching the predicate.");
        }
        // API models get only the status card here. Every other model gets the status and card
        // monitor row, the event guard and the config screen sections.
        if (model.isApiModel()) {
            controlsLayout.addView(sectionCard("API status", amber, processorStatusCard()));
        } else {
            LinearLayout topRow = ViewFactory.linearLayout(this, LinearLayout.HORIZONTAL);
            LinearLayout statusCard = sectionCard("Processor status", amber, processorStatusCard());
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
            params.setMargins(0, 0, dp(5), 0);
            topRow.addView(statusCard, params);
            LinearLayout cardsColumn = new LinearLayout(this);
            cardsColumn.setOrientation(LinearLayout.VERTICAL);
            TextView cardsView = new TextView(this);
            cardsView.setText(receivingCardsText);
            cardsView.setTextSize(13.0F);
            Typeface typeface = Typeface.MONOSPACE;
            cardsView.setTypeface(typeface, Typeface.BOLD);
            cardsView.setTextColor(textPrimary);
            cardsView.setPadding(dp(10), dp(9), dp(10), dp(9));
            int coral = COLOR_CORAL;
            cardsView.setBackground(inputBackground(coral));
            receivingCardsStatus = cardsView;
            cardsColumn.addView(cardsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The label follows detailsVisible, so the button text agrees with the summary after a
            // rebuild; refreshReceivingCards keeps it in step later on.
            Button details = detailsButton = createButton(detailsVisible ? "Hide details" : "Show details", coral, new ScreenActionHandler(this, 19));
            ViewGroup.MarginLayoutParams detailsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
            detailsParams.setMargins(0, dp(8), 0, 0);
            cardsColumn.addView(details, detailsParams);
            Button readCards = createButton("Read receiving cards", coral, new ScreenActionHandler(this, 20));
            ViewGroup.MarginLayoutParams readCardsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
            readCardsParams.setMargins(0, dp(8), 0, 0);
            cardsColumn.addView(readCards, readCardsParams);
            LinearLayout cardsCard = sectionCard("Receiving cards monitor", coral, cardsColumn);
            ViewGroup.MarginLayoutParams cardsCardParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
            cardsCardParams.setMargins(dp(5), 0, 0, 0);
            topRow.addView(cardsCard, cardsCardParams);
            setBottomMargin(topRow, dp(10));
            controlsLayout.addView(topRow);
            LinearLayout guardColumn = ViewFactory.linearLayout(this, LinearLayout.VERTICAL);
            TextView guardView = new TextView(this);
            guardView.setTextSize(13.0F);
            guardView.setTypeface(typeface, Typeface.BOLD);
            guardView.setTextColor(textPrimary);
            guardView.setPadding(dp(10), dp(9), dp(10), dp(9));
            guardView.setBackground(inputBackground(red));
            eventGuardStatus = guardView;
            guardColumn.addView(guardView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Fixed guard lengths of 24, 48 and 72 hours, followed by a Custom button. Each hours
            // button passes its value to SelectionStyler together with the row it sits in.
            Iterable hourOptions = CollectionsKt.listOf(new Integer[]{24, 48, 72});
            LinearLayout hoursRow = ViewFactory.linearLayout(this, LinearLayout.HORIZONTAL);
            for (Number number : (Iterable<Number>) hourOptions) {
                int hours = number.intValue();
                Button hoursButton = createButton(hours + "h", red, new SelectionStyler(this, hours, hoursRow, 0));
                ViewGroup.MarginLayoutParams hoursButtonParams = new LinearLayout.LayoutParams(0, dp(46), 1.0F);
                hoursButtonParams.setMargins(dp(3), dp(8), dp(3), 0);
                hoursRow.addView(hoursButton, hoursButtonParams);
            }
            Button customButton = createButton("Custom", red, new ActionButtonListener(this, hoursRow, 0));
            ViewGroup.MarginLayoutParams customButtonParams = new LinearLayout.LayoutParams(0, dp(46), 1.0F);
            customButtonParams.setMargins(dp(3), dp(8), dp(3), 0);
            hoursRow.addView(customButton, customButtonParams);
            guardColumn.addView(hoursRow);
            LinearLayout lockRow = ViewFactory.linearLayout(this, LinearLayout.HORIZONTAL);
            Button lockButton = createButton("Lock current OK", red, new ActionButtonListener(this, lockRow, 1));
            ViewGroup.MarginLayoutParams lockButtonParams = new LinearLayout.LayoutParams(0, dp(48), 1.0F);
            lockButtonParams.setMargins(dp(3), dp(8), dp(3), 0);
            lockRow.addView(lockButton, lockButtonParams);
            Button stopButton = createButton("Stop guard", red, new ActionButtonListener(this, lockRow, 2));
            ViewGroup.MarginLayoutParams stopButtonParams = new LinearLayout.LayoutParams(0, dp(48), 1.0F);
            stopButtonParams.setMargins(dp(3), dp(8), dp(3), 0);
            lockRow.addView(stopButton, stopButtonParams);
            guardColumn.addView(lockRow);
            // Fills the new guard view straight away; otherwise it would stay empty until the next
            // refresh.
            refreshGuardStatus$default(this, null, 3);
            controlsLayout.addView(sectionCard("Event guard", red, guardColumn));
            LinearLayout configColumn = ViewFactory.linearLayout(this, LinearLayout.VERTICAL);
            ConfigGridView gridView = new ConfigGridView(this);
            // Seeded from the same fields that refreshConfigScreen uses, with 80.0 as the
            // threshold, so a rebuilt grid matches the last readback.
            gridView.config = configReadback;
            gridView.items = receivingCards;
            gridView.labels = baselineSummary;
            gridView.threshold = 80.0;
            gridView.invalidate();
            gridView.setBackground(inputBackground(green));
            configGridView = gridView;
            configColumn.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(260)));
            TextView configView = new TextView(this);
            configView.setText(configScreenText);
            configView.setTextSize(12.0F);
            configView.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
            configView.setTextColor(textPrimary);
            configView.setPadding(dp(10), dp(9), dp(10), dp(9));
            configView.setBackground(inputBackground(green));
            configScreenReadback = configView;
            ViewGroup.MarginLayoutParams configViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            configViewParams.setMargins(0, dp(8), 0, 0);
            configColumn.addView(configView, configViewParams);
            Button readConfig = createButton("Read config screen", green, new ScreenActionHandler(this, 14));
            ViewGroup.MarginLayoutParams readConfigParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
            readConfigParams.setMargins(0, dp(8), 0, 0);
            configColumn.addView(readConfig, readConfigParams);
            LinearLayout mappingRow = new LinearLayout(this);
            mappingRow.setOrientation(LinearLayout.HORIZONTAL);
            Button showMapping = createButton("Show mapping", green, new ActionButtonListener(this, mappingRow, 3));
            ViewGroup.MarginLayoutParams showMappingParams = new LinearLayout.LayoutParams(0, dp(48), 1.0F);
            showMappingParams.setMargins(0, dp(8), dp(3), 0);
            mappingRow.addView(showMapping, showMappingParams);
            Button closeMapping = createButton("Close mapping", green, new ActionButtonListener(this, mappingRow, 4));
            ViewGroup.MarginLayoutParams closeMappingParams = new LinearLayout.LayoutParams(0, dp(48), 1.0F);
            closeMappingParams.setMargins(dp(3), dp(8), 0, 0);
            mappingRow.addView(closeMapping, closeMappingParams);
            configColumn.addView(mappingRow);
            ArrayList sources = DisplayCommands.getSourceOptions(model);
            // The Service Grid block is added only when the model has source options.
            if (!sources.isEmpty()) {
                ArrayList indexes = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sources, 10));
                for (InputSourceOption source : (ArrayList<InputSourceOption>) sources) {
                    indexes.add(Integer.valueOf(source.index));
                }
                // If the stored source index is not among the model's sources, it snaps to the
                // last source's index. Example: sources 1, 2, 3 and a stored 5 give 3.
                if (!indexes.contains(serviceGridSourceIndex)) {
                    InputSourceOption last = (InputSourceOption) CollectionsKt.lastOrNull(sources);
                    serviceGridSourceIndex = last != null ? last.index : ((InputSourceOption) CollectionsKt.first(sources)).index;
                }
                LinearLayout gridColumn = ViewFactory.linearLayout(this, LinearLayout.VERTICAL);
                gridColumn.setPadding(0, dp(10), 0, 0);
                TextView gridTitle = new TextView(this);
                gridTitle.setText("Service Grid");
                gridTitle.setTextSize(13.0F);
                gridTitle.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                gridTitle.setTextColor(blendColors(green, -1, 0.12F));
                gridTitle.setPadding(dp(2), 0, 0, dp(6));
                gridColumn.addView(gridTitle);
                LinearLayout inputRow = new LinearLayout(this);
                inputRow.setOrientation(LinearLayout.HORIZONTAL);
                inputRow.setGravity(Gravity.CENTER_VERTICAL);
                inputRow.addView(labeledField("Grid input", new ConfigPageAdapter(this, sources)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.4F));
                LinearLayout colsField = labeledField("Clusters X", new ScreenActionHandler(this, 23));
                ViewGroup.MarginLayoutParams colsFieldParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.65F);
                colsFieldParams.setMargins(dp(8), 0, 0, 0);
                inputRow.addView(colsField, colsFieldParams);
                LinearLayout rowsField = labeledField("Clusters Y", new ScreenActionHandler(this, 24));
                ViewGroup.MarginLayoutParams rowsFieldParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.65F);
                rowsFieldParams.setMargins(dp(8), 0, 0, 0);
                inputRow.addView(rowsField, rowsFieldParams);
                gridColumn.addView(inputRow);
                LinearLayout nodeRow = new LinearLayout(this);
                nodeRow.setOrientation(LinearLayout.HORIZONTAL);
                nodeRow.setGravity(Gravity.CENTER_VERTICAL);
                nodeRow.addView(labeledField("Pi / Grid node IP", new ScreenActionHandler(this, 25)), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ViewGroup.MarginLayoutParams nodeRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                nodeRowParams.setMargins(0, dp(8), 0, 0);
                gridColumn.addView(nodeRow, nodeRowParams);
                LinearLayout gridButtons = new LinearLayout(this);
                gridButtons.setOrientation(LinearLayout.HORIZONTAL);
                Button gridOn = createButton("Grid on", green, new ActionButtonListener(this, gridButtons, 5));
                ViewGroup.MarginLayoutParams gridOnParams = new LinearLayout.LayoutParams(0, dp(48), 1.0F);
                gridOnParams.setMargins(0, dp(8), dp(3), 0);
                gridButtons.addView(gridOn, gridOnParams);
                Button gridOff = createButton("Grid off", green, new ActionButtonListener(this, gridButtons, 6));
                ViewGroup.MarginLayoutParams gridOffParams = new LinearLayout.LayoutParams(0, dp(48), 1.0F);
                gridOffParams.setMargins(dp(3), dp(8), 0, 0);
                gridButtons.addView(gridOff, gridOffParams);
                gridColumn.addView(gridButtons);
                configColumn.addView(gridColumn);
            }
            controlsLayout.addView(sectionCard("Config screen", green, configColumn));
        }
        // Every licensed full mode gets the full 0–100 % brightness range.
        controlsLayout.addView(sectionCard("Brightness", yellow, brightnessControl(0, 100)));
        List displayCommands = DisplayCommands.getPresetItems(model);
        // Group keys such as "Display", "Input" and "Test pattern" are the keys applySelection
        // uses to find each grid's buttons.
        if (!displayCommands.isEmpty()) {
            controlsLayout.addView(sectionCard("Display", green, buttonGrid(green, "Display", displayCommands)));
        }
        List inputCommands = DisplayCommands.getLayerInputItems(model);
        if (!inputCommands.isEmpty()) {
            int cyan = COLOR_CYAN;
            LinearLayout grid = buttonGrid(cyan, "Input", inputCommands);
            controlsLayout.addView(collapsibleSection("Inputs", cyan, grid, inputsExpanded, new ScreenActionHandler(this, 7)));
        }
        List testPatterns = DisplayCommands.getTestPatterns(model);
        if (!testPatterns.isEmpty()) {
            int pink = COLOR_PINK;
            controlsLayout.addView(collapsibleSection("Test patterns", pink, buttonGrid(pink, "Test pattern", testPatterns), testPatternsExpanded, new ScreenActionHandler(this, 8)));
        }
        ControllerModel currentModel = model;
        boolean noPresets = currentModel.presetsUnsupported();
        List empty = CollectionsKt.emptyList();
        List presets;
        if (noPresets) {
            presets = empty;
        } else if (currentModel.isHSeries()) {
            // H-series presets are ten OpenAPI play requests: presetId 0–9, labelled "Preset 1" to
            // "Preset 10".
            IntRange range = CollectionUtilsKt.until(0, CollectionUtilsKt.coerceIn(10, 1, 32));
            ArrayList options = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
            presets = options;
            IntIterator iterator = range.iterator();
            while (iterator.hasNext()) {
                int index = iterator.nextInt();
                String label = "Preset " + (index + 1);
                options.add(new CommandOption(label, null,
                        DisplayCommands.openApiRequest("/open/api/preset/play", "{\"presetId\":" + index + ",\"screenId\":0,\"deviceId\":0}"), null,
                        10));
            }
        } else if (currentModel == ControllerModel.VX4S) {
            // VX4S presets come from a fixed table of ten frames, used as they are.
            presets = CollectionsKt.listOf(new CommandOption[]{new CommandOption("Preset 1",
                    DisplayCommands.parseHex("55 AA 00 2E FE 00 00 00 00 00 01 00 70 00 20 02 01 00 00 15 57"), null, null, 12),
                    new CommandOption("Preset 2", DisplayCommands.parseHex("55 AA 00 2E FE 00 00 00 00 00 01 00 70 00 20 02 01 00 01 16 57"), null,
                    null, 12),
                    new CommandOption("Preset 3", DisplayCommands.parseHex("55 AA 00 2E FE 00 00 00 00 00 01 00 70 00 20 02 01 00 02 17 57"), null,
                    null, 12),
                    new CommandOption("Preset 4", DisplayCommands.parseHex("55 AA 00 2E FE 00 00 00 00 00 01 00 70 00 20 02 01 00 03 18 57"), null,
                    null, 12),
                    new CommandOption("Preset 5", DisplayCommands.parseHex("55 AA 00 2E FE 00 00 00 00 00 01 00 70 00 20 02 01 00 04 19 57"), null,
                    null, 12),
                    new CommandOption("Preset 6", DisplayCommands.parseHex("55 AA 00 95 FE 00 00 00 00 00 01 00 70 00 20 02 01 00 05 81 57"), null,
                    null, 12),
                    new CommandOption("Preset 7", DisplayCommands.parseHex("55 AA 00 95 FE 00 00 00 00 00 01 00 70 00 20 02 01 00 06 82 57"), null,
                    null, 12),
                    new CommandOption("Preset 8", DisplayCommands.parseHex("55 AA 00 95 FE 00 00 00 00 00 01 00 70 00 20 02 01 00 07 83 57"), null,
                    null, 12),
                    new CommandOption("Preset 9", DisplayCommands.parseHex("55 AA 00 95 FE 00 00 00 00 00 01 00 70 00 20 02 01 00 08 84 57"), null,
                    null, 12),
                    new CommandOption("Preset 10", DisplayCommands.parseHex("55 AA 00 95 FE 00 00 00 00 00 01 00 70 00 20 02 01 00 09 85 57"), null,
                    null, 12)});
        } else {
            // Other models build ten frames that differ only in the final index byte. For example,
            // index 3 gives "Preset 4", a frame ending in 3 with DisplayCommands.checksum(frame)
            // appended.
            IntRange range = CollectionUtilsKt.until(0, CollectionUtilsKt.coerceIn(10, 1, 32));
            ArrayList options = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
            IntIterator iterator = range.iterator();
            while (iterator.hasNext()) {
                int index = iterator.nextInt();
                // Preset frame without checksum; the checksum is appended below
                byte[] frame = {85, -86, 0, 0, -2, 0, 0, 0, 0, 0, 1, 0, 0, 1, 81, 19, 1, 0, (byte) index};
                options.add(new CommandOption("Preset " + (index + 1), ArraysKt.plus(frame, DisplayCommands.checksum(frame)), null, null, 12));
            }
            presets = options;
        }
        if (!presets.isEmpty()) {
            int purple = COLOR_PURPLE;
            controlsLayout.addView(collapsibleSection("Presets", purple, buttonGrid(purple, "Preset", presets), presetsExpanded, new ScreenActionHandler(this, 9)));
        }
        ControllerModel powerModel = model;
        List layerPower;
        if (!powerModel.isHSeries()) {
            layerPower = empty;
        } else {
            // For four layers this gives eight options, "L1 On", "L1 Off" up to "L4 Off". On comes
            // from writeSourceItem, and Off is a writeSource request with zeroed source fields.
            IntRange range = CollectionUtilsKt.until(0, 4);
            layerPower = new ArrayList<>();
            IntIterator iterator = range.iterator();
            while (iterator.hasNext()) {
                int layer = iterator.nextInt();
                int number = layer + 1;
                CommandOption onOption = DisplayCommands.writeSourceItem("L" + number + " On", layer, 0);
                String offLabel = "L" + number + " Off";
                layerPower.addAll(CollectionsKt.listOf(new CommandOption[]{onOption,
                        new CommandOption(offLabel, null,
                        DisplayCommands.openApiRequest("/open/api/layer/writeSource",
                        "{\"screenId\":0,\"deviceId\":0,\"layerId\":" + layer
                        + ",\"sourceType\":0,\"slotId\":0,\"interfaceType\":0,\"inputId\":0,\"cropId\":255}"), null, 10)}));
            }
        }
        if (!layerPower.isEmpty()) {
            int lightBlue = COLOR_LIGHT_BLUE;
            controlsLayout.addView(sectionCard("H layer power", lightBlue, buttonGrid(lightBlue, "H layer power", layerPower)));
        }
        ControllerModel resizeModel = model;
        List layerResize;
        if (!resizeModel.isHSeries()) {
            layerResize = empty;
        } else {
            // Eight windows for each of four layers give 32 options, grouped by layer. The layer
            // prefix keeps labels unique, which matters because buttonGrid keys its buttons by
            // label.
            Iterable windows = CollectionsKt.listOf(new HLayerWindow[]{new HLayerWindow("Full", 0, 0, 1920, 1080),
                    new HLayerWindow("Left 1/2", 0, 0, 960, 1080), new HLayerWindow("Right 1/2", 960, 0, 960, 1080),
                    new HLayerWindow("Top 1/2", 0, 0, 1920, 540), new HLayerWindow("Bottom 1/2", 0, 540, 1920, 540),
                    new HLayerWindow("Center 1/2", 480, 270, 960, 540), new HLayerWindow("Top Left 1/4", 0, 0, 960, 540),
                    new HLayerWindow("Bottom Right 1/4", 960, 540, 960, 540)});
            IntRange range = CollectionUtilsKt.until(0, 4);
            layerResize = new ArrayList<>();
            IntIterator iterator = range.iterator();
            while (iterator.hasNext()) {
                int layer = iterator.nextInt();
                ArrayList layerOptions = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(windows, 10));
                for (HLayerWindow window : (Iterable<HLayerWindow>) windows) {
                    String label = "L" + (layer + 1) + " " + window.label;
                    layerOptions.add(new CommandOption(label, null,
                            DisplayCommands.openApiRequest("/open/api/layer/writeWindow",
                            "{\"screenId\":0,\"deviceId\":0,\"layerId\":" + layer + ",\"width\":" + window.width + ",\"height\":"
                            + window.height + ",\"x\":" + window.x + ",\"y\":" + window.y + "}"), null, 10));
                }
                layerResize.addAll(layerOptions);
            }
        }
        if (!layerResize.isEmpty()) {
            int lime = COLOR_LIME;
            controlsLayout.addView(collapsibleSection("H layer resize", lime, buttonGrid(lime, "H layer resize", layerResize), layerResizeExpanded, new ScreenActionHandler(this, 10)));
        }
        ControllerModel pipModel = model;
        ControllerModel vx4s = ControllerModel.VX4S;
        List pipOptions;
        if (pipModel != vx4s) {
            pipOptions = empty;
        } else {
            // PIP and Scaling sections appear only for VX4S, each built from a fixed frame table.
            pipOptions = CollectionsKt.listOf(new CommandOption[]{new CommandOption("PIP Off",
                    DisplayCommands.parseHex("55 AA 00 00 FE FF 00 00 00 00 01 00 30 00 20 02 01 00 00 A6 57"), null, null, 12),
                    new CommandOption("PIP On", DisplayCommands.parseHex("55 AA 00 00 FE FF 00 00 00 00 01 00 30 00 20 02 01 00 01 A7 57"), null,
                    null, 12)});
        }
        if (!pipOptions.isEmpty()) {
            int orange = COLOR_ORANGE;
            controlsLayout.addView(sectionCard("PIP", orange, buttonGrid(orange, "PIP", pipOptions)));
        }
        ControllerModel scalingModel = model;
        List scalingOptions = empty;
        if (scalingModel == vx4s) {
            scalingOptions = CollectionsKt.listOf(new CommandOption[]{new CommandOption("Scaling Disable",
                    DisplayCommands.parseHex("55 AA 00 00 FE FF 00 00 00 00 01 00 00 00 20 02 01 00 00 76 57"), null, null, 12),
                    new CommandOption("Scaling Custom", DisplayCommands.parseHex("55 AA 00 00 FE FF 00 00 00 00 01 00 00 00 20 02 01 00 01 77 57"),
                    null, null, 12),
                    new CommandOption("Scaling Auto", DisplayCommands.parseHex("55 AA 00 00 FE FF 00 00 00 00 01 00 00 00 20 02 01 00 02 78 57"),
                    null, null, 12)});
        }
        if (!scalingOptions.isEmpty()) {
            int lime = COLOR_LIME;
            controlsLayout.addView(sectionCard("Scaling", lime, buttonGrid(lime, "Scaling", scalingOptions)));
        }
        ControllerModel layerModel = model;
        // The manual layer update form is offered only for VX1000 and MCTRL4K, and its title
        // carries the model label.
        if (layerModel == ControllerModel.VX1000 || layerModel == ControllerModel.MCTRL4K) {
            String title = layerModel.label + " layer update";
            LinearLayout layout = layerUpdateControls();
            boolean expanded = layerUpdateExpanded;
            ScreenActionHandler toggle = new ScreenActionHandler(this, 11);
            controlsLayout.addView(collapsibleSection(title, COLOR_LIGHT_BLUE, layout, expanded, toggle));
        }
    }

    public final List scanIndexes() {
        List list;
        // Port indexes by model ordinal: 0 gives 1–4, 1 and 2 give 1–10, 3 gives 1–16, and 4–8
        // give none, so no probe reaches the network for those models. These ordinals must stay in
        // step with the card-limit switches in both scan methods.
        switch (model.ordinal()) {
            case 0:
                list = CollectionsKt.toList(new IntRange(1, 4));
                break;
            case 1:
            case 2:
                list = CollectionsKt.toList(new IntRange(1, 10));
                break;
            case 3:
                list = CollectionsKt.toList(new IntRange(1, 16));
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                list = CollectionsKt.emptyList();
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return list;
    }

    public final void refreshModelSpinner() {
        // Needs the spinner to exist. LOCKED and LITE offer only VX1000 and MCTRL4K; all other
        // modes offer ControllerModel.ALL.
        if (this.modelSpinner == null) {
            return;
        }
        LicenseMode currentMode = mode;
        List models;
        if (currentMode != LicenseMode.LOCKED && currentMode != LicenseMode.LITE) {
            models = ControllerModel.ALL;
        } else {
            models = CollectionsKt.listOf(new ControllerModel[]{ControllerModel.VX1000, ControllerModel.MCTRL4K});
        }
        // A model outside the allowed list is reset to VX1000 before the adapter is built, so
        // indexOf below finds it in every case where VX1000 is offered.
        if (!models.contains(model)) {
            model = ControllerModel.VX1000;
        }
        Spinner spinner = this.modelSpinner;
        ArrayList labels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(models, 10));
        Iterator iterator = models.iterator();
        while (iterator.hasNext()) {
            labels.add(((ControllerModel) iterator.next()).label);
        }
        spinner.setAdapter(new ThemedSpinnerAdapter(this, labels));
        // The listener picks from the same list as the adapter, so a position names the model shown.
        spinner.setOnItemSelectedListener(new InputSpinnerListener(this, models, 0));
        int indexOf = models.indexOf(model);
        // A negative index falls back to the first entry, so the selection is never set to -1.
        spinner.setSelection(indexOf < 0 ? 0 : indexOf);
    }

    public final void savePreferences() {
        // Does nothing before the settings UI exists. Otherwise everything is written through one
        // editor chain and committed with apply, so the disk write happens asynchronously.
        if (hostInput == null) {
            return;
        }
        LicenseValidation current = license;
        SharedPreferences.Editor editor = prefs().edit().putString("license_mode", mode.name());
        String name;
        if (current != null) {
            name = current.licenseName();
        } else {
            name = null;
        }
        String agent = "";
        // Null license fields are stored as empty strings, and onCreate reads an empty string back
        // as it is instead of using the mode defaults.
        SharedPreferences.Editor editor1 = editor.putString("license_name", name == null ? "" : name);
        String type;
        if (current != null) {
            type = current.licenseType();
        } else {
            type = null;
        }
        SharedPreferences.Editor editor2 = editor1.putString("license_type", type == null ? "" : type);
        String organization;
        if (current != null) {
            organization = current.organizationName();
        } else {
            organization = null;
        }
        SharedPreferences.Editor editor3 = editor2.putString("license_org", organization == null ? "" : organization);
        String commandLevel;
        if (current != null) {
            commandLevel = current.commandLevel();
        } else {
            commandLevel = null;
        }
        SharedPreferences.Editor editor4 = editor3.putString("license_command_level", commandLevel == null ? "" : commandLevel)
                .putString("selected_model", model.name());
        EditText hostField = hostInput;
        SharedPreferences.Editor editor5 = editor4.putString("processor_host",
                StringsKt.trim(hostField.getText().toString()).toString());
        EditText urlInput = this.cloudUrlInput;
        String cloudUrl;
        if (urlInput != null) {
            cloudUrl = ViewFactory.trimmedText(urlInput);
        } else {
            cloudUrl = "https://cloud.panelguard.example";
        }
        SharedPreferences.Editor editor6 = editor5.putString("cloud_url", cloudUrl);
        EditText agentInput = this.cloudAgentInput;
        if (agentInput != null) {
            agent = ViewFactory.trimmedText(agentInput);
        }
        // cloud_mode is stored as true only when the mode is also cloud-backed, matching the check
        // onCreate makes when restoring.
        SharedPreferences.Editor editor7 = editor6.putString("cloud_agent", agent).putBoolean("cloud_mode", cloudMode && mode.isCloudBacked())
                .putInt("service_grid_source_index", serviceGridSourceIndex).putBoolean("service_grid_active", serviceGridActive);
        EditText nodeHostInput = serviceGridNodeHost;
        String nodeHost;
        if (nodeHostInput != null) {
            nodeHost = ViewFactory.trimmedText(nodeHostInput);
        } else {
            nodeHost = serviceGridHost;
        }
        // The node host comes from its field when present, otherwise from serviceGridHost. Cluster
        // sizes are stored as last normalized by readClusterSize.
        SharedPreferences.Editor editor8 = editor7.putString("service_grid_node_host", nodeHost)
                .putInt("service_grid_cluster_columns", clusterColumns).putInt("service_grid_cluster_rows", clusterRows)
                .remove("license_token");
        Integer returnIndex = this.returnSourceIndex;
        if (returnIndex == null) {
            editor8.remove("service_grid_return_source_index");
        } else {
            editor8.putInt("service_grid_return_source_index", returnIndex);
        }
        editor8.apply();
    }

    public final ReceivingCardScan scanReceivingCards(String host, int port, Function1 onPort) {
        // Probes each port up to the model's card limit and records every present card with its
        // model, temperature and voltage. The per-port callback runs before each port. Failed
        // probes only produce misses; an exception that escapes the loops ends the scan with an
        // empty list and a reason.
        RemoteClient client = this.remoteClient;
        ArrayList cards = new ArrayList<>();
        // missing counts every miss, including the run that ends a port. Example: with cards 0–4
        // present and nothing after, probes 5–12 miss, adding 8.
        int missing = 0;
        Object outcome;
        try {
            Iterator iterator = scanIndexes().iterator();
            missing = 0;
            while (iterator.hasNext()) {
                int portIndex = ((Number) iterator.next()).intValue();
                // onPort runs before any probe on that port, so the caller can report progress per
                // port.
                onPort.invoke(portIndex);
                int ordinal = model.ordinal();
                int cardCount = 112;
                switch (ordinal) {
                    case 0:
                        cardCount = 32;
                        break;
                    case 1:
                    case 2:
                    case 3:
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        cardCount = 0;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
                int consecutiveMisses = 0;
                for (int card = 0; card < cardCount; card++) {
                    Object presence;
                    try {
                        presence = client.exchange(host, port, DisplayCommands.readFrame(2, DisplayCommands.cardAddress(portIndex, card), "00000000"), 900);
                    } catch (Throwable thrown) {
                        presence = new b.Failure(thrown);
                    }
                    if (presence instanceof b.Failure) {
                        presence = null;
                    }
                    QueryResult presenceResult = (QueryResult) presence;
                    byte[] presenceData;
                    String cardModel;
                    if (presenceResult != null && (presenceData = presenceResult.data()) != null) {
                        cardModel = DisplayCommands.parseCardModel(presenceData);
                    } else {
                        cardModel = null;
                    }
                    if (cardModel == null) {
                        missing++;
                        // Give up on a port after 8 consecutive missing cards
                        if (++consecutiveMisses >= 8) {
                            break;
                        }
                    } else {
                        Object temperatureResult;
                        try {
                            temperatureResult = client.exchange(host, port, DisplayCommands.readFrame(2, DisplayCommands.cardAddress(portIndex, card), "0000000A"), 900);
                        } catch (Throwable thrown) {
                            temperatureResult = new b.Failure(thrown);
                        }
                        if (temperatureResult instanceof b.Failure) {
                            temperatureResult = null;
                        }
                        QueryResult temperatureResponse = (QueryResult) temperatureResult;
                        byte[] temperatureData;
                        String temperature;
                        if (temperatureResponse == null || (temperatureData = temperatureResponse.data()) == null
                                || (temperature = DisplayCommands.parseTemperature(temperatureData)) == null) {
                            temperature = "unknown";
                        }
                        Object voltageResult;
                        try {
                            voltageResult = client.exchange(host, port, DisplayCommands.readFrame(1, DisplayCommands.cardAddress(portIndex, card), "0300000A"), 900);
                        } catch (Throwable thrown) {
                            voltageResult = new b.Failure(thrown);
                        }
                        if (voltageResult instanceof b.Failure) {
                            voltageResult = null;
                        }
                        QueryResult voltageResponse = (QueryResult) voltageResult;
                        byte[] voltageData;
                        String voltage;
                        if (voltageResponse != null && (voltageData = voltageResponse.data()) != null) {
                            voltage = DisplayCommands.parseVoltage(voltageData);
                        } else {
                            voltage = "unknown";
                        }
                        cards.add(new ReceivingCardMonitor(portIndex, card, cardModel, temperature, voltage));
                        // A hit resets the run of misses, so a gap of fewer than 8 empty slots
                        // does not end a port.
                        consecutiveMisses = 0;
                    }
                }
            }
            outcome = Unit.INSTANCE;
        } catch (Throwable thrown) {
            outcome = new b.Failure(thrown);
        }
        Throwable error = b.Result.exceptionOrNull(outcome);
        // When the scan fails, the cards found so far are dropped and the reason is the error
        // message, or "scan failed" if there is none; the missing count reached so far is kept.
        if (error != null) {
            List noCards = CollectionsKt.emptyList();
            String message = error.getMessage();
            String reason = message == null ? "scan failed" : message;
            return new ReceivingCardScan(missing, reason, noCards);
        }
        return new ReceivingCardScan(missing, null, cards);
    }

    public final void updateGuardTimer() {
        // Removes any pending poll first, so calling this again never leaves two polls queued. It
        // posts nothing while the guard is inactive.
        Handler mainHandler = this.handler;
        GuardPollTask pollTask = this.guardPollRunnable;
        mainHandler.removeCallbacks(pollTask);
        if (!eventGuardActive) {
            return;
        }
        // Once the end time has passed, the poll runs immediately; otherwise it runs again in 60
        // 000 ms. Call this after any change to eventGuardActive or guardEndMs.
        mainHandler.postDelayed(pollTask, guardEndMs <= System.currentTimeMillis() ? 0L : 60000L);
    }

    public final void sendBytes(String label, byte[] command) {
        // Reads the host and port on the main thread, then hands the raw frame and label to
        // SendRunnable on the executor.
        EditText hostField = hostInput;
        if (hostField == null) {
            Intrinsics.throwUninitializedPropertyAccessException("hostInput");
            throw null;
        }
        String host = ViewFactory.trimmedText(hostField);
        int port = model.port;
        String message = "Sending " + label + "...";
        setStatus(COLOR_INFO, message);
        SendRunnable task = new SendRunnable(this, host, port, command, label);
        executor.execute(task);
    }

    public final void queueCloudCommand(String label, String action, Map fields) {
        // Needs both cloud inputs to exist, and the URL, token and agent all non-blank.
        // Preferences are saved before the task is queued, so the values used are also the ones
        // stored.
        EditText urlInput = this.cloudUrlInput;
        int errorColor = this.COLOR_ERROR;
        if (urlInput != null && this.cloudAgentInput != null) {
            String cloudUrl = ViewFactory.trimmedText(urlInput);
            String token = tokenStore().getToken();
            EditText agentInput = this.cloudAgentInput;
            String agent = ViewFactory.trimmedText(agentInput);
            if (!StringsKt.isBlank(cloudUrl) && !StringsKt.isBlank(token) && !StringsKt.isBlank(agent)) {
                savePreferences();
                String message = "Queueing " + label + "...";
                setStatus(COLOR_INFO, message);
                UiUpdateTask task = new UiUpdateTask(this, cloudUrl, token, agent, action, fields);
                executor.execute(task);
                return;
            }
            // Shown when the inputs exist but a value is blank; "Cloud not configured" below
            // covers the case where the inputs were never built.
            setStatus(errorColor, "Cloud URL, token, agent required");
            return;
        }
        setStatus(errorColor, "Cloud not configured");
    }

    public final void toggleMapping(boolean show) {
        EditText hostField = hostInput;
        if (hostField == null) {
            Intrinsics.throwUninitializedPropertyAccessException("hostInput");
            throw null;
        }
        String host = ViewFactory.trimmedText(hostField);
        int port = model.port;
        // The two frames differ only in their final argument, "05" for show and "01" for close.
        byte[] frame = show ? DisplayCommands.writeFrame("FF01FFFFFF", "88000001", "05") : DisplayCommands.writeFrame("FF01FFFFFF", "88000001", "01");
        String label = show ? "Show mapping" : "Close mapping";
        if (StringsKt.isBlank(host)) {
            setStatus(COLOR_ERROR, "IP missing");
            return;
        }
        EditText nodeHostInput = serviceGridNodeHost;
        String nodeHost = nodeHostInput != null ? ViewFactory.trimmedText(nodeHostInput) : serviceGridHost;
        // A stored return index is used unless it equals the grid source index, in which case 0 is
        // sent. Example: return 3 and grid 1 give 3; return 1 and grid 1 give 0.
        Integer savedReturn = this.returnSourceIndex;
        int returnIndex;
        if (savedReturn != null) {
            int gridSource = this.serviceGridSourceIndex;
            if (savedReturn.intValue() != gridSource) {
                returnIndex = savedReturn;
            } else {
                returnIndex = 0;
            }
        } else {
            returnIndex = 0;
        }
        savePreferences();
        String message = show ? "Closing Service Grid, then mapping..." : "Closing mapping...";
        setStatus(COLOR_INFO, message);
        // The task receives both the node host and the processor host, together with the mapping
        // frame and the return index.
        RequestTask task = new RequestTask(this, show, nodeHost, host, port, frame, returnIndex, label);
        executor.execute(task);
    }

    public final void sendApiRequest(String label, ApiRequest request) {
        // Like sendBytes, but passes an ApiRequest to RemoteCallTask for the HTTP-based models.
        EditText hostField = hostInput;
        if (hostField == null) {
            Intrinsics.throwUninitializedPropertyAccessException("hostInput");
            throw null;
        }
        String host = ViewFactory.trimmedText(hostField);
        int port = model.port;
        String message = "Sending " + label + "...";
        setStatus(COLOR_INFO, message);
        RemoteCallTask task = new RemoteCallTask(this, host, port, request);
        executor.execute(task);
    }

    public final void setKioskHome() {
        // Registers this activity as the persistent preferred handler for MAIN intents with the
        // HOME and DEFAULT categories, so the Home action returns here. The DevicePolicyManager
        // call needs the admin component to be a device or profile owner; enableKiosk calls it
        // only after the device-owner check and inside its try.
        IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.HOME");
        filter.addCategory("android.intent.category.DEFAULT");
        devicePolicyManager().addPersistentPreferredActivity((ComponentName) adminComponent.getValue(), filter,
                new ComponentName(getPackageName(), MainActivity.class.getName()));
    }

    public final void applyOverlayTouch(View view, Button button, int color) {
        // Passes the color and the tapped button to SelectionStyler with mode 1 and applies it to
        // every Button reachable through LinearLayout children of view.
        applyToButtons(view, new SelectionStyler(this, color, button, 1));
    }

    public final void applyServiceGrid(boolean enable) {
        // readClusterSize runs first, so the sizes are clamped and shown back in the inputs before
        // anything is sent or saved.
        Pair size = readClusterSize();
        int columns = ((Number) size.getFirst()).intValue();
        int rows = ((Number) size.getSecond()).intValue();
        String sourceLabel = DisplayCommands.getSourceName(model, serviceGridSourceIndex);
        savePreferences();
        // In cloud mode, the processor host, source and cluster sizes go out as fields of a
        // service_grid_on or service_grid_off command, and nothing is sent locally.
        if (cloudMode) {
            String modelLabel = model.label;
            Pair modelField = new Pair("model", modelLabel);
            EditText hostField = hostInput;
            if (hostField == null) {
                Intrinsics.throwUninitializedPropertyAccessException("hostInput");
                throw null;
            }
            Pair[] fields = new Pair[6];
            fields[0] = modelField;
            String host = ViewFactory.trimmedText(hostField);
            fields[1] = new Pair("processorHost", host);
            String sourceIndex = String.valueOf(serviceGridSourceIndex);
            fields[2] = new Pair("sourceIndex", sourceIndex);
            fields[3] = new Pair("sourceLabel", sourceLabel);
            String columnsText = String.valueOf(columns);
            fields[4] = new Pair("clusterColumns", columnsText);
            String rowsText = String.valueOf(rows);
            fields[5] = new Pair("clusterRows", rowsText);
            queueCloudCommand(enable ? "Service Grid on" : "Service Grid off", enable ? "service_grid_on" : "service_grid_off", MapsKt.linkedMapOf(fields));
            return;
        }
        EditText nodeHostInput = serviceGridNodeHost;
        String nodeHost = nodeHostInput != null ? ViewFactory.trimmedText(nodeHostInput) : serviceGridHost;
        // With a node host set, the request goes through the node. Without one, the code falls
        // back to switching the processor input directly.
        boolean hasNode = !StringsKt.isBlank(nodeHost);
        int errorColor = this.COLOR_ERROR;
        if (hasNode) {
            EditText hostField = hostInput;
            if (hostField == null) {
                Intrinsics.throwUninitializedPropertyAccessException("hostInput");
                throw null;
            }
            String host = ViewFactory.trimmedText(hostField);
            if (StringsKt.isBlank(host)) {
                setStatus(errorColor, "Processor IP missing");
            } else {
                // serviceGridHost is updated and saved again, so the node host that was just used
                // becomes the stored default.
                serviceGridHost = nodeHost;
                savePreferences();
                ConfigScreenReadback current = this.configReadback;
                // The current readback is passed only when it is not ERROR and has X, Y, width and
                // height, the same test configFingerprint uses; otherwise null is passed.
                ConfigScreenReadback validConfig = Intrinsics.areEqual(current.status, "ERROR") || current.windowX == null || current.windowY == null
                        || current.windowWidth == null || current.windowHeight == null ? null : current;
                String message = enable ? "Starting Service Grid on Pi..." : "Stopping Service Grid on Pi...";
                setStatus(COLOR_INFO, message);
                RequestTask task = new RequestTask(this, enable, nodeHost, host, sourceLabel, columns, rows, validConfig);
                executor.execute(task);
            }
            return;
        }
        ControllerModel current = model;
        // The direct fallback is limited to VX1000, VX600 and MCTRL4K; other models only get an
        // error status.
        if (current != ControllerModel.VX1000 && current != ControllerModel.VX600 && current != ControllerModel.MCTRL4K) {
            setStatus(errorColor, "Service Grid is prepared for VX1000/VX600/MCTRL 4K");
            return;
        }
        switchToServiceGridInput(sourceLabel, enable);
    }

    public final void applySelection(String groupKey, String selectedLabel) {
        // Restyles every button in the group: the one whose label equals selectedLabel gets the
        // filled accent and dark text, all others revert. This keeps at most one selection per
        // group. An unknown group key is ignored.
        CommandButtonGroup group = (CommandButtonGroup) buttonGroups.get(groupKey);
        if (group == null) {
            return;
        }
        for (Map.Entry entry : (Set<Map.Entry>) group.buttons.entrySet()) {
            String key = (String) entry.getKey();
            Button value = (Button) entry.getValue();
            boolean selected = Intrinsics.areEqual(key, selectedLabel);
            value.setBackground(buttonStateList(group.accent, selected));
            value.setTextColor(selected ? TEXT_DARK : TEXT_PRIMARY);
        }
    }

    public final void setStatus(int color, String message) {
        // Must run on the main thread after onCreate has built the header. The text is primary on
        // BG_BUTTON and white (-1) on every other color.
        TextView statusView = status;
        if (statusView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("status");
            throw null;
        }
        statusView.setText(message);
        statusView.setTextColor(color == BG_BUTTON ? TEXT_PRIMARY : -1);
        statusView.setBackground(roundBackground(color));
    }

    public final void styleTextInput(EditText text) {
        // Makes the field single-line by default. The token and note fields call
        // setSingleLine(false) after this to undo it.
        text.setTextSize(14.0F);
        text.setTextColor(TEXT_PRIMARY);
        text.setHintTextColor(TEXT_MUTED);
        text.setSingleLine(true);
        text.setPadding(dp(10), 0, dp(10), 0);
        text.setBackground(inputBackground(COLOR_BLUE));
    }

    public final SharedPreferences prefs() {
        // The single private preferences file for app settings. Kiosk state is kept apart in
        // "kiosk".
        return getSharedPreferences("calvotia_app", MODE_PRIVATE);
    }

    public final void switchToServiceGridInput(String sourceLabel, boolean enable) {
        // Refuses a blank host. Otherwise GridInputToggleTask gets the enable direction and the
        // source label and runs on the executor.
        EditText hostField = hostInput;
        if (hostField == null) {
            Intrinsics.throwUninitializedPropertyAccessException("hostInput");
            throw null;
        }
        String host = ViewFactory.trimmedText(hostField);
        int port = model.port;
        if (StringsKt.isBlank(host)) {
            setStatus(COLOR_ERROR, "IP missing");
            return;
        }
        String message = enable ? "Switching to Service Grid input..." : "Restoring previous input...";
        setStatus(COLOR_INFO, message);
        GridInputToggleTask task = new GridInputToggleTask(this, enable, host, port, sourceLabel);
        executor.execute(task);
    }

    public final LinearLayout brightnessControl(int minimum, int maximum) {
        // Clamps the range to 0–100 with max ≥ min and starts at 50 clamped into it. The slider
        // works in offsets from min. Example for Lite (20, 60): max 40, progress 30, which stands
        // for 50 %.
        int min = CollectionUtilsKt.coerceIn(minimum, 0, 100);
        int max = CollectionUtilsKt.coerceIn(maximum, min, 100);
        int initial = CollectionUtilsKt.coerceIn(50, min, max);
        brightnessMin = min;
        LinearLayout layout = ViewFactory.linearLayout(this, LinearLayout.VERTICAL);
        TextView view = new TextView(this);
        view.setText(initial + "%");
        view.setTextSize(20.0F);
        view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        view.setTextColor(TEXT_PRIMARY);
        brightnessLabel = view;
        SeekBar bar = new SeekBar(this);
        bar.setMax(max - min);
        bar.setProgress(initial - min);
        int yellow = COLOR_YELLOW;
        bar.setProgressTintList(ColorStateList.valueOf(yellow));
        bar.setThumbTintList(ColorStateList.valueOf(yellow));
        // The listener receives min and brightnessMin stores it, since SeekBar progress always
        // starts at zero.
        bar.setOnSeekBarChangeListener(new BrightnessSeekListener(this, min));
        brightnessSlider = bar;
        layout.addView(brightnessLabel);
        layout.addView(brightnessSlider);
        return layout;
    }

    public final String tokenSummaryText() {
        // Shows only the last six characters of the token; a shorter token is shown whole.
        // Example: "ABCDEFGHIJ" gives "EFGHIJ". With no license or a blank token, it returns the
        // placeholder.
        String token = tokenStore().getToken();
        LicenseValidation current = license;
        if (current != null && !StringsKt.isBlank(token)) {
            int length = token.length();
            String suffix = token.substring(length - (6 > length ? length : 6));
            return current.mode().label + " - " + current.licenseName() + "\nToken ..." + suffix;
        }
        return "No token connected";
    }

    public final SpannableStringBuilder receivingCardsSummary(List cards, int missing) {
        // Any card whose temperature parses above 80 makes the state ALERT. A card with no
        // parseable temperature never does.
        ArrayList hotCards = new ArrayList<>();
        Iterator iterator = cards.iterator();
        while (iterator.hasNext()) {
            Object card = iterator.next();
            if (parseNumber(((ReceivingCardMonitor) card).temperature()) > 80.0) {
                hotCards.add(card);
            }
        }
        // Cards are counted through CardsByPort and sorted by key, then printed after the total.
        LinkedHashMap counts = CollectionUtilsKt.eachCount(new CardsByPort(cards, 0));
        TreeMap sorted = new TreeMap<>(counts);
        String state = hotCards.isEmpty() ? "NORMAL" : "ALERT";
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("Receiving cards status: ");
        int start = builder.length();
        builder.append(state);
        int end = builder.length();
        builder.setSpan(new ForegroundColorSpan(hotCards.isEmpty() ? COLOR_GREEN : COLOR_RED),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("\n");
        builder.append("Total: " + cards.size() + " cards");
        if (!sorted.isEmpty()) {
            builder.append("  ");
            Set set = sorted.entrySet();
            builder.append(CollectionsKt.joinToString(set, "  ", "", "", -1, "...", new ValueFormatter(3)));
        }
        builder.append("\nMissing probes: " + missing);
        if (!hotCards.isEmpty()) {
            builder.append("  ALERT > 80 C: ");
            builder.append(CollectionsKt.joinToString(hotCards, ", ", "", "", -1, "...", new ValueFormatter(4)));
        }
        // With details hidden, the summary stops after the alert line. Otherwise it lists one line
        // per card, in scan order, with its own temperature highlight.
        if (!detailsVisible) {
            return builder;
        }
        Iterator detailIterator = cards.iterator();
        while (detailIterator.hasNext()) {
            Object[] args = new Object[3];
            ReceivingCardMonitor card = (ReceivingCardMonitor) detailIterator.next();
            builder.append("\n");
            args[0] = card.port();
            args[1] = card.card();
            args[2] = card.model();
            // Same P/# formatting as the first-card readback, so port 2, card 7 prints as "P2
            // #007".
            builder.append(String.format("P%d #%03d  model %s  ", Arrays.copyOf(args, 3)));
            int temperatureStart = builder.length();
            String temperature = card.temperature();
            builder.append(temperature);
            int temperatureEnd = builder.length();
            if (parseNumber(temperature) > 80.0) {
                builder.setSpan(new ForegroundColorSpan(COLOR_RED), temperatureStart, temperatureEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            builder.append("  ");
            builder.append(card.voltage());
        }
        return builder;
    }

    public final void refreshConfigScreen() {
        // Pushes the stored readback text, config, cards and baseline into whichever views exist.
        // Either view may be missing, for example in API mode.
        TextView readbackView = configScreenReadback;
        if (readbackView != null) {
            readbackView.setText(configScreenText);
        }
        ConfigGridView gridView = configGridView;
        if (gridView != null) {
            gridView.config = configReadback;
            gridView.items = receivingCards;
            gridView.labels = baselineSummary;
            gridView.threshold = 80.0;
            gridView.invalidate();
        }
    }

    public final StateListDrawable buttonStateList(int color, boolean selected) {
        // StateListDrawable uses the first state that matches, so pressed comes first and the
        // empty state list, which matches everything, must come last.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, buttonDrawable(color, selected, true));
        drawable.addState(new int[]{android.R.attr.state_focused}, buttonDrawable(color, selected, false));
        drawable.addState(new int[0], buttonDrawable(color, selected, false));
        return drawable;
    }

    public final void refreshGuardStatus(String details, boolean alert) {
        // Does nothing until the guard view exists. The view is rebuilt in full from state on
        // every call, so the text and colors always match the current fields.
        if (eventGuardStatus == null) {
            return;
        }
        String baselineLine = baselineSummary.isEmpty() ? "Baseline: none" : "Baseline: ".concat(formatCounts(baselineSummary));
        String state;
        if (eventGuardActive) {
            Object[] args = new Object[2];
            // Remaining time is floored at zero and split into hours and leftover minutes.
            // Example: 90 061 000 ms gives 25 h and 1 min, shown as "ACTIVE 25h 01m".
            long remaining = Math.max(0L, guardEndMs - System.currentTimeMillis());
            long hours = remaining / 3600000L;
            long minutes = remaining / 60000L % 60L;
            args[0] = hours;
            args[1] = minutes;
            state = "ACTIVE ".concat(String.format("%02dh %02dm", Arrays.copyOf(args, 2)));
        } else {
            state = !baselineSummary.isEmpty() ? "READY" : "IDLE";
        }
        TextView view = eventGuardStatus;
        StringBuilder builder = new StringBuilder();
        builder.append("Event guard: " + state + "\n");
        long until;
        // When the guard is inactive or has no positive end time, the line shows computeGuardEnd,
        // that is, when a guard started now would end.
        if (!eventGuardActive || (until = guardEndMs) <= 0L) {
            until = computeGuardEnd();
        }
        // The label is "custom" while a custom end time lies in the future, otherwise the hour
        // count, such as "72h".
        String durationLabel = customGuardEndMs > System.currentTimeMillis() ? "custom" : guardHours + "h";
        Object[] dateArgs = new Object[5];
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(until);
        // Calendar fields 1, 2, 5, 11 and 12 are year, zero-based month (hence +1), day of month,
        // hour of day and minute, taken in the device's time zone.
        dateArgs[0] = calendar.get(1);
        dateArgs[1] = calendar.get(2) + 1;
        dateArgs[2] = calendar.get(5);
        dateArgs[3] = calendar.get(11);
        dateArgs[4] = calendar.get(12);
        String untilText = String.format("%04d-%02d-%02d %02d:%02d", Arrays.copyOf(dateArgs, 5)) + " (" + durationLabel + ")";
        builder.append("Guard until: " + untilText + "\n");
        builder.append(baselineLine);
        // The Watching line appears only once a baseline exists; the input and signal parts print
        // "--" when they are empty.
        if (!baselineSummary.isEmpty()) {
            builder.append("\n");
            String ports = baselineSummary.isEmpty() ? "--" : formatCounts(baselineSummary);
            String inputLabel = activeInputLabel;
            String input = inputLabel == null ? "--" : inputLabel;
            String signals = CollectionsKt.joinToString(watchedSignals, ", ", "", "", -1, "...", null);
            String signal = !StringsKt.isBlank(signals) ? signals : "--";
            builder.append("Watching: ports " + ports + " | config " + activeConfigSummary + " | input " + input + " | signal " + signal);
        }
        if (details != null && !StringsKt.isBlank(details)) {
            builder.append("\n".concat(details));
        }
        view.setText(builder.toString());
        // An alert from the caller or a stored guardAlert turns the text red. The background is
        // red for an alert, green while active, amber with a baseline, and red again when idle.
        boolean alerting = alert || guardAlert;
        view.setTextColor(alerting ? COLOR_RED : TEXT_PRIMARY);
        int background = COLOR_RED;
        if (!alerting) {
            if (eventGuardActive) {
                background = COLOR_GREEN;
            } else if (!baselineSummary.isEmpty()) {
                background = COLOR_AMBER;
            }
        }
        view.setBackground(inputBackground(background));
    }

    public final LinearLayout buttonGrid(int color, String groupKey, List commands) {
        // Creates one button per command through createButton and registers the whole grid under
        // groupKey for later selection styling.
        LinearLayout layout = ViewFactory.linearLayout(this, LinearLayout.VERTICAL);
        LinkedHashMap buttons = new LinkedHashMap<>();
        ArrayList rows;
        // Commands are laid out two per row
        if (commands instanceof RandomAccess) {
            // Lists with fast index access are split by index, other lists through a windowed
            // iterator of size 2, step 2 with a partial last window. Both give the same rows: 5
            // commands yield [0,1], [2,3], [4].
            int size = commands.size();
            int half = size / 2;
            int extra = size % 2 == 0 ? 0 : 1;
            rows = new ArrayList<>(half + extra);
            for (int start = 0; start >= 0 && start < size; start += 2) {
                int count = size - start;
                if (2 <= count) {
                    count = 2;
                }
                ArrayList row = new ArrayList<>(count);
                for (int offset = 0; offset < count; offset++) {
                    row.add(commands.get(offset + start));
                }
                rows.add(row);
            }
        } else {
            rows = new ArrayList<>();
            Iterator iterator = commands.iterator();
            Iterator chunks = SlidingWindowKt.windowedIterator(iterator, 2, 2, true, false);
            while (chunks.hasNext()) {
                rows.add((List) chunks.next());
            }
        }
        for (List row : (ArrayList<List>) rows) {
            ViewGroup rowLayout = ViewFactory.linearLayout(this, LinearLayout.HORIZONTAL);
            for (CommandOption option : (List<CommandOption>) row) {
                Button button = createButton(option.label, color, new CommandButtonAction(groupKey, this, color, layout, option));
                // Buttons are keyed by label, so two commands with the same label leave only the
                // later button reachable by applySelection.
                buttons.put(option.label, button);
                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(0, dp(48), 1.0F);
                params.setMargins(dp(3), dp(3), dp(3), dp(3));
                rowLayout.addView(button, params);
            }
            // A lone last button gets an empty spacer of equal weight, so it stays half-width
            // instead of stretching across the row.
            if (row.size() == 1) {
                rowLayout.addView(new View(this), new LinearLayout.LayoutParams(0, dp(48), 1.0F));
            }
            layout.addView(rowLayout);
        }
        // Replaces any earlier group under the same key, so the grid built last owns that key.
        buttonGroups.put(groupKey, new CommandButtonGroup(color, buttons));
        return layout;
    }

    public final LayerDrawable buttonDrawable(int color, boolean selected, boolean pressed) {
        // Two layers: a dark shadow, then the face. Unpressed, the face is inset 3 dp at the
        // bottom, showing the shadow below it. Pressed, it moves down (2 dp top, 1 dp bottom) and
        // the shadow alpha drops from 0.34 to 0.18.
        float pressedAlpha = 0.18F;
        int fill;
        if (selected) {
            // Selected buttons fill with the accent itself; unselected ones use BG_BUTTON moved 18
            // % toward the accent.
            fill = color;
        } else {
            fill = blendColors(BG_BUTTON, color, 0.18F);
        }
        // Selected buttons get a 3 dp white stroke; others a 2 dp accent stroke at alpha 142 (0.56
        // × 255).
        int stroke = selected ? -1 : withAlpha(color, 0.56F);
        // -16777216 is opaque black. The selected shadow is black moved 22 % toward the accent;
        // the unselected shadow is a fixed near-black.
        int shadow = selected ? blendColors(-16777216, color, 0.22F) : Color.rgb(1, 8, 12);
        int topInset = pressed ? dp(2) : 0;
        int bottomInset = pressed ? dp(1) : dp(3);
        GradientDrawable shadowDrawable = new GradientDrawable();
        shadowDrawable.setCornerRadius(dp(7));
        shadowDrawable.setColor(withAlpha(shadow, !pressed ? 0.34F : pressedAlpha));
        GradientDrawable faceDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{blendColors(fill, -1, selected ? 0.2F : 0.35F), fill});
        faceDrawable.setCornerRadius(dp(9));
        faceDrawable.setStroke(dp(selected ? 3 : 2), stroke);
        LayerDrawable layers = new LayerDrawable(new GradientDrawable[]{shadowDrawable, faceDrawable});
        layers.setLayerInset(0, dp(2), dp(3), dp(2), 0);
        layers.setLayerInset(1, 0, topInset, 0, bottomInset);
        return layers;
    }

    public final void resetFirstReadback() {
        // Restores the stored first-card readback text, if the view exists, without reading
        // anything from the processor.
        TextView readbackView = firstReceivingCardReadback;
        if (readbackView == null) {
            return;
        }
        readbackView.setText(firstReadbackText);
    }

    public final LinearLayout collapsibleSection(String title, int accent, LinearLayout content, boolean expanded, Function1 onToggle) {
        // Card with a header button and a body. The body starts VISIBLE or GONE according to
        // expanded, and the button reads the title plus " - Hide" or " - Show".
        LinearLayout card = ViewFactory.linearLayout(this, LinearLayout.VERTICAL);
        card.setPadding(dp(12), dp(10), dp(12), dp(12));
        card.setBackground(panelBackground(accent));
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setVisibility(expanded ? View.VISIBLE : View.GONE);
        body.addView(content);
        StringBuilder builder;
        String suffix;
        if (expanded) {
            builder = new StringBuilder();
            builder.append(title);
            suffix = " - Hide";
        } else {
            builder = new StringBuilder();
            builder.append(title);
            suffix = " - Show";
        }
        // ToggleVisibilityAction receives the body, the bare title without the suffix, and the
        // caller's onToggle callback.
        Button button = createButton(builder.append(suffix).toString(), accent, new ToggleVisibilityAction(body, title, onToggle));
        button.setGravity(Gravity.CENTER);
        // The header looks selected (accent fill, dark text) while the section is expanded, using
        // the same drawables as a selected grid button.
        button.setBackground(buttonStateList(accent, expanded));
        button.setTextColor(expanded ? TEXT_DARK : TEXT_PRIMARY);
        card.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, dp(8), 0, 0);
        card.addView(body, params);
        setBottomMargin(card, dp(10));
        return card;
    }

    public final void updateLicenseViews(String message) {
        // Either view may be missing; each one that exists gets the message or the token summary
        // on a background tinted with the current mode's color.
        TextView statusView = this.licenseStatus;
        if (statusView != null) {
            statusView.setText(message);
            statusView.setBackground(inputBackground(licenseColor()));
        }
        TextView summaryView = this.tokenSummary;
        if (summaryView != null) {
            summaryView.setText(tokenSummaryText());
            summaryView.setBackground(inputBackground(licenseColor()));
        }
    }

    public final Button createButton(String text, int color, Function1 onClick) {
        // All buttons start unselected: accent outline, primary text, 3 dp elevation and 2 dp
        // translation Z. Touch feedback comes from TouchFeedbackListener, and clicks reach onClick
        // through ButtonClickListener together with the button.
        Button button = new Button(this);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextSize(13.0F);
        button.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        button.setTextColor(TEXT_PRIMARY);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(10), 0, dp(10), 0);
        button.setBackground(buttonStateList(color, false));
        button.setElevation(dp(3));
        button.setTranslationZ(dp(2));
        button.setOnTouchListener(new TouchFeedbackListener(this));
        button.setOnClickListener(new ButtonClickListener(onClick, button, 0));
        return button;
    }

    public final void refreshReceivingCards() {
        // Does nothing until the monitor view exists. The text is regenerated only from a
        // non-empty card list; otherwise the stored text, such as "Not scanned", is shown as it
        // is.
        if (this.receivingCardsStatus == null) {
            return;
        }
        if (!receivingCards.isEmpty()) {
            receivingCardsText = receivingCardsSummary(receivingCards, missingProbes);
        }
        TextView statusView = this.receivingCardsStatus;
        statusView.setText(receivingCardsText);
        TextView details = detailsButton;
        if (details != null) {
            details.setText(detailsVisible ? "Hide details" : "Show details");
        }
    }

    public final EditText createTextInput(int inputType, String hint) {
        // Shortcut for an EditText with a hint, an input type and the shared input styling.
        EditText text = new EditText(this);
        text.setHint(hint);
        text.setInputType(inputType);
        styleTextInput(text);
        return text;
    }

    public final void applyToken(String token, AlertDialog dialog) {
        // A blank token locks the app at once: the license is cleared, the stored token emptied,
        // preferences saved, the views updated and the controls rebuilt. A non-blank token is only
        // checked on the executor by TokenCheckTask, which also receives the dialog.
        if (StringsKt.isBlank(token)) {
            license = null;
            mode = LicenseMode.LOCKED;
            tokenStore().setToken("");
            savePreferences();
            updateLicenseViews("Locked - token required");
            rebuildControls();
            return;
        }
        // The verification URL follows the same fallback as reportEvent: the field's trimmed text
        // if the field exists, otherwise the default URL.
        EditText urlInput = this.cloudUrlInput;
        String cloudUrl;
        if (urlInput != null) {
            cloudUrl = ViewFactory.trimmedText(urlInput);
        } else {
            cloudUrl = "https://cloud.panelguard.example";
        }
        setStatus(COLOR_INFO, "Verifying token...");
        TokenCheckTask task = new TokenCheckTask(this, cloudUrl, token, dialog);
        executor.execute(task);
    }

    public final void disableKiosk() {
        // Clears the kiosk flag first, so later lifecycle callbacks stop re-hiding the system
        // bars, and shows the close button again.
        Lazy admin = adminComponent;
        getSharedPreferences("kiosk", MODE_PRIVATE).edit().putBoolean("enabled", false).apply();
        View close = closeButton;
        if (close != null) {
            close.setVisibility(View.VISIBLE);
        }
        try {
            // Failures when leaving lock task mode are ignored, so the rest of the teardown still
            // runs.
            stopLockTask();
        } catch (Throwable ignored) {}
        // Only a device owner clears the persistent Home handler and the lock task package list;
        // for other apps this step is skipped.
        if (devicePolicyManager().isDeviceOwnerApp(getPackageName())) {
            try {
                devicePolicyManager().clearPackagePersistentPreferredActivities((ComponentName) admin.getValue(), getPackageName());
                devicePolicyManager().setLockTaskPackages((ComponentName) admin.getValue(), new String[0]);
            } catch (Throwable ignored) {}
        }
        // Resets the system UI flags to layout-stable only, which undoes hideSystemUi, and stops
        // keeping the screen on.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setStatus(COLOR_ERROR, "Kiosk disabled");
    }

    public final int dp(int value) {
        // Scales by display density and truncates. At density 2.0, dp(12) gives 24; at 1.5, dp(5)
        // gives 7.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * While the kiosk flag is set (it defaults to true), Back only hides the system bars again and
     * reports soft kiosk; otherwise normal Back handling runs.
     */
    @Override
    public final void onBackPressed() {
        if (getSharedPreferences("kiosk", MODE_PRIVATE).getBoolean("enabled", true)) {
            hideSystemUi();
            setStatus(COLOR_OK_GREEN, "Soft kiosk active");
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Sets the bar colors and keeps the screen on before any state is restored.
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        int background = this.BG_DARK;
        window.setStatusBarColor(background);
        getWindow().setNavigationBarColor(background);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String lockedName = "LOCKED";
        String defaultModel = "VX1000";
        // Restores the model and license mode by enum name. An unknown or missing name falls back
        // to VX1000 and LOCKED respectively.
        SharedPreferences preferences = prefs();
        Object savedModel;
        try {
            String string = preferences.getString("selected_model", "VX1000");
            savedModel = ControllerModel.valueOf(string != null ? string : defaultModel);
        } catch (Throwable thrown) {
            savedModel = new b.Failure(thrown);
        }
        ControllerModel fallbackModel = ControllerModel.VX1000;
        model = (ControllerModel) (savedModel instanceof b.Failure ? fallbackModel : savedModel);
        Object savedMode;
        try {
            String string = preferences.getString("license_mode", "LOCKED");
            savedMode = LicenseMode.valueOf(string != null ? string : lockedName);
        } catch (Throwable thrown) {
            savedMode = new b.Failure(thrown);
        }
        LicenseMode locked = LicenseMode.LOCKED;
        LicenseMode restoredMode = (LicenseMode) (savedMode instanceof b.Failure ? locked : savedMode);
        // The cached license is restored only when a token is stored and the saved mode is not
        // LOCKED. Otherwise the app starts locked with cloud mode off, whatever the saved flags
        // say.
        if (!StringsKt.isBlank(tokenStore().getToken()) && restoredMode != locked) {
            mode = restoredMode;
            String name = preferences.getString("license_name", restoredMode.label);
            String type = preferences.getString("license_type", restoredMode.typeName());
            String organization = preferences.getString("license_org", "");
            String commandLevel = preferences.getString("license_command_level", restoredMode.typeName());
            // Each missing license value falls back to the mode's own label or type name. The last
            // argument marks this license as cached rather than verified.
            license = new LicenseValidation(restoredMode, name == null ? restoredMode.label : name,
                    type == null ? restoredMode.typeName() : type,
                    organization == null ? "" : organization,
                    commandLevel == null ? restoredMode.typeName() : commandLevel,
                    "cached");
            // Cloud mode comes back on only if it was saved and the restored mode is cloud-backed.
            cloudMode = preferences.getBoolean("cloud_mode", false) && restoredMode.isCloudBacked();
        } else {
            mode = locked;
            license = null;
            cloudMode = false;
        }
        // Service grid settings are restored with the same defaults as the field initializers, and
        // cluster sizes are clamped to 1–8.
        serviceGridSourceIndex = preferences.getInt("service_grid_source_index", 1);
        int savedReturn = preferences.getInt("service_grid_return_source_index", -1);
        // A stored -1, or no key at all, means no return index.
        returnSourceIndex = savedReturn >= 0 ? Integer.valueOf(savedReturn) : null;
        serviceGridActive = preferences.getBoolean("service_grid_active", false);
        String savedNodeHost = preferences.getString("service_grid_node_host", "10.0.1.31");
        serviceGridHost = savedNodeHost != null ? savedNodeHost : "10.0.1.31";
        clusterColumns = CollectionUtilsKt.coerceIn(preferences.getInt("service_grid_cluster_columns", 2), 1, 8);
        clusterRows = CollectionUtilsKt.coerceIn(preferences.getInt("service_grid_cluster_rows", 2), 1, 8);
        LinearLayout root = ViewFactory.linearLayout(this, LinearLayout.VERTICAL);
        int left = dp(12);
        int top = dp(12);
        int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Top and bottom padding add the system status and navigation bar heights when those
        // dimensions exist (identifier > 0), so content sits clear of the bars in full-screen
        // mode.
        int topPadding = (statusBarId > 0 ? getResources().getDimensionPixelSize(statusBarId) : 0) + top;
        int right = dp(12);
        int bottom = dp(10);
        int navigationBarId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        root.setPadding(left, topPadding, right, (navigationBarId > 0 ? getResources().getDimensionPixelSize(navigationBarId) : 0) + bottom);
        int backgroundId = getResources().getIdentifier("calvotia_background", "drawable", getPackageName());
        ArrayList layers = new ArrayList<>();
        // The optional background image is drawn at alpha 92 under a dark translucent gradient.
        // Without the image, the gradient alone forms the layer list.
        if (backgroundId != 0) {
            InputStream stream = getResources().openRawResource(backgroundId);
            BitmapDrawable bitmap = new BitmapDrawable(getResources(), stream);
            // The bitmap is decoded by now, so the stream is closed at once.
            try {
                stream.close();
            } catch (IOException ignored) {}
            bitmap.setGravity(Gravity.CENTER);
            bitmap.setDither(true);
            bitmap.setAlpha(92);
            layers.add(bitmap);
        }
        layers.add(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{withAlpha(Color.rgb(2, 7, 11), 0.82F), withAlpha(Color.rgb(5, 9, 13), 0.94F)}));
        root.setBackground(new LayerDrawable((Drawable[]) layers.toArray(new Drawable[0])));
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dp(14), dp(8), dp(12), dp(8));
        GradientDrawable headerBackground = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{-1, Color.rgb(234, 248, 255), Color.rgb(239, 255, 246)});
        headerBackground.setCornerRadius(dp(12));
        headerBackground.setStroke(dp(1), Color.rgb(216, 227, 235));
        header.setBackground(headerBackground);
        LinearLayout brandRow = new LinearLayout(this);
        brandRow.setOrientation(LinearLayout.HORIZONTAL);
        brandRow.setGravity(Gravity.CENTER_VERTICAL);
        ImageView logo = new ImageView(this);
        logo.setImageResource(logo.getResources()
                .getIdentifier("calvotia_lite_clean", "drawable", getPackageName()));
        logo.setAdjustViewBounds(true);
        logo.setScaleType(ImageView.ScaleType.FIT_START);
        GradientDrawable logoBackground = new GradientDrawable();
        logoBackground.setCornerRadius(dp(10));
        logoBackground.setColor(-1);
        int strokeWidth = dp(1);
        int green = COLOR_GREEN;
        logoBackground.setStroke(strokeWidth, withAlpha(green, 0.35F));
        logo.setBackground(logoBackground);
        logo.setPadding(dp(10), dp(5), dp(10), dp(5));
        brandRow.addView(logo, new LinearLayout.LayoutParams(0, dp(76), 1.0F));
        TextView platformLabel = new TextView(this);
        platformLabel.setText("ANDROID");
        platformLabel.setTextSize(10.0F);
        Typeface typeface = Typeface.DEFAULT;
        platformLabel.setTypeface(typeface, Typeface.BOLD);
        platformLabel.setTextColor(TEXT_MUTED);
        platformLabel.setGravity(Gravity.CENTER_VERTICAL);
        platformLabel.setPadding(dp(8), 0, 0, 0);
        brandRow.addView(platformLabel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        header.addView(brandRow, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        LinearLayout actionsRow = new LinearLayout(this);
        actionsRow.setOrientation(LinearLayout.HORIZONTAL);
        actionsRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        TextView statusView = new TextView(this);
        statusView.setText("Ready");
        statusView.setTextSize(12.0F);
        statusView.setTypeface(typeface, Typeface.BOLD);
        int textPrimary = TEXT_PRIMARY;
        statusView.setTextColor(textPrimary);
        statusView.setGravity(Gravity.CENTER);
        statusView.setPadding(dp(12), dp(9), dp(12), dp(9));
        statusView.setBackground(roundBackground(BG_BUTTON));
        // status is assigned here, before any call to setStatus, which would otherwise throw.
        status = statusView;
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(dp(138), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(dp(8), 0, 0, 0);
        actionsRow.addView(statusView, params);
        // The Kiosk button has a tap action and a separate long-press listener.
        ScreenActionHandler kioskAction = new ScreenActionHandler(this, 12);
        int blue = COLOR_BLUE;
        Button kioskButton = createButton("Kiosk", blue, kioskAction);
        kioskButton.setTextSize(11.0F);
        kioskButton.setGravity(Gravity.CENTER);
        kioskButton.setOnLongClickListener(new LongPressListener(this));
        ViewGroup.MarginLayoutParams kioskButtonParams = new LinearLayout.LayoutParams(dp(84), dp(42));
        kioskButtonParams.setMargins(dp(10), 0, 0, 0);
        actionsRow.addView(kioskButton, kioskButtonParams);
        ImageButton close = new ImageButton(this);
        close.setImageResource(close.getResources().getIdentifier("ic_close_24", "drawable", getPackageName()));
        close.setContentDescription("Close app");
        close.setBackground(buttonStateList(COLOR_RED, false));
        close.setColorFilter(-1);
        close.setScaleType(ImageView.ScaleType.CENTER);
        close.setPadding(dp(9), dp(9), dp(9), dp(9));
        close.setElevation(dp(3));
        close.setTranslationZ(dp(2));
        close.setOnTouchListener(new TouchFeedbackListener(this));
        close.setOnClickListener(new HomeClickListener(this));
        // Kept in a field so enableKiosk and disableKiosk can hide and show the close button.
        closeButton = close;
        ViewGroup.MarginLayoutParams closeParams = new LinearLayout.LayoutParams(dp(42), dp(42));
        closeParams.setMargins(dp(8), 0, 0, 0);
        actionsRow.addView(close, closeParams);
        header.addView(actionsRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBottomMargin(header, dp(10));
        root.addView(header);
        LinearLayout settingsCard = ViewFactory.linearLayout(this, LinearLayout.VERTICAL);
        settingsCard.setBackground(panelBackground(blue));
        settingsCard.setPadding(dp(12), dp(12), dp(12), dp(12));
        LinearLayout licenseRow = new LinearLayout(this);
        licenseRow.setOrientation(LinearLayout.HORIZONTAL);
        licenseRow.setGravity(Gravity.CENTER_VERTICAL);
        licenseRow.addView(labeledField("PanelGuard license", new ScreenActionHandler(this, 27)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.4F));
        TextView licenseView = new TextView(this);
        LicenseValidation current = license;
        String licenseText;
        if (current == null) {
            licenseText = "Locked\nToken required";
        } else {
            String modeLabel = current.mode().label;
            String organization = current.organizationName();
            licenseText = modeLabel + " mode\n" + (StringsKt.isBlank(organization) ? current.licenseType() : organization);
        }
        licenseView.setText(licenseText);
        licenseView.setTextSize(12.0F);
        licenseView.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
        licenseView.setTextColor(textPrimary);
        licenseView.setGravity(Gravity.CENTER_VERTICAL);
        licenseView.setPadding(dp(10), 0, dp(10), 0);
        licenseView.setBackground(inputBackground(licenseColor()));
        licenseStatus = licenseView;
        ViewGroup.MarginLayoutParams licenseViewParams = new LinearLayout.LayoutParams(0, dp(46), 0.9F);
        licenseViewParams.setMargins(dp(10), dp(12), 0, 0);
        licenseRow.addView(licenseView, licenseViewParams);
        settingsCard.addView(licenseRow);
        LinearLayout tokenRow = new LinearLayout(this);
        tokenRow.setOrientation(LinearLayout.HORIZONTAL);
        tokenRow.setGravity(Gravity.CENTER_VERTICAL);
        Button changeToken = createButton("Change token", blue, new ScreenActionHandler(this, 0));
        ViewGroup.MarginLayoutParams changeTokenParams = new LinearLayout.LayoutParams(0, dp(46), 1.0F);
        changeTokenParams.setMargins(0, dp(10), dp(5), 0);
        tokenRow.addView(changeToken, changeTokenParams);
        Button upgrade = createButton("Request Local / Cloud upgrade", green, new ScreenActionHandler(this, 1));
        ViewGroup.MarginLayoutParams upgradeParams = new LinearLayout.LayoutParams(0, dp(46), 1.0F);
        upgradeParams.setMargins(dp(5), dp(10), 0, 0);
        tokenRow.addView(upgrade, upgradeParams);
        settingsCard.addView(tokenRow);
        LinearLayout connectionRow = new LinearLayout(this);
        connectionRow.setOrientation(LinearLayout.HORIZONTAL);
        connectionRow.setGravity(Gravity.CENTER_VERTICAL);
        connectionRow.addView(labeledField("Connection", new ScreenActionHandler(this, 2)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.9F));
        LinearLayout ipField = labeledField("IP", new ScreenActionHandler(this, 3));
        ViewGroup.MarginLayoutParams ipFieldParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.2F);
        ipFieldParams.setMargins(dp(10), 0, 0, 0);
        connectionRow.addView(ipField, ipFieldParams);
        LinearLayout modelField = labeledField("Model", new ScreenActionHandler(this, 4));
        ViewGroup.MarginLayoutParams modelFieldParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.9F);
        modelFieldParams.setMargins(dp(10), 0, 0, 0);
        connectionRow.addView(modelField, modelFieldParams);
        ViewGroup.MarginLayoutParams connectionRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        connectionRowParams.setMargins(0, dp(10), 0, 0);
        settingsCard.addView(connectionRow, connectionRowParams);
        LinearLayout cloudRow = new LinearLayout(this);
        cloudRow.setOrientation(LinearLayout.HORIZONTAL);
        cloudRow.setGravity(Gravity.CENTER_VERTICAL);
        // The cloud row is visible only when cloud mode is on and the mode is cloud-backed.
        cloudRow.setVisibility(cloudMode && mode.isCloudBacked() ? View.VISIBLE : View.GONE);
        cloudSettingsRow = cloudRow;
        cloudRow.addView(labeledField("Cloud URL", new ScreenActionHandler(this, 5)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.5F));
        LinearLayout agentField = labeledField("Agent", new ScreenActionHandler(this, 6));
        ViewGroup.MarginLayoutParams agentFieldParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.8F);
        agentFieldParams.setMargins(dp(10), 0, 0, 0);
        cloudRow.addView(agentField, agentFieldParams);
        ViewGroup.MarginLayoutParams cloudRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cloudRowParams.setMargins(0, dp(10), 0, 0);
        settingsCard.addView(cloudRow, cloudRowParams);
        setBottomMargin(settingsCard, dp(10));
        root.addView(settingsCard);
        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(false);
        scroll.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        LinearLayout controlsLayout = ViewFactory.linearLayout(this, LinearLayout.VERTICAL);
        controlsLayout.setPadding(0, 0, 0, dp(10));
        // controls must be assigned before rebuildControls runs, or that method returns without
        // building anything.
        controls = controlsLayout;
        scroll.addView(controlsLayout);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
        setContentView(root);
        // Builds the sections only after setContentView, so refresh calls during the build find
        // attached views.
        rebuildControls();
        boolean hasToken = !StringsKt.isBlank(tokenStore().getToken());
        Handler mainHandler = this.handler;
        // Three delayed tasks run by delay order: 3 at 600 ms, 2 at 900 ms (only when a token is
        // stored), then 4 at 1500 ms.
        if (hasToken) {
            mainHandler.postDelayed(new ActivityTask(this, 2), 900L);
        }
        mainHandler.postDelayed(new ActivityTask(this, 3), 600L);
        Intent intent = getIntent();
        // Kiosk starts when the launch intent asks for it or when the stored flag is set, and the
        // flag defaults to true.
        if (intent != null && intent.getBooleanExtra("cz.calvotia.novastar.START_KIOSK", false)
                || getSharedPreferences("kiosk", MODE_PRIVATE).getBoolean("enabled", true)) {
            enableKiosk();
        }
        mainHandler.postDelayed(new ActivityTask(this, 4), 1500L);
    }

    @Override
    public final void onDestroy() {
        // Cancels the pending guard poll so it cannot run against a destroyed activity.
        handler.removeCallbacks(guardPollRunnable);
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the Back key while the kiosk flag is set and re-hides the bars; every other key
        // goes to the default handling.
        if (getSharedPreferences("kiosk", MODE_PRIVATE).getBoolean("enabled", true) && keyCode == KeyEvent.KEYCODE_BACK) {
            hideSystemUi();
            setStatus(COLOR_OK_GREEN, "Soft kiosk active");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent. The same start check as
        // in onCreate then runs.
        setIntent(intent);
        if (intent.getBooleanExtra("cz.calvotia.novastar.START_KIOSK", false)
                || getSharedPreferences("kiosk", MODE_PRIVATE).getBoolean("enabled", true)) {
            enableKiosk();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshes the guard text on every resume, so the remaining-time countdown is up to date
        // after the screen was away.
        refreshGuardStatus$default(this, null, 3);
        if (getSharedPreferences("kiosk", MODE_PRIVATE).getBoolean("enabled", true)) {
            hideSystemUi();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the hidden-bars flags whenever the window regains focus, for example after a
        // dialog closes, as long as the kiosk flag is set.
        if (hasFocus && getSharedPreferences("kiosk", MODE_PRIVATE).getBoolean("enabled", true)) {
            hideSystemUi();
        }
    }

    public final void enableKiosk() {
        // The flag is stored before any device-owner step, so soft kiosk behaviour stays on even
        // if those steps fail.
        getSharedPreferences("kiosk", MODE_PRIVATE).edit().putBoolean("enabled", true).apply();
        View close = closeButton;
        if (close != null) {
            close.setVisibility(View.GONE);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideSystemUi();
        boolean deviceOwnerApp = devicePolicyManager().isDeviceOwnerApp(getPackageName());
        int okColor = COLOR_OK_GREEN;
        // Without device owner rights, only the immersive bars and keep-screen-on are applied, and
        // the status reports soft kiosk.
        if (!deviceOwnerApp) {
            setStatus(okColor, "Soft kiosk active");
            return;
        }
        Object outcome;
        try {
            // Whitelists this package for lock task, makes this activity the Home handler, then
            // pins the task. Any exception from these steps becomes a "Kiosk failed" status
            // instead of a crash.
            devicePolicyManager().setLockTaskPackages((ComponentName) adminComponent.getValue(), new String[]{getPackageName()});
            setKioskHome();
            startLockTask();
            outcome = Unit.INSTANCE;
        } catch (Throwable thrown) {
            outcome = new b.Failure(thrown);
        }
        Throwable error = b.Result.exceptionOrNull(outcome);
        if (error == null) {
            setStatus(okColor, "Kiosk active");
        } else {
            String message = "Kiosk failed: " + error.getMessage();
            setStatus(COLOR_ERROR, message);
        }
    }

    public final long computeGuardEnd() {
        // Returns the custom end time while it lies in the future; otherwise now plus guardHours.
        // Example: with 72 hours the result is now + 259 200 000 ms.
        long currentTimeMillis = System.currentTimeMillis();
        long customEnd = customGuardEndMs;
        return customEnd <= currentTimeMillis ? guardHours * 3600000L + currentTimeMillis : customEnd;
    }

    public final GradientDrawable inputBackground(int color) {
        // Field background: BG_CARD tinted 8 % toward the color, with 8 dp corners and a 1 dp
        // stroke of the color at alpha 127.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dp(8));
        drawable.setColor(blendColors(BG_CARD, color, 0.08F));
        drawable.setStroke(dp(1), withAlpha(color, 0.5F));
        return drawable;
    }

    public final DevicePolicyManager devicePolicyManager() {
        // Returns the lazily created DevicePolicyManager; the first call builds it.
        return (DevicePolicyManager) devicePolicyManager.getValue();
    }

    public final TokenStore tokenStore() {
        // All token reads and writes go through this store, never through the app preferences.
        return (TokenStore) tokenStore.getValue();
    }

    public final void hideSystemUi() {
        // Immersive sticky full screen: status and navigation bars are hidden, a swipe shows them
        // only for a moment, and the layout flags keep content from shifting when they appear.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
