/*
 * Stand-in backend (tests only): an order of the stand-in pay server. Orders stay unpaid unless a
 * test marks them paid (StandInServer.markPaid).
 */
package com.quadania.backend;

import java.util.Collections;
import java.util.Map;

public final class Order {
    public final String orderId;
    /** "create" (/service/create), "oversea" or "ztht" (the cashier pages that take the order). */
    public final String source;
    /** The parameters the order was made from. */
    public final Map<String, String> params;
    /** The "extra" object handed to the SDK (JSON text), "" for cashier-page orders. */
    public final String extra;
    public volatile boolean paid;

    Order(String orderId, String source, Map<String, String> params, String extra) {
        this.orderId = orderId;
        this.source = source;
        this.params = Collections.unmodifiableMap(params);
        this.extra = extra;
    }

    public String param(String name) {
        return params.get(name);
    }

    @Override
    public String toString() {
        return "Order{" + orderId + ", " + source + ", paid=" + paid + ", " + params + ", extra=" + extra + "}";
    }
}
