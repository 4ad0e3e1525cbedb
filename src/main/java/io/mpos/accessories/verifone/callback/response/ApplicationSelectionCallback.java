/*
 * Decodes a device callback that offers a list of card applications and the selection prompt to
 * show. The constructor checks the two header bytes, then decodes the payload as flat TLV items.
 * parseTlv collects labels and identifiers into parallel lists in the order they arrive, and
 * getApplicationInfos later pairs them by position into application information objects. equals
 * compares only the status, so two callbacks with different application lists compare equal.
 */
package io.mpos.accessories.verifone.callback.response;

import io.mpos.accessories.verifone.codes.StatusWord;
import io.mpos.accessories.verifone.model.SelectionPrompt;
import io.mpos.accessories.verifone.codes.response.ResponseMessage;
import io.mpos.shared.paymentdetails.DefaultApplicationInformation;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagApplicationIdentifier;
import io.mpos.specs.emv.TagApplicationLabel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApplicationSelectionCallback extends ResponseMessage {

    private static final byte[] SELECTION_TAG = new byte[]{(byte)0xdf, 0x74};
    private static final byte[] LABEL_TAG = new byte[]{(byte)0x50};
    private static final byte[] IDENTIFIER_TAG = new byte[]{(byte)0xdf, 0x4};

    /**
     * Labels and identifiers (next field) are paired only by position, so the n-th label belongs
     * to the n-th identifier.
     */
    private List applicationLabels;
    private List applicationIdentifiers;
    /**
     * Built on the first call to getApplicationInfos and reused after that.
     */
    private List applicationInfos;
    private SelectionPrompt result;

    public ApplicationSelectionCallback(byte[] bytes) {
        super(bytes);

        // The check runs before the lists are created; the input needs at least two bytes, or the
        // header check throws ArrayIndexOutOfBoundsException.
        if(!isValidResponse(bytes)){
            throw new IllegalArgumentException("Serialized form of response doesn't represent an Application Selection Callback!");
        }

        applicationLabels = new ArrayList();
        applicationIdentifiers = new ArrayList();
        // An empty payload leaves both lists empty, so getApplicationInfos returns an empty list.
        if(getPayload().length > 0){
            TlvObject[] applicationTags = TLVHelper.deserializeFlatTlvObjects(getPayload());
            parseTlvs(applicationTags);
        }
    }

    public static ApplicationSelectionCallback create(){
        return new ApplicationSelectionCallback(new byte[]{(byte)0x91,1});

    }

    public static boolean isValidResponse(byte[] bytes) {
        return bytes[0] == (byte)0x91 && bytes[1] == 1;
    }

    @Override
    protected void parseTlv(PrimitiveTlv tlv) {
        if(tlv.hasThisTag(SELECTION_TAG)) {
            // Only the first value byte selects the prompt; any further bytes are ignored.
            result = SelectionPrompt.fromCode(tlv.getValue()[0]);
        }
        if(tlv.hasThisTag(LABEL_TAG)){
            final TagApplicationLabel applicationLabel = TagApplicationLabel.create(tlv.getValue());

            applicationLabels.add(applicationLabel.getValueAsString());
        }
        if(tlv.hasThisTag(IDENTIFIER_TAG)){
            final TagApplicationIdentifier applicationIdentifier = TagApplicationIdentifier.create(tlv.getValue());
            applicationIdentifiers.add(applicationIdentifier.getValueAsString());
        }
    }

    public List getApplicationInfos(){
        if(applicationInfos == null) {
            // The label count decides how many entries are built, and the identifier at the same
            // index is read for each one. Indexes start at 1: the first label gets index 1.
            applicationInfos = new ArrayList(applicationLabels.size());

            for (int i = 0; i < applicationLabels.size(); i++) {
                DefaultApplicationInformation applicationInformation = new DefaultApplicationInformation();
                applicationInformation.setApplicationIdentifier((String) applicationIdentifiers.get(i));
                applicationInformation.setApplicationName((String) applicationLabels.get(i));
                applicationInformation.setIndex(i + 1);
                applicationInfos.add(applicationInformation);
            }
        }
        // Returns a read-only view of the cached list.
        return Collections.unmodifiableList(applicationInfos);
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
        if(o == null || !(o instanceof ApplicationSelectionCallback)){
            return false;
        }
        ApplicationSelectionCallback response = (ApplicationSelectionCallback) o;
        return getStatus().equals(response.getStatus());
    }
}
