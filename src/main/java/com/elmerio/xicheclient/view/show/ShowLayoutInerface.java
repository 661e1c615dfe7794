/*
 * Declares a single query that reports a layout's current ShowLayout status.
 */
package com.elmerio.xicheclient.view.show;

public interface ShowLayoutInerface {
	public ShowLayout.Status getCurrentStatus();
}
