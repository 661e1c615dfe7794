/*
 * Holds two nested enums: a Close/Swiping/Open status and a Left/Right edge.
 */
package com.elmerio.xicheclient.ui.view.show;

/**
 * 侧滑，可打开
 * 
 *
 */
public class ShowLayout {
	/**
	 * 状态
	 */
	public enum Status {
		Close, Swiping, Open
	}
	/**
	 * 方向
	 */
	public enum ShowEdge {
		Left, Right
	}
}
