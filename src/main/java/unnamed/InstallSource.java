/*
 * Sorts installs by installer package name and exposes each source as an integer code, which
 * toString also returns as text.
 */
package unnamed;

public enum InstallSource {

    DEVELOPER(1),

    USER_SIDELOAD(2),

    TEST_DISTRIBUTION(3),
    APP_STORE(4);

    public final int code;

    InstallSource(int code) {
        this.code = code;
    }

    /**
     * Null gives DEVELOPER, the one listed package gives TEST_DISTRIBUTION, and any other name
     * gives APP_STORE.
     */
    public static InstallSource fromInstallerPackage(String installerPackage) {
        if ("io.crash.air".equals(installerPackage)) {
            return TEST_DISTRIBUTION;
        } else if (installerPackage != null) {
            return APP_STORE;
        } else {
            return DEVELOPER;
        }
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return Integer.toString(code);
    }
}
