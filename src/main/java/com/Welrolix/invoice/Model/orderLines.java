package com.Welrolix.invoice.Model;

import java.io.Serializable;

/**
 * One line of a delivery order. Serializable because orders travel inside Intent extras.
 */
public class orderLines implements Serializable {
    private String stockid;
    private double price;
    private double quantity;
    private String description;

    public String getStockid() {
        return stockid;
    }

    public void setStockid(String stockid) {
        this.stockid = stockid;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
