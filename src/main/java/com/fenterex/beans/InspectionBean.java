package com.fenterex.beans;

import android.content.ContentValues;

/**
 * One inspection item with its selection state and optional remark values. Unlike the other beans
 * here it is not Serializable, and its ContentValues field ties it to the Android framework.
 */
public class InspectionBean
{
	/**
	 * Defaults to false, so a new item starts unselected.
	 */
	private boolean isSelected;
	/**
	 * @return the isSelected
	 */
	public boolean isSelected()
	{
		return isSelected;
	}

	/**
	 * @param isSelected the isSelected to set
	 */
	public void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}

	private String inspectionName;
	private String inspectionEventId;
	private String inspectionEventValue;
	/**
	 * @param inspectionGroupName the inspectionGroupName to set
	 */
	public void setInspectionGroupName(String inspectionGroupName)
	{
		this.inspectionGroupName = inspectionGroupName;
	}

	private String inspectionGroupName;

	/**
	 * @return the inspectionName
	 */
	public String getInspectionName()
	{
		return inspectionName;
	}

	/**
	 * @param inspectionName the inspectionName to set
	 */
	public void setInspectionName(String inspectionName)
	{
		this.inspectionName = inspectionName;
	}

	/**
	 * @return the inspectionEventId
	 */
	public String getInspectionEventId()
	{
		return inspectionEventId;
	}

	/**
	 * @param inspectionEventId the inspectionEventId to set
	 */
	public void setInspectionEventId(String inspectionEventId)
	{
		this.inspectionEventId = inspectionEventId;
	}

	/**
	 * @return the inspectionEventValue
	 */
	public String getInspectionEventValue()
	{
		return inspectionEventValue;
	}

	/**
	 * @param inspectionEventValue the inspectionEventValue to set
	 */
	public void setInspectionEventValue(String inspectionEventValue)
	{
		this.inspectionEventValue = inspectionEventValue;
	}

	/**
	 * @return the inspectionGroupName
	 */
	public String getInspectionGroupName()
	{
		return inspectionGroupName;
	}
	
	/**
	 * Null until set, so callers must check for null before reading remark values.
	 */
	private ContentValues remarkContentValues = null;

	/**
	 * @return the remarkContentValues
	 */
	public ContentValues getRemarkContentValues() {
		return remarkContentValues;
	}

	/**
	 * @param remarkContentValues the remarkContentValues to set
	 */
	public void setRemarkContentValues(ContentValues remarkContentValues) {
		// Keeps the caller's instance, so later changes to that ContentValues object show up here
		// too.
		this.remarkContentValues = remarkContentValues;
	}
}
