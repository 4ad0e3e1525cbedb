// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.specs.bertlv;

import io.mpos.accessories.verifone.codes.tags.ContactLineTag;
import io.mpos.accessories.verifone.codes.tags.ExtraInfoTag;
import io.mpos.accessories.verifone.codes.tags.ExtraLineTag;
import io.mpos.accessories.verifone.codes.tags.MerchantAliasTag;
import io.mpos.accessories.verifone.codes.tags.MerchantNameTag;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.emv.TagTerminalVerificationResults;
import io.mpos.specs.emv.TagTransactionStatusInformation;

public class PrimitiveTlv implements TlvObject {
    public PrimitiveTlv(byte[] a0, byte[] a1) {}
    public PrimitiveTlv(TagTerminalVerificationResults a0, byte[] a1) {}
    public boolean hasThisTag(byte[] a0) { return false; }
    public boolean hasThisTag(MerchantNameTag a0) { return false; }
    public boolean hasThisTag(MerchantAliasTag a0) { return false; }
    public boolean hasThisTag(ContactLineTag a0) { return false; }
    public boolean hasThisTag(ExtraLineTag a0) { return false; }
    public boolean hasThisTag(ExtraInfoTag a0) { return false; }
    public boolean hasThisTag(TagTransactionStatusInformation a0) { return false; }
    public boolean hasThisTag(TagTerminalVerificationResults a0) { return false; }
    public boolean hasThisTag(TagAuthorisationResponseCode a0) { return false; }
    public byte[] getValue() { return null; }
}
