package app.control;

/**
 * A path to one module of the LED screen: its state, its label, the receiving card
 * that drives it and the port it hangs on.
 *
 * @param state      The state identifier of the module.
 * @param label      The descriptive label of the module.
 * @param card       The monitoring data of the receiving card, if known.
 * @param port       The port number, if known.
 */
public record ModulePath(String state, String label, ReceivingCardMonitor card, Integer port) {

    @Override
    public String toString() {
        // Card and port print as null when unknown. The card prints through ReceivingCardMonitor's
        // own toString.
        return "ModulePath(state=" + state + ", label=" + label + ", card=" + card + ", port=" + port + ")";
    }
}
