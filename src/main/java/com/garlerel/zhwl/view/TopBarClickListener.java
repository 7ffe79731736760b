/*
 * Callback contract with one method for each top-bar button, left and right.
 */
package com.garlerel.zhwl.view;

/**
 * 顶部栏左右按钮的点击事件
 */
public interface TopBarClickListener {

	void leftBtnClick();

	void rightBtnClick();
}
