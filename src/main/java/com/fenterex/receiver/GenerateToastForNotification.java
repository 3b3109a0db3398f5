/*
 * Shows the "Message" extra of a broadcast as a long toast after opening a screen: the driver
 * dashboard when a company id is stored, otherwise the main activity.
 */
package com.fenterex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.fenterex.activity.MainActivity;
import com.fenterex.driver.DriverDashBoardActivity;
import com.fenterex.preferences.AppPreferences;

public class GenerateToastForNotification extends BroadcastReceiver 
{
	AppPreferences mpref ; 
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		mpref = AppPreferences.getAppPreferences(context);
		
		// A broadcast without extras makes getExtras return null and this line throw.
		String message=intent.getExtras().getString("Message");
		Log.i("info", message);
		
		if(!mpref.getStringValue("company_id", "").equals(""))
		{
			 Intent i1 = new Intent(context,DriverDashBoardActivity.class);
			 // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK.
			 i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 context.startActivity(i1);
			 Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
		else
		{
			Intent i1 = new Intent(context,MainActivity.class);
			i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i1);
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}
}
