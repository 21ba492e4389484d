// Stand-in for Fabric's IdManager, for its DeviceIdentifierType (named by DeviceIdentifierProvider).
package unnamed;

public class DeviceIdManager {
    public enum IdentifierType {
        WIFI_MAC_ADDRESS, BLUETOOTH_MAC_ADDRESS, FONT_TOKEN, ANDROID_ID, ANDROID_DEVICE_ID, ANDROID_SERIAL, ANDROID_ADVERTISING_ID
    }
}
