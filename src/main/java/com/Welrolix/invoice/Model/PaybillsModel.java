/*
 * Pairs a payment type's id with its display name, both set by the constructor and read back
 * through the two Get methods.
 */
package com.Welrolix.invoice.Model;

public class PaybillsModel {
    String paymentTypeId;
    String paymentTypeName;
    String code;
    String desc;


    public PaybillsModel(String paymentTypeId, String paymentTypeName) {
        this.paymentTypeId = paymentTypeId;
        this.paymentTypeName = paymentTypeName;
    }

    public String GetPaymentTypeId (){return paymentTypeId;}
    public String GetPaymentTypeName(){
        return paymentTypeName;
    }
}
