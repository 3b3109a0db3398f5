/*
 * Callback through which pop-up dialogs return a captured name, address or password to their
 * caller, tagged with the caller's requestCode.
 */
package com.fenterex.popup;

public interface CommonPopUpInterface {

	public void getNameFromInterface(int requestCode, String fname,
			String mname, String lname, String relation);

	public void getAddressFromInterface(int requestCode, String address1, String address2,
			String address3, String address4,String pin, String city,String district,
			String state, String country, double latitue , double longitutde, String fullAddress);

	public void getPasswordFromInterface(int requestCode, String oldPassword);
}
