/*
 * Owns one connected socket: run() blocks reading it and passes each chunk to a DataListener as a
 * new array. It stops on end of stream or a read failure and reports onDisconnected, except when
 * the failure follows cancel(). write() runs on the caller's thread and writes straight to the
 * socket's output stream, reporting any failure as ACCESSORY_ERROR. cancel() sets a volatile flag
 * and then closes the socket, which unblocks the pending read.
 */
package io.mpos.comlinks.tcp.socket;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class ConnectedThread extends Thread {
    private Socket socket;
    private InputStream input;
    private OutputStream output;
    private DataListener connectThread;
    /**
     * volatile because cancel() writes it from another thread while run() reads it in its
     * exception handler.
     */
    private volatile boolean cancelled;

    public interface DataListener {
        public void onData(byte[] data);
        public void onError(MposError mposError);
        public void onDisconnected();
    }

    /**
     * If getInputStream throws, both streams stay null. If only getOutputStream throws, input is
     * set and output stays null. Either failure is only logged.
     */
    public ConnectedThread(Socket socket, DataListener connectThread) {
        Log.d("ConnectedThread", "create ConnectedThread");
        this.socket = socket;
        this.connectThread = connectThread;

        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // Get the socket's input and output streams
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            Log.e("ConnectedThread", "temp sockets not created", e);
        }

        input = tmpIn;
        output = tmpOut;
    }

    private void reportError(MposError mposError) {
        connectThread.onError(mposError);
    }

    private void notifyDisconnected() {
        connectThread.onDisconnected();
    }

    private void notifyData(byte[] data) {
        connectThread.onData(data);
    }

    /**
     * The flag is set before the close so that the read exception the close causes is taken as a
     * normal stop, not a disconnect.
     */
    public void cancel() {
        cancelled = true;

        Log.d("ConnectedThread", "ConnectedThread#cancel");
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            Log.e("ConnectedThread", "close() of connect mSocket failed", e);
        }
    }

    /**
     * Write errors are logged and reported to the listener.
     */
    public void write(byte[] data) {
        Log.d("ConnectedThread", "write");
        try {
            // May run while run() is blocked in read. Any Exception, not just IOException, is
            // turned into an ACCESSORY_ERROR report to the listener.
            output.write(data);
        } catch (Exception e) {
            Log.e("ConnectedThread", "Exception during write", e);
            reportError(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "writing to stream failed: " + e.getMessage()));
        }
    }

    public void run() {
        Log.i("ConnectedThread", "BEGIN mConnectedThread");
        byte[] buffer = new byte[1024];
        int bytes;

        // Keep listening to the InputStream while connected
        while (true) {
            // The loop ends on end of stream, on a count above 1024, or on a read exception. Only
            // end of stream and an uncancelled exception call onDisconnected.
            try {
                // Blocks until bytes arrive, the peer closes the stream, or the socket is closed.
                // It returns at most buffer.length bytes.
                bytes = input.read(buffer);
                // -1 means the peer closed the stream.
                if (bytes == -1) {
                    notifyDisconnected();
                    break;
                }
                else if (bytes == 0) {
                    continue;
                }
                else if (bytes > 1024) {
                    reportError(new DefaultMposError(ErrorType.ACCESSORY_ERROR, "reading from stream yielded incorrect number of bytes: " + bytes));
                    break;
                }

                Log.d("ConnectedThread", "available bytes= " + bytes);

                // Copies into an exact-size array because the next read reuses buffer; e.g. a
                // 37-byte read passes a 37-byte array to onData.
                byte[] data = new byte[bytes];
                System.arraycopy(buffer, 0, data, 0, bytes);
                notifyData(data);
            } catch (IOException e) {
                // cancel() closes the socket, which makes the blocked read throw. When not
                // cancelled, the read failure is reported as a disconnect.
                if (cancelled) {
                    Log.d("ConnectedThread", "input stream reading is done.");
                } else {
                    Log.e("ConnectedThread", "input stream reading is done.", e);
                    notifyDisconnected();
                }
                break;
            }
        }
    }
}
