/*
 * Callback contract: implementers supply notifyAccountChange(), taking no arguments and returning
 * nothing.
 */
package com.garlerel.zhwl.interfaces;

public interface IAccountDataChangeListener {
	
	void notifyAccountChange();
	
}
