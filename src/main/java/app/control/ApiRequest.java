/*
 * Immutable description of one HTTP call: its method, its path, its JSON body and whether it is
 * wrapped in the open-API envelope.
 */
package app.control;

/** One HTTP call of the Taurus API or, wrapped in its envelope, of the H OpenAPI. */
public final class ApiRequest {
    public final String method;
    public final String path;
    public final String body;
    public final boolean useHOpenApiEnvelope;
    public final String protocolId;

    /**
     * Bits in defaults select the default value for the matching parameter: 8 sends no envelope
     * and 16 leaves protocolId null, which is what every caller asks for.
     */
    public ApiRequest(String method, String path, String body, boolean envelope, int defaults) {
        this.method = method;
        this.path = path;
        this.body = body;
        // A defaults value of 24 always turns the envelope off. openApiRequest passes true with
        // 16, where bit 8 is clear, so the envelope stays on.
        this.useHOpenApiEnvelope = (defaults & 8) == 0 && envelope;
        this.protocolId = null;
    }
}
