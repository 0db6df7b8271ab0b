/*
 * Lists the supported processors, each with a display label and a default port. Protocol checks
 * are answered from declaration order.
 */
package app.control;

import java.util.Arrays;
import java.util.List;

/**
 * Processor models. The code switches on ordinals: 0-3 speak the binary frame protocol over TCP,
 * 4-5 the Taurus HTTP API (/api/v1) and 6-8 the H-series OpenAPI (/open/api).
 */
public enum ControllerModel {
    VX4S("VX4S", 5200),
    VX1000("VX1000", 5200),
    VX600("VX600", 5200),
    MCTRL4K("MCTRL 4K", 5200),
    TB60("Taurus TB60", 8001),
    TB40("Taurus TB40", 8001),
    H2("H2", 8000),
    H5("H5", 8000),
    H9("H9", 8000);

    /**
     * A fixed-size list over values(), kept in declaration order.
     */
    public static final List ALL = Arrays.asList(values());

    public final String label;
    public final int port;

    ControllerModel(String label, int port) {
        this.label = label;
        this.port = port;
    }

    public boolean isApiModel() {
        // Depends on declaration order, so inserting a constant before TB60 shifts which models
        // count as API or isHSeries models.
        return ordinal() >= 4;
    }

    public boolean isHSeries() {
        return ordinal() >= 6;
    }

    public boolean usesRestApi() {
        // Checks identity rather than ordinal, so only TB60 and TB40 pass. Ordinals 6 to 8 are API
        // models but not REST ones.
        return this == TB60 || this == TB40;
    }

    /** The Taurus models take display modes through their API, not binary preset frames. */
    public boolean presetsUnsupported() {
        return usesRestApi();
    }
}
