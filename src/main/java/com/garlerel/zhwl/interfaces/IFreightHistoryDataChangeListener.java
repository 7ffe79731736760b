/*
 * Callback contract: implementers supply notifyFreightHistoryChange(), taking no arguments and
 * returning nothing.
 */
package com.garlerel.zhwl.interfaces;

public interface IFreightHistoryDataChangeListener {
	
	void notifyFreightHistoryChange();
	
}
