/*
 * Runnable that returns the pager to SCROLL_STATE_IDLE and then repopulates its pages, in that
 * order.
 */
package com.renlalix.view;

class ScrollStateResetRunnable implements Runnable {

	final ViewPager pager;

	ScrollStateResetRunnable(ViewPager pager) {
		this.pager = pager;
	}

	@Override
	public void run() {
		pager.setScrollState(ViewPager.SCROLL_STATE_IDLE);
		pager.populate();
	}

}
