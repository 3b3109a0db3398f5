/*
 * Shows one device read-only. It takes the DeviceBean passed as the "deviceBean" serializable
 * extra, copies its name, UDID, model, carrier and description into five text fields, and disables
 * each field so none can be edited.
 */
package com.fenterex.admin;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fenterex.R;
import com.fenterex.beans.DeviceBean;
import com.fenterex.misc.ClearableEditText;

import java.io.Serializable;

public class DeviceDetailActivity extends Activity {

	private DeviceBean devicebean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_detail);

		Serializable serializable_device = getIntent().getSerializableExtra(
				"deviceBean");
		// The caller must have put a DeviceBean under "deviceBean". If that extra is missing,
		// devicebean is null and the first getter call below throws.
		devicebean = (DeviceBean) serializable_device;

		ClearableEditText edt_device_name = (ClearableEditText) findViewById(R.id.edt_device_name);
		ClearableEditText edt_device_udid = (ClearableEditText) findViewById(R.id.edt_device_udid);
		ClearableEditText edt_device_model = (ClearableEditText) findViewById(R.id.edt_device_model);
		ClearableEditText edt_device_carrier = (ClearableEditText) findViewById(R.id.edt_device_carrier);
		ClearableEditText edt_device_description = (ClearableEditText) findViewById(R.id.edt_device_description);

		edt_device_name.setText(devicebean.getDeviceSystemName());
		edt_device_udid.setText(devicebean.getDeviceUdid());
		edt_device_model.setText(devicebean.getDeviceModel());
		edt_device_carrier.setText(devicebean.getDeviceCarrierName());
		edt_device_description.setText(devicebean.getDeviceDesc());

		// The fields are disabled only after filling, so they show the values but take no input.
		edt_device_name.setEnabled(false);
		edt_device_udid.setEnabled(false);
		edt_device_model.setEnabled(false);
		edt_device_carrier.setEnabled(false);
		edt_device_description.setEnabled(false);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
