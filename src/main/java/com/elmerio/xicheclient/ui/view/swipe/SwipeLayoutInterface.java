package com.elmerio.xicheclient.ui.view.swipe;

/**
 * swipe 接口
 *
 *
 */
public interface SwipeLayoutInterface {
	/**
	 * 关闭
	 */
	public void close();

	/**
	 * 打开
	 */
	public void open();

	/**
	 * 返回当前状态
	 */
	public SwipeLayout.Status getCurrentStatus();
}
