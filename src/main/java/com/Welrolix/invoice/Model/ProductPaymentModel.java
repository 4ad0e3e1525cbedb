/*
 * Carries either a location or a supplier. The three-string constructor fills the location fields
 * and the two-string one fills the supplier fields, leaving the other group null.
 */
package com.Welrolix.invoice.Model;

public class ProductPaymentModel {
    String locatCode;
    String locatName;
    String locatDesc;
    String supplierCode;
    String supplierName;

//Location Details
    public ProductPaymentModel(String locatCode, String locatName, String locatDesc) {
        this.locatCode = locatCode;
        this.locatName = locatName;
        this.locatDesc = locatDesc;
    }
//Supplier Details
    public ProductPaymentModel(String supplierCode, String supplierName) {
        this.supplierCode = supplierCode;
        this.supplierName = supplierName;
    }

    /**
     * Which getters return values depends on the constructor used; the others return null.
     */
    public String GetLocatCode (){return locatCode;}
    public String GetLocatName(){
        return locatName;
    }
    public String GetLocatDesc(){
        return locatDesc;
    }
    public String getSupplierCode(){return supplierCode; }
    public String getSupplierName(){
        return supplierName;
    }
}
