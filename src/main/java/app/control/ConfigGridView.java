/*
 * Draws a rounded panel with a background grid, then a scaled map of the modules in config,
 * filling and outlining each one by which receiving card serves it and whether that card's reading
 * is over threshold. Callers fill the public fields config, items, labels and threshold, and
 * onDraw reads them on every draw. For each module a port is chosen: first a positive labels
 * entry, then the digits in the module's port label, then the lowest port with counted cards. A
 * main card on that port with the module's index is looked for first, then a backup card with that
 * index on another port; if neither is found the module is marked missing. shapePaint and
 * textPaint are shared by all drawing steps, so each step sets the style, colour or size it needs
 * before drawing.
 */
package app.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import cz.calvotia.novastar.MainActivity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class ConfigGridView extends View {
    /**
     * Shared by every fill and stroke in onDraw; each use sets its own style, colour and width,
     * because the previous step leaves them changed.
     */
    public final Paint shapePaint;
    /**
     * Monospace bold and centred horizontally; drawText resets its colour and size on every call.
     */
    public final Paint textPaint;
    /**
     * Gives the module list, the window position and size, the extents, and the status and port
     * text that onDraw shows.
     */
    public ConfigScreenReadback config;
    /**
     * Cast to ReceivingCardMonitor when iterated; the first card in list order that fits the main
     * or backup rule wins.
     */
    public List items;
    /**
     * Keys are read as Integer ports and values as Number counts; the first entry with a positive
     * count, in this map's iteration order, sets the port for every module alike.
     */
    public Map labels;
    /**
     * A reading strictly greater than this marks a module as over the limit; it starts at 80.0.
     */
    public double threshold;

    /**
     * Starts with a readback built from nulls, empty items and labels, and the default threshold,
     * so onDraw can run before any data is set.
     */
    public ConfigGridView(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.config = new ConfigScreenReadback(null, null, null, null, null, null, null, null, null, null, null, 4095);
        this.items = CollectionsKt.emptyList();
        this.labels = MapsKt.emptyMap();
        this.threshold = 80.0d;
        this.shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);
        this.textPaint = paint;
    }

    /**
     * sizeSp is multiplied by scaledDensity, so text follows the user's font scale; e.g. 11 at a
     * scaledDensity of 2 gives 22 px. y is where the text's vertical centre lands.
     */
    public final void drawText(Canvas canvas, String text, float x, float y, int color, float sizeSp) {
        Paint paint = this.textPaint;
        paint.setColor(color);
        paint.setTextSize(sizeSp * getResources().getDisplayMetrics().scaledDensity);
        // ascent is negative, so subtracting half of ascent+descent centres the text vertically on
        // y.
        canvas.drawText(text, x, y - ((paint.ascent() + paint.descent()) / 2.0f), paint);
    }

    /**
     * Paints the background and grid, then either a two-line placeholder or the module map with a
     * footer line.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // 10 dp of padding, used both to inset the map and for the corner radius of the
        // background.
        float padding = 10.0f * getResources().getDisplayMetrics().density;
        this.shapePaint.setStyle(Paint.Style.FILL);
        this.shapePaint.setColor(Color.rgb(8, 19, 28));
        canvas.drawRoundRect(new RectF(0.0f, 0.0f, width, height), 10.0f * getResources().getDisplayMetrics().density, 10.0f * getResources().getDisplayMetrics().density, this.shapePaint);
        this.shapePaint.setStyle(Paint.Style.STROKE);
        this.shapePaint.setStrokeWidth(1.0f);
        this.shapePaint.setColor(Color.argb(40, 255, 255, 255));
        // Lines every 32 dp starting at 0, so the left and top edges always get a line; a 100 dp
        // wide view gets vertical lines at 0, 32, 64 and 96 dp.
        float gridStep = 32.0f * getResources().getDisplayMetrics().density;
        float gridY = 0.0f;
        float gridX = 0.0f;
        while (gridX < width) {
            canvas.drawLine(gridX, 0.0f, gridX, height, this.shapePaint);
            gridX += gridStep;
        }
        while (gridY < height) {
            canvas.drawLine(0.0f, gridY, width, gridY, this.shapePaint);
            gridY += gridStep;
        }
        List tiles = CollectionUtilsKt.modules(this.config);
        Integer screenX = this.config.windowX;
        Integer screenY = this.config.windowY;
        Integer screenWidth = this.config.windowWidth;
        Integer screenHeight = this.config.windowHeight;
        // With no modules, or with any of the four window values unset, the map cannot be scaled,
        // so a prompt and config.status are shown instead.
        if (tiles.isEmpty() || screenX == null || screenY == null || screenWidth == null || screenHeight == null) {
            drawText(canvas, "Read config screen", width / 2.0f, height / 2.0f, Color.rgb(234, 246, 252), 16.0f);
            // The status line sits 24 dp below the centred prompt.
            drawText(canvas, this.config.status, width / 2.0f, (24.0f * getResources().getDisplayMetrics().density) + (height / 2.0f), Color.rgb(150, 171, 186), 12.0f);
        } else {
            Integer totalWidth = this.config.windowRight;
            // Columns span the larger of windowRight and windowX + windowWidth, floored at 1 so
            // the scale below never divides by zero; e.g. windowX 0, windowWidth 384 and no
            // windowRight give 384.
            int columns = Math.max(totalWidth != null ? totalWidth.intValue() : 0, screenWidth.intValue() + screenX.intValue());
            if (columns < 1) {
                columns = 1;
            }
            Integer totalHeight = this.config.windowBottom;
            // Rows are found the same way from windowBottom and windowY + windowHeight.
            int rows = Math.max(totalHeight != null ? totalHeight.intValue() : 0, screenHeight.intValue() + screenY.intValue());
            if (rows < 1) {
                rows = 1;
            }
            float doublePadding = padding * 2.0f;
            // Clamping to at least 1 keeps the scale positive when the view is smaller than the
            // padding on both sides.
            float availableWidth = Math.max(1.0f, width - doublePadding);
            float availableHeight = Math.max(1.0f, height - doublePadding);
            // Pixels per wall unit; taking the smaller fit keeps the map's proportions. E.g. 300
            // by 200 px available for 384 columns and 192 rows gives min(0.78125, 1.04) = 0.78125.
            float scale = Math.min(availableWidth / columns, availableHeight / rows);
            // The leftover space is split evenly on both sides; in that example offsetX is just
            // padding and offsetY is (200 - 150) / 2 + padding = 25 + padding.
            float offsetX = ((availableWidth - (columns * scale)) / 2.0f) + padding;
            float offsetY = ((availableHeight - (rows * scale)) / 2.0f) + padding;
            for (Iterator it = tiles.iterator(); it.hasNext(); ) {
                LogicalWallModule logicalWallModule = (LogicalWallModule) it.next();
                // Module indexes are matched to card numbers one lower, so module 1 looks for card
                // 0.
                int cardIndex = logicalWallModule.index() - 1;
                // Both "P3" and "3" yield port 3, taken from the first run of digits in the label.
                Pattern compile = Pattern.compile("P?(\\d+)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
                String label = logicalWallModule.port();
                Intrinsics.checkNotNullParameter(label, "input");
                MatchResult portMatch = new Regex(compile).find(label, 0);
                // The last group value is the captured digits, since group 0 is the whole match;
                // "P12" gives ["P12", "12"] and so "12". No match leaves portText null.
                String portText = portMatch != null ? CollectionsKt.lastOrNull(portMatch.getGroupValues()) : null;
                // toIntOrNull gives null when the digits do not fit in an int, so such a label
                // counts as having no port.
                Integer port = portText != null ? StringsKt.toIntOrNull(portText) : null;
                // a port with a positive count takes precedence over the one in the label
                Map.Entry activeEntry = null;
                Iterator labelEntries = labels.entrySet().iterator();
                while (labelEntries.hasNext()) {
                    Map.Entry entry = (Map.Entry) labelEntries.next();
                    if (((Number) entry.getValue()).intValue() > 0) {
                        activeEntry = entry;
                        break;
                    }
                }
                // The active port replaces any port found in the label; the else branch runs only
                // when there is no active port and the label gave none.
                Integer activePort = activeEntry != null ? (Integer) activeEntry.getKey() : null;
                if (activePort != null) {
                    port = activePort;
                } else if (port == null) {
                    // fall back to the lowest port that has cards
                    LinkedHashMap counts = CollectionUtilsKt.eachCount(new CardsByPort(items, 6));
                    // Copying the counts into a TreeMap orders them by ascending port, so the
                    // first entry with a positive count is the lowest such port; if there is none,
                    // port stays null.
                    Iterable iterable = new TreeMap<>(counts).entrySet();
                    Intrinsics.checkNotNullExpressionValue(iterable, "<get-entries>(...)");
                    Map.Entry firstEntry = null;
                    Iterator countEntries = iterable.iterator();
                    while (countEntries.hasNext()) {
                        Map.Entry entry = (Map.Entry) countEntries.next();
                        if (((Number) entry.getValue()).intValue() > 0) {
                            firstEntry = entry;
                            break;
                        }
                    }
                    port = firstEntry != null ? (Integer) firstEntry.getKey() : null;
                }
                // main card: same port and index; backup card: same index on another port
                ReceivingCardMonitor main = null;
                Iterator mainCandidates = items.iterator();
                while (mainCandidates.hasNext()) {
                    ReceivingCardMonitor candidate = (ReceivingCardMonitor) mainCandidates.next();
                    // With a null port no main card can match, and the search falls through to
                    // backups.
                    if (port != null && candidate.port() == port.intValue() && candidate.card() == cardIndex) {
                        main = candidate;
                        break;
                    }
                }
                ModulePath modulePath;
                if (main != null) {
                    modulePath = new ModulePath("MAIN", "M", main, port);
                } else {
                    ReceivingCardMonitor backup = null;
                    Iterator backupCandidates = items.iterator();
                    while (backupCandidates.hasNext()) {
                        ReceivingCardMonitor candidate = (ReceivingCardMonitor) backupCandidates.next();
                        // With a null port, any card with the right index counts as a backup.
                        if (candidate.card() == cardIndex && (port == null || candidate.port() != port.intValue())) {
                            backup = candidate;
                            break;
                        }
                    }
                    if (backup != null) {
                        // A backup path carries the backup card's own port, not the chosen one, so
                        // the title shows where the card was actually found.
                        modulePath = new ModulePath("BACKUP", "B", backup, backup.port());
                    } else {
                        // A missing path has no card and keeps the chosen port, which may be null.
                        modulePath = new ModulePath("MISSING", "", null, port);
                    }
                }
                ReceivingCardMonitor card = modulePath.card();
                // the first number in the card's reading above the threshold marks the module red
                boolean overThreshold;
                if (card != null) {
                    Pattern number = Pattern.compile("-?\\d+(?:\\.\\d+)?");
                    Intrinsics.checkNotNullExpressionValue(number, "compile(...)");
                    String reading = card.temperature();
                    Intrinsics.checkNotNullParameter(reading, "input");
                    MatchResult numberMatch = new Regex(number).find(reading, 0);
                    // NaN stays when the reading has no number or it does not parse, and NaN >
                    // threshold is false, so an unreadable reading never marks a module. E.g.
                    // "45.5 C" gives 45.5, which is not over 80; the pattern also takes a leading
                    // minus sign.
                    double readingValue = Double.NaN;
                    if (numberMatch != null) {
                        String group = numberMatch.getValue();
                        Double parsed = StringsKt.toDoubleOrNull(group);
                        if (parsed != null) {
                            readingValue = parsed.doubleValue();
                        }
                    }
                    overThreshold = readingValue > this.threshold;
                } else {
                    overThreshold = false;
                }
                // Module coordinates use the same units as columns and rows; e.g. x 128 and width
                // 128 at scale 0.78125 with offsetX 10 give left 110 and right 210.
                RectF rectF = new RectF((logicalWallModule.x() * scale) + offsetX, (logicalWallModule.y() * scale) + offsetY,
                        ((logicalWallModule.x() + logicalWallModule.width()) * scale) + offsetX,
                        ((logicalWallModule.y() + logicalWallModule.height()) * scale) + offsetY);
                float cornerRadius = 7.0f * getResources().getDisplayMetrics().density;
                this.shapePaint.setStyle(Paint.Style.FILL);
                // Fill precedence is missing, then over threshold, then backup, then main; a
                // missing module has no card, so it is never over threshold.
                this.shapePaint.setColor(Intrinsics.areEqual(modulePath.state(), "MISSING") ? Color.rgb(74, 30, 36) : overThreshold ? Color.rgb(132, 38, 38) : Intrinsics.areEqual(modulePath.state(), "BACKUP") ? Color.rgb(90, 67, 26) : Color.rgb(18, 73, 74));
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, this.shapePaint);
                this.shapePaint.setStyle(Paint.Style.STROKE);
                this.shapePaint.setStrokeWidth(2.0f * getResources().getDisplayMetrics().density);
                // The outline follows the same precedence using the activity's colour constants,
                // so an over-threshold card is outlined like a missing one.
                this.shapePaint.setColor(Intrinsics.areEqual(modulePath.state(), "MISSING") ? MainActivity.COLOR_RED : overThreshold ? MainActivity.COLOR_RED : Intrinsics.areEqual(modulePath.state(), "BACKUP") ? MainActivity.COLOR_YELLOW : MainActivity.COLOR_GREEN);
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, this.shapePaint);
                if (Intrinsics.areEqual(modulePath.state(), "MISSING")) {
                    this.shapePaint.setStrokeWidth(3.0f * getResources().getDisplayMetrics().density);
                    // The cross is inset 8 raw pixels from each corner, not density-scaled, unlike
                    // the other sizes.
                    canvas.drawLine(rectF.left + 8.0f, rectF.top + 8.0f, rectF.right - 8.0f, rectF.bottom - 8.0f, this.shapePaint);
                    canvas.drawLine(rectF.right - 8.0f, rectF.top + 8.0f, rectF.left + 8.0f, rectF.bottom - 8.0f, this.shapePaint);
                }
                Integer pathPort = modulePath.port();
                // The port number from the path is preferred; without one, the module's raw port
                // label is shown.
                String portName = pathPort != null ? "P" + pathPort.intValue() : label;
                // Without a card, the title is just the module index, e.g. "#5", and the detail
                // reads "missing".
                String title = card != null ? modulePath.label() + " " + portName : "#" + logicalWallModule.index();
                String detail = card != null ? "#" + logicalWallModule.index() + " " + card.temperature() : "missing";
                drawText(canvas, title, rectF.centerX(), rectF.centerY() - (5.0f * getResources().getDisplayMetrics().density), Color.WHITE, 11.0f);
                // The second line is drawn only when the rectangle is taller than 38 dp and wider
                // than 42 dp, so small modules show only the title.
                if (rectF.height() > 38.0f * getResources().getDisplayMetrics().density && rectF.width() > 42.0f * getResources().getDisplayMetrics().density) {
                    drawText(canvas, detail, rectF.centerX(), rectF.centerY() + (11.0f * getResources().getDisplayMetrics().density), Color.rgb(234, 246, 252), 9.0f);
                }
            }
            // Footer with the config port, the window origin and the window size, e.g. "0,0
            // 384x192" after the port text, 10 dp above the bottom edge.
            drawText(canvas, ((this.config.port + "  ") + screenX + "," + screenY + "  ") + screenWidth + "x" + screenHeight, width / 2.0f, height - (10.0f * getResources().getDisplayMetrics().density), Color.rgb(234, 246, 252), 11.0f);
        }
    }
}
