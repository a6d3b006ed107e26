/*
 * Runs once after the grid's first layout. It sets each cell's height so two rows fill the grid's
 * inner height, then attaches the adapter so cells are built at that height, and unregisters
 * itself.
 */
package com.dranenix.pocketcards.category;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

class ModuleGridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ModuleGridFragment owner;

    ModuleGridLayoutListener(ModuleGridFragment owner) {
        this.owner = owner;
    }

    @SuppressLint("NewApi")
    private void removeLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }

    }

    public void onGlobalLayout() {
        // Two rows of cells fill the visible grid height
        int height = this.owner.grid.getMeasuredHeight() - this.owner.grid.getPaddingBottom() - this.owner.grid.getPaddingTop();
        this.owner.adapter.setItemHeight(height / 2);
        // Attaching only now ensures getView sees the computed height from the first bind.
        this.owner.grid.setAdapter(this.owner.adapter);
        this.removeLayoutListener(this.owner.grid, this);
    }
}
