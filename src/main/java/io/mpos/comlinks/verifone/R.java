package io.mpos.comlinks.verifone;

public final class R {
}
