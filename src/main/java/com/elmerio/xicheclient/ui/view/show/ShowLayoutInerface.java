package com.elmerio.xicheclient.ui.view.show;

/**
 * 接口
 * 
 *
 */
public interface ShowLayoutInerface {
	/**
	 * 获取当前状态
	 * @return 返回当前的状态
	 */
	public ShowLayout.Status getCurrentStatus();
}
