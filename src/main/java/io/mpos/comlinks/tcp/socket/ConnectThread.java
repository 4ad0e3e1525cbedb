/*
 * Opens a TCP connection to host:port on its own thread and hands the result to a ConnectListener.
 * A first connection (reconnecting false) gets one try. In reconnect mode it waits 15 s before
 * each try and keeps trying until a connect succeeds or cancel() is called. Each failed try is
 * mapped to an ErrorType and reported through onError, so a reconnect loop can report many errors.
 * cancel() can be called from another thread; it sets a flag the loop checks and closes any socket
 * that is connecting.
 */
package io.mpos.comlinks.tcp.socket;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ConnectThread extends Thread {
    private String host;
    private int port;
    private boolean reconnecting;
    private int attempts;
    private Socket socket;
    private boolean cancelled;
    private ConnectListener listener;

    /**
     * Limits attempts only when not reconnecting, because the loop condition ignores the count
     * while reconnecting is set; with 1, a first connection gets exactly one try.
     */
    private final int maxAttempts = 1;

    public interface ConnectListener {
        void onConnected(Socket socket);
        void onError(MposError mposError);
    }

    public ConnectThread(String host, int port, boolean reconnecting, ConnectListener listener) {
        this.host = host;
        this.port = port;
        this.reconnecting = reconnecting;
        this.listener = listener;
    }

    /**
     * ACCESSORY_BUSY and ACCESSORY_NOT_FOUND keep their type with their own message, and any other
     * type is reported as ACCESSORY_ERROR. The causing exception is attached before onError runs
     * on this thread.
     */
    private void reportError(ErrorType errorType, Exception e) {
        DefaultMposError mposError = null;

        if (errorType == ErrorType.ACCESSORY_BUSY) {
            mposError = new DefaultMposError(ErrorType.ACCESSORY_BUSY, "Connecting failed! Accessory is busy/already in use");
        }
        else if (errorType == ErrorType.ACCESSORY_NOT_FOUND) {
            mposError = new DefaultMposError(ErrorType.ACCESSORY_NOT_FOUND, "Connecting failed! Perhaps the device(s) is/are off. " +
                    "You may also want to check if you have specified the right remote and port");
        }
        else {
            mposError = new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Connecting failed! There was an error connecting to the device. " +
                    "Check the exception for more information on this.");
        }
        mposError.add(e);

        listener.onError(mposError);
    }

    private void notifyConnected(Socket socket) {
        listener.onConnected(socket);
    }

    /**
     * Closing the socket makes a blocked connect return early, and the flag stops further tries.
     * It does not interrupt the 15 s wait before a reconnect try.
     */
    public void cancel() {
        cancelled = true;

        Log.d("ConnectThread", "ConnectThread#cancel");
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            Log.e("ConnectThread", "close() of connect socket failed", e);
        }
    }

    public void run() {
        Log.i("ConnectThread", "BEGIN mConnectThread");
        setName("ConnectThread");

        // loop until no longer in reconnect phase
        long startTime = System.currentTimeMillis();
        // Example: not reconnecting and attempts at 0, so 0 < 1 allows one pass; after a failed
        // try attempts is 1 and the loop ends. While reconnecting, only a completed pass or cancel
        // ends it.
        while ((reconnecting || attempts < maxAttempts) && !cancelled) {
            attempts++;

            // before reconnecting: sleep a bit
            if (reconnecting) {
                ThreadHelper.sleep(15000L);
            }

            // output some debug for reconnect or first connection requests
            if (reconnecting) {
                // Seconds since run() began, e.g. 47500 ms elapsed prints 47.
                Log.i("ConnectThread", "Trying to connect after a connection loss, device=" + host + ":" + port + ". " +
                        "No signs of life since=" + (((System.currentTimeMillis() - startTime))/1000L));
            } else {
                Log.i("ConnectThread", "Trying to connect. device=" + host + ":" + port + " attempts=[" + attempts + "/" + maxAttempts + "]");
            }

            // Only a pass that throws nothing reaches the break after this block; an exception
            // skips it, so the loop condition decides whether to try again.
            try {
                if (!cancelled) {
                    socket = new Socket();
                    // Waits at most 5000 ms; a timeout is caught as SocketTimeoutException and
                    // reported as ACCESSORY_NOT_FOUND.
                    socket.connect(new InetSocketAddress(host, port), 5000);
                    // cancel() may have run while connect blocked; the new socket is then closed
                    // instead of being handed to the listener.
                    if (cancelled) {
                        if (socket != null) {
                            socket.close();
                        }
                    } else {
                        // notify about successful mConnectThread
                        notifyConnected(socket);
                    }
                }

                // anyhow, we want to get out of here
                break;
            } catch (ConnectException ce) {
                // ConnectException and SocketTimeoutException are caught before IOException
                // because both are subclasses of it.
                ce.printStackTrace();
                Log.e("ConnectThread", "connect failed. error=" + ce.getLocalizedMessage());
                // A "refused" message means busy only on a first connection; while reconnecting,
                // every ConnectException is reported as not found.
                if (ce.getMessage().contains("refused") && !reconnecting) {
                    reportError(ErrorType.ACCESSORY_BUSY, ce);
                } else {
                    reportError(ErrorType.ACCESSORY_NOT_FOUND, ce);
                }
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                Log.e("ConnectThread", "connect failed. error=" + ste.getLocalizedMessage());
                reportError(ErrorType.ACCESSORY_NOT_FOUND, ste);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("ConnectThread", "connect failed. error=" + e.getLocalizedMessage());
                reportError(ErrorType.ACCESSORY_ERROR, e);
            }
        }
    }


}
