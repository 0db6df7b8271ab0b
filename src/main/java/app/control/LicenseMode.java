/*
 * Lists the licence modes with display labels and maps each one to a short type name and a
 * cloud-backed flag, which TokenCheckTask uses to keep or drop cloud mode.
 */
package app.control;

/** Connection and licensing modes. */
public enum LicenseMode {
    LOCKED("Locked"),
    LITE("Lite"),
    LOCAL("Local"),
    CLOUD("Cloud"),
    NODE("Node");

    /**
     * Shown in the licence view ahead of the licence name, as in "Cloud - " followed by that name.
     */
    public final String label;

    LicenseMode(String label) {
        this.label = label;
    }

    /**
     * LOCKED falls to the default branch and yields "none". Every other mode has its own short
     * name.
     */
    public String typeName() {
        switch (this) {
            case LITE:
                return "basic";
            case LOCAL:
                return "local";
            case CLOUD:
                return "standard";
            case NODE:
                return "full";
            default:
                return "none";
        }
    }

    /**
     * Only CLOUD and NODE count as cloud-backed.
     */
    public boolean isCloudBacked() {
        return this == CLOUD || this == NODE;
    }

    public static final ControlModeParser Companion = new ControlModeParser();
}
