/*
 * Singleton wrapper over a native method from the license library, loaded when the class
 * initializes; if loading fails, the first getInstance call throws UnsatisfiedLinkError.
 */
package com.dravaren.basesdk.login;

public class LicenseGenerator {
    static {
        System.loadLibrary("license");
    }

    private native String nGenerateLicense(String authCode, String deviceId, String deviceBrand);

    public static class LicenseGeneratorHolder {
        private static final LicenseGenerator INSTANCE = new LicenseGenerator();
    }

    public static LicenseGenerator getInstance() {
        return LicenseGeneratorHolder.INSTANCE;
    }

    private LicenseGenerator() {
    }

    public String generateLicense(String authCode, String deviceId, String deviceBrand) {
        return nGenerateLicense(authCode, deviceId, deviceBrand);
    }
}
