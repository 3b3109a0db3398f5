/*
 * Shows AlertDialogs on the object passed to the constructor, which must be a Context because each
 * method casts it. When a button is pressed, reflection looks up a public method named by
 * callBackFunc on that same object, taking one Boolean, and calls it with true for the main button
 * or false for the "No" button. The alert field holds the dialog most recently built by showAlert
 * or showSingleButtonAlert and is set to null when one of its buttons is clicked.
 */
package com.fenterex.misc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.lang.reflect.Method;

public class CustomAlertDialog
{
	private AlertDialog alert;
	/**
	 * Serves both as the Context for the builder and as the target of the reflective callback, so
	 * it must be an object that is both, typically an Activity.
	 */
	private Object obj;
	/**
	 * A requestCode equal to this value adds a "No" button to showAlert; any other value gives a
	 * single-button dialog.
	 */
	public static final int NEGATIVE_ALERT = 1002;
	
	public CustomAlertDialog(Object obj)
	{
		this.obj = obj;
	}
	
	public void showAlert(String title,String message,int requestCode,int iconDrawable,String positiveBtnName,String negativeBtnName,final String callBackFunc)
	{
		// Throws ClassCastException here if obj is not a Context.
		alert = new AlertDialog.Builder((Context) obj).create();
		alert.setTitle(title);
		alert.setMessage(message);
		
		if(iconDrawable != 0)
			alert.setIcon(iconDrawable);
		
		// The caller's positive label goes on the neutral button slot, so it is placed where the
		// platform puts neutral buttons.
		alert.setButton(alert.BUTTON_NEUTRAL,positiveBtnName,new DialogInterface.OnClickListener() 
		{
			@SuppressWarnings("unchecked")
			public void onClick(DialogInterface mDialog, int which) 
			{
				if(callBackFunc != null && !callBackFunc.equalsIgnoreCase(""))
				{
					try
                     {
                       Method callBackMethod;
					   // getMethod finds only public methods, including inherited ones, whose
					   // parameter is exactly java.lang.Boolean; a method taking a primitive
					   // boolean is not matched. invoke autoboxes true.
					   callBackMethod =obj.getClass().getMethod(callBackFunc,Boolean.class);
					   callBackMethod.invoke(obj,true);	
                     }
					  catch(NoSuchMethodException exception)
					  {
						  exception.printStackTrace();	              
					  }
                    catch(Exception exception)
                     {
                     	exception.printStackTrace();
                     }
				}
				
				if(mDialog != null)
					mDialog.dismiss();
				
				if(alert != null)
					alert = null;
			}
		});
		
		if(requestCode == NEGATIVE_ALERT)
		{
			// Unlike the positive handler, this one dismisses the dialog and clears alert before
			// running the callback, which then receives false.
			alert.setButton(alert.BUTTON_NEGATIVE,"No",new DialogInterface.OnClickListener()
			{	
				public void onClick(DialogInterface mDialog, int which)
				{
					if(mDialog != null)
						mDialog.dismiss();
					
					if(alert != null)
						alert = null;
					
					if(callBackFunc != null && !callBackFunc.equalsIgnoreCase(""))
					{
						try
	                     {
	                       Method callBackMethod;
	                       callBackMethod = obj.getClass().getMethod(callBackFunc,Boolean.class);
	                       callBackMethod.invoke(obj,false);	
	                     }
						  catch(NoSuchMethodException exception)
						  {
							  exception.printStackTrace();	              
						  }
	                    catch(Exception exception)
	                     {
	                     	exception.printStackTrace();
	                     }
					}
				  }
			  });
		}
		
		
		alert.show();
	}
	
	/**
	 * Same as showAlert without the negative button; requestCode has no effect here.
	 */
	public void showSingleButtonAlert(String title,String message,int requestCode,int iconDrawable,String positiveBtnName,final String callBackFunc)
	{
		alert = new AlertDialog.Builder((Context) obj).create();
		alert.setTitle(title);
		alert.setMessage(message);
		if(iconDrawable != 0)
			alert.setIcon(iconDrawable);
		alert.setButton(alert.BUTTON_NEUTRAL,positiveBtnName,new DialogInterface.OnClickListener() 
		{
			@SuppressWarnings("unchecked")
			public void onClick(DialogInterface mDialog, int which) 
			{
				if(callBackFunc != null && !callBackFunc.equalsIgnoreCase(""))
				{
					try
                     {
                       Method callBackMethod;
					   callBackMethod =obj.getClass().getMethod(callBackFunc,Boolean.class);
					   callBackMethod.invoke(obj,true);	
                     }
					  catch(NoSuchMethodException exception)
					  {
						  exception.printStackTrace();	              
					  }
                    catch(Exception exception)
                     {
                     	exception.printStackTrace();
                     }
				}
				
				if(mDialog != null)
					mDialog.dismiss();
				
				if(alert != null)
					alert = null;
			}
		});		
		alert.show();
	}
	/**
	 * Uses a local dialog with a fixed title and "Ok" button and no callback, so it leaves the
	 * alert field untouched.
	 */
	public void alertDialog(String msg)
	{
		AlertDialog alert=new AlertDialog.Builder((Context) obj).create();
		alert.setTitle("Alert!");
		alert.setMessage(msg);
		alert.setButton(alert.BUTTON_POSITIVE,"Ok", new DialogInterface.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int which) 
		    {
			   dialog.dismiss();
            }
	     });
	    alert.show();
	}
	
	
}
