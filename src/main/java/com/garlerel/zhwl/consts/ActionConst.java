/*
 * Holds the intent action name for changes in the main screen's message count.
 */
package com.garlerel.zhwl.consts;

public class ActionConst {

	//MainActivity显示在消息栏的数目Action
	public static final String ActionMainMessageChange="mainMessageChange";
}
