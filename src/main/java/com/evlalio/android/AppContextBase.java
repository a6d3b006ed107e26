/*
 * Concrete ContextBase type that ContextHolder.init installs as the shared instance.
 */
package com.evlalio.android;

import com.evlalio.layout.ContextBase;

public final class AppContextBase extends ContextBase {
}
