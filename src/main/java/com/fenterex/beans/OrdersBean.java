/*
 * Serializable holder for one order with its dispatch and stop keys, customer, flags and lines.
 * getItemList returns the stored list itself, not a copy, so the order adapter's edits to lines
 * are edits to this order.
 */
package com.fenterex.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One order to deliver at a dispatch stop, with its customer and its lines. podFlag is "Y" once
 * a proof of delivery is stored for it.
 */
public class OrdersBean implements Serializable {

	/**
	 * Version 1 for Java serialization; the item list goes with it because OrderItemBean is
	 * Serializable too.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * orderid is the number shown as "Order # ...", while orderHeaderId is the key sent with a
	 * line photo.
	 */
	private String orderid;
	private String orderHeaderId;
	private String customerFName;
	private String customerMName;
	private String customerLName;
	private String customerPhoneNumber;
	private String stopAddress;
	private String dispatchId;
	private String dispatchStopId;
	/**
	 * Flags are Strings, not booleans. The order adapter treats podFlag "Y" in any letter case as
	 * locked, and anything else, null included, as editable.
	 */
	private String dropOffFlag;
	private String shippingInstructions;
	private String packingInstructions;
	private String podFlag;
	/**
	 * Null until setItemList is called; the order adapter iterates it without a null check, so it
	 * must be set, even if empty, before use.
	 */
	private ArrayList<OrderItemBean> itemList;

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getOrderHeaderId() {
		return orderHeaderId;
	}

	public void setOrderHeaderId(String orderHeaderId) {
		this.orderHeaderId = orderHeaderId;
	}

	public String getCustomerFName() {
		return customerFName;
	}

	public void setCustomerFName(String customerFName) {
		this.customerFName = customerFName;
	}

	public String getCustomerMName() {
		return customerMName;
	}

	public void setCustomerMName(String customerMName) {
		this.customerMName = customerMName;
	}

	public String getCustomerLName() {
		return customerLName;
	}

	public void setCustomerLName(String customerLName) {
		this.customerLName = customerLName;
	}

	public void setCustomerPhoneNumber(String customerPhoneNumber) {
		this.customerPhoneNumber = customerPhoneNumber;
	}

	public void setStopAddress(String stopAddress) {
		this.stopAddress = stopAddress;
	}

	public String getDispatchId() {
		return dispatchId;
	}

	public void setDispatchId(String dispatchId) {
		this.dispatchId = dispatchId;
	}

	public String getDispatchStopId() {
		return dispatchStopId;
	}

	public void setDispatchStopId(String dispatchStopId) {
		this.dispatchStopId = dispatchStopId;
	}

	public String getDropOffFlag() {
		return dropOffFlag;
	}

	public void setDropOffFlag(String dropOffFlag) {
		this.dropOffFlag = dropOffFlag;
	}

	public void setShippingInstructions(String shippingInstructions) {
		this.shippingInstructions = shippingInstructions;
	}

	public void setPackingInstructions(String packingInstructions) {
		this.packingInstructions = packingInstructions;
	}

	public String getPodFlag() {
		return podFlag;
	}

	public void setPodFlag(String podFlag) {
		this.podFlag = podFlag;
	}

	public ArrayList<OrderItemBean> getItemList() {
		return itemList;
	}

	/**
	 * Keeps the list passed in, not a copy, so later changes to that list show through.
	 */
	public void setItemList(ArrayList<OrderItemBean> itemList) {
		this.itemList = itemList;
	}
}
