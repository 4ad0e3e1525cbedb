/*
 * Holds one product entry with its price, quantity, tax rate, discount settings and serial-number
 * data, and derives prices on read. getProductDiscount works out a percentage discount once the
 * quantity reaches a breakup threshold. get_cal_Product_tax applies the tax rate to either the
 * discounted price or a manual figure, and getProdcutPrice adds the two. Quantity, rates and
 * discounts can be changed through setters between reads, and each derived value is recomputed
 * from the current state.
 */
package com.Welrolix.invoice.Model;

import java.util.ArrayList;

public class MainActivityModel {
    /**
     * Parallel lists of serial keys and values. The first constructor keeps these empty lists; the
     * second replaces them with the lists passed in, keeping those same objects rather than
     * copies.
     */
    ArrayList<String> serial_pro_key=new ArrayList<>();
    ArrayList<String> serial_pro_value= new ArrayList<>();
    private String itemnote;
    private final String productName;
    private String proDescription;
    private String productCategory;
    private String productLocationCode;
    private String barcode;
    private String P_Category_color;
    private String P_category_text_color;
    /**
     * Written by the constructors and setProdcutPrice but not read by getProdcutPrice, which
     * computes its result instead.
     */
    private double prodcutPrice;
    private double ActualPrice;
    private double produtQuantity;
    private final String productCode;
    private double producttax;
    private double productdiscount;
    private String productUnits;
    private double original_price;
    private double P_quantity_breakup;
    private double actual_discount;
    private double manual_discount;
    private Integer serialnumberscount;
    private Integer controlled;
    private Integer serialised;
    private String salescategoryName;

    /**
     * First form: ActualPrice and actual_discount start equal to the given price and discount, and
     * original_price stays zero.
     */
    public MainActivityModel(String pName, String p_description,
                             double pPrice, double pQuantity, String pcode,
                             String pCategory, String pLocationCode, double pTaxAmt, double pDiscount, int P_quantity_breakup, String barcode, String P_Category_color,String P_category_text_color, double manual_discount,Integer serialnumberscount,Integer controlled,Integer serialised,String salescategoryName) {
        this.proDescription = p_description;
        this.productName = pName;
        this.prodcutPrice = pPrice;
        this.ActualPrice = pPrice;
        this.produtQuantity = pQuantity;
        this.productCode = pcode;
        this.productCategory = pCategory;
        this.productLocationCode = pLocationCode;
        this.producttax = pTaxAmt;
        this.productdiscount = pDiscount;
        this.actual_discount = pDiscount;
        this.P_quantity_breakup = P_quantity_breakup;
        this.barcode = barcode;
        this.P_Category_color = P_Category_color;
        this.P_category_text_color = P_category_text_color;
        this.manual_discount = manual_discount;
        this.itemnote = "";
        this.itemnote = "";
        this.serialnumberscount= serialnumberscount;
        this.controlled= controlled;
        this.serialised= serialised;
        this.salescategoryName= salescategoryName;
    }
    /**
     * Second form: sets ActualPrice from actprice and original_price from pprice separately, and
     * leaves category, location, barcode and color fields null. actual_discount and
     * manual_discount are unboxed into primitive fields, so a null argument throws
     * NullPointerException.
     */
    public MainActivityModel(String pName, String p_description,
                             double pprice, double pQuantity, String pcode,
                             double actprice, double pTaxAmt, double breakup_quantity, double productdiscount, Double actual_discount,Double manual_discount,Integer serialnumberscount,Integer controlled,Integer serialised,String salescategoryName,ArrayList<String> serial_pro_key ,ArrayList<String> serial_pro_value ) {
        this.productName = pName;
        this.prodcutPrice = pprice;
        this.ActualPrice = actprice;
        this.produtQuantity = pQuantity;
        this.productCode = pcode;
        this.producttax = pTaxAmt;
        this.original_price = pprice;
        this.P_quantity_breakup=breakup_quantity;
        this.productdiscount=productdiscount;
        this.actual_discount = actual_discount;
        this.manual_discount = manual_discount;
        this.itemnote = "";
        this.serialnumberscount= serialnumberscount;
        this.controlled= controlled;
        this.serialised= serialised;
        this.salescategoryName= salescategoryName;
        this.serial_pro_key=serial_pro_key;
        this.serial_pro_value=serial_pro_value;
        this.proDescription= p_description;
    }
    public Integer getSerialnumberscount() {
        return serialnumberscount;
    }
    public void setSerialnumberscount(Integer serialnumberscount) {this.serialnumberscount = serialnumberscount;}
    public Integer getControlled() {
        return controlled;
    }
    public String getpDescrpiton()
    {
        return proDescription;
    }
    public void setControlled(Integer controlled) {
        this.controlled = controlled;
    }

    public Integer getSerialised() {
        return serialised;
    }

    public void setSerialised(Integer serialised) {
        this.serialised = serialised;
    }

    public String getSalescategoryName() {
        return salescategoryName;
    }

    public void setSalescategoryName(String salescategoryName) {
        this.salescategoryName = salescategoryName;
    }

    public String getItemNote() {
        return itemnote;
    }

    public void setItemNote(String itemnote) {
        this.itemnote = itemnote;
    }
    public String getProductName() {
        return productName;

    }
    public String getproductUnits() {
        return productUnits;

    }
    /**
     * productUnits has no constructor argument and stays null until this is called.
     */
    public void setproductUnits(String productUnits) { this.productUnits = productUnits; }

    public double getProdcutPrice() {
        double price;
        // Example: actual price 100, actual_discount 10, breakup 5, quantity 6 and tax 15 give
        // discount 10, price 90, tax 13.5 and a result of 103.5.
        price = getActualPrice() - getProductDiscount();
        double pricetax = price + get_cal_Product_tax();
        return pricetax;
    }

    public void setProdcutPrice(double prodcutPrice) {
        this.prodcutPrice = prodcutPrice;
    }

    /**
     * Changing the actual price also changes the discount amount, the tax and the final price,
     * since each is recomputed from it.
     */
    public void setActualPrice(double productactualprice) {
        this.ActualPrice = productactualprice;
    }

    public double getActualPrice() {
        return ActualPrice;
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

    public double getProductTaxAmt() {
        return producttax;
    }

    public double get_cal_Product_tax() {
        double price;
        // A positive manual_discount replaces the discounted price as the taxable base; zero or a
        // negative value uses actual price minus discount.
        if(getManual_discount() <= 0.0)
        {
            price = getActualPrice() - getProductDiscount();
        }
        else {
            // With the example above and manual_discount 80, tax becomes 15 * 80 / 100 = 12.
            price = getManual_discount();
        }
        double price_tax = getProductTaxAmt() * price / 100;
        return price_tax;
    }

    public void setProductTaxAmt(double productTaxAmt) {
        this.producttax = productTaxAmt;
    }

    public double getProductDiscount() {
        // A breakup of zero or less turns the quantity discount off entirely.
        if(getP_quantity_breakup() > 0.0)
        {
            if(getProdutQuantity() >= getP_quantity_breakup())
            {
                // actual_discount is a percentage of the actual price, and the result overwrites
                // productdiscount, so any value set through setProductDiscount is lost on the next
                // read.
                this.productdiscount = getActualPrice() * getActual_discount() / 100;
            }
            else
            {
                this.productdiscount = 0.00;
            }
        }
        else
            {
                this.productdiscount = 0.00;
            }
         return productdiscount;
    }

    public void setProductDiscount(double productDiscount) {
        this.productdiscount = productDiscount;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getP_Category_color() {
        return P_Category_color;
    }


    /**
     * Changing the breakup or the quantity can switch the discount on or off at the next price
     * read.
     */
    public void setP_quantity_breakup(double p_quantity_breakup) {
        this.P_quantity_breakup = p_quantity_breakup;
    }

    public double getP_quantity_breakup() {
        return P_quantity_breakup;
    }

    public String getP_category_text_color() {
        return P_category_text_color;
    }


    public void setActual_discount(double actual_discount) {
        this.actual_discount = actual_discount;
    }

    /**
     * Returns the primitive field boxed, so the result is never null.
     */
    public Double getActual_discount() {
        return actual_discount;
    }

    /**
     * A positive value changes which base get_cal_Product_tax uses; because the value is unboxed,
     * null throws NullPointerException.
     */
    public void setManual_discount(Double discount) {
        this.manual_discount = discount;

    }
    public Double getManual_discount() { return manual_discount; }

    /**
     * These return the same fields as getSerialnumberscount, getControlled and
     * getSalescategoryName.
     */
    public Integer GetSerialnumberscount (){
        return  serialnumberscount;
    }
    public Integer GetControlled(){
        return controlled;
    }
    public String GetSalescategoryName(){
        return  salescategoryName;
    }

    public ArrayList<String> getSerial_pro_key() {
        return serial_pro_key;
    }

    public ArrayList<String> getSerial_pro_value() {
        return serial_pro_value;
    }
}
