/*
 * Registers a new company and its admin user, first on the device and then on the server. The
 * screen collects company code, name, email, login name and employee number as text, and gathers
 * name, password and address through popups whose callbacks fill the fragment's fields. On submit
 * it validates the input and asks the server whether the company or user already exists. On
 * success it inserts company, user, address, profile and geofence rows locally, sends the rows not
 * yet synced to the server, and writes the returned server ids back. The progress dialog created
 * on submit is shared by every later step, and each ending branch dismisses it.
 */
package com.fenterex.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenterex.R;
import com.fenterex.dao.CommonDao;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.database.DataBaseHelper;
import com.fenterex.misc.ApplicationClass;
import com.fenterex.misc.ClearableEditText;
import com.fenterex.misc.CommonFunction;
import com.fenterex.misc.CustomAlertDialog;
import com.fenterex.misc.DateTimeConverterFunction;
import com.fenterex.misc.GeoFenceWebServiceMethod;
import com.fenterex.misc.ValidateFields;
import com.fenterex.popup.CommonPopUpInterface;
import com.fenterex.popup.PopUp;
import com.fenterex.webservice.WebServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * The fragment is its own listener for clicks, focus changes and spinner selection, and its own
 * callback for the popups. It is also the object handed to WebServiceHandler, whose replies arrive
 * in checkCompany and handleCompanyDataSync.
 */
public class SignUpFragment extends Fragment implements OnClickListener, OnFocusChangeListener, CommonPopUpInterface, OnItemSelectedListener {

    /**
     * Root of the inflated layout; every later findViewById goes through it, so it must be set in
     * onCreateView before any other method runs.
     */
    private View sign_in;
    /**
     * Kept as fields because onFocusChange copies the email into the login name, and the submit,
     * local-insert and server-check steps all read both.
     */
    private ClearableEditText edt_company_email, edt_company_loginName;
    /**
     * Filled only by the getXFromInterface popup callbacks. They start empty, so each popup opens
     * blank until the user has entered a value once, and signUpCompanyAtlocally writes whatever
     * they hold at that moment.
     */
    private String firstName = "", middleName = "", lastName = "", password = "", address1 = "", address2 = "", state_id = "", country_id = "", country_name = "", state_name = "", geofence_name = "", city = "", zipCode = "";
    /**
     * Created and shown in getCompanySignUpValues just before the existence check; checkCompany,
     * syncCompanySignUp, handleCompanyDataSync and signUpCompanyAtlocally dismiss it when their
     * branch ends the flow.
     */
    private ProgressDialog progress_dialog;
    /**
     * A field rather than a local, so keys put by an earlier attempt stay in it until
     * signUpCompanyAtlocally overwrites them with the same keys.
     */
    ContentValues addressValues = new ContentValues();
    private final String NAMESPACE = "";
    /**
     * Set by onItemSelected from the package spinner and stored as COMPANY_ACCESS_LEVEL_ID on the
     * company row, then sent to the server from the view column COMPANY_ACCESS_LEVEL_ID.
     */
    long access_id;
    String access_name;
    /**
     * Application object passed to every popup's showPopUp.
     */
    ApplicationClass app = null;
    /**
     * The spinner adapter reads this cursor for as long as the view exists, so the helper and
     * cursor are kept here and closed in onDestroyView instead of right after the query.
     */
    private DataBaseHelper packageDbManager;
    private Cursor packageCursor;

    /**
     * Inflates the form, marks five fields mandatory, routes the name, password and address fields
     * to their popups on both click and focus, and loads the package list. The login name field
     * gets only a focus listener, and the email field gets none.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sign_in = inflater.inflate(R.layout.sign_up_companyinfo1, null);
        ClearableEditText edt_company_employee_name = sign_in.findViewById(R.id.edt_company_employee_name);
        ClearableEditText edt_company_employee_password = sign_in.findViewById(R.id.edt_company_employee_password);
        ClearableEditText edt_company_address = sign_in.findViewById(R.id.edt_company_address);
        edt_company_loginName = sign_in.findViewById(R.id.edt_company_employee_login_name);
        edt_company_email = sign_in.findViewById(R.id.edt_company_email);
        Button btn_submit = sign_in.findViewById(R.id.btn_submit);

        // Company code, company name and employee number are marked mandatory later, when submit
        // is pressed in getCompanySignUpValues.
        edt_company_employee_name.setMandatory();
        edt_company_employee_password.setMandatory();
        edt_company_address.setMandatory();
        edt_company_loginName.setMandatory();
        edt_company_email.setMandatory();

        // Wiring both focus and click means a popup opens on the first tap that gives focus and
        // again on later taps while the field already has focus.
        edt_company_loginName.setOnFocusChangeListener(this);
        edt_company_employee_name.setOnFocusChangeListener(this);
        edt_company_employee_password.setOnFocusChangeListener(this);
        edt_company_address.setOnFocusChangeListener(this);

        edt_company_employee_name.setOnClickListener(this);
        edt_company_employee_password.setOnClickListener(this);
        edt_company_address.setOnClickListener(this);

        btn_submit.setOnClickListener(this);
        // Must run before any popup is opened, since every showPopUp call passes this object.
        app = (ApplicationClass) getActivity().getApplicationContext();
        // Relies on sign_in being assigned above, because getCompanyPackage looks up the spinner
        // through it.
        getCompanyPackage();
        return sign_in;
    }

    /**
     * Closes the cursor that backs the package spinner, then the helper that produced it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (packageCursor != null)
            packageCursor.close();
        if (packageDbManager != null)
            packageDbManager.close();
    }

    /**
     * Fills the package spinner from a local query and makes the fragment its selection listener.
     */
    private void getCompanyPackage() {
        Spinner edt_package = sign_in.findViewById(R.id.edt_company_package);
        String[] from = {"TYPE_NAME"};
        int[] to = {android.R.id.text1};

        // SimpleCursorAdapter needs a column named _id, so both parts alias to it. The first
        // SELECT adds a placeholder row with _id 0, and the rest are the COMPANY_LEVEL rows.
        // onItemSelected ignores _id 0, and submit rejects position 0.
        String sql = "SELECT  0 AS _id,'-- Select Package --' AS TYPE_NAME UNION ALL "
                + "SELECT TYPE_ID as _id, TYPE_NAME FROM VW_DROPDOWN WHERE SOURCE_NAME = 'COMPANY_LEVEL'";
        DataBaseHelper dbManager = new DataBaseHelper(getActivity());
        Cursor cursor = dbManager.getCursor(sql);
        packageDbManager = dbManager;
        packageCursor = cursor;

        // Shows TYPE_NAME of each row in the standard text1 view of the dropdown item layout.
        SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, cursor, from, to, CursorAdapter.FLAG_AUTO_REQUERY);
        edt_package.setAdapter(mAdapter);
        edt_package.setOnItemSelectedListener(this);
    }

    /**
     * Dispatches taps: submit starts validation, and the three popup fields reopen their popups.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit: {
                getCompanySignUpValues();
                break;
            }
            case R.id.edt_company_employee_name: {
                callNamePopUp();
                break;
            }
            case R.id.edt_company_employee_password: {
                callPasswordPopUp();
                break;
            }
            case R.id.edt_company_address: {
                callAddressPopUp();
                break;
            }
        }
    }

    /**
     * Acts only when a view gains focus. When the login name field gains focus, it is overwritten
     * with the current email text, so a login name typed earlier is replaced each time focus
     * returns to it.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            switch (v.getId()) {
                case R.id.edt_company_employee_name: {
                    callNamePopUp();
                    break;
                }
                case R.id.edt_company_employee_login_name: {
                    edt_company_loginName.setText(edt_company_email.getText().toString());
                    break;
                }
                case R.id.edt_company_employee_password: {
                    callPasswordPopUp();
                    break;
                }
                case R.id.edt_company_address: {
                    callAddressPopUp();
                    break;
                }
            }
        }
    }

    /**
     * Opens the password popup. When no password is stored it passes a null map so the popup
     * starts empty. Otherwise both PASSWORD and CONFIRM_PASSWORD are prefilled with the stored
     * value under the key PASSWORD. Exceptions are only printed.
     */
    private void callPasswordPopUp() {
        try {
            Map<String, Map<String, String>> driverPasswordMap = new HashMap<>();
            // The emptiness test decides between a blank popup and a prefilled one.
            if (this.password == null || this.password.equalsIgnoreCase("")) {
                driverPasswordMap = null;
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("PASSWORD", this.password);
                map.put("CONFIRM_PASSWORD", this.password);
                driverPasswordMap.put("PASSWORD", map);
            }
            // The result comes back through getPasswordFromInterface.
            PopUp pwdPopUp = new PopUp(R.id.edt_driver_password_init, this, getActivity(),
                    driverPasswordMap, 1);
            pwdPopUp.showPopUp(app);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the address popup, prefilled under the key ADDRESS with the seven stored parts only
     * when address1 is non-empty. If address1 is empty, the other stored parts are not passed even
     * when set. The result returns through getAddressFromInterface.
     */
    private void callAddressPopUp() {
        try {
            Map<String, Map<String, String>> addressMap = new HashMap<>();
            if (this.address1 == null || this.address1.equalsIgnoreCase("")) {
                addressMap = null;
            } else {
                Map<String, String> map = new HashMap<>();

                map.put("ADDRESS1", this.address1);
                map.put("ADDRESS2", this.address2);
                map.put("CITY", this.city);
                map.put("ZIP_CODE", this.zipCode);
                map.put("COUNTRY_NAME", this.country_name);
                map.put("STATE_NAME", this.state_name);
                map.put("GEOFENCE_NAME", geofence_name);
                addressMap.put("ADDRESS", map);
            }

            PopUp addressPopUp = new PopUp(R.id.edt_driver_address1_init, this, getActivity(),
                    addressMap, 3);
            addressPopUp.showPopUp(app);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the name popup. Whether it is prefilled depends on firstName alone, and the three
     * parts go under the key NAME. The result returns through getNameFromInterface.
     */
    private void callNamePopUp() {
        try {
            Map<String, Map<String, String>> driverNameMap = new HashMap<>();
            if (this.firstName == null || this.firstName.equalsIgnoreCase("")) {
                driverNameMap = null;
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("FIRST_NAME", this.firstName);
                map.put("MIDDLE_NAME", this.middleName);
                map.put("LAST_NAME", this.lastName);
                driverNameMap.put("NAME", map);
            }
            PopUp namePopUp = new PopUp(R.id.edt_driver_name_init, this, getActivity(),
                    driverNameMap, 2);
            namePopUp.showPopUp(app);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Submit handler. It clears the error highlights, marks the remaining fields mandatory, checks
     * the package spinner, and runs the mandatory-field validation over the whole view. Only when
     * both checks pass and a network is available does it show the progress dialog and start the
     * server existence check. Any failure stops here with only the highlights or an alert.
     */
    public void getCompanySignUpValues() {
        try {
            ClearableEditText edt_company_employee_no = sign_in.findViewById(R.id.edt_company_employee_no);
            ClearableEditText edt_company_employee_name = sign_in.findViewById(R.id.edt_company_employee_name);
            ClearableEditText edt_company_employee_password = sign_in.findViewById(R.id.edt_company_employee_password);
            ClearableEditText edt_company_address = sign_in.findViewById(R.id.edt_company_address);
            ClearableEditText edt_company_code = sign_in.findViewById(R.id.edt_company_code);
            ClearableEditText edt_company_name = sign_in.findViewById(R.id.edt_company_name);

            // Resetting every background first clears error highlights left from a previous submit
            // before the checks mark fields again.
            edt_company_employee_no.setBackgroundResource(R.drawable.edittext_boundary);
            edt_company_code.setBackgroundResource(R.drawable.edittext_boundary);
            edt_company_name.setBackgroundResource(R.drawable.edittext_boundary);
            edt_company_email.setBackgroundResource(R.drawable.edittext_boundary);
            edt_company_loginName.setBackgroundResource(R.drawable.edittext_boundary);
            edt_company_employee_name.setBackgroundResource(R.drawable.edittext_boundary);
            edt_company_employee_password.setBackgroundResource(R.drawable.edittext_boundary);
            edt_company_address.setBackgroundResource(R.drawable.edittext_boundary);


            edt_company_employee_no.setMandatory();

            edt_company_code.setMandatory();
            edt_company_name.setMandatory();

            Spinner company_package = sign_in.findViewById(R.id.edt_company_package);
            int company_packageId = (int) company_package.getSelectedItemId();
            // The spinner is not a text field, so it gets its own check: position 0 is the
            // placeholder row and is highlighted as an error.
            if (company_package.getSelectedItemPosition() == 0)
                company_package.setBackgroundResource(R.drawable.error_edt_txt_bg);
            else company_package.setBackgroundResource(R.drawable.edittext_boundary);

            // The validation runs and highlights fields even when the package is missing, so the
            // user sees every problem from one press.
            boolean hasNoError = ValidateFields.validateMandatoryFields(getView(), true);
            if (hasNoError && company_package.getSelectedItemPosition() != 0) {
                // Checked before the dialog is created, so the offline path never leaves a dialog
                // open.
                if (CommonFunction.isNetworkAvailable(getActivity())) {
                    progress_dialog = new CommonFunction(getActivity()).showProgressDialog();
                    progress_dialog.show();

                    // ask the server whether the company code, company name or user name already exist
                    Map<String, String> parameter = new HashMap<>();
                    // The three values are sent untrimmed, while signUpCompanyAtlocally trims them
                    // before storing.
                    parameter.put("companyCode", edt_company_code.getText().toString());
                    parameter.put("companyName", edt_company_name.getText().toString());
                    parameter.put("userName", edt_company_loginName.getText().toString());
                    WebServiceHandler webHandler = WebServiceHandler.getServiceInstance(this, getActivity());
                    // The second argument is the name of this fragment's public method
                    // checkCompany, which receives the reply.
                    webHandler.initWebService("checkCompanyExistence", "checkCompany", parameter);

                } else {

                    new CustomAlertDialog(getActivity())
                            .showAlert("Alert!", "No Internet connectivity", 0, R.drawable.ic_alert_red, "OK", "", null);
                }
            }
        } catch (Exception e) {
            Log.i("info", "Exception in getCompanySignUpValues " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Handles the existence-check reply. It reads the "return" entry of the first element in the
     * filtered response. "Success", in any letter case, continues to the local insert with the
     * dialog still showing; any other text is shown verbatim in an alert. An empty list or a
     * missing "return" entry throws, which the catch turns into a dismiss plus a toast.
     */
    @SuppressWarnings("unchecked")
    public void checkCompany(SoapObject res) {

        List<?> list = WebServiceHandler.filterResponseToList(res);

        try {
            String result = ((Map<String, Object>) list.get(0)).get("return").toString();
            Log.i("info", "result " + result);
            if (result.equalsIgnoreCase("Success")) {
                // The dialog is left open because signUpCompanyAtlocally and the server sync that
                // follows continue the same operation.
                signUpCompanyAtlocally();
            } else {
                progress_dialog.dismiss();
                new CustomAlertDialog(getActivity())
                        .showAlert("Alert!", result.toString(), 0, R.drawable.ic_alert_red, "OK", "", null);

            }
        } catch (Exception e) {
            e.printStackTrace();
            progress_dialog.dismiss();
            Toast.makeText(getActivity(), "Company details could not be verified", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the newly created company to the server. It selects the admin rows of this company
     * whose DB_ID is null or blank, meaning not yet synced, and builds one SoapObject per row. The
     * list goes to InitialCompanySignUp, and the reply is delivered to handleCompanyDataSync. If
     * the query returns no rows, nothing is sent.
     */
    private void syncCompanySignUp(String type_id, int company_Id, int user_id, int address_id) {
        Cursor cursor = null;
        DataBaseHelper dbManager = null;
        try {
            List<SoapObject> companyList = new ArrayList<>();
            String webMethod = "InitialCompanySignUp";
            dbManager = new DataBaseHelper(getActivity());
            // type_id and company_Id are placed into the SQL unquoted. The DB_ID condition is what
            // keeps rows already synced from being sent twice.
            String sql = "SELECT * FROM VW_COMPANY_ADMIN_DETAILS"
                    + " where USER_TYPE_ID = " + type_id
                    + " AND (DB_ID IS NULL OR TRIM(DB_ID) = '')"
                    + " AND COMPANY_ID = " + company_Id;
            cursor = dbManager.getCursor(sql);

            if (cursor.moveToFirst()) {
                do {
                    SoapObject companyBean = new SoapObject(NAMESPACE, "Initial_Company_Registration_Array");
                    Log.i("info", "befor getAddressGeofenceData calling");
                    GeoFenceWebServiceMethod geofenceMethod = new GeoFenceWebServiceMethod();
                    // Geofence properties are added to the bean before the address and user
                    // properties, so they come first in the outgoing object.
                    geofenceMethod.getAddressGeofenceData(companyBean, company_Id + "", address_id + "", "COMPANY", getActivity());
                    Log.i("info", "after getAddressGeofenceData calling");
                    companyBean.addProperty("x_Com_Address1", cursor.getString(cursor
                            .getColumnIndex("ADDRESS1")));
                    companyBean.addProperty("x_Com_Address2", cursor.getString(cursor
                            .getColumnIndex("ADDRESS2")));
                    companyBean.addProperty("x_Com_Address3", cursor.getString(cursor
                            .getColumnIndex("ADDRESS3")));
                    companyBean.addProperty("x_Com_Address_Type_Id", cursor.getString(cursor
                            .getColumnIndex("USER_TYPE_ID")));
                    companyBean.addProperty("x_Com_AddressName", cursor.getString(cursor
                            .getColumnIndex("ADDRESS_NAME")));
                    companyBean.addProperty("x_Com_City", cursor.getString(cursor
                            .getColumnIndex("CITY")));
                    companyBean.addProperty("x_Com_code", cursor.getString(cursor
                            .getColumnIndex("COMPANY_CODE")));
                    companyBean.addProperty("x_Com_Country_ID", cursor.getString(cursor
                            .getColumnIndex("COUNTRY_ID")));
                    // Created and updated by are sent as fixed "1", and status is sent as "I"
                    // while the local company row was stored with status "A".
                    companyBean.addProperty("x_Com_Created_By", "1");
                    companyBean.addProperty("x_Com_Created_On", cursor.getString(cursor
                            .getColumnIndex("CREATED_ON")));
                    companyBean.addProperty("x_Com_email", cursor.getString(cursor
                            .getColumnIndex("COMPANY_EMAIL")));
                    companyBean.addProperty("x_Com_End_Date", cursor.getString(cursor
                            .getColumnIndex("END_DATE")));
                    companyBean.addProperty("x_Com_Latitude", cursor.getString(cursor
                            .getColumnIndex("LATITUDE")));
                    companyBean.addProperty("x_Com_Longitude", cursor.getString(cursor
                            .getColumnIndex("LONGITUDE")));
                    companyBean.addProperty("x_Com_name", cursor.getString(cursor
                            .getColumnIndex("COMPANY_NAME")));
                    companyBean.addProperty("x_Com_Source_Code", cursor.getString(cursor
                            .getColumnIndex("SOURCE_CODE")));
                    companyBean.addProperty("x_Com_Start_Date", cursor.getString(cursor
                            .getColumnIndex("START_DATE")));
                    companyBean.addProperty("x_Com_State_ID", cursor.getString(cursor
                            .getColumnIndex("STATE_ID")));
                    companyBean.addProperty("x_Com_Status", "I");
                    companyBean.addProperty("x_Com_Updated_By", "1");
                    companyBean.addProperty("x_Com_Updated_On", cursor.getString(cursor
                            .getColumnIndex("LAST_UPDATED_ON")));
                    companyBean.addProperty("x_Com_ZipCode", cursor.getString(cursor
                            .getColumnIndex("ZIP_CODE")));
                    // The local address, admin and company ids travel with the request and come
                    // back as the x_LOCAL_* values that handleCompanyDataSync uses to find the
                    // rows to update or delete.
                    companyBean.addProperty("x_Local_Address_Id", cursor.getString(cursor
                            .getColumnIndex("ADDRESS_ID")));
                    companyBean.addProperty("x_Local_Admin_Id", cursor.getString(cursor
                            .getColumnIndex("USER_ID")));
                    companyBean.addProperty("x_Local_Com_Id", cursor.getString(cursor
                            .getColumnIndex("COMPANY_ID")));
                    companyBean.addProperty("x_User_Email", cursor.getString(cursor
                            .getColumnIndex("EMAIL_ADDRESS")));
                    companyBean.addProperty("x_User_Emp_No", cursor.getString(cursor
                            .getColumnIndex("EMPLOYEE_NUMBER")));
                    companyBean.addProperty("x_User_FName", cursor.getString(cursor
                            .getColumnIndex("USER_FIRST_NAME")));
                    companyBean.addProperty("x_User_LName", cursor.getString(cursor
                            .getColumnIndex("USER_LAST_NAME")));
                    companyBean.addProperty("x_User_MName", cursor.getString(cursor
                            .getColumnIndex("USER_MIDDLE_NAME")));
                    companyBean.addProperty("x_User_Name", cursor.getString(cursor
                            .getColumnIndex("USER_NAME")));
                    companyBean.addProperty("x_User_Pwd", cursor.getString(cursor
                            .getColumnIndex("PASSWORD")));
                    companyBean.addProperty("x_User_Type_Id", cursor.getString(cursor
                            .getColumnIndex("USER_TYPE_ID")));
                    companyBean.addProperty("x_QRCODE_STRING", cursor.getString(cursor
                            .getColumnIndex("QRCODE_STRING")));
                    companyBean.addProperty("x_Com_Access_Level", cursor.getString(cursor.
                            getColumnIndex("COMPANY_ACCESS_LEVEL_ID")));
                    companyList.add(companyBean);

                } while (cursor.moveToNext());

                // Released before the network request, so the database is not held open while
                // waiting for the server.
                if (cursor != null)
                    cursor.close();
                if (dbManager != null)
                    dbManager.close();
                // When offline, the local rows stay with a blank DB_ID, so the sync query would
                // still select them on a later run for the same company.
                if (CommonFunction.isNetworkAvailable(getActivity())) {
                    WebServiceHandler webHandler = WebServiceHandler.getServiceInstance(this, getActivity());
                    webHandler.initWebService(webMethod, "handleCompanyDataSync", companyList);
                } else {
                    progress_dialog.dismiss();
                    new CustomAlertDialog(getActivity())
                            .showAlert("Alert!", "No Internet connectivity", 0, R.drawable.ic_alert_red, "OK", "", null);
                }
            }
        } catch (Exception e) {
            Log.i("info", "Exception in syncCompanySignUp " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (dbManager != null)
                dbManager.close();
        }
    }

    /**
     * Handles the InitialCompanySignUp reply, one child object per sent bean. On x_RESULT
     * "Success" it writes the server ids into the company, user and address rows, then the
     * geofence and mapping rows, then the coordinate row, each step gated on the one before. Full
     * success shows an alert and replaces this screen with NewLoginFragment. Otherwise it removes
     * the local rows according to the message so a new attempt inserts fresh ones.
     */
    public void handleCompanyDataSync(SoapObject response) {
        String companyDbId;
        String userDbId;
        String addressDbId;
        String localCompanyId;
        String localAdminId;
        String localAddressId;

        try {
            Log.i("Info", "handleCompanyDataSync Call");
            for (int i1 = 0; i1 < response.getPropertyCount(); i1++) {
                PropertyInfo pi = new PropertyInfo();
                PropertyInfo pi1 = new PropertyInfo();
                response.getPropertyInfo(i1, pi);
                Log.i("Info", "response element count :: " + response.getPropertyCount());
                Log.i("Info", "response Property name :: " + pi.getName());

                // A child that is not a SoapObject, or a missing property, throws into the catch
                // at the end, which dismisses the dialog and logs.
                SoapObject childSoap = (SoapObject) response.getProperty(i1);
                response.getPropertyInfo(i1, pi1);
                if (childSoap.getProperty("x_RESULT").toString().equalsIgnoreCase("Success")) {
                    companyDbId = childSoap.getProperty("x_COMPANYID").toString();
                    localCompanyId = childSoap.getProperty("x_LOCAL_COMPANY_ID").toString();
                    userDbId = childSoap.getProperty("x_USER_ID").toString();
                    localAdminId = childSoap.getProperty("x_LOCAL_ADMIN_ID").toString();
                    addressDbId = childSoap.getProperty("x_ADDRESS_ID").toString();
                    localAddressId = childSoap.getProperty("x_LOCAL_ADDRESS_ID").toString();
                    // Returns true only if all three local updates succeeded; see
                    // upateCompanySignUpTables.
                    boolean flag = upateCompanySignUpTables(companyDbId, localCompanyId, userDbId, localAdminId, addressDbId, localAddressId);
                    if (flag) {
                        // The geofence reply is nested in the child, and the coordinate reply is
                        // nested one level deeper, inside the geofence reply.
                        SoapObject geoFenceData = (SoapObject) childSoap.getProperty("x_GEOFENCE_RESPONSE_BEAN");
                        String geoFenceDbId = geoFenceData.getProperty("x_GEOFENCE_ID").toString();
                        String localGeoFenceId = geoFenceData.getProperty("x_LOCAL_GEOFENCE_ID").toString();
                        String geoMappingDbId = geoFenceData.getProperty("x_GEOFENCE_MAPPING_ID").toString();
                        String localGeoMappingId = geoFenceData.getProperty("x_LOCAL_GEOFENCE_MAPPING_ID").toString();

                        CommonFunction commonFunction = new CommonFunction(getActivity());
                        boolean geoFlag = commonFunction.updateGeoFenceAndMappingTable(geoFenceDbId, localGeoFenceId, geoMappingDbId, localGeoMappingId);
                        if (geoFlag) {
                            SoapObject geoCordinateData = (SoapObject) geoFenceData.getProperty("x_GEOFENCE_COORDINATE_BEAN");
                            String geoCordinateDbId = geoCordinateData.getProperty("x_GEOFENCE_COORDINATE_ID").toString();
                            String localCordinateId = geoCordinateData.getProperty("x_LOCAL_GEOFENCE_COORDINATE_ID").toString();
                            boolean geoCordSync = new CommonFunction(getActivity()).updateGeoCordinateTable(geoCordinateDbId, localCordinateId);
                            if (geoCordSync) {
                                progress_dialog.dismiss();
                                new CustomAlertDialog(getActivity())
                                        .showAlert("Alert!", "Company has successful register, Your registration " +
                                                "is pending authorization. Please contact at contact@signup.example", 0, R.drawable.ic_alert_red, "OK", "", null);
                                // Replaces whatever this fragment's container holds with the login
                                // screen and records it on the back stack as "Login".
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                ft.replace(getId(), new NewLoginFragment()).addToBackStack("Login");
                                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                                ft.commit();
                            } else {
                                progress_dialog.dismiss();
                                Toast.makeText(getActivity(), "Company has not been registered due to some reason", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            progress_dialog.dismiss();
                            Toast.makeText(getActivity(), "Company has not been registered due to some reason", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        progress_dialog.dismiss();
                        Toast.makeText(getActivity(), "Company has not been registered due to some reason", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Company-name clash: the local company row is deleted through executeSql, and
                    // the user and address rows through deleteExistingRecord, before the server
                    // message is shown.
                    if (childSoap.getProperty("x_RESULT").toString().contains("Company with Company Name")) {
                        localCompanyId = childSoap.getProperty("x_LOCAL_COMPANY_ID").toString();
                        localAdminId = childSoap.getProperty("x_LOCAL_ADMIN_ID").toString();
                        localAddressId = childSoap.getProperty("x_LOCAL_ADDRESS_ID").toString();
                        String sql = "delete from TBL_COMPANIES"
                                + " where COMPANY_ID = " + DatabaseUtils.sqlEscapeString(localCompanyId);
                        boolean flag = executeSql(sql);
                        Log.i("info", "After delete from TBL_COMPANIES " + flag);
                        new CommonFunction(getActivity()).deleteExistingRecord(localAdminId, localAddressId);
                        progress_dialog.dismiss();
                        new CustomAlertDialog(getActivity())
                                .showAlert("Alert!", childSoap.getProperty("x_RESULT").toString(), 0, R.drawable.ic_alert_red, "OK", "", null);
                    } else if (childSoap.getProperty("x_RESULT").toString().contains("User with Name")) {
                        childSoap.getProperty("x_LOCAL_COMPANY_ID").toString();
                        localAdminId = childSoap.getProperty("x_LOCAL_ADMIN_ID").toString();
                        localAddressId = childSoap.getProperty("x_LOCAL_ADDRESS_ID").toString();
                        new CommonFunction(getActivity()).deleteExistingRecord(localAdminId, localAddressId);
                        progress_dialog.dismiss();
                        new CustomAlertDialog(getActivity())
                                .showAlert("Alert!", childSoap.getProperty("x_RESULT").toString(), 0, R.drawable.ic_alert_red, "OK", "", null);
                    } else {
                        progress_dialog.dismiss();
                        new CustomAlertDialog(getActivity())
                                .showAlert("Alert!", childSoap.getProperty("x_RESULT").toString(), 0, R.drawable.ic_alert_red, "OK", "", null);
                        localCompanyId = childSoap.getProperty("x_LOCAL_COMPANY_ID").toString();
                        localAdminId = childSoap.getProperty("x_LOCAL_ADMIN_ID").toString();
                        localAddressId = childSoap.getProperty("x_LOCAL_ADDRESS_ID").toString();
                        DataBaseHelper db = new DataBaseHelper(getActivity());
                        db.getWritableDatabase().delete("TBL_COMPANIES", "COMPANY_ID = ?", new String[]{localCompanyId});
                        db.close();
                        new CommonFunction(getActivity()).deleteExistingRecord(localAdminId, localAddressId);
                    }
                }

            }
        } catch (Exception e) {
            progress_dialog.dismiss();
            Log.i("Info", "Exception in handleCompanyDataSync : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Popup callback. It shows the trimmed password in the field and stores the same trimmed value
     * for the later user insert. A null password throws, and the exception is only printed.
     */
    @Override
    public void getPasswordFromInterface(int view_id, String password) {
        try {
            ClearableEditText edt_company_employee_password = sign_in.findViewById(R.id.edt_company_employee_password);
            edt_company_employee_password.setText(password.trim());
            this.password = password.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Popup callback. The field shows profileTypeName as given, while the three name parts are
     * trimmed and stored for the user insert and for prefilling the popup the next time it opens.
     */
    @Override
    public void getNameFromInterface(int view_id, String firstName, String middleName,
                                     String lastName, String profileTypeName) {
        try {
            ClearableEditText edt_company_employee_name = sign_in.findViewById(R.id.edt_company_employee_name);
            edt_company_employee_name.setText(profileTypeName);
            this.firstName = firstName.trim();
            this.middleName = middleName.trim();
            this.lastName = lastName.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Popup callback. Only address1 and address2 are trimmed. The latitude and longitude
     * parameters are not stored; the address insert reads PopUp.lat and PopUp.lon instead.
     * geofenceName is kept for the geofence record.
     */
    @Override
    public void getAddressFromInterface(int view_id, String address1,
                                        String address2, String state_id, String country_id, String state, String country, String city, String zipCode,
                                        String fullAddress, double latitude, double longitude, String geofenceName) {
        try {
            ClearableEditText edt_company_address = sign_in.findViewById(R.id.edt_company_address);
            edt_company_address.setText(fullAddress);
            this.address1 = address1.trim();
            this.address2 = address2.trim();
            this.state_id = state_id;
            this.country_id = country_id;
            this.country_name = country;
            this.state_name = state;
            this.geofence_name = geofenceName;
            this.city = city;
            this.zipCode = zipCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the local rows in order: company, then user, then address, then profile value and
     * geofence. Each step runs only when the previous insert returned an id other than -1, and
     * each failure ends with a dismiss and a toast. It then calls syncCompanySignUp only if the
     * profile value was created.
     */
    private void signUpCompanyAtlocally() {
        //signing up the user
        try {
            ClearableEditText edt_company_employee_no = sign_in.findViewById(R.id.edt_company_employee_no);
            ClearableEditText edt_company_code = sign_in.findViewById(R.id.edt_company_code);
            ClearableEditText edt_company_name = sign_in.findViewById(R.id.edt_company_name);
            ClearableEditText edt_company_employee_login_name = sign_in.findViewById(R.id.edt_company_employee_login_name);
            String profileTypeName = "ADMIN";

            // One timestamp is reused for every date column of every row, so START_DATE and
            // END_DATE are equal and all three rows share created and updated times.
            long dateTime = DateTimeConverterFunction.getDefaultSecond();
            ContentValues companyValues = new ContentValues();
            int profileValueId = -1;
            CommonDao commonDao = new CommonDao();
            // The ADMIN type id goes on the user row and is later passed to syncCompanySignUp,
            // whose query filters on USER_TYPE_ID, so both must come from this one lookup.
            String type_id = commonDao.getTypeId(profileTypeName, getActivity());

            companyValues.put("COMPANY_CODE", edt_company_code.getText().toString().trim());
            companyValues.put("COMPANY_NAME", edt_company_name.getText().toString().trim());
            companyValues.put("COMPANY_DESCRIPTION", "Company Desciption");
            companyValues.put("COMPANY_DOMAIN", "");
            companyValues.put("COMPANY_EMAIL", edt_company_email.getText().toString().trim());
            companyValues.put("COMPANY_ALTR_EMAIL", "");
            companyValues.put("TELEPHONE_NUMBER", "");
            companyValues.put("FAX_NUMBER", "");
            companyValues.put("STATUS", "A");
            companyValues.put("START_DATE", dateTime);
            companyValues.put("END_DATE", dateTime);
            companyValues.put("CREATED_BY", 1);
            companyValues.put("CREATED_ON", dateTime);
            companyValues.put("UPDATED_BY", 1);
            companyValues.put("LAST_UPDATED_ON", dateTime);
            // A blank DB_ID marks the row as not yet synced; the sync query picks rows whose DB_ID
            // is null or blank, and upateCompanySignUpTables later fills it with the server id.
            companyValues.put("DB_ID", "");
            companyValues.put("UPDATION_FLAG", "N");
            companyValues.put("COMPANY_ACCESS_LEVEL_NAME", access_name);
            companyValues.put("COMPANY_ACCESS_LEVEL_ID", access_id);
            // The new row id is narrowed to int, and -1 is treated as a failed insert.
            int company_Id = (int) new DataBaseCommonFunction().insertValues(
                    "TBL_COMPANIES", companyValues,
                    getActivity());
            Log.i("info", "company Id at signUp Fragment " + company_Id);
            if (company_Id != -1) {

                String userName = edt_company_employee_login_name.getText().toString().trim();

                ContentValues userValues = new ContentValues();
                userValues.put("COMPANY_ID", company_Id);
                userValues.put("USER_SSN", "");
                userValues.put("USER_NAME", userName);
                userValues.put("USER_TYPE_ID", type_id);
                userValues.put("CONTACT_NUMBER", "");
                userValues.put("MOBILE_NUMBER", "");
                userValues.put("EMAIL_ADDRESS", edt_company_email.getText().toString().trim());
                userValues.put("USER_DOB", "");
                userValues.put("USER_SEX", "M");
                userValues.put("STATUS", "A");
                userValues.put("START_DATE", dateTime);
                userValues.put("END_DATE", dateTime);
                // The user row records the company id as creator and updater, while the address
                // row further down records the user id.
                userValues.put("CREATED_BY", company_Id);
                userValues.put("CREATED_ON", dateTime);
                userValues.put("UPDATED_BY", company_Id);
                userValues.put("LAST_UPDATED_ON", dateTime);
                userValues.put("EMPLOYEE_NUMBER", edt_company_employee_no.getText().toString().trim());
                userValues.put("DB_ID", "");
                userValues.put("USER_FIRST_NAME", firstName);
                userValues.put("USER_MIDDLE_NAME", middleName);
                userValues.put("USER_LAST_NAME", lastName);
                userValues.put("PASSWORD", password);
                userValues.put("UPDATION_FLAG", "N");
                long millis = DateTimeConverterFunction.getDefaultSecond() * 1000L;
                Random rng = new Random();
                // nextInt(900000) yields 0 to 899999, so adding 100000 gives a six-digit number
                // from 100000 to 999999.
                int ran = rng.nextInt(900000) + 100000;
                Log.i("info", "Random generation no " + userName + ran);
                // The QR string is the login name with the six digits appended: login name "admin"
                // and number 123456 give "admin123456".
                userValues.put("QRCODE_STRING", userName + ran);

                int user_id = (int) new DataBaseCommonFunction().insertValues(
                        "TBL_USERS", userValues, getActivity());

                Log.i("info ", "user_id at signUp Fragment" + user_id);
                if (user_id != -1) {
                    String address_typeName = "PRIMARY";
                    String addrss_type_id = new CommonDao().getTypeId(address_typeName, getActivity());
                    addressValues.put("SOURCE_CODE", "COMPANY");
                    addressValues.put("SOURCE_ID", company_Id);
                    addressValues.put("ADDRESS_TYPE_ID",
                            addrss_type_id);

                    addressValues.put("STATUS", "A");
                    addressValues.put("START_DATE", dateTime);
                    addressValues.put("END_DATE", dateTime);
                    addressValues.put("CREATED_BY", user_id);
                    addressValues.put("CREATED_ON", dateTime);
                    addressValues.put("UPDATED_BY", user_id);
                    addressValues.put("LAST_UPDATED_ON", dateTime);
                    addressValues.put("COMPANY_ID", company_Id);
                    addressValues.put("ADDRESS1", address1);
                    addressValues.put("ADDRESS2", address2);
                    addressValues.put("ADDRESS3", "");
                    addressValues.put("ADDRESS_NAME", "PRIMARY ADDRESS");
                    addressValues.put("CITY", city);

                    Log.i("info", "PopUp.lat " + PopUp.lat + ",  PopUp.lon " + PopUp.lon);
                    // Coordinates come from static fields on PopUp rather than from this
                    // fragment's address fields.
                    addressValues.put("LATITUDE", PopUp.lat);
                    addressValues.put("LONGITUDE", PopUp.lon);
                    addressValues.put("STATE_ID", state_id);
                    addressValues.put("COUNTRY_ID", country_id);
                    addressValues.put("ZIP_CODE", zipCode);
                    addressValues.put("DB_ID", "");
                    addressValues.put("UPDATION_FLAG", "N");
                    int address_id = (int) new DataBaseCommonFunction().insertValues(
                            "TBL_ADDRESSES", addressValues,
                            getActivity());
                    Log.i("info", "address_id at signUp Fragment" + address_id);

                    // If the address insert returns -1, this block is skipped, profileValueId
                    // keeps its -1, and the check below reports failure.
                    if (address_id != -1) {
                        CommonFunction commonfunction = new CommonFunction(getActivity());
                        profileValueId = commonfunction.insertInTblUserProfilevalues(user_id + "", profileTypeName, getActivity());

                        //Add radius and current location to GEOFENCE tables.
                        PopUp pop = new PopUp();
                        Log.i("info", "while add New Company sign up lat and long :" + PopUp.lat + " long :" + PopUp.lon);
                        // Adds a circular geofence for the company at the popup's coordinates,
                        // using PopUp.geofenceRadius as the radius and tying it to the new
                        // company, user and address ids.
                        pop.commonGeoRecord1(PopUp.lat, PopUp.lon, PopUp.geofenceRadius + "", company_Id + "", user_id + "", "CIRCLE", getActivity(), address_id + "", "COMPANY", geofence_name);
                    }
                    if (profileValueId != -1) {
                        // The dialog stays open; syncCompanySignUp or the reply handler dismisses
                        // it.
                        syncCompanySignUp(type_id, company_Id, user_id, address_id);
                        Log.i("info", "After company sign up at web service");
                    } else {
                        progress_dialog.dismiss();
                        Toast.makeText(getActivity(), "Company has not been registered due to some reason", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    progress_dialog.dismiss();
                    Toast.makeText(getActivity(), "Company has not been registered due to some reason", Toast.LENGTH_SHORT).show();
                }
            } else {
                progress_dialog.dismiss();
                Toast.makeText(getActivity(), "Company has not been registered due to some reason", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.i("Info", "Exception in signUpCompanyAtlocally : " + e.getMessage());
            e.printStackTrace();
            progress_dialog.dismiss();
            Toast.makeText(getActivity(), "Company has not been registered due to some reason", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Writes the server ids into DB_ID of the company, user and address rows in that order,
     * stamping UPDATED_BY with the local admin id and LAST_UPDATED_ON with the current time. Each
     * update runs only if the one before succeeded, and the result of the last update that ran is
     * returned. An exception returns false unless an update had already returned true.
     */
    private boolean upateCompanySignUpTables(String companyDbId, String localCompanyId, String userDbId,
                                             String localAdminId, String addressDbId, String localAddressId) {
        boolean flag = false;
        try {
            long dateTime = DateTimeConverterFunction.getDefaultSecond();
            // sqlEscapeString wraps each value in single quotes and doubles any quote inside it,
            // so a server id 57 is written as DB_ID='57'. The timestamp is quoted by hand.
            String sql = "Update TBL_COMPANIES"
                    + " set DB_ID=" + DatabaseUtils.sqlEscapeString(companyDbId) + " , "
                    + "UPDATED_BY= " + DatabaseUtils.sqlEscapeString(localAdminId) + ", "
                    + "LAST_UPDATED_ON = '" + dateTime + "'"
                    + "  where COMPANY_ID = " + DatabaseUtils.sqlEscapeString(localCompanyId) + "; ";
            flag = executeSql(sql);
            Log.i("info", "sql at Update TBL_COMPANIES " + sql);
            if (flag) {
                sql = "Update TBL_USERS"
                        + " set DB_ID=" + DatabaseUtils.sqlEscapeString(userDbId) + " , "
                        + "UPDATED_BY= " + DatabaseUtils.sqlEscapeString(localAdminId) + ", "
                        + "LAST_UPDATED_ON = '" + dateTime + "'"
                        + "  where USER_ID = " + DatabaseUtils.sqlEscapeString(localAdminId) + "; ";
                flag = executeSql(sql);
                Log.i("info", "sql at Update TBL_USERS " + sql);
            }
            if (flag) {
                sql = "Update TBL_ADDRESSES"
                        + " set DB_ID=" + DatabaseUtils.sqlEscapeString(addressDbId) + " , "
                        + "UPDATED_BY= " + DatabaseUtils.sqlEscapeString(localAdminId) + ", "
                        + "LAST_UPDATED_ON = '" + dateTime + "'"
                        + "  where ADDRESS_ID = " + DatabaseUtils.sqlEscapeString(localAddressId) + "; ";
                flag = executeSql(sql);
                Log.i("info", "sql at Update TBL_ADDRESSES " + sql);
            }
        } catch (Exception e) {
            Log.i("Info", "Exception in upateCompanySignUpTables : " + e.getMessage());
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Runs one statement on a fresh helper and returns what the helper's execSQL reports. An
     * exception returns false after logging.
     */
    private boolean executeSql(String sql) {
        boolean result = false;

        DataBaseHelper db = null;
        try {
            db = new DataBaseHelper(getActivity());
            result = db.execSQL(sql);
            db.close();
        } catch (Exception e) {
            Log.i("Info", "Exception in executeSql at SignUpFragment : " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
        return result;
    }

    /**
     * The adapter item is the cursor moved to the chosen row. access_id is updated on every
     * selection, including the placeholder's 0, but access_name only for real packages, so
     * choosing the placeholder again keeps the earlier name.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        Cursor cursorForState = (Cursor) parent.getItemAtPosition(position);
        access_id = cursorForState.getLong(cursorForState.getColumnIndex("_id"));
        if (access_id != 0) {
            access_name = cursorForState.getString(cursorForState.getColumnIndex("TYPE_NAME"));
            Log.i("company", "access_id " + access_id + " access_name " + access_name);
        }
    }

    /**
     * Nothing is reset when the selection is cleared; access_id and access_name keep their last
     * values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
