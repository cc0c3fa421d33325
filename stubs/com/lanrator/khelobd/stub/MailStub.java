package com.lanrator.khelobd.stub;

import java.util.ArrayList;
import java.util.List;

/** Plain stand-in for the mail service that carries the one-time code: nothing is sent anywhere.
 *  Each message goes to an in-memory outbox (which tests read) and is printed to stdout. */
public class MailStub {
    private record Mail(String to, String subject, String body) {}

    private final List<Mail> outbox = new ArrayList<>();

    synchronized void send(String to, String subject, String body) {
        outbox.add(new Mail(to, subject, body));
        System.out.println("[mail stand-in] to " + to + " | " + subject + " | " + body);
    }

    /** The body of the latest message to that address, or null if none. */
    public synchronized String lastBodyTo(String email) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).to().equalsIgnoreCase(email)) return outbox.get(i).body();
        }
        return null;
    }
}
