/*
 * Defines the closed, swiping or open status values and the left or right edge choices.
 */
package com.elmerio.xicheclient.view.show;

public class ShowLayout {
	public enum Status{
		Close,Swiping,Open
	}
	
	public enum ShowEdge{
		Left,Right
	}
}
