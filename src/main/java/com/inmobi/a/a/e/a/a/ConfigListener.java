/*
 * Passes every map the a callback receives to d.applyRetrievedConfig and returns its answer
 * unchanged.
 */
package com.inmobi.a.a.e.a.a;

import java.util.Map;

final class ConfigListener implements com.inmobi.a.b.c {
  @Override
  public boolean a(Map config) {
    // True only when the map was parsed and became the active config.
    return d.applyRetrievedConfig(config);
  }
}
