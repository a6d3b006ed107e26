/*
 * Receives each parsed module together with its ModuleAvatar string.
 */
package com.dranenix.pocketcards.network;

import com.dranenix.pocketcards.data.Module;

public interface ModuleCallback {
	public void onModuleLoaded(Module module, String iconBitmap);
}
