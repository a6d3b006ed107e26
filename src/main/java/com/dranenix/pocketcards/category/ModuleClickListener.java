/*
 * Forwards a tap on a grid cell to the fragment's ModuleSelectListener with the fragment's
 * category id and the tapped module id, doing nothing when no listener is set.
 */
package com.dranenix.pocketcards.category;

import android.view.View;
import android.widget.AdapterView;

class ModuleClickListener implements AdapterView.OnItemClickListener {
    final ModuleGridFragment owner;

    ModuleClickListener(ModuleGridFragment owner) {
        this.owner = owner;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        String moduleId = this.owner.adapter.getItem(position).toString();
        if(this.owner.listener != null) {
            this.owner.listener.onModuleSelected(this.owner.categoryId, moduleId);
        }

    }
}
