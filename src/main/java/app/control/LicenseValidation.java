/*
 * Bundles a license check's mode with its name, type, organization, command level and raw response
 * text.
 */
package app.control;

/** Result of a license check. */
public record LicenseValidation(
        LicenseMode mode,
        String licenseName,
        String licenseType,
        String organizationName,
        String commandLevel,
        String raw) {

    @Override
    public String toString() {
        // Lists every component, raw included, in declaration order.
        return "LicenseValidation(mode=" + mode + ", licenseName=" + licenseName + ", licenseType=" + licenseType
                + ", organizationName=" + organizationName + ", commandLevel=" + commandLevel + ", raw=" + raw + ")";
    }
}
