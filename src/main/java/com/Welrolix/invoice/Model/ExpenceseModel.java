/*
 * Bundles a currency, a tax province and a tax authority with its GL code into one value, all
 * seven strings set together by the constructor. The fields are package-private and have no
 * setters, so outside the package they can only be read through the Get methods.
 */
package com.Welrolix.invoice.Model;

public class ExpenceseModel {
    String currencyCode;
    String currencyName;
    String taxprovincesID;
    String taxprovincesName;
    String taxauthorityID;
    String taxauthorityDesc;
    String taxauthorityGLcode;


    /**
     * Argument order matters because every parameter is a String: swapping two still compiles but
     * puts each value under the wrong getter.
     */
    public ExpenceseModel(String currencyCode, String currencyName,String taxprovincesID,String taxprovincesName,String taxauthorityID,String taxauthorityDesc,String taxauthorityGLcode) {
        this.currencyCode = currencyCode;
        this.currencyName = currencyName;
        this.taxprovincesID = taxprovincesID;
        this.taxprovincesName = taxprovincesName;
        this.taxauthorityID = taxauthorityID;
        this.taxauthorityDesc = taxauthorityDesc;
        this.taxauthorityGLcode = taxauthorityGLcode;
    }

    public String GetCurrenceCode (){return currencyCode;}
    public String GetCurrenceName(){
        return currencyName;
    }

    public String GetTaxprovinceId (){return taxprovincesID;}
    public String GetTaxprovinceName(){
        return taxprovincesName;
    }

    public String GetTaxAuthID (){return taxauthorityID;}
    public String GetTaxAuthDesc(){
        return taxauthorityDesc;
    }
    public String GetTaxAuthGLCode(){
        return taxauthorityGLcode;
    }
}
