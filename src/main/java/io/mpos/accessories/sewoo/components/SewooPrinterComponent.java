/*
 * Implements the printer component of a Sewoo accessory on top of its communication module.
 * initialize reads the printer state once in the background. printReceipt then prints only while
 * that stored state is NORMAL: it renders the receipt with ReceiptRenderer and sends it through
 * the module. Each outcome, success or failure, is broadcast to every registered
 * ReceiptPrintingListener. Listeners are kept in a synchronized list, so they can be added or
 * removed from any thread.
 */
package io.mpos.accessories.sewoo.components;

import bolts.Task;

import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.components.printer.PrinterAccessoryComponent;
import io.mpos.accessories.components.printer.PrinterAccessoryComponentState;
import io.mpos.accessories.components.printer.ReceiptPrintingListener;
import io.mpos.accessories.sewoo.b.ReceiptRenderer;
import io.mpos.accessories.sewoo.comlinks.SewooCommunicationModule;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.communicationmodules.FinishListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.transactions.receipts.Receipt;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

public class SewooPrinterComponent implements PrinterAccessoryComponent {

    /**
     * This is a raw synchronized list of ReceiptPrintingListener: add and remove are locked, and
     * the notify methods iterate over a copy.
     */
    private List listeners;
    private PrinterAccessoryComponentState state;
    private SewooCommunicationModule communicationModule;
    
    public SewooPrinterComponent(SewooCommunicationModule communicationModule) {
        this.listeners = Collections.synchronizedList(new LinkedList());
        this.state = PrinterAccessoryComponentState.UNKNOWN;
        this.communicationModule = communicationModule;
    }
    
    /**
     * Iterates over a snapshot copy, so a listener that adds or removes listeners inside its
     * callback does not disturb the loop. Listeners added meanwhile are not called in this round.
     */
    private void notifySuccess(final Receipt receipt) {
        Iterator iterator = new LinkedList(this.listeners).iterator();
        while(iterator.hasNext()) {
            ReceiptPrintingListener listener = (ReceiptPrintingListener) iterator.next();
            listener.success(receipt);
        }
    }
    
    private void notifyFailure(final Receipt receipt, final MposError error) {
        Iterator iterator = new LinkedList(this.listeners).iterator();
        while(iterator.hasNext()) {
            ReceiptPrintingListener listener = (ReceiptPrintingListener) iterator.next();
            listener.failure(receipt, error);
        }
    }
    
    /**
     * The finally block calls the listener even when the state query throws. In that case state
     * stays UNKNOWN, so the printer counts as busy.
     */
    public void initialize(final FinishListener listener) {
        Log.i("SewooPrinterAccessoryComponent", "initializing printer; querying state");
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    state = communicationModule.getPrinterState();
                    Log.i("SewooPrinterAccessoryComponent", "initializing printer; state = " + state);
                } finally {
                    listener.onFinished(null);
                }
                return null;
            }
        });
    }
    
    @Override
    public void abort() {
        Log.w("SewooPrinterAccessoryComponent", "Printing cannot be aborted");
    }

    @Override
    public void addListener(ReceiptPrintingListener listener) {
        this.listeners.add(listener);
    }

    @Override
    public PrinterAccessoryComponentState getState() {
        return this.state;
    }

    @Override
    public AccessoryComponentType getType() {
        return AccessoryComponentType.PRINTER;
    }

    /**
     * Every state except NORMAL counts as busy, including UNKNOWN before initialize finishes.
     * printReceipt never updates state, so the value from initialize decides every later print.
     */
    @Override
    public boolean isBusy() {
        return this.state != PrinterAccessoryComponentState.NORMAL;
        
    }

    /**
     * Returns at once, and listeners learn the outcome from the background task. A
     * RuntimeException from printTemplate becomes an ACCESSORY_ERROR failure, and the early return
     * keeps a success notice from also being sent.
     */
    @Override
    public void printReceipt(final Receipt receipt) {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() {
                if (!isBusy()) {
                    ReceiptRenderer receiptRenderer = new ReceiptRenderer(receipt);

                    Log.i("SewooPrinterAccessoryComponent", "printing customer receipt; sending data");
                    try {
                        communicationModule.printTemplate(receiptRenderer);
                    } catch (RuntimeException e) {
                        Log.i("SewooPrinterAccessoryComponent", "printing customer receipt; notifying failure");
                        notifyFailure(receipt, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "printing failed"));
                        return null;
                    }
                    
                    Log.i("SewooPrinterAccessoryComponent", "printing customer receipt; notifying success");
                    notifySuccess(receipt);
                    
                } else {
                    Log.i("SewooPrinterAccessoryComponent", "printing customer receipt; notifying failure");
                    MposError error = new DefaultMposError(ErrorType.ACCESSORY_ERROR, "cannot print right now");
                    notifyFailure(receipt, error);
                }

                return null;
            }
        });
    }

    @Override
    public void removeListener(ReceiptPrintingListener listener) {
        this.listeners.remove(listener);
    }
    
}
