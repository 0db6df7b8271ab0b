package cz.calvotia.novastar;

import android.app.admin.DeviceAdminReceiver;

/** Device-admin component of the kiosk; MainActivity's adminComponent points at it. */
public final class KioskDeviceAdminReceiver extends DeviceAdminReceiver {
}
