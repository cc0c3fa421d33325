package com.lanrator.khelobd.stub;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Plain stand-in for billing: the payment check (bKash/Rocket/Nagad) behind addmoney.php.
 *  It holds no payments of its own, so every transaction id is unpaid; only test code records a
 *  received payment with recordReceived. The server asks it and marks an id used once credited. */
public class PaymentStub {
    private final Map<String, String> received = new HashMap<>();
    private final Set<String> used = new HashSet<>();

    /** For tests only: the gateway has received this payment. */
    public synchronized void recordReceived(String trxid, String amount) {
        received.put(trxid, amount);
    }

    /** The amount of a received payment not yet credited, or null. */
    synchronized String unusedAmount(String trxid) {
        return used.contains(trxid) ? null : received.get(trxid);
    }

    synchronized boolean isUsed(String trxid) {
        return used.contains(trxid);
    }

    synchronized void markUsed(String trxid) {
        used.add(trxid);
    }
}
