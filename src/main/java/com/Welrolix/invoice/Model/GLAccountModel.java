/*
 * Serves two shapes of general ledger data: a posting line carrying an amount, its tax and a tax
 * authority, and an account entry describing the account's group, section and parent. Each
 * constructor fills only its own fields, and the rest stay null.
 */
package com.Welrolix.invoice.Model;

public class GLAccountModel {
    Double amount, tax;
    String accCode;
    String accName;
    String groupName;
    String profitandLoss;
    String section;
    String parentGroup;
    String accType;
    String taxAuth;
    String taxAuthname;

    /**
     * Posting-line form. exptype is stored as accType, so getAccType works for both forms; amount
     * and tax are boxed Doubles and may be null.
     */
    public GLAccountModel(String exptype,String code,Double amount,  Double tax,String taxAuth,String taxAuthname) {
        this.accCode = code;
        this.amount=amount;
        this.tax = tax;
        this.accType = exptype;
        this.taxAuth=taxAuth;
        this.taxAuthname=taxAuthname;
    }
    /**
     * Account-entry form. After it, GetGLAmount, GetTaxAmount and both tax authority getters
     * return null.
     */
    public GLAccountModel(String accCode, String accName,String groupName,String profitandLoss,String accType,String section,String parentGroup) {
        this.accCode = accCode;
        this.accName = accName;
        this.groupName = groupName;
        this.profitandLoss = profitandLoss;
        this.accType = accType;
        this.section = section;
        this.parentGroup = parentGroup;
    }

    public String getTaxAuth() {
        return taxAuth;
    }

    public String getTaxAuthname() {
        return taxAuthname;
    }

    public Double GetGLAmount(){
        return amount;
    }
    public Double GetTaxAmount(){
        return tax;
    }
    public String getAccCode() {
        return accCode;
    }

    public String getAccName() {
        return accName;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getProfitandLoss() {
        return profitandLoss;
    }

    public String getAccType() {
        return accType;
    }

    public String getSection() {
        return section;
    }

    public String getParentGroup() {
        return parentGroup;
    }
}
