/*
 * Stand-in for cn.com.drabevia.license.LicenseReader of the product's licence library, which
 * cannot be had. It always refuses: no licence file is ever accepted.
 */
package cn.com.drabevia.license;

import cn.com.drabevia.license.exception.LicenseException;
import cn.com.drabevia.license.model.LicenseModel;

public class LicenseReader {

    /**
     * Reads and verifies the licence of the given product from the given file. This stand-in
     * cannot verify any licence, so it always throws.
     */
    public static LicenseModel getLicenseModel(String licenseFilePath, String product) throws LicenseException {
        throw new LicenseException("licence cannot be verified here: " + licenseFilePath);
    }
}
