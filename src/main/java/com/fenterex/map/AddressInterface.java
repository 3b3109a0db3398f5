/*
 * Callback receiving a reverse-geocoded address in parts, plus a found flag and caller context.
 */
package com.fenterex.map;

import android.widget.TextView;

public interface AddressInterface {
	
	public void getAddress(String address1, String address2, String city, String state, String country, String postalCode, String fullAddress,TextView textView,long id,boolean isAddressFound);

}
