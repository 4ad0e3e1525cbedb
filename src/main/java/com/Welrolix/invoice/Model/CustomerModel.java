package com.Welrolix.invoice.Model;

/**
 * One customer as stored locally: code, name, phone and email.
 */
public class CustomerModel {
    private final String customerCode;
    private final String customerName;
    private final String customerPhone;
    private final String customerEmail;

    public CustomerModel(String customerCode, String customerName, String customerPhone, String customerEmail) {
        this.customerCode = customerCode;
        this.customerName = customerName;
        this.customerPhone = customerPhone;
        this.customerEmail = customerEmail;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }
}
