package com.inmobi.a.f;

import java.util.Map;

/**
 * Stand-in for InMobi's metrics collector (the SDK is not served by any registry): keeps the
 * metric config it is given; nothing is sent.
 */
public final class c {

    private final int type;
    private final String product;
    private Map config;

    public c(int type, String product) {
        this.type = type;
        this.product = product;
    }

    public void a(Map metricConfig) {
        config = metricConfig;
    }
}
