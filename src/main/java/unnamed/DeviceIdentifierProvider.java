/*
 * Supplies device identifier strings keyed by their DeviceIdManager identifier type.
 */
package unnamed;

import java.util.Map;

public interface DeviceIdentifierProvider {

    Map<DeviceIdManager.IdentifierType, String> getDeviceIdentifiers();
}
