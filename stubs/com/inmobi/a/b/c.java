package com.inmobi.a.b;

import java.util.Map;

/**
 * Stand-in for InMobi's config-retrieval listener interface (the SDK is not served by any
 * registry): a(config) applies a retrieved config.
 */
public interface c {
    boolean a(Map config);
}
