package io.mpos.comlinks.tcp;

public final class R {

}
