/*
 * Maps a text value to a LicenseMode without regard to letter case. The lowercased value is
 * narrowed by its String hash and then confirmed with equals; "node", "cloud" and "local" map to
 * their modes, and every other value falls back to LITE.
 */
package app.control;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class ControlModeParser {
    public ControlModeParser() {
        super();
    }

    public static LicenseMode parseMode(String value) {
        // Locale.ROOT keeps the lowercasing independent of the device language, since
        // locale-specific case rules could change letters such as I. A null value throws here.
        String lowerCase = value.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        int hashCode = lowerCase.hashCode();
        LicenseMode licenseMode;
        // Each hash check only narrows the candidates; the equals test that follows decides, so a
        // different string with a colliding hash still gets LITE.
        if (hashCode != 3386882) {
            if (hashCode != 94756405) {
                if (hashCode != 103145323 || !lowerCase.equals("local")) {
                    licenseMode = LicenseMode.LITE;
                } else {
                    licenseMode = LicenseMode.LOCAL;
                }
            } else if (!lowerCase.equals("cloud")) {
                licenseMode = LicenseMode.LITE;
            } else {
                licenseMode = LicenseMode.CLOUD;
            }
        } else if (!lowerCase.equals("node")) {
            licenseMode = LicenseMode.LITE;
        } else {
            licenseMode = LicenseMode.NODE;
        }
        return licenseMode;
    }
}
