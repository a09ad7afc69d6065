/*
 * Stand-in for cn.com.drabevia.license.License of the product's licence library, which cannot be
 * had. It always refuses: no licence is ever valid, so the bean it returns licenses no customers.
 */
package cn.com.drabevia.license;

public class License {

    /**
     * Loads the licence of the given product and module from the given file. This stand-in
     * accepts none: the result always licenses 0 customers.
     */
    public static LicenseBean loadLicense(String licenseFilePath, String product, String module) {
        return new LicenseBean(0);
    }
}
