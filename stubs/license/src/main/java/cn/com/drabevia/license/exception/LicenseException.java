/*
 * Stand-in for cn.com.drabevia.license.exception.LicenseException of the product's licence
 * library, which cannot be had: the refusal that LicenseReader throws.
 */
package cn.com.drabevia.license.exception;

public class LicenseException extends Exception {

    private static final long serialVersionUID = 1L;

    public LicenseException(String message) {
        super(message);
    }
}
