/*
 * Decodes a merchant information callback into display strings. After the header check, parseTlv
 * matches payload TLVs by tag and stores them in the name, the alias and two fixed three-slot line
 * arrays. The getters then build the results: the name getter prefers the alias, and the contact
 * and extra getters join the filled slots with semicolons. If a tag appears more than once, its
 * last value is kept.
 */
package io.mpos.accessories.verifone.callback.response;

import io.mpos.accessories.verifone.codes.StatusWord;
import io.mpos.accessories.verifone.codes.response.ResponseMessage;
import io.mpos.accessories.verifone.codes.tags.ContactLineTag;
import io.mpos.accessories.verifone.codes.tags.ExtraInfoTag;
import io.mpos.accessories.verifone.codes.tags.ExtraLineTag;
import io.mpos.accessories.verifone.codes.tags.MerchantAliasTag;
import io.mpos.accessories.verifone.codes.tags.MerchantNameTag;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;

public class MerchantInfoCallback extends ResponseMessage {
    private String merchantName;
    private String merchantAlias;
    /**
     * Slots are joined in index order, and empty slots are skipped.
     */
    private String[] contactLines = new String[3];
    private String[] extraLines = new String[3];

    public MerchantInfoCallback(byte[] bytes) {
        super(bytes);
        if (!isValidResponse(bytes)) {
            throw new IllegalArgumentException("Serialized form of response doesn't represent a Merchant Info Callback!");
        }

        // With an empty payload, every getter falls back: the name is null, and the contact and
        // extra info are empty strings.
        if(getPayload().length > 0){
            TlvObject[] tlvObjects = TLVHelper.deserializeFlatTlvObjects(getPayload());
            parseTlvs(tlvObjects);
        }
    }

    public static boolean isValidResponse(byte[] bytes) {
        return bytes[0] == (byte)0x91 && bytes[1] == 1;
    }

    public String getMerchantName() {
        // The alias wins whenever it is present; for example, name "Shop" and alias "S1" give
        // "S1", no alias gives "Shop", and neither gives null.
        return merchantAlias != null ? merchantAlias : merchantName;
    }

    @Override
    protected void parseTlv(PrimitiveTlv tlv) {
        if (tlv.hasThisTag(MerchantNameTag.TAG)) {
            MerchantNameTag merchantNameTag = MerchantNameTag.fromTlv(tlv);
            this.merchantName = merchantNameTag.getValueAsString();
        }

        if (tlv.hasThisTag(MerchantAliasTag.TAG)) {
            MerchantAliasTag merchantNameTag = MerchantAliasTag.fromTlv(tlv);
            this.merchantAlias = merchantNameTag.getValueAsString();
        }

        if (tlv.hasThisTag(ContactLineTag.TAG)) {
            ContactLineTag contactLineTag = ContactLineTag.fromTlv(tlv);
            this.contactLines[1] = contactLineTag.getValueAsString();
        }

        if (tlv.hasThisTag(ExtraLineTag.TAG)) {
            ExtraLineTag extraLineTag = ExtraLineTag.fromTlv(tlv);
            this.contactLines[2] = extraLineTag.getValueAsString();
        }
        if (tlv.hasThisTag(ExtraInfoTag.TAG)) {
            this.extraLines[1] = ExtraInfoTag.fromTlv(tlv).getValueAsString();
        }
    }

    /**
     * Joins the non-null slots with ";" in slot order, then drops the final separator; for
     * example, slots null, "Tel", "Web" give "Tel;Web", and all null gives the empty string.
     */
    public String getContactInfo(){
        String contactInfo = "";
        for (String contactLine : contactLines) {
            if(contactLine != null) {
                contactInfo += contactLine + ";";
            }
        }

        //Remove the trailing semi-colon
        if(contactInfo.endsWith(";")) {
            contactInfo = contactInfo.substring(0,contactInfo.length()-1);
        }
        return contactInfo;
    }

    @Override
    public boolean isCallbackCommand() {
        return StatusWord.CALLBACK_COMMAND.equals(getStatus());
    }

    /**
     * Built the same way as getContactInfo, but from the extra line slots.
     */
    public String getExtraInfo() {
        String extraInfo = "";
        for (String extraLine : extraLines) {
            if(extraLine != null) {
                extraInfo += extraLine + ";";
            }
        }

        //Remove the trailing semi-colon
        if(extraInfo.endsWith(";")) {
            extraInfo = extraInfo.substring(0,extraInfo.length()-1);
        }
        return extraInfo;
    }

    @Override
    public boolean equals(Object o){
        if(this == o){
            return true;
        }
        if(o == null || !(o instanceof MerchantInfoCallback)){
            return false;
        }
        MerchantInfoCallback response = (MerchantInfoCallback) o;
        // Only the status is compared, so the parsed fields do not affect equality.
        return getStatus().equals(response.getStatus());
    }
}
