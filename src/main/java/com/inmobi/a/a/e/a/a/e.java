package com.inmobi.a.a.e.a.a;

import java.util.Map;

final class e implements com.inmobi.a.b.c {
  @Override
  public boolean a(Map configMapInterface) {
    // True only when the map was parsed and became the active config.
    return d.access$000(configMapInterface);
  }
}
