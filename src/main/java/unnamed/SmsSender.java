/*
 * Builds a text message on a background worker thread using the Wireless Messaging API. The
 * constructors throw ClassNotFoundException when the messaging classes are missing; otherwise they
 * start the worker, which waits on this object. send accepts one request at a time and wakes the
 * worker. The worker opens a connection to addressPrefix plus the normalized number, fills in the
 * message and closes the connection. It then reports success to the optional ResultHandler and
 * clears busy.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {
    private ResultHandler handler = null;
    private String messageText;
    /**
     * Put in front of the number in the connection address; this class never assigns it.
     */
    public String addressPrefix;
    private String phoneNumber;
    private String payload;
    private boolean busy = false;
    private Thread worker = null;

    public SmsSender() throws ClassNotFoundException {
        // Probes for the messaging API, so a device without it fails here rather than later.
        Class.forName("javax.wireless.messaging.Message");
        this.handler = null;
        if (worker == null) {
            this.worker = new Thread(this);
            this.worker.start();
        }
    }

    public SmsSender(ResultHandler handler) throws ClassNotFoundException {
        Class.forName("javax.wireless.messaging.Message");
        this.handler = handler;
        if (worker == null) {
            this.worker = new Thread(this);
            this.worker.start();
        }
    }

    /**
     * Returns false and changes nothing while a request is in progress. The worker holds this lock
     * while it processes a request, so a call made then waits until the worker is done.
     */
    public final synchronized boolean send(String phone, String payload, String messageText) {
        if (!busy) {
            phoneNumber = phone;
            this.payload = payload;
            busy = true;
            this.messageText = messageText;
            notify();
            return true;
        }
        return false;
    }

    @Override
    public final void run() {
        while (true) {
            synchronized (this) {
                boolean success = false;
                // Waits only when no request is pending; wait releases the lock so that send can
                // run.
                if (!busy) {
                    try {
                        wait();
                    } catch (Exception e) {
                    }
                }

                int len = phoneNumber.length();
                // Strips a leading +86, or otherwise a single '+'. For example, "+86123" becomes
                // "123" and "+1555" becomes "1555".
                String phone = len >= 3 && phoneNumber.substring(0, 3).equals("+86")
                        ? phoneNumber.substring(3)
                        : (len >= 1 && phoneNumber.substring(0, 1).equals("+")
                                ? phoneNumber.substring(1)
                                : phoneNumber);
                Object conn = null;

                try {
                    // When messageText is set, the address is the prefix, the number, ':' and then
                    // messageText.
                    String addr = messageText != null
                            ? addressPrefix + phone + ":" + messageText
                            : addressPrefix + phone;

                    try {
                        conn = Connector.open(addr);
                        TextMessage msg = (TextMessage) ((MessageConnection) conn).newMessage("text");
                        msg.setAddress(addr);
                        msg.setPayloadText(payload);
                        // success is set only after the message has been created and filled
                        // without an exception.
                        success = true;
                    } catch (Exception ex) {
                        System.out.println(ex.getMessage());
                    } finally {
                        if (conn != null) {
                            ((Connection) conn).close();
                        }

                        // Called after close, including when opening or filling failed; an
                        // IOException thrown by close skips it.
                        if (handler != null) {
                            handler.onSendResult(success);
                        }
                    }
                } catch (IOException ex) {
                    System.out.println(ex.getMessage());
                } catch (Exception ex) {
                    System.out.println(ex.getMessage());
                } finally {
                    // Clearing busy in this finally lets the next send be accepted even after a
                    // failure.
                    busy = false;
                }
            }
        }
    }
}
