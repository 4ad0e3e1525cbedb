package com.Welrolix.invoice.Model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One delivery order assigned to the driver. Serializable because it is handed to Sales_Activity
 * as an Intent extra.
 */
public class orderModel implements Serializable {
    private String apikey, username, custName, orderNote, filename, customerName, custaddress, status, payment_type, payment_refno;
    private ArrayList<orderLines> orderln = new ArrayList<>();

    public void setApikey(String apikey) {
        this.apikey = apikey;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public ArrayList<orderLines> getOrderln() {
        return orderln;
    }

    public void setOrderln(ArrayList<orderLines> orderln) {
        this.orderln = orderln;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getOrderNote() {
        return orderNote;
    }

    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustaddress() {
        return custaddress;
    }

    public void setCustaddress(String custaddress) {
        this.custaddress = custaddress;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public void setPayment_refno(String payment_refno) {
        this.payment_refno = payment_refno;
    }
}
