/*
 * Computes a product's selling price with tax from its actual price and tax rate. The discount is
 * forced to zero on every read, so both price getters return the actual price plus its tax
 * percentage.
 */
package com.Welrolix.invoice.Model;

public class Original_price_model {

    private final String productName;
    private final double ActualPrice;
    private double produtQuantity;
    private final String productCode;
    private double producttax;
    private double productdiscount;
    private double original_price;
    private double P_quantity_breakup;



    /**
     * Quantity breakup and original_price are never set and stay zero.
     */
    public Original_price_model(String pName, double pQuantity, String pcode, double actprice,double pTaxAmt) {
        this.productName = pName;
        this.ActualPrice = actprice;
        this.produtQuantity = pQuantity;
        this.productCode = pcode;
        this.producttax = pTaxAmt;
    }

    public String getProductName() {
        return productName;
    }
    private double getActualPrice() {
        return ActualPrice;
    }


    /**
     * Example: actual price 200 and tax 5 give price 200, tax 5 * 200 / 100 = 10, and a result of
     * 210.
     */
    public double getProdcutPrice() {
        double price = getActualPrice()-getProductDiscount();
        double tax_sale = getProductTaxAmt()*price/100;
        return price+tax_sale;
    }

    public double getProdutQuantity() {
        return produtQuantity;
    }

    public void setProdutQuantity(double produtQuantity) {
        this.produtQuantity = produtQuantity;
    }

    public String getProductCode() {
        return productCode;
    }

    private double getProductTaxAmt() {
        return producttax;
    }

    public void setProductTaxAmt(double productTaxAmt) {
        this.producttax = productTaxAmt;
    }

    /**
     * Resets the field to zero before returning it, so a value from setProductDiscount never
     * reaches the price.
     */
    private double getProductDiscount() {
        this.productdiscount = 0.00;
        return productdiscount;
    }

    public void setProductDiscount(double productDiscount) {
        this.productdiscount = productDiscount;
    }

    public double getP_quantity_breakup() {
        return P_quantity_breakup;
    }


    /**
     * Same computation as getProdcutPrice.
     */
    public double get_price_orignal(){
        double price = getActualPrice()-getProductDiscount();
        double tax_sale = getProductTaxAmt()*price/100;
       return  price+tax_sale;
    }
}
