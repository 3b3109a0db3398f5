/*
 * Callback through which RemarkFunctions hands back finished remark values, their type and list
 * position.
 */
package com.fenterex.remark;

import android.content.ContentValues;

public interface RemarkInterface {
	public void getRemarkId(ContentValues contentValues,String type,int position);
}
