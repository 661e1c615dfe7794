/*
 * Declares how to open or close a SwipeLayout and read its current SwipeLayout.Status.
 */
package com.elmerio.xicheclient.view.swipe;

public interface SwipeLayoutInterface {
	void open();
	void close();
	SwipeLayout.Status getCurrentStatus();
}
