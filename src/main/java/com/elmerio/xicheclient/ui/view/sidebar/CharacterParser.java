package com.elmerio.xicheclient.ui.view.sidebar;

/**
 * 拼音工具：调用方只创建它，品牌首字母取自服务器的 brand_letter，故无转换方法
 */
public class CharacterParser {
}
