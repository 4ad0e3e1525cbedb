package escpos.printer;

import escpos.command.CommandBuffer;
import escpos.connection.Connection;
import escpos.connection.SerialConnection;
import escpos.connection.TcpConnection;
import escpos.io.PrinterChannelFactory;
import escpos.io.ReadTask;
import escpos.io.TimedReader;

import java.io.UnsupportedEncodingException;

public class EscPosPrinter
{
    private Connection conn;
    
    protected CommandBuffer cmdBuf;
    protected PrinterChannelFactory channel;
    
    private boolean ready;
    private final String LOG_TAG = "ESC/POS";
    
    private final byte[] LINE_FEED = {0x0A};
    
    private byte[] ESC_INIT = new byte[] { 0x1B, 0x5B, 0x49, 0x01 };
    private byte[] ESC_QUERY = new byte[] { 0x1B, 0x5B, 0x49, 0x00 };

    private final int STATUS_LEN = 4;
    private final int HEADER_LEN = 4;
   
    private int statusResult = 0;
    private final int maxLine = 12;
    private final int MAX_WIDTH = 96;

    private boolean useRawText;
    private boolean autoLineFeed = false;

    private boolean isBusy;
    private int beepCount = 0;
    
    private static byte fillByteP = 0x00;
    private static byte fillByteR = 0x00;
    private static byte fillByteQ = 0x42;

    private int status;
    private static long busyDelay = 2000l;
    
    private int timeout = 5000;

    private String charset;
    
    private TextEncoder encoder;
        
    private boolean pageMode = false;

    private byte last_x = 0x00;
    
    public EscPosPrinter()
    {
        this("ISO-8859-1");
    }

    public EscPosPrinter(String charset)
    {
        super();
        
        if (charset.equalsIgnoreCase("VISCII"))
        {
            // VISCII text goes through the encoder's raw path, the charset stays ISO-8859-1.
            this.charset = "ISO-8859-1";
            // No charset command is sent on this path.
            cmdBuf = new CommandBuffer();
            channel = PrinterChannelFactory.getInstance();
            useRawText = true;
            encoder = new TextEncoder(channel);
        }
        else
        {
            this.charset = charset;
            cmdBuf = new CommandBuffer();
            channel = PrinterChannelFactory.getInstance();
            encoder = new TextEncoder(charset, channel);
            
            // Tell the printer which character mode to use.
            sendCharsetCommand(charset);
            
            useRawText = false;
        }
    }
    
    private int readResponse(byte[] buffer) throws InterruptedException
    {
        int bytes_read = -1;

        if (conn == null)
        {
            // With no connection, the read is bounded by the current timeout. For TCP the timeout
            // is applied to the connection first. Serial reads do not get it, and any other
            // connection type yields -1.
            TimedReader tr = new TimedReader(timeout);
            bytes_read = tr.read(buffer);
        }
        else if (conn instanceof SerialConnection)
        {
            bytes_read = conn.read(buffer);
        }
        else if (conn instanceof TcpConnection)
        {
            conn.setTimeout(timeout);
            bytes_read = conn.read(buffer);
        }
        else
        {
            bytes_read = -1;
        }

        return bytes_read;
    }

    /**
     * Sends ESC X 1 for UTF-8 and ESC X 0 for any other charset.
     * @param mode
     */
    private void sendCharsetCommand (String mode)
    {
        byte[] charsetCmd = new byte[] {0x1B, 0x58, 0x00};
        if (mode.equalsIgnoreCase("UTF-8"))
        {
            charsetCmd[2] = 0x01;
        }
        else
        {
            charsetCmd[2] = 0x00;
        }
        channel.write(charsetCmd);
    }
    
    public int checkPrinter()
    {
        // Restores the 5 s default, because an earlier queryStatus call may have left a different
        // timeout in the field.
        timeout = 5000;
        return waitUntilReady(timeout);
    }
    
    public int queryStatus(int t, boolean printPaperStatus)
    {
        int stat = -1;
        Thread readThread = null;
        
        // GS a <n>
        byte[] panelStatus = new byte[] { 29, 97, 0 };

        // While busy, nothing is sent, status keeps its previous value and -1 is returned.
        if (!isBusy)
        {
            // The timeout is kept in the field, so it also applies to the second read and to later
            // readResponse calls.
            timeout = t;
            status = 0;

            int bytes_read = -1;

            byte[] response_data = new byte[64];

            channel.writeCommand(cmdBuf.getCommand(5), false);
            
            try
            {
                // give the printer time to answer
                Thread.sleep(200); 
 
                if (conn == null)
                {
                    readThread = new Thread(new ReadTask(cmdBuf.getCommand(5), t));
                    readThread.start();
                }
 
                bytes_read = readResponse(response_data);
                
                // The helper thread only exists without a connection. It is stopped once the read
                // has returned, so it does not outlive the query.
                if ( readThread != null && readThread.isAlive())
                {
                    readThread.interrupt();
                }
            }
            catch (Exception e)
            {
                return stat; // default -1 (status not obtained)
            }
            
            
            if (bytes_read >= 0)
            {
                if (bytes_read > 0)
                {
                    
                    // Several bytes count as an unexpected reply (100) rather than a status. The
                    // status is cleared so waitUntilReady does not treat it as an error.
                    if (bytes_read > 1)
                    {
                        status = 0;
                        stat = 100;
                    }
                    else
                    {
                        // Only a single-byte reply reaches here, so this reads index 0. The byte
                        // is sign-extended, so a reply of 0xFF is stored as -1, not 255.
                        status = response_data[bytes_read - 1];
                        if (status == 0x00)
                        {
                            if (printPaperStatus)
                            {
                                Thread panelReadThread = null;
                                panelStatus[2] = (byte)0xFF;

                                if (!isBusy)
                                {
                                    byte[] panel_response_data = new byte[64];
                                    
                                    channel.writeCommand(panelStatus, false);

                                    try
                                    {
                                        // give the printer time to answer
                                        Thread.sleep(200);

                                        if (conn == null)
                                        {
                                            panelReadThread = new Thread(new ReadTask(panelStatus, timeout));
                                            panelReadThread.start();
                                        }

                                        int panel_bytes_read = readResponse(panel_response_data);
                                        
                                        if ( panelReadThread != null && panelReadThread.isAlive())
                                        {
                                            panelReadThread.interrupt();
                                        }

                                        if (panel_bytes_read >= 0)
                                        {
                                            if (panel_bytes_read >= STATUS_LEN)
                                            {
                                                // If both checks match, 0x20 wins because it is
                                                // assigned last. With fewer than 4 reply bytes,
                                                // status stays 0 and stat stays -1.
                                                if ((panel_response_data[panel_bytes_read - STATUS_LEN] & 32) > 0)
                                                {
                                                    status = 0x10;
                                                }
                                                if ((panel_response_data[panel_bytes_read - 2] & 28) > 0)
                                                {
                                                    status = 0x20;
                                                }
                                                stat = 0;
                                            }
                                        }
                                        
                                    }
                                    catch (Exception ie)
                                    {
                                        return stat;
                                    }
                                    
                                }
                            }
                            else
                            {
                                // Without the paper check, GS a 0 is sent and no reply is read.
                                panelStatus[2] = (byte)0;
                                channel.writeCommand(panelStatus, false);
                                
                                stat = 0;
                            }
                        }
                        else
                        {
                            stat = 0;
                        }
                    }
                }
                else
                {
                    status = 0;
                }
            }
        }
        
        return stat;
    }

    public void feedLines(int numLines)
    {
        // A count of zero or less writes nothing. Each line is a separate single-byte write.
        for (int i = 0; i < numLines; i++)
        {
            channel.write(LINE_FEED);
        }
    }

    public void setCharset(String charset)
    {
        if (charset.equalsIgnoreCase("VISCII"))
        {
            // VISCII text goes through the encoder's raw path, the charset stays ISO-8859-1.
            this.charset = "ISO-8859-1";
            useRawText = true;
        }
        else
        {
            this.charset = charset;
            encoder = new TextEncoder(charset, channel);
            // Tell the printer which character mode to use.
            sendCharsetCommand(charset);
            useRawText = false;
        }

    };

    public int getStatus()
    {
        // This is the status from the last query that was not skipped as busy. It is sign-extended
        // from a byte or set to 0x10 or 0x20 by the paper check.
        return status;
    }

    /**
     * -1: we could not obtain a status
     * 0: status read
     * 100: unexpected number of status bytes
     * 
     * @param t
     * @return
     */
    public int waitUntilReady(int t)
    {
        int stat;

        int retries = 0;
        
        do
        {
            // The status field, not stat, decides whether to retry. A query that gets no reply or
            // throws returns -1 with status reset to 0, so the loop ends at once.
            stat = queryStatus(t, false);

            switch (stat)
            {
                default:
                    // printer reported a non-zero status
                    if (status != 0)
                    {
                        // A non-zero status is re-queried at most three times, 1.5 s apart. Then
                        // the last stat is returned even if the status is still non-zero.
                        retries ++;
                        try
                        {
                            Thread.sleep(1500);
                        }
                        catch (InterruptedException e) 
                        {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        retries = 3;
                    }
                    break;
                
                // Each reply with more than one byte counts as a retry, and queries are 2 s apart.
                case 100:
                    retries ++;
                    try
                    {
                        // wait before querying the status again
                        Thread.sleep(busyDelay);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    break;
                    
            }
        }
        while (retries < 3);

        return stat;
    }

    public void printText(String text) throws UnsupportedEncodingException
    {
        if (useRawText)
        {
            encoder.writeRawText(text);
        }
        else
        {
            encoder.writeText(text);
        }
    }

}
