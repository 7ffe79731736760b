/*
 * Callback contract: implementers supply notifyGoodsChange(), taking no arguments and returning
 * nothing.
 */
package com.garlerel.zhwl.interfaces;

public interface IGoodsDataChangeListener {
	
	void notifyGoodsChange();
	
}
