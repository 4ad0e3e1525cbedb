// Stand-in for part of the io.mpos payment SDK, not served anywhere reachable: members that the embedded files call.
package io.mpos.workflow.card;

public enum FallbackReason {
    WAITING_FOR_CARD, WAITING_FOR_CARD_ICC_ONLY, WAITING_FOR_CARD_ALLOW_CONTACTLESS_UPGRADE, MAGSTRIPE_FALLBACK_ALLOWED_REQUIRES_INDICATOR, MAGSTRIPE_FALLBACK_ALLOWED_WITHOUT_FALLBACK_INDICATOR, INSERT_REQUIRED, CARD_NOT_SUPPORTED;
}
