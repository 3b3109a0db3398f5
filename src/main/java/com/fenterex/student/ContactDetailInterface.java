/*
 * Callback that receives one contact row's names, numbers, RFID and driver status for a list
 * position.
 */
package com.fenterex.student;

public interface ContactDetailInterface 
{
	public void getContactDetails(int position, String studentName, String studentContact, String studentRFID, String fatherName, String fatherContact, String driverName, String driverStatus);
}
