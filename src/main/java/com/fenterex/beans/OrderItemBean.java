/*
 * Serializable holder for one order line, so a line or its order's list can be put in an Intent or
 * Bundle. Quantities, ids and the comment stay as text, and each setter stores whatever it is
 * given.
 */
package com.fenterex.beans;

import java.io.Serializable;

/**
 * One line of an order (TBL_ORDER_LINE). Quantities are kept as text as they are read and
 * entered; imageName is the file name of the photo taken of the line, if any.
 */
public class OrderItemBean implements Serializable {

	/**
	 * Fixed at 1, so serialized beans still read back after compatible changes such as added
	 * fields.
	 */
	private static final long serialVersionUID = 1L;

	private String lineId;
	private String lineNumber;
	private String itemId;
	private String itemNumber;
	private String itemDescription;
	private String orderQuantity;
	/**
	 * Accepted and rejected quantities start null; DispatchOrderListAdapter turns null into "" and
	 * writes the trimmed text back on each edit.
	 */
	private String acceptedQuantity;
	private String rejectedQuantity;
	/**
	 * Holds the comment text itself, which is matched by exact string against the comment choices.
	 */
	private String itemComment;
	private String headerId;
	private String imageName;

	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public void setLineNumber(String lineNumber) {
		this.lineNumber = lineNumber;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public void setItemNumber(String itemNumber) {
		this.itemNumber = itemNumber;
	}

	public String getItemDescription() {
		return itemDescription;
	}

	public void setItemDescription(String itemDescription) {
		this.itemDescription = itemDescription;
	}

	public String getOrderQuantity() {
		return orderQuantity;
	}

	public void setOrderQuantity(String orderQuantity) {
		this.orderQuantity = orderQuantity;
	}

	public String getAcceptedQuantity() {
		return acceptedQuantity;
	}

	public void setAcceptedQuantity(String acceptedQuantity) {
		this.acceptedQuantity = acceptedQuantity;
	}

	public String getRejectedQuantity() {
		return rejectedQuantity;
	}

	public void setRejectedQuantity(String rejectedQuantity) {
		this.rejectedQuantity = rejectedQuantity;
	}

	public String getItemComment() {
		return itemComment;
	}

	public void setItemComment(String itemComment) {
		this.itemComment = itemComment;
	}

	public String getHeaderId() {
		return headerId;
	}

	public void setHeaderId(String headerId) {
		this.headerId = headerId;
	}

	public String getImageName() {
		return imageName;
	}

	/**
	 * Set from the camera result through the pending line of the order's row.
	 */
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
}
