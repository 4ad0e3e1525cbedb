/*
 * Records one logged transaction: its post date, status, type, reference number, tendered value
 * and amount. It can be built whole through the six-argument constructor or built empty and filled
 * through setters, so any field may be null until it is set.
 */
package com.Welrolix.invoice.Model;

import java.util.Date;

public class LogModel {
  private Date postDate;
    private String Status;
    private String Type;
    private String RefNo;
    private String Tendered;
    private String Amount;


    public LogModel() {
    }

    /**
     * Keeps the passed Date object itself, so a caller who later changes that Date also changes
     * this record's post date.
     */
    public LogModel(Date postDate,String Status, String Type, String RefNo, String Tendered, String Amount) {
      this.postDate = postDate;
     this.Status = Status;
        this.Type = Type;
        this.RefNo = RefNo;
        this.Tendered = Tendered;
         this.Amount = Amount;
    }
    public Date getPostdate() {
        return postDate;
    }

    public String getStatus() {
        return Status;
    }

    public String getType() {
        return Type;
    }

    public String getRefNo() {
        return RefNo;
    }

    public String getTendered() { return Tendered; }

    public String getAmount() {
        return Amount;
    }

    public void setPostDate(Date postDate) {
        this.postDate = postDate;
    }

    public void setType(String type) {
        Type = type;
    }

    public void setRefNo(String refNo) {
        RefNo = refNo;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public void setTendered(String tendered) {
        Tendered = tendered;
    }

    public void setAmount(String amount) {
        Amount = amount;
    }
}
