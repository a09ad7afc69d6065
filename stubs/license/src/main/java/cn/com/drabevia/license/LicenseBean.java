/*
 * Stand-in for cn.com.drabevia.license.LicenseBean of the product's licence library, which cannot
 * be had: what License.loadLicense returns, with the one member its callers read.
 */
package cn.com.drabevia.license;

public class LicenseBean {

    private final int customerCount;

    LicenseBean(int customerCount) {
        this.customerCount = customerCount;
    }

    /** The number of customers (client connections) the licence allows. */
    public int getCustomerCount() {
        return customerCount;
    }
}
