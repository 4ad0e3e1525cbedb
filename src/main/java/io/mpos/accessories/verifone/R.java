package io.mpos.accessories.verifone;

public final class R {
}
