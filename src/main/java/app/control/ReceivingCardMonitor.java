package app.control;

/**
 * Monitoring status of a single receiving card at a port and card slot.
 *
 * @param port        The port number.
 * @param card        The card index.
 * @param model       The model name of the receiving card.
 * @param temperature The temperature readback.
 * @param voltage     The voltage readback.
 */
public record ReceivingCardMonitor(
        int port,
        int card,
        String model,
        String temperature,
        String voltage) {

    @Override
    public String toString() {
        // Temperature and voltage are strings and print exactly as held.
        return "ReceivingCardMonitor(port=" + port + ", card=" + card + ", model=" + model + ", temperature="
                + temperature + ", voltage=" + voltage + ")";
    }
}
