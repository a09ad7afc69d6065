/*
 * Stand-in for cn.com.drabevia.license.model.LicenseModel of the product's licence library,
 * which cannot be had: the details of a verified licence. The stand-in LicenseReader never makes
 * one, so every value here stays empty.
 */
package cn.com.drabevia.license.model;

public class LicenseModel {

    private String customer;
    private String licenseType;
    private String expirationDate;
    private String productLineName;
    private String productLineID;
    private String productName;
    private String productID;
    private String issuingDate;
    private String version;
    private String serialID;
    private String copyrightNotice;

    public String getCustomer() {
        return customer;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getProductLineName() {
        return productLineName;
    }

    public String getProductLineID() {
        return productLineID;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductID() {
        return productID;
    }

    public String getIssuingDate() {
        return issuingDate;
    }

    public String getVersion() {
        return version;
    }

    public String getSerialID() {
        return serialID;
    }

    public String getCopyrightNotice() {
        return copyrightNotice;
    }
}
