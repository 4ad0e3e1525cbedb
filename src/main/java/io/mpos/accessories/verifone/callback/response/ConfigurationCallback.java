/*
 * Classifies a configuration callback by checking which tags appear inside the constructed TLV of
 * its payload. A local tag makes it DomesticLocal; otherwise either of two merchant tags makes it
 * MerchantInformation. Anything else stays Unknown, including a payload whose top item is not
 * constructed. Unlike the other callbacks, this constructor does not check the header bytes
 * itself.
 */
package io.mpos.accessories.verifone.callback.response;

import io.mpos.accessories.verifone.codes.StatusWord;
import io.mpos.accessories.verifone.codes.response.ResponseMessage;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;

public class ConfigurationCallback extends ResponseMessage {

    private final static byte[] MERCHANT_INFO_TAG = new byte[]{-65, 9};
    private final byte[] infoTag = new byte[]{-65, 1};
    private final byte[] LOCAL_TAG = new byte[]{-65, 6};

    /**
     * Default when no known tag is found.
     */
    private ConfigurationType type = ConfigurationType.Unknown;

    public ConfigurationCallback(byte[] bytes) {
        super(bytes);

        TlvObject tlvObject = TlvObject.deserialize(getPayload());
        if(tlvObject instanceof ConstructedTlv) {
            ConstructedTlv constructedTlv = (ConstructedTlv) tlvObject;
            TlvObject[] objects = constructedTlv.getFlatCopyOfItems().toArray(new TlvObject[0]);
            // The local tag takes priority: if both the local tag and a merchant tag are present,
            // the type is DomesticLocal.
            if(TLVHelper.findFirstItemInArray(LOCAL_TAG,objects) != null) {
                type = ConfigurationType.DomesticLocal;
            } else if(TLVHelper.findFirstItemInArray(infoTag,objects) != null || TLVHelper.findFirstItemInArray(MERCHANT_INFO_TAG,objects) != null) {
                type = ConfigurationType.MerchantInformation;
            }
        }
    }

    public static boolean isValidResponse(byte[] bytes) {
        // Needs at least two bytes; only the header is compared.
        return bytes[0] == (byte)0x91 && bytes[1] == 1;
    }

    public ConfigurationType getType() {
        return type;
    }

    @Override
    public boolean isCallbackCommand() {
        return StatusWord.CALLBACK_COMMAND.equals(getStatus());
    }

    @Override
    public boolean equals(Object o){
        if(this == o){
            return true;
        }
        if(o == null || !(o instanceof ConfigurationCallback)){
            return false;
        }
        ConfigurationCallback response = (ConfigurationCallback) o;
        return getStatus().equals(response.getStatus());
    }

    public enum ConfigurationType {
        Unknown,
        MerchantInformation,
        DomesticLocal
    }
}
