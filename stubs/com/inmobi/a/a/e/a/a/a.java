package com.inmobi.a.a.e.a.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the InMobi ad-tracker config (the SDK is not served by any registry): holds the
 * merged config map; h() its "metric" section, i() its "ids" section.
 */
public class a {

    private Map config = new HashMap();

    public void a(Map map) {
        config = new HashMap(map);
    }

    public Map h() {
        return (Map) config.get("metric");
    }

    public Map i() {
        return (Map) config.get("ids");
    }
}
