package io.mpos;

import android.content.Context;

import io.mpos.accessory.factory.util.CommunicationModuleFactory;
import io.mpos.accessory.factory.sdk.SdkContext;
import io.mpos.accessory.account.callback.LoginCallback;
import io.mpos.accessory.account.callback.PasswordResetCallback;
import io.mpos.accounts.listeners.LoginListener;
import io.mpos.accounts.listeners.PasswordResetRequestListener;
import io.mpos.errors.MposError;
import io.mpos.provider.Provider;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.provider.ProviderOptionsFactory;
import io.mpos.shared.MposHelper;
import io.mpos.shared.helper.Log;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.ProviderHelper;
import io.mpos.shared.transactionprovider.DefaultTransactionProvider;
import io.mpos.transactionprovider.TransactionProvider;
import io.mpos.transactions.TransactionAction;

import java.util.EnumSet;

/**
 * Provides methods for creating mPOS {@link Provider}s or {@link TransactionProvider}s, managing the
 * shared provider, logging in with an application and learning about the SDK version number.
 */
public abstract class Mpos {

    /**
     * Fixed from the build configuration when the class loads, so getVersion returns "2.19.0" for
     * this build, whatever provider is in use.
     */
    private final static String SDK_VERSION = BuildConfig.VERSION_NAME;

    /**
     * Creates a new instance of a mPOS {@link Provider} for sending transactions and using mPOS
     * accessories (like mPOS card readers)
     * for accepting payments.
     *
     * @param context  Current context
     * @param options  Provider options
     * @return  a {@link Provider} object for handling payments, refunds, voids and connecting to
     * mPOS accessories (like mPOS card readers).
     */
    public static Provider createProvider(final Context context, final ProviderOptions options) {
        // The SdkContext is built from the context returned by getApplicationContext rather than
        // from the caller's context directly.
        SdkContext sdkContext = new SdkContext(CommunicationModuleFactory.getApplicationContext(context));
        Log.i("mPOS", "+++++++++ mPOS version="+ getVersion() +" ("+ BuildConfig.VERSION_CODE +")  debug build="+ BuildConfig.DEBUG +" +++++++++");
        ProviderMode providerMode = options.getProviderMode();
        // Only UNKNOWN is rejected; every other mode gets a DefaultProvider. A null options throws
        // a NullPointerException on the line above, and a null mode throws one at this switch.
        switch (providerMode) {
            case UNKNOWN:
                throw new IllegalArgumentException("providerMode must not be UNKNOWN");
            default:
                return new DefaultProvider(sdkContext, options);
        }
    }

    /**
     * Creates a new instance of a mPOS {@link TransactionProvider} for sending transactions.
     *
     * @param context               Current context
     * @param mode                  Provider mode
     * @param applicationIdentifier application identifier passed on to the provider options
     * @param merchantIdentifier    merchant identifier passed on to the provider options
     * @return a {@link TransactionProvider} for handling payments and refunds
     */
    public static TransactionProvider createTransactionProvider(final Context context,
                                                                final ProviderMode mode,
                                                                final String applicationIdentifier,
                                                                final String merchantIdentifier) {

        // The options allow every TransactionAction. Unlike createProvider, this path does not
        // reject an UNKNOWN mode before building the provider.
        ProviderOptions options = getProviderOptionsFactory().createProviderOptions(mode, applicationIdentifier, merchantIdentifier, EnumSet.allOf(TransactionAction.class));
        SdkContext sdkContext = new SdkContext(CommunicationModuleFactory.getApplicationContext(context));
        return new DefaultTransactionProvider(sdkContext, options);
    }

    /**
     * Creates an instance of a {@link Provider} or returns an existing instance.
     * A {@link ProviderOptionsFactory} can be obtained using {@link #getProviderOptionsFactory()}.
     *
     * <b>Note:</b> In contrast to {@link #createProvider(android.content.Context, io.mpos.provider.ProviderOptions)},
     * this method will only create the provider instance if not
     * already created before. Thus, callers of this method need to make sure to provide the
     * same {@link ProviderOptions} every time.
     *
     * @param context  Current context
     * @param options  Provider options
     * @return  a {@link Provider} object for handling payments, refunds, voids and connecting to
     * mPOS accessories (like mPOS card readers).
     */
    public static Provider getOrCreateSharedProvider(final Context context, final ProviderOptions options) {
        // The options are used only when no shared provider exists yet. Otherwise they are
        // ignored, and the existing instance is returned even if it was built with different
        // options.
        if (getSharedProvider() == null) {
            setSharedProvider(createProvider(CommunicationModuleFactory.getApplicationContext(context), options));
        } else {
            Log.i("MPOS", "Reusing old instance.");
        }
        // Reads back through the getter, so the caller gets whatever MposHelper now holds rather
        // than a separate local reference.
        return getSharedProvider();
    }

    public static ProviderOptionsFactory getProviderOptionsFactory() {
        return MposHelper.getProviderOptionsFactory();
    }

    /**
     * Returns the shared provider or null if it has not been set yet.
     */
    public static Provider getSharedProvider() {
        return MposHelper.getSharedProvider();
    }

    /**
     * Sets the shared provider.
     *
     * @param provider the provider
     */
    public static void setSharedProvider(final Provider provider) {
        MposHelper.setSharedProvider(provider);
    }

    /**
     * Clears the shared provider (see {@link Mpos#setSharedProvider(io.mpos.provider.Provider)
     * }.
     */
    public static void clearSharedProvider() {
        MposHelper.clearSharedProvider();
    }

    /**
     * Returns the payment provider SDK version name
     *
     * @return the version name
     */
    public static String getVersion() {
        return SDK_VERSION;
    }

    /**
     * Each call builds its own SdkContext and account processor; no provider is created or shared.
     * The login string is captured so both listener callbacks can report which login the result
     * belongs to.
     */
    public static void loginWithApplication(Context _context, ProviderMode _mode, String applicationIdentifier, final String login, String password, final LoginListener listener) {
        Context applicationContext = CommunicationModuleFactory.getApplicationContext(_context);
        SdkContext sdkContext = new SdkContext(applicationContext);
        ProviderHelper.createAccountProcessor(sdkContext.getDeviceInformation(), sdkContext.getAssetsLoader(), _mode)
                .login(applicationIdentifier, login, password, new LoginCallback() {
            @Override
            public void success(String identifier, String sessionIdentifier) {
                listener.onLoginSuccessful(login, identifier, sessionIdentifier);
            }

            @Override
            public void failure(MposError error) {
                listener.onLoginFailure(login, error);
            }
        });
    }

    /**
     * Same setup as loginWithApplication. The login string is passed back in both success and
     * failure so the listener can match the result to its request.
     */
    public static void requestPasswordResetForApplication(Context _context, ProviderMode _mode, String applicationIdentifier, final String login, final PasswordResetRequestListener listener) {
        Context applicationContext = CommunicationModuleFactory.getApplicationContext(_context);
        SdkContext sdkContext = new SdkContext(applicationContext);
        ProviderHelper.createAccountProcessor(sdkContext.getDeviceInformation(), sdkContext.getAssetsLoader(), _mode)
                .requestPasswordReset(applicationIdentifier, login, new PasswordResetCallback() {
            @Override
            public void success() {
                listener.onPasswordResetRequestSuccessful(login);
            }

            @Override
            public void failure(MposError error) {
                listener.onPasswordResetRequestFailure(login, error);
            }
        });
    }

}
