/*
 * Runs once after a grid cell is laid out and sizes the cell's download wheel to a square as wide
 * as its icon image, then unregisters itself. ModuleAdapter.getView attaches a new one on every
 * bind.
 */
package com.dranenix.pocketcards.category;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dranenix.pocketcards.R;
import com.todddavies.components.progressbar.ProgressWheel;

class CellLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ModuleAdapter owner;
    private final View itemView;

    CellLayoutListener(ModuleAdapter owner, View itemView) {
        this.owner = owner;
        this.itemView = itemView;
    }

    @SuppressLint("NewApi")
    private void removeLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // removeOnGlobalLayoutListener exists only from Jelly Bean on; older releases offer just
        // the deprecated removeGlobalOnLayoutListener.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }

    }

    public void onGlobalLayout() {
        ImageView imagePart = (ImageView)this.itemView.findViewById(R.id.imagepart);
        ProgressWheel dlSpinner = (ProgressWheel)this.itemView.findViewById(R.id.download_spinner);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)dlSpinner.getLayoutParams();
        layoutParams.width = imagePart.getWidth();
        // Width is used for both sides so the wheel is square and matches the icon's rendered
        // width.
        layoutParams.height = imagePart.getWidth();
        dlSpinner.setLayoutParams(layoutParams);
        // Without removal the listener would fire on every later layout pass of the cell.
        this.removeLayoutListener(this.itemView, this);
    }
}
