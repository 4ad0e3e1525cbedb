// Stand-in for the Verifone IJack SDK (com.verifone), not served: the E105 reader is a device. Members that the embedded files call.
package com.verifone.vmf.ijack;

public enum IJackCommand {
    EMV_ENABLE, EMV_DISABLE, EMV_START_TRANSACTION, SYSTEM_TURN_ON, SYSTEM_GET_KSN_PED, SYSTEM_GET_KSN_SRED, SYSTEM_GET_KSN_E2E;
    public IJackCommand.IJackCommandMessage getCommandMessage() { return null; }
    public static class IJackCommandMessage {
        public void setSecureChannel(Object a0) {}
        public byte[] getCommand() { return null; }
        public byte[] getCommand(byte[] a0) { return null; }
        public void setP2(byte a0) {}
    }
}
