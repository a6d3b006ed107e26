/*
 * Click handler for the menu button on the empty layout that appears after the last deferred card
 * is returned; it finishes the activity reached through the owning toggle listener.
 */
package com.dranenix.pocketcards.review;

import android.view.View;

class DeferredMenuListener implements View.OnClickListener {
    final DeferredToggleListener owner;

    DeferredMenuListener(DeferredToggleListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        System.out.println("Clicked menu");
        this.owner.activity.finish();
    }
}
