package app.control;

import android.graphics.drawable.StateListDrawable;
import android.widget.Button;
import android.widget.TextView;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import cz.calvotia.novastar.MainActivity;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Posted to the UI thread. Mode 0 restyles the Button held in payload. Any other mode treats
 * payload as a list of ReceivingCardState.
 */
public final class CardReadbackUpdate implements Runnable {
    // 0 restyles a button, otherwise applies a receiving card list
    public final int mode;
    public final Object payload;
    public final MainActivity activity;
    public final int input;

    /**
     * In mode 0, i goes to createButtonBackground. In the list mode it is stored as selectedCard.
     */
    public CardReadbackUpdate(Object payload, MainActivity activity, int i, int mode) {
        this.mode = mode;
        this.payload = payload;
        this.activity = activity;
        this.input = i;
    }

    @Override
    public final void run() {
        int i3 = this.input;
        MainActivity mainActivity = this.activity;
        Object payload = this.payload;
        switch (mode) {
            case 0:
                {
                    StateListDrawable drawable = mainActivity.buttonStateList(i3, false);
                    Button button = (Button) payload;
                    button.setBackground(drawable);
                    button.setTextColor(mainActivity.TEXT_PRIMARY);
                    return;
                }
            default:
                {
                    List list = (List) payload;
                    // An empty list clears the cards and shows an ALERT. The guard and settings
                    // views are not refreshed here.
                    if (list.isEmpty()) {
                        mainActivity.receivingCards = EmptyList.INSTANCE;
                        mainActivity.missingProbes = i3;
                        mainActivity.firstReadbackText = "First receiving card readback\nNo receiving card found";
                        mainActivity.resetFirstReadback();
                        mainActivity.receivingCardsText = "Receiving cards status: ALERT\nNo receiving cards found";
                        TextView textView = mainActivity.receivingCardsStatus;
                        // Throws if the view has not been created yet.
                        if (textView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("receivingCardsStatus");
                            throw null;
                        }
                        textView.setText("Receiving cards status: ALERT\nNo receiving cards found");
                        mainActivity.setStatus(mainActivity.COLOR_ERROR, "Cards read failed");
                    } else {
                        mainActivity.receivingCards = list;
                        mainActivity.missingProbes = i3;
                        // Only the first card feeds the first-readback text. The list must be
                        // non-empty here.
                        ReceivingCardMonitor receivingCardState = (ReceivingCardMonitor) CollectionsKt.first(list);
                        mainActivity.firstReadbackText = MainActivity.formatFirstReadback(new FirstReceivingCardReadback(receivingCardState.port(), receivingCardState.card(), receivingCardState.temperature(), receivingCardState.voltage(), null));
                        mainActivity.resetFirstReadback();
                        mainActivity.receivingCardsText = mainActivity.receivingCardsSummary(list, i3);
                        mainActivity.refreshReceivingCards();
                        mainActivity.refreshConfigScreen();
                        mainActivity.setStatus(mainActivity.COLOR_OK_GREEN, "Cards loaded");
                    }
                    return;
                }
        }
    }
}
