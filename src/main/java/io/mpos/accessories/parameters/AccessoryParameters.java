/*
 * Holds the settings for one accessory connection: the accessory family, the connection type, the
 * idle text, locale and keep-alive values, and the values of one transport (Bluetooth prefixes,
 * serial port names, or TCP host and port). Builder fixes the family and returns one builder per
 * connection type. Each of those builders goes to the matching package-private constructor, which
 * copies its fields and sets the connection type itself. Fields that belong to other transports
 * stay null, and the port stays 0.
 */
package io.mpos.accessories.parameters;

import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.AccessoryFamily;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;

public class AccessoryParameters implements Serializable {

    private AccessoryFamily mAccessoryFamily;
    private AccessoryConnectionType mAccessoryConnectionType;
    // general settings
    private String[] mIdleText;
    private Locale mLocale;
    private boolean mKeepAlive;
    // bluetooth
    private String mBluetoothNamePrefix;
    private String mBluetoothAddressPrefix;
    // serial port
    private String mSerialPortName;
    private String mSerialPortSecondaryName;
    // tcp
    private String mTcpRemote;
    private int mTcpPort;

    /**
     * The connection type comes from the constructor chosen, not from the builder; the Bluetooth,
     * serial and TCP fields keep their defaults.
     */
    AccessoryParameters(AudioJackBuilder builder) {
        mAccessoryFamily = builder.accessoryFamily;
        mAccessoryConnectionType = AccessoryConnectionType.AUDIO_JACK;
        mIdleText = builder.idleText;
        mLocale = builder.locale;
        mKeepAlive = builder.keepAlive;
    }

    /**
     * A Bluetooth builder yields EXTERNAL_ACCESSORY rather than a Bluetooth-specific type, and
     * this is the only constructor that fills the two prefix fields.
     */
    AccessoryParameters(BluetoothBuilder builder) {
        mAccessoryFamily = builder.accessoryFamily;
        mAccessoryConnectionType = AccessoryConnectionType.EXTERNAL_ACCESSORY;
        mIdleText = builder.idleText;
        mLocale = builder.locale;
        mKeepAlive = builder.keepAlive;
        mBluetoothAddressPrefix = builder.bluetoothAddressPrefix;
        mBluetoothNamePrefix = builder.bluetoothNamePrefix;
    }

    /**
     * The family is always MOCK and the type UNKNOWN, whatever family was given to Builder before
     * mocked() was called.
     */
    AccessoryParameters(MockBuilder builder) {
        mAccessoryFamily = AccessoryFamily.MOCK;
        mAccessoryConnectionType = AccessoryConnectionType.UNKNOWN;
        mIdleText = builder.idleText;
        mLocale = builder.locale;
        mKeepAlive = builder.keepAlive;
    }

    AccessoryParameters(SerialPortBuilder builder) {
        mAccessoryFamily = builder.accessoryFamily;
        mAccessoryConnectionType = AccessoryConnectionType.SERIAL_PORT;
        mIdleText = builder.idleText;
        mLocale = builder.locale;
        mKeepAlive = builder.keepAlive;
        mSerialPortName = builder.serialPortName;
        mSerialPortSecondaryName = builder.secondaryPortName;
    }

    /**
     * Only this constructor sets mTcpPort, so every other connection type keeps 0, and equals and
     * hashCode still include that 0.
     */
    AccessoryParameters(TcpBuilder builder) {
        mAccessoryFamily = builder.accessoryFamily;
        mAccessoryConnectionType = AccessoryConnectionType.TCP;
        mIdleText = builder.idleText;
        mLocale = builder.locale;
        mKeepAlive = builder.keepAlive;
        mTcpRemote = builder.remote;
        mTcpPort = builder.port;
    }

    /**
     * Requires the exact same runtime class, so a subclass instance never equals a plain one. The
     * port and enums are compared directly, the idle text element by element with Arrays.equals,
     * and the locale and strings with a null-safe equals in which two nulls match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccessoryParameters that = (AccessoryParameters) o;

        if (mTcpPort != that.mTcpPort) return false;
        if (mAccessoryConnectionType != that.mAccessoryConnectionType)
            return false;
        if (mAccessoryFamily != that.mAccessoryFamily) return false;
        if (!Arrays.equals(mIdleText, that.mIdleText))
            return false;
        if (mLocale != null ? !mLocale.equals(that.mLocale) : that.mLocale != null) return false;
        if (mBluetoothNamePrefix != null ? !mBluetoothNamePrefix.equals(that.mBluetoothNamePrefix) : that.mBluetoothNamePrefix != null)
            return false;
        if (mBluetoothAddressPrefix != null ? !mBluetoothAddressPrefix.equals(that.mBluetoothAddressPrefix) : that.mBluetoothAddressPrefix != null)
            return false;
        if (mSerialPortName != null ? !mSerialPortName.equals(that.mSerialPortName) : that.mSerialPortName != null)
            return false;
        if (mSerialPortSecondaryName != null ? !mSerialPortSecondaryName.equals(that.mSerialPortSecondaryName) : that.mSerialPortSecondaryName != null)
            return false;
        // This is the same null-safe test written as a negated return: it is true only when both
        // remotes are null or equal.
        return !(mTcpRemote != null ? !mTcpRemote.equals(that.mTcpRemote) : that.mTcpRemote != null);

    }

    public AccessoryConnectionType getAccessoryConnectionType() {
        return mAccessoryConnectionType;
    }

    public AccessoryFamily getAccessoryFamily() {
        return mAccessoryFamily;
    }

    public String getBluetoothAddressPrefix() {
        return mBluetoothAddressPrefix;
    }

    public String getBluetoothNamePrefix() {
        return mBluetoothNamePrefix;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public String[] getIdleText() {
        return mIdleText;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public String getSerialPortName() {
        return mSerialPortName;
    }

    public String getSerialPortSecondaryName() {
        return mSerialPortSecondaryName;
    }

    public int getTcpPort() {
        return mTcpPort;
    }

    public String getTcpRemote() {
        return mTcpRemote;
    }

    /**
     * Folds the same fields that equals compares through the multiply-by-31 chain, with null
     * fields counting as 0, so equal objects hash alike. Example: with every reference null and a
     * port of 9100, each step gives 0, and the last step gives 31*0 + 9100 = 9100.
     */
    @Override
    public int hashCode() {
        int result = mAccessoryConnectionType != null ? mAccessoryConnectionType.hashCode() : 0;
        result = 31 * result + (mAccessoryFamily != null ? mAccessoryFamily.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(mIdleText);
        result = 31 * result + (mLocale != null ? mLocale.hashCode() : 0);
        result = 31 * result + (mBluetoothNamePrefix != null ? mBluetoothNamePrefix.hashCode() : 0);
        result = 31 * result + (mBluetoothAddressPrefix != null ? mBluetoothAddressPrefix.hashCode() : 0);
        result = 31 * result + (mSerialPortName != null ? mSerialPortName.hashCode() : 0);
        result = 31 * result + (mSerialPortSecondaryName != null ? mSerialPortSecondaryName.hashCode() : 0);
        result = 31 * result + (mTcpRemote != null ? mTcpRemote.hashCode() : 0);
        result = 31 * result + mTcpPort;
        return result;
    }

    public boolean isKeepAlive() {
        return mKeepAlive;
    }

    /**
     * This constructor is private and empty, so code outside this class cannot create an instance
     * without a builder.
     */
    private AccessoryParameters() {

    }

    /**
     * Arrays.toString prints the idle text lines instead of the array identity, and string fields
     * are wrapped in single quotes.
     */
    @Override
    public String toString() {
        return "AccessoryParameters{" +
                "mAccessoryConnectionType=" + mAccessoryConnectionType +
                ", mAccessoryFamily=" + mAccessoryFamily +
                ", mIdleText=" + Arrays.toString(mIdleText) +
                ", mLocale=" + mLocale +
                ", mKeepAlive=" + mKeepAlive +
                ", mBluetoothNamePrefix='" + mBluetoothNamePrefix + '\'' +
                ", mBluetoothAddressPrefix='" + mBluetoothAddressPrefix + '\'' +
                ", mSerialPortName='" + mSerialPortName + '\'' +
                ", mSerialPortSecondaryName='" + mSerialPortSecondaryName + '\'' +
                ", mTcpRemote='" + mTcpRemote + '\'' +
                ", mTcpPort=" + mTcpPort +
                '}';
    }

    /**
     * Fixes the accessory family once; each method then starts a builder for one connection type
     * that carries that family forward.
     */
    public static class Builder {
        private AccessoryFamily accessoryFamily;

        public Builder(AccessoryFamily accessoryFamily) {
            this.accessoryFamily = accessoryFamily;
        }

        public AudioJackBuilder audioJack() {
            return new AudioJackBuilder(accessoryFamily);
        }

        public BluetoothBuilder bluetooth() {
            return new BluetoothBuilder(accessoryFamily);
        }

        public MockBuilder mocked() {
            return new MockBuilder(accessoryFamily);
        }

        /**
         * Serial and TCP take their addresses as arguments here, while the other three methods
         * take none.
         */
        public SerialPortBuilder serialPort(String portName) {
            return new SerialPortBuilder(accessoryFamily, portName);
        }

        public TcpBuilder tcp(String remote, int port) {
            return new TcpBuilder(accessoryFamily, remote, port);
        }
    }
}
