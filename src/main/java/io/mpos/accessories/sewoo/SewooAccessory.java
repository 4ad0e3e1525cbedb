/*
 * Drives a Sewoo printer accessory through a Sewoo-specific communication module. connect runs the
 * module's connect on a background Bolts task. When that succeeds, it builds the printer component
 * and queries its state, and the caller hears success only after that query ends. The connect
 * listener is kept in a field across these asynchronous steps and cleared once success is
 * reported. disconnect follows the same background pattern.
 */
package io.mpos.accessories.sewoo;

import bolts.Task;

import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.accessories.sewoo.components.SewooPrinterComponent;
import io.mpos.accessories.sewoo.comlinks.SewooCommunicationModule;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AbstractAccessory;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.FinishListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

import java.util.concurrent.Callable;

public class SewooAccessory extends AbstractAccessory {

    private SewooPrinterComponent printer;
    private SewooCommunicationModule communicationModule;
    private SuccessFailureListener connectionListener;
    
    /**
     * Any other module type is rejected with IllegalArgumentException; the check can run only
     * after super(), which Java requires first. The cast is kept so the printer component receives
     * the Sewoo-specific module.
     */
    public SewooAccessory (CommunicationModule communicationModule) {
        super(communicationModule);
        
        if (!(communicationModule instanceof SewooCommunicationModule)) {
            throw new IllegalArgumentException("SewooAccessory only supports SewooCommunicationModule");
        }
        
        this.communicationModule = (SewooCommunicationModule) communicationModule;
        
        this.mAccessoryType = AccessoryType.SEWOO_LKP21;
        this.mAccessoryFamily = AccessoryFamily.SEWOO;
    }
    
    @Override
    public void connect(final SuccessFailureListener listener) {
        Log.i(SewooAccessory.class.getSimpleName(), "connecting to communication module");
        // The listener is stored in a field because the success path reaches it later from
        // initPrinter, after two asynchronous hops.
        this.connectionListener = listener;
        
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() {
                try {
                    mCommunicationModule.connect(SewooAccessory.this, new SuccessFailureListener() {
                        @Override
                        public void onFailure(MposError mposError) {
                            connectionListener.onFailure(mposError);
                        }

                        @Override
                        public void onSuccess(Object o) {
                            initPrinter();
                        }
                    });
                    
                } catch (Exception e) {
                    // An exception thrown directly by the module's connect becomes a
                    // DefaultMposError failure instead of escaping the background task.
                    MposError error = new DefaultMposError(e);
                    connectionListener.onFailure(error);
                }
                
                return null;
            }
        });
    }

    @Override
    public void setIdleScreenText(String[] idleScreenText) {

    }
    
    /**
     * Success is reported whatever state the query found, because initialize always calls
     * onFinished. The field is then cleared so the next connect stores a fresh listener.
     */
    private void initPrinter() {
        printer = new SewooPrinterComponent(communicationModule);
        printer.initialize(new FinishListener() {
            @Override
            public void onFinished(Object result) {
                connectionListener.onSuccess(null);
                connectionListener = null;
            }
        });
    }


    @Override
    protected void handleQueuedData() {

    }

    @Override
    public void disconnect(final SuccessFailureListener listener) {
        Log.i(SewooAccessory.class.getSimpleName(), "disconnecting from communication module");
        
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() {
                try {
                    // Failure and success are forwarded to the caller's listener, with success
                    // always carrying null.
                    mCommunicationModule.disconnect(new SuccessFailureListener() {
                        @Override
                        public void onFailure(MposError mposError) {
                            listener.onFailure(mposError);
                        }

                        @Override
                        public void onSuccess(Object o) {
                            listener.onSuccess(null);
                        }
                    });
                    
                } catch (Exception e) {
                    MposError error = new DefaultMposError(e);
                    listener.onFailure(error);
                }
                
                return null;
            }
        });
    }

    @Override
    public AccessoryComponent getAccessoryComponent(AccessoryComponentType type) {
        // The printer is null until a connect has reached initPrinter, and every other component
        // type yields null.
        if (type == AccessoryComponentType.PRINTER) {
            return printer;
            
        } else {
            return null;
        }
    }

    @Override
    public AccessoryParameters getAccessoryParameters() {
        return mCommunicationModule.getAccessoryParameters();
    }

    /**
     * Returns a new empty array on every call; setIdleScreenText stores nothing.
     */
    @Override
    public String[] getIdleScreenText() {
        return new String[0];
    }
}
