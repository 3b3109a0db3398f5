/*
 * Holds a Context and its application object cast to ApplicationClass; it defines nothing beyond
 * the constructor.
 */
package com.fenterex.backGroundServices;

import android.content.Context;

import com.fenterex.misc.ApplicationClass;

public class UpdateDriverLog 
{
	
	private ApplicationClass app;
	private Context context;
	
	
	public UpdateDriverLog(Context context) {
		
		this.context=context;
		app=(ApplicationClass)context.getApplicationContext();
	}
	
	
}
