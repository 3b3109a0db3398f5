/*
 * Empty class with no members, fields or behaviour.
 */
package com.fenterex.student;

public class StudentQrCodeActivity{
}
