package com.fenterex.beans;

import java.io.Serializable;

/**
 * Serializable tag record. No serialVersionUID is declared, so the default one derived from the
 * class structure changes with any member change and breaks earlier serialized copies.
 */
public class TagDetailBean implements Serializable {
	private String engagedTagId;
	private String tagCompanyId;
	private String tagNo;
	private String tagDescription;
	private String tagId;
	private String tagStatus;
	private String tagTypeId;
	/**
	 * Set independently of tagTypeId; nothing in this class keeps the two in step.
	 */
	private String tagTypeVal;
	private String holderId;

	/**
	 * @return the holderId
	 */
	public String getHolderId() {
		return holderId;
	}

	/**
	 * @param holderId the holderId to set
	 */
	public void setHolderId(String holderId) {
		this.holderId = holderId;
	}

	/**
	 * @return the holderIdentifier
	 */
	public String getHolderIdentifier() {
		return holderIdentifier;
	}

	/**
	 * @param holderIdentifier the holderIdentifier to set
	 */
	public void setHolderIdentifier(String holderIdentifier) {
		this.holderIdentifier = holderIdentifier;
	}

	private String holderIdentifier;

	/**
	 * @return the tagTypeVal
	 */
	public String getTagTypeVal() {
		return tagTypeVal;
	}

	/**
	 * @param tagTypeVal
	 *            the tagTypeVal to set
	 */
	public void setTagTypeVal(String tagTypeVal) {
		this.tagTypeVal = tagTypeVal;
	}

	/**
	 * @return the engagedTagId
	 */

	public String getEngagedTagId() {

		return engagedTagId;
	}

	/**
	 * @param engagedTagId
	 *            the engagedTagId to set
	 */

	public void setEngagedTagId(final String engagedTagId) {

		// The only setter in this class that turns null into an empty string. All other tag and
		// holder fields keep null as given.
		this.engagedTagId = engagedTagId == null ? "" : engagedTagId;
	}

	/**
	 * @return the tagCompanyId
	 */

	public String getTagCompanyId() {

		return tagCompanyId;
	}

	/**
	 * @param tagCompanyId
	 *            the tagCompanyId to set
	 */

	public void setTagCompanyId(final String tagCompanyId) {

		this.tagCompanyId = tagCompanyId;
	}

	/**
	 * @return the tagNo
	 */

	public String getTagNo() {

		return tagNo;
	}

	/**
	 * @param tagNo
	 *            the tagNo to set
	 */

	public void setTagNo(final String tagNo) {

		this.tagNo = tagNo;
	}

	/**
	 * @return the tagDescription
	 */

	public String getTagDescription() {

		return tagDescription;
	}

	/**
	 * @param tagDescription
	 *            the tagDescription to set
	 */

	public void setTagDescription(final String tagDescription) {

		this.tagDescription = tagDescription;
	}

	/**
	 * @return the tagId
	 */

	public String getTagId() {

		return tagId;
	}

	/**
	 * @param tagId
	 *            the tagId to set
	 */

	public void setTagId(final String tagId) {

		this.tagId = tagId;
	}

	/**
	 * @return the tagStatus
	 */

	public String getTagStatus() {

		return tagStatus;
	}

	/**
	 * @param tagStatus
	 *            the tagStatus to set
	 */

	public void setTagStatus(final String tagStatus) {

		this.tagStatus = tagStatus;
	}

	/**
	 * @return the tagTypeId
	 */

	public String getTagTypeId() {

		return tagTypeId;
	}

	/**
	 * @param tagTypeId
	 *            the tagTypeId to set
	 */

	public void setTagTypeId(final String tagTypeId) {

		this.tagTypeId = tagTypeId;
	}

}
