/*
 * Callback contract with two notifyShipmentChange overloads, one bare and one taking a
 * shipment-number string.
 */
package com.garlerel.zhwl.interfaces;

public interface IShipmentDataChangeListener {
	
	void notifyShipmentChange();

	void notifyShipmentChange(String shipmentNuber);
	
}
