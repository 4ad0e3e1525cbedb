/*
 * Builds the two objects needed to drive a card reader or printer from one AccessoryParameters: a
 * CommunicationModule for the link and an Accessory that talks to the device over that link. Both
 * methods switch on the accessory family in the parameters, and createCommunicationModule also
 * switches on the connection type. Apart from the mock family, each concrete class is loaded by
 * name through reflection, so its library only has to be on the classpath when that family is
 * used. createAccessory takes the module as its argument, so a module must exist before the
 * accessory is built. The locale chosen in the constructor is set on each accessory created.
 */
package io.mpos.accessory.factory;

import android.content.Context;

import io.mpos.accessory.mock.MockCommunicationModule;
import io.mpos.accessory.mock.payment.MockAccessory;
import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.helper.Log;

import java.lang.reflect.Constructor;
import java.util.Locale;

public class AccessoryFactory  {

    /**
     * Read on every call of both create methods, so the family and connection type always come
     * from these parameters.
     */
    private final AccessoryParameters accessoryParameters;
    /**
     * Locale set on each accessory this factory creates; chosen once in the constructor and never
     * changed afterwards.
     */
    private Locale locale;

    /**
     * A locale set in the parameters wins over defaultLocale, which is used only when the
     * parameters carry none. For example, parameters with no locale and a defaultLocale of
     * Locale.GERMANY give German accessories. accessoryParameters must not be null, because
     * getLocale is called on it at once.
     */
    public AccessoryFactory(Locale defaultLocale, AccessoryParameters accessoryParameters) {
        this.accessoryParameters = accessoryParameters;
        if (this.accessoryParameters.getLocale() == null) {
            this.locale = defaultLocale;
        } else {
            this.locale = this.accessoryParameters.getLocale();
        }
    }

    /**
     * Returns a new accessory bound to the given module, with the factory locale set. A family
     * with no case in the switch leaves accessory null, so null is returned. Any loading failure
     * (missing class, missing constructor, failing constructor or wrong type) is caught, logged
     * with its cause, and rethrown as an IllegalArgumentException naming the library to add. The
     * cause itself appears only in the log.
     */
    public Accessory createAccessory(CommunicationModule communicationModule) {
        Accessory accessory = null;
        // Typed as AbstractPaymentAccessory for the mock and Miura cases because the idle screen
        // text setter is called on that type. The other cases only need Accessory for setLocale.
        AbstractPaymentAccessory paymentAccessory;
        switch (accessoryParameters.getAccessoryFamily()) {
            case UNKNOWN:
                throw new IllegalArgumentException("Cannot create accessory for type UNKNOWN");
            case MOCK:
                // The mock accessory is built directly, without reflection, since its class is
                // imported here.
                paymentAccessory = new MockAccessory(communicationModule);
                accessory = paymentAccessory;
                paymentAccessory.setLocale(locale);
                // Idle text and the keep-alive flag come straight from the parameters. Of all
                // cases, only mock and Miura set them.
                paymentAccessory.setIdleScreenText(accessoryParameters.getIdleText(), accessoryParameters.isKeepAlive());
                break;
            case MIURA_MPI:
                try {
                    // Loaded by name so the Miura library is needed only at runtime for this
                    // family. The class must offer a public constructor taking a
                    // CommunicationModule, since getConstructor finds only public ones.
                    Class<?> theClass = Class.forName("io.mpos.accessories.miura.MiuraPaymentAccessory");
                    Constructor c = theClass.getConstructor(CommunicationModule.class);
                    // If the loaded class is not an AbstractPaymentAccessory, this cast throws
                    // ClassCastException, which the catch below also turns into an
                    // IllegalArgumentException.
                    paymentAccessory = (AbstractPaymentAccessory) c.newInstance(communicationModule);
                    accessory = paymentAccessory;
                    paymentAccessory.setLocale(locale);
                    paymentAccessory.setIdleScreenText(accessoryParameters.getIdleText(), accessoryParameters.isKeepAlive());
                } catch (Exception e)
                {
                    Log.e("CommunicationModuleHelper", "Can't create a MiuraPaymentAccessory instance.", e);
                    throw new IllegalArgumentException("Can't create a MiuraPaymentAccessory instance. Did you add io.mpos.accessories.miura package to your classpath?");
                }
                break;
            case VERIFONE_E105:
                try {
                    Class<?> theClass = Class.forName("io.mpos.accessories.verifone.VerifoneE105PaymentAccessory");
                    Constructor c = theClass.getConstructor(CommunicationModule.class);
                    // Cast only to Accessory, so no idle screen text is set for Verifone E105.
                    accessory = (Accessory) c.newInstance(communicationModule);
                    accessory.setLocale(locale);
                } catch (Exception e) {
                    Log.e("CommunicationModuleHelper", "Can't create a VerifoneE105PaymentAccessory instance. Did you add the mpos.accessories.verifone-e105 library to your classpath?", e);
                    throw new IllegalArgumentException("Can't create a VerifoneE105PaymentAccessory instance. Did you add the mpos.accessories.verifone-e105 library to your classpath?");
                }
                break;
            case VERIFONE_VIPA:
                try {
                    Class<?> theClass = Class.forName("io.mpos.accessories.vipa.VipaPaymentAccessory");
                    Constructor c = theClass.getConstructor(CommunicationModule.class);
                    accessory = (Accessory) c.newInstance(communicationModule);
                    accessory.setLocale(locale);
                } catch (Exception e)
                {
                    Log.e("CommunicationModuleHelper", "Can't create a VipaPaymentAccessory instance. Did you add the mpos.accessories.vipa library to your classpath?", e);
                    throw new IllegalArgumentException("Can't create a VipaPaymentAccessory instance. Did you add the mpos.accessories.vipa library to your classpath?");
                }
                break;
            // Both BBPOS families share one accessory class. They differ only in the communication
            // module chosen by createCommunicationModule.
            case BBPOS_WISEPAD:
            case BBPOS_CHIPPER:
                try {
                    Class<?> theClass = Class.forName("io.mpos.accessories.bbpos.BbposPaymentAccessory");
                    Constructor c = theClass.getConstructor(CommunicationModule.class);
                    accessory = (Accessory) c.newInstance(communicationModule);
                    accessory.setLocale(locale);
                } catch (Exception e)
                {
                    Log.e("CommunicationModuleHelper", "Can't create a BbposPaymentAccessory instance. Did you add the mpos.accessories.bbpos library to your classpath?",e);
                    throw new IllegalArgumentException("Can't create a BbposPaymentAccessory instance. Did you add the mpos.accessories.bbpos library to your classpath?");
                }
                break;
            case SEWOO:
                try {
                    Class<?> theClass = Class.forName("io.mpos.accessories.sewoo.SewooAccessory");
                    Constructor c = theClass.getConstructor(CommunicationModule.class);
                    accessory = (Accessory) c.newInstance(communicationModule);
                    accessory.setLocale(locale);
                } catch (Exception e) {
                    Log.e("CommunicationModuleHelper", "Can't create a SewooAccessory instance. Have you added the mpos.accessories.sewoo lib to your classpath?",e);
                    throw new IllegalArgumentException("Can't create a SewooAccessory instance. Have you added the mpos.accessories.sewoo lib to your classpath?");
                }
                break;

        }
        // Null here only when the family matched no case above.
        return accessory;
    }

    /**
     * Returns a new link for the family and connection type in the parameters. Every supported
     * path sets module and every other path throws IllegalArgumentException, so null is never
     * returned. context is passed to each reflective constructor except the TCP one and is not
     * used for the mock. For example, MIURA_MPI over TCP gives a TcpCommunicationModule, while
     * MIURA_MPI over EXTERNAL_ACCESSORY gives the generic ExternalCommunicationModule.
     */
    public CommunicationModule createCommunicationModule(Context context) {
        CommunicationModule module = null;
        switch (accessoryParameters.getAccessoryFamily()) {
            case UNKNOWN:
                throw new IllegalArgumentException("Cannot create communication module for accessory family mode UNKNOWN");
            case MOCK:
                // The mock family is checked before the connection type, so any connection type,
                // even UNKNOWN, gives a mock module.
                module = new MockCommunicationModule(accessoryParameters);
                break;
            default:
                switch (accessoryParameters.getAccessoryConnectionType()) {
                    case UNKNOWN:
                        throw new IllegalArgumentException("Cannot create communication module for connection type UNKNOWN");
                    case AUDIO_JACK:
                        // Over the audio jack only BBPOS_CHIPPER gets its own module. Every other
                        // family, for example BBPOS_WISEPAD or MIURA_MPI, gets the Verifone E105
                        // module.
                        if (accessoryParameters.getAccessoryFamily() == AccessoryFamily.BBPOS_CHIPPER) {
                            try {
                                Class<?> theClass = Class.forName("io.mpos.accessories.bbpos.comlinks.ChipperCommunicationModule");

                                //Get a specific constructor for the class
                                Constructor c = theClass.getConstructor(Context.class, AccessoryParameters.class);
                                module = (CommunicationModule) c.newInstance(context, accessoryParameters);
                            } catch (Exception e) {
                                Log.e("CommunicationModuleHelper", "Can't create an BbposCommunicationModule instance. Have you added the mpos.accessories.bbpos lib to your classpath?",e);
                                throw new IllegalArgumentException("Can't create an BbposCommunicationModule instance. Have you added the mpos.accessories.bbpos lib to your classpath?");
                            }
                        } else {
                            try {
                                Class<?> theClass = Class.forName("io.mpos.comlinks.verifoneE105.VerifoneE105CommunicationModule");

                                //Get a specific constructor for the class
                                Constructor c = theClass.getConstructor(Context.class, AccessoryParameters.class);
                                module = (CommunicationModule) c.newInstance(context, accessoryParameters);
                            } catch (Exception e) {
                                Log.e("CommunicationModuleHelper", "Can't create an VerifoneE105CommunicationModule instance. Have you added the mpos.comlinks.verifone-e105 lib to your classpath?",e);
                                throw new IllegalArgumentException("Can't create an VerifoneE105CommunicationModule instance. Have you added the mpos.comlinks.verifone-e105 lib to your classpath?");
                            }
                        }
                        break;
                    case TCP:
                        // TCP is accepted only for Miura and Vipa. The shared TCP module needs no
                        // Context, so its constructor takes the parameters alone.
                        if (accessoryParameters.getAccessoryFamily() == AccessoryFamily.MIURA_MPI || accessoryParameters.getAccessoryFamily() == AccessoryFamily.VERIFONE_VIPA) {
                            try {
                                Class<?> theClass = Class.forName("io.mpos.comlinks.tcp.TcpCommunicationModule");

                                Constructor c = theClass.getConstructor(AccessoryParameters.class);
                                module = (CommunicationModule) c.newInstance(accessoryParameters);
                            } catch (Exception e) {
                                Log.e("CommunicationModuleHelper", "Can't create an TcpCommunicationModule instance. Have you added the mpos.comlinks.tcp lib to your classpath?",e);
                                throw new IllegalArgumentException("Can't create an TcpCommunicationModule instance. Have you added the mpos.comlinks.tcp lib to your classpath?");
                            }
                            // The break sits inside the if and the else branch throws, so control
                            // never falls through into the EXTERNAL_ACCESSORY case.
                            break;
                        } else {
                            throw new IllegalArgumentException("No implementation that allows to create accessory" + accessoryParameters.getAccessoryFamily() + "using connection type:" + accessoryParameters.getAccessoryConnectionType());
                        }
                    case EXTERNAL_ACCESSORY:
                        // Over an external accessory link, Sewoo and WisePad need their own
                        // modules. Any other family, for example MIURA_MPI or VERIFONE_VIPA, uses
                        // the generic ExternalCommunicationModule from the bluetooth library.
                        if (accessoryParameters.getAccessoryFamily() == AccessoryFamily.SEWOO) {
                            try {
                                Class<?> theClass = Class.forName("io.mpos.accessories.sewoo.comlinks.SewooCommunicationModule");

                                //Get a specific constructor for the class
                                Constructor c = theClass.getConstructor(Context.class, AccessoryParameters.class);
                                module = (CommunicationModule) c.newInstance(context, accessoryParameters);
                            } catch (Exception e) {
                                Log.e("CommunicationModuleHelper", "Can't create a SewooCommunicationModule instance. Have you added the mpos.accessories.sewoo lib to your classpath?",e);
                                throw new IllegalArgumentException("Can't create a SewooCommunicationModule instance. Have you added the mpos.accessories.sewoo lib to your classpath?");
                            }
                        } else if (accessoryParameters.getAccessoryFamily() == AccessoryFamily.BBPOS_WISEPAD) {
                            try {
                                Class<?> theClass = Class.forName("io.mpos.accessories.bbpos.comlinks.WisePadCommunicationModule");

                                //Get a specific constructor for the class
                                Constructor c = theClass.getConstructor(Context.class, AccessoryParameters.class);
                                module = (CommunicationModule) c.newInstance(context, accessoryParameters);
                            } catch (Exception e) {
                                Log.e("CommunicationModuleHelper", "Can't create a WisePadCommunicationModule instance. Have you added the mpos.accessories.bbpos lib to your classpath?",e);
                                throw new IllegalArgumentException("Can't create a WisePadCommunicationModule instance. Have you added the mpos.accessories.bbpos lib to your classpath?");
                            }
                        }
                        else { //Fallback to the ExternalCommunicationModule
                            try {
                                Class<?> theClass = Class.forName("io.mpos.comlinks.bluetooth.ExternalCommunicationModule");
                                //Get a specific constructor for the class
                                Constructor c = theClass.getConstructor(Context.class, AccessoryParameters.class);
                                module = (CommunicationModule) c.newInstance(context, accessoryParameters);
                            } catch (Exception e) {
                                Log.e("CommunicationModuleHelper", "Can't create an ExternalCommunicationModule instance. Have you added the mpos.comlinks.bluetooth lib to your classpath?",e);
                                throw new IllegalArgumentException("Can't create an ExternalCommunicationModule instance. Have you added the mpos.comlinks.bluetooth lib to your classpath?");
                            }
                        }
                        break;
                    default:
                        // Reached for connection types with no case above. The message includes
                        // the type to show which one was rejected.
                        throw new IllegalArgumentException("No implementation that allows to create accessory for connection type:" + accessoryParameters.getAccessoryConnectionType());
                }
        }
        return module;
    }
}
