/*
 * Callback contract: implementers supply notifyMessageChange(), taking no arguments and returning
 * nothing.
 */
package com.garlerel.zhwl.interfaces;

public interface IMessageChangeListener {
	
	void notifyMessageChange();
	
}
