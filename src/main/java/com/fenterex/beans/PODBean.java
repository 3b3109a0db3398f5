package com.fenterex.beans;

/**
 * Proof of delivery of one order as stored in TBL_PODS: signee, relation, comment and the file
 * name of the signature image.
 */
public class PODBean {

	private String signneFname;
	private String signeeLname;
	private String relation;
	private String comment;
	private String signature;

	public String getSignneFname() {
		return signneFname;
	}

	public void setSignneFname(String signneFname) {
		this.signneFname = signneFname;
	}

	public String getSigneeLname() {
		return signeeLname;
	}

	public void setSigneeLname(String signeeLname) {
		this.signeeLname = signeeLname;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
