package app.control;

/** Token and license returned by the Lite registration. */
public record LiteRegistrationResult(
        String token,
        LicenseValidation license) {

    @Override
    public String toString() {
        // The token appears in full in this output.
        return "LiteRegistrationResult(token=" + token + ", license=" + license + ")";
    }
}
