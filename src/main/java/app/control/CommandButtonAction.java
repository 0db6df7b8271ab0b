/*
 * Acts as the Function1 handler that is invoked with the clicked Button. It first gives visual
 * feedback, then picks a delivery path from MainActivity state and the CommandOption. When the
 * activity is not in cloud mode, the item's API request is tried first, then its command list sent
 * through SendRunnable on the activity executor, then its single command bytes. In cloud mode the
 * button group picks the cloud command name.
 */
package app.control;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cz.calvotia.novastar.MainActivity;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Click action for one command button. It highlights the button, then either runs the command
 * locally or, in cloud mode, forwards it as a named cloud command.
 */
public final class CommandButtonAction implements Function1 {
    public final String group;
    public final MainActivity activity;
    public final int color;
    public final LinearLayout row;
    public final CommandOption item;

    public CommandButtonAction(String group, MainActivity activity, int color, LinearLayout row, CommandOption item) {
        this.group = group;
        this.activity = activity;
        this.color = color;
        this.row = row;
        this.item = item;
    }

    @Override
    public final Object invoke(Object obj) {
        Button button = (Button) obj;
        Intrinsics.checkNotNullParameter(button, "button");
        boolean liteTest = Intrinsics.areEqual(group, "Lite test");
        MainActivity mainActivity = this.activity;
        // "Lite test" buttons only flash: they are highlighted now and restored by
        // CardReadbackUpdate after 360 ms, leaving the row selection untouched. Other groups mark
        // the button as selected in its row.
        if (liteTest) {
            button.setBackground(mainActivity.buttonStateList(color, true));
            button.setTextColor(mainActivity.TEXT_DARK);
            mainActivity.handler.postDelayed(new CardReadbackUpdate(button, mainActivity, color, 0), 360L);
        } else {
            mainActivity.applyOverlayTouch(row, button, color);
        }
        // Local order of precedence: taurusApi if it is set, else the commands list if it is not
        // empty, else the single command bytes.
        if (!mainActivity.cloudMode) {
            ApiRequest action = item.taurusApi;
            String label = item.label;
            if (action != null) {
                mainActivity.sendApiRequest(label, action);
            } else if (!item.commands.isEmpty()) {
                EditText ipField = mainActivity.hostInput;
                // If hostInput is null, nothing is sent and no status is set.
                if (ipField != null) {
                    String ip = ViewFactory.trimmedText(ipField);
                    int port = mainActivity.model.port;
                    // A blank IP stops the send with an error status. Otherwise preferences are
                    // saved before the task is queued, and the port is taken from the current
                    // model at click time.
                    if (StringsKt.isBlank(ip)) {
                        mainActivity.setStatus(mainActivity.COLOR_ERROR, "IP missing");
                    } else {
                        mainActivity.savePreferences();
                        String sendLabel = item.label;
                        String message = "Sending " + sendLabel + "...";
                        mainActivity.setStatus(mainActivity.COLOR_INFO, message);
                        SendRunnable task = new SendRunnable(mainActivity, item.commands, ip, port, sendLabel);
                        // The multi-command send runs on the activity executor rather than on the
                        // click thread.
                        mainActivity.executor.execute(task);
                    }
                }
            } else {
                mainActivity.sendBytes(label, item.command);
            }
        } else {
            // Groups not listed in the switch keep send_command. For example, a "Lite test" button
            // is sent as send_command.
            String command = "send_command";
            switch (group) {
                case "Input":
                    command = "set_input";
                    break;
                case "Display":
                    command = "set_display_mode";
                    break;
                case "Scaling":
                    command = "set_scaling";
                    break;
                case "Preset":
                    command = "recall_preset";
                    break;
                case "Test pattern":
                    command = "set_test_pattern";
                    break;
                case "PIP":
                    command = "set_pip";
                    break;
                case "H layer power":
                    command = "set_layer_power";
                    break;
                case "H layer resize":
                    command = "set_layer_window";
                    break;
            }
            // The cloud payload is a three-entry map of model label, group and item label. The
            // item label is also passed separately as the first argument.
            mainActivity.queueCloudCommand(item.label, command, MapsKt.mapOf(

                    new Pair[]{

                            new Pair("model", mainActivity.model.label),
                            new Pair("group", group),
                            new Pair("label", item.label)}));
        }
        return Unit.INSTANCE;
    }
}
