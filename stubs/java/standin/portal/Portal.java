// Stand-in for the company's SOAP portal (WebServiceHandler.URL), its version-check service
// (CallbackWebServiceHandler.URL) and Google's geocoder, which can't be had here: it answers each
// call from the records of the tester's data file and from what the app posted before.
package standin.portal;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Portal {

	/** An XML element: a leaf with text (null = nil) or a bean with its children in order. */
	static final class Node {
		final String name;
		String text;
		final List<Node> kids;

		Node(String name, String text) {
			this.name = name;
			this.text = text;
			kids = null;
		}

		Node(String name) {
			this.name = name;
			kids = new ArrayList<Node>();
		}

		/** Text of the first leaf named key, or null. */
		String get(String key) {
			if (kids != null)
				for (Node n : kids)
					if (n.kids == null && n.name.equals(key))
						return n.text;
			return null;
		}

		/** Sets the first leaf named key, or adds one. */
		Node set(String key, String value) {
			for (Node n : kids)
				if (n.kids == null && n.name.equals(key)) {
					n.text = value;
					return this;
				}
			kids.add(new Node(key, value));
			return this;
		}

		Node add(Node n) {
			kids.add(n);
			return this;
		}

		/** The child beans, or those named key. */
		List<Node> beans(String key) {
			List<Node> list = new ArrayList<Node>();
			if (kids != null)
				for (Node n : kids)
					if (n.kids != null && (key == null || n.name.equals(key)))
						list.add(n);
			return list;
		}

		Node copy(String newName) {
			if (kids == null)
				return new Node(newName, text);
			Node c = new Node(newName);
			for (Node n : kids)
				c.add(n.copy(n.name));
			return c;
		}
	}

	/** Tables whose rows use the portal's plain keys (RESULT, USER_ID); the others use x_ keys. */
	private static final Set<String> PLAIN = new HashSet<String>(Arrays.asList("companies", "users", "addresses"));
	/** The keys an address row keeps (CommonSyncOperation.syncAddress). */
	private static final Pattern ADDRESS_KEYS = Pattern.compile("DRIVER_(ADDRESS\\w*|CITY|STATE_ID|COUNTRY_ID|ZIP_CODE|LATITUDE|LONGITUDE)"
			+ "|USER_SOURCE_CODE|USER_ID|ADDRESS_ID|COMPANY_ID|RESULT|STATUS|START_DATE|CREATED_\\w+|UPDATED_BY|LAST_UPDATED_ON");
	private static final Pattern LOCAL = Pattern.compile("(?:x_)?LOCA[LT]_(\\w+)_ID");
	/** Posted local-id keys whose reply keys differ from x_LOCAL_<X>_ID / x_<X>_ID. */
	private static final String[][] ID_KEYS = {
		{"x_Local_Com_Id", "x_LOCAL_COMPANY_ID", "x_COMPANYID"},
		{"x_Local_Admin_Id", "x_LOCAL_ADMIN_ID", "x_USER_ID"},
		{"x_Local_Address_Id", "x_LOCAL_ADDRESS_ID", "x_ADDRESS_ID"},
		{"x_POD_LOCAL_ID", "x_POD_LOACL_ID", "x_POD_DB_ID"},
		{"x_LOC_DATA_USAGE_ID", "x_LOC_DATA_USAGE_ID", null},
		{"x_LOCAL_SUMMARY_ID", "x_LOCAL_DISPATCH_SUMMARY_ID", "x_DISPATCH_SUMMARY_ID"},
		{"x_TRIP_START_LOCAL_ADDRESS_ID", "x_LOCAL_PICK_UP_ADDRESS_ID", "x_PICK_UP_ADDRESS_ID"},
		{"x_TRIP_END_LOCAL_ADDRESS_ID", "x_LOCAL_PICK_OFF_ADDRESS_ID", "x_PICK_OFF_ADDRESS_ID"},
		{"x_LOCAL_TRIP_EVENT_ID", "x_LOCAL_TRIP_EVENT_ID", "x_DB_TRIP_EVENT_ID"},
		{"x_LOCAL_EVENT_DETAIL_ID", "x_LOCAL_EVENT_DETAIL_ID", "x_DB_EVENT_DETAIL_ID"},
		{"x_LOCAL_CONTACT_ID", "x_LOCAT_CONTACT_ID", "x_CONTACT_ID"},
		{"x_LOCAL_ASSOCIATION_ID", "x_LOCAL_TAG_MAPPING_ID", "x_TAG_MAPPING_ID"}};
	/** Uploads: method, then posted bean → its nested reply bean; other beans are flattened into the return. */
	private static final String[][] UPLOADS = {
		{"AddTags"}, {"VehicleSignUpProcess"}, {"Remark"}, {"VehicleLog"}, {"syncPOD"},
		{"stoppageCheckInCheckOutOperation"}, {"studentCheckInCheckOutOperation"},
		{"InitailDriverSignUp", "x_ADDRESS_GEOFENCE_DATA", "x_GEOFENCE_RESPONSE_BEAN", "x_GEOFENCE_COORDINATE_BEAN", "x_GEOFENCE_COORDINATE_BEAN"},
		{"InitialCompanySignUp", "x_ADDRESS_GEOFENCE_DATA", "x_GEOFENCE_RESPONSE_BEAN", "x_GEOFENCE_COORDINATE_BEAN", "x_GEOFENCE_COORDINATE_BEAN"},
		{"TripRegistration", "x_ADDRESS_GEOFENCE_DATA", "x_GEOFENCE_RESPONSE_BEAN", "x_GEOFENCE_COORDINATE_BEAN", "x_GEOFENCE_COORDINATE_BEAN"},
		{"InitailStudentRegistration", "x_ADDRESS_GEOFENCE_DATA", "x_GEOFENCE_RESPONSE_BEAN", "x_GEOFENCE_COORDINATE_BEAN",
				"x_GEOFENCE_COORDINATE_BEAN", "studentContData", "studContResBean", "studContMapping", "studContResBean"},
		{"addDispatchStoppage", "x_ADDRESS_DATA", "x_ADDRESS_RESPONSE_DATA", "x_GEOFENCE_COORDINATE_BEAN", "x_GEOFENCE_COORDINATE_BEAN"},
		{"DriverLog", "x_VEHICLE_LOG_BEAN_ARR", "x_VEHICLE_LOG_RESPONSE_BEAN"},
		{"disatchSummaryOperation", "x_DISPATCH_SUMMARY_BEAN", "x_DISPATCH_SUMMARY_RESPONSE", "x_VEHICLE_LOG_BEAN", "x_VEHICLE_LOG_RESPONSE_BEAN"},
		{"SyncInspectionData", "x_INSPECTION_EVENT_DETAIL_BEAN_ARRAY", "x_INSPECTION_EVENT_DETAIL_BEAN_RES_ARRAY", "x_REMARK_DATA", "x_REMARK_RESPONSE"},
		{"dataConsumption", "dataUsageBean", "x_DATA_RESPONSE"}};
	/** Two-way edits: posted bean → its reply bean; other beans answer in the return itself. */
	private static final String[] EDIT_NEST = {"x_ADDRESS_BEAN", "x_ADDRESS_BEAN", "x_ADDRESS_SYNC_BEAN", "x_ADDRESS_BEAN",
		"x_LICENSE_BEAN", "x_LICENSE_RESPONSE_BEAN_ARRAY", "x_LICENSE_SYNC_BEAN", "x_LICENSE_RESPONSE_BEAN_ARRAY",
		"x_TAG_MAPPING_BEAN", "x_TAG_MAPPING_BEAN_ARRAY", "x_TAG_MAPPING_SYNC_BEAN", "x_TAG_MAPPING_BEAN_ARRAY",
		"x_USER_PROFILE_BEAN", "x_USER_BEAN", "x_VEHICLE_BEAN", "x_VEHICLE_RESPONSE_BEAN", "x_VEHICLE_SYNC_BEAN", "x_VEHICLE_RESPONSE_BEAN"};
	/** Downloads: method, table, bean name of each row. */
	private static final String[][] DOWNLOADS = {
		{"syncTBL_USERS", "users", "x_USER_BEAN"}, {"syncTBL_VEHICLES", "vehicles", "x_VEHILCE_BEAN"},
		{"syncTBL_LICENSES", "licenses", "x_LICENSE_BEAN"}, {"syncTBL_TAGS", "tags", "x_TAG_BEAN"},
		{"syncTBL_TAG_MAPPINGS", "tagMappings", "x_TAG_MAPPING_BEAN"}, {"sync_TBL_STUDENTS", "students", "x_STUDENT_BEAN"},
		{"sync_TBL_STUDENT_DISPATCHES", "studentDispatches", "x_STUDENT_DISPATCH_BEAN"},
		{"sync_TBL_STUDENT_PARENTS", "studentParents", "x_STUDENT_PARENT_BEAN"},
		{"sync_TBL_CONTACTS", "contacts", "contaSyncResBean"}, {"sync_TBL_CONTACTS_MAPPING", "contactMappings", "contactSyncRes"},
		{"syncTBL_ADDRESSES", "addresses", "x_ADDRESS_DATA"}, {"syncTBL_DISPATCHES", "dispatches", "x_DISPATCH_DATA"},
		{"syncDriverLogs", "driverLogs", "x_DRIVER_LOG_BEAN"}, {"syncEditedDriverLogs", "editedDriverLogs", "x_DRIVER_LOG_BEAN"}};
	/** Posted beans kept as rows: bean, table, the row's id key. */
	private static final String[][] STORE = {
		{"x_TAG_ADD_BEAN", "tags", "x_TAG_ID"}, {"x_VEHICLE_DATA", "vehicles", "x_VEHICLE_ID"}, {"x_VEHICLE_BEAN", "vehicles", "x_VEHICLE_ID"},
		{"Initial_Driver_Registration", "users", "x_USER_ID"}, {"Initial_Driver_Registration", "addresses", "x_ADDRESS_ID"},
		{"Trip_Registration_Array", "dispatches", "x_TRIP_ID"}, {"x_DISPATCH_STOPS_DATA", "stops", "x_DISPATCH_STOP_ID"},
		{"x_ADDRESS_DATA", "addresses", "x_ADDRESS_ID"}, {"Remark_Array", "remarks", "x_REMARK_ID"},
		{"Vehicle_Log_Array", "vehicleLogs", "x_VEHICLE_LOG_ID"}, {"x_VEHICLE_LOG_BEAN_ARR", "vehicleLogs", "x_VEHICLE_LOG_ID"},
		{"x_VEHICLE_LOG_BEAN", "vehicleLogs", "x_VEHICLE_LOG_ID"}, {"Driver_Log_Array", "driverLogs", "x_DRIVER_LOG_ID"},
		{"POD_ARRAY", "pods", "x_POD_DB_ID"}, {"stoppageActualDataArr", "stoppages", "x_STOPPAGE_ACTUAL_ID"},
		{"x_STUDENT_ACTUAL_DATA", "studentActuals", "x_STUDENT_ACTUAL_ID"}, {"x_DISPATCH_SUMMARY_BEAN", "summaries", "x_DISPATCH_SUMMARY_ID"},
		{"x_InspectionData", "inspections", "x_DB_TRIP_EVENT_ID"}, {"dataUsageBean", "dataUsages", null},
		{"studentDataBean", "students", "x_STUDENT_ID"}, {"studentDispaBean", "studentDispatches", "x_STUDENT_DISPATCH_ID"},
		{"studParenBean", "studentParents", "x_STUDENT_PARENT_ID"}, {"studentContData", "contacts", "x_CONTACT_ID"},
		{"studContMapping", "contactMappings", "x_CONTACT_MAPPING_ID"}, {"studUserBean", "users", "x_USER_ID"},
		{"studTagMap", "tagMappings", "x_TAG_MAPPING_ID"}, {"studentAddData", "addresses", "x_ADDRESS_ID"},
		{"x_USER_PROFILE_BEAN", "users", "x_USER_ID"}, {"x_LICENSE_BEAN", "licenses", "x_LICENSE_ID"},
		{"x_TAG_MAPPING_BEAN", "tagMappings", "x_TAG_MAPPING_ID"}, {"x_IMAGE_BEAN", "images", "x_USER_ID"},
		{"UserProfileBean", "profiles", "x_PROFILE_VALUE_ID"}, {"x_ORDER_LINE_ARRAY", "orderLines", null}};
	/** Keys a stored row lacks (or posts empty) that the readers need: table, bean, key, the key to copy (of the row, the bean or the request's ids) or else the text. */
	private static final String[][] DEFAULTS = {
		{"studentDispatches", "studentDispaBean", "x_STUDENT_ID", "x_STUDENT_ID"}, {"tagMappings", "studTagMap", "x_SOURCE_ID", "x_STUDENT_ID"},
		{"studentParents", "studParenBean", "x_STUDENT_ID", "x_STUDENT_ID"}, {"studentParents", "studParenBean", "x_USER_ID", "x_USER_ID"},
		{"contactMappings", "studContMapping", "x_SOURCE_ID", "x_STUDENT_ID"}, {"contactMappings", "studContMapping", "x_SOURCE_CODE", "STUDENT"},
		{"orderLines", "x_ORDER_LINE_ARRAY", "x_POD_DB_ID", "x_POD_DB_ID"},
		{"users", "Initial_Driver_Registration", "USER_TYPE", "DRIVER"}, {"users", "studUserBean", "USER_TYPE", "PARENT"},
		{"users", "Initial_Driver_Registration", "CREATED_BY", "ADMIN_ID"}, {"users", "Initial_Driver_Registration", "UPDATED_BY", "ADMIN_ID"},
		{"addresses", "Initial_Driver_Registration", "CREATED_BY", "x_ADMIN_ID"},
		{"vehicles", "x_VEHICLE_DATA", "x_START_DATE", "x_CREATED_ON"}, {"vehicles", "x_VEHICLE_DATA", "x_CREATED_BY", "x_ADMIN_ID"},
		{"vehicles", "x_VEHICLE_DATA", "x_UPDATED_BY", "x_ADMIN_ID"}, {"vehicles", "x_VEHICLE_DATA", "x_LAST_UPDATED_ON", "x_UPDATED_ON"},
		{"driverLogs", "Driver_Log_Array", "x_CREATED_BY", "x_DRIVER_ID"}, {"driverLogs", "Driver_Log_Array", "x_UPDATED_BY", "x_DRIVER_ID"},
		{"driverLogs", "Driver_Log_Array", "x_RECORD_STATUS", "Y"}, {"driverLogs", "Driver_Log_Array", "x_STATE_START_ADDRESS", ""},
		{"driverLogs", "Driver_Log_Array", "x_STATE_END_ADDRESS", ""}, {"driverLogs", "Driver_Log_Array", "x_START_VEHICLE_LOG_ID", "x_VEHICLE_LOG_ID"}};
	/** Posted keys the downloads spell otherwise. */
	private static final String[] RENAMES = {"x_FDRIVER_ID", "x_FIRST_DRIVER_ID", "x_SDRIVER_ID", "x_SECOND_DRIVER_ID",
		"x_TDRIVER_ID", "x_THIRD_DRIVER_ID", "x_TRIP_DAILY_BASIS_FLAG", "x_DAILY_BASIS_FLAG", "x_LICENSE_PLATE_NO", "x_VEHICLE_LICENSE",
		"x_GROSS_VEHICLE_WEIGHT", "x_GROSS_WEIGHT"};
	/** EditCompany's keys → the company bean's keys. */
	private static final String[] COMPANY_EDIT = {"x_COMPANY_DESCRIPTION", "com_desc", "x_COMPANY_DOMAIN", "com_domain",
		"x_COMPANY_EMAIL", "com_email", "x_COMPANY_ALTR_EMAIL", "com_alt_email", "x_TELEPHONE_NUMBER", "com_Telephone",
		"x_FAX_NUMBER", "com_FaxNO", "x_STATUS", "STATUS"};
	/** Address parts of a geocoder result, in GetAddress's order. */
	private static final String[] PARTS = {"street_number", "route", "sublocality", "locality", "administrative_area_level_1", "country", "postal_code"};

	private final Map<String, List<Node>> tables = new HashMap<String, List<Node>>();
	private final JSONObject app;
	private final String invalidUser;
	private long nextId = 1000;

	/** Every array of the data file becomes a table of rows; "app" holds the version-check data. */
	Portal(JSONObject data, String invalidUser) throws JSONException {
		this.invalidUser = invalidUser;
		app = data.getJSONObject("app");
		for (Iterator<String> it = data.keys(); it.hasNext();) {
			String t = it.next();
			JSONArray rows = data.optJSONArray(t);
			for (int i = 0; rows != null && i < rows.length(); i++)
				table(t).add(node(t, rows.getJSONObject(i)));
		}
	}

	private static Node node(String name, JSONObject o) throws JSONException {
		Node n = new Node(name);
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			String k = it.next();
			Object v = o.get(k);
			JSONArray list = v instanceof JSONArray ? (JSONArray) v : new JSONArray().put(v);
			for (int i = 0; i < list.length(); i++) {
				Object e = list.get(i);
				n.add(e instanceof JSONObject ? node(k, (JSONObject) e) : new Node(k, e == JSONObject.NULL ? null : e.toString()));
			}
		}
		return n;
	}

	synchronized List<Map<String, String>> rows(String t) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Node row : table(t)) {
			Map<String, String> m = new HashMap<String, String>();
			for (Node c : row.kids)
				if (c.kids == null)
					m.put(c.name, c.text);
			rows.add(m);
		}
		return rows;
	}

	private List<Node> table(String t) {
		List<Node> rows = tables.get(t);
		if (rows == null)
			tables.put(t, rows = new ArrayList<Node>());
		return rows;
	}

	/** The reply's children for one web method. */
	synchronized List<Node> answer(String method, Node req) throws Exception {
		for (String[] d : DOWNLOADS)
			if (d[0].equals(method))
				return Collections.singletonList(download(d, req));
		for (String[] u : UPLOADS)
			if (u[0].equals(method))
				return upload(method, req, pairs(u, 1));
		List<Node> out = new ArrayList<Node>();
		switch (method) {
		case "check":
			out.add(new Node("return", version(req.beans(null).get(0))));
			break;
		case "NewDeviceUserLoginOperation":
			out.add(login(req.beans(null).get(0)));
			break;
		case "syncUserDataOnNewDevice":
			Node user = user(req.get("userName"), req.get("password"), req.get("qrCodeLoginString"));
			if (user != null)
				out.add(userData(user, req.get("deviceId")));
			break;
		case "DeviceAuthorization":
			out.add(authorization(req));
			break;
		case "DeviceRegistration":
			Node b = req.beans(null).get(0), d = find("companies", "COMPANY_ID", b.get("x_COMPANY_ID")) == null ? null : device(b.get("x_DEVICE_UDID"));
			out.add(d == null ? ret("Failure")
					: ret("Success").set("x_DEVICE_ID", d.get("DEVICE_ID")).set("x_LOCAL_DEVICE_ID", b.get("x_LOCAL_DEVICE_ID"))
							.set("x_DEVICE_MAPPING_ID", d.get("MAPPING_ID")).set("x_LOCAL_DEVICE_MAPPING_ID", b.get("x_LOCAL_DEVICE_MAPPING_ID")));
			break;
		case "checkUserExistence":
			String name = req.get("userName");
			out.add(ret(find("users", "DRIVER_LOGIN_NAME", name) == null ? "Success" : "User with Name " + name + " is already existing"));
			break;
		case "checkCompanyExistence":
			out.add(new Node("return", find("companies", "com_code", req.get("companyCode")) != null ? "Company with Company Code " + req.get("companyCode") + " is already existing"
					: find("companies", "com_name", req.get("companyName")) != null ? "Company with Company Name " + req.get("companyName") + " is already existing"
					: find("users", "DRIVER_LOGIN_NAME", req.get("userName")) != null ? "User with Name " + req.get("userName") + " is already existing" : "Success"));
			break;
		case "checkDispatchExistence":
			boolean taken = false;
			for (Node t : table("dispatches"))
				taken |= of(t, req.get("companyId")) && eq(req.get("dispatchNumber"), t.get("x_TRIP_NUMBER"));
			out.add(ret(taken ? "EXISTING" : "NOT EXISTING"));
			break;
		case "checkVehicleAssociaton":
			Node v = find("vehicles", "x_VEHICLE_ID", req.get("vehicleId"));
			out.add(ret(v != null && !"I".equals(v.get("x_STATUS")) ? "Success" : "Vehicle has been disabled by admin"));
			break;
		case "vehicleSelection":
			out.add(vehicleSelection(req.get("vehicleNumber"), req.get("companyId"), req.get("deviceId")));
			break;
		case "SyncDriverLogTimes":
			out.add(logTimes(req.get("userId"), req.get("date"), req.get("timeInterval")));
			break;
		case "SyncDriverMessages":
			Node msgs = ret("Success");
			long day = LocalDate.parse(req.get("date").trim(), DateTimeFormatter.ofPattern("M/d/yyyy"))
					.atStartOfDay(ZoneOffset.ofTotalSeconds((int) (num(req.get("timeInterval")) * 3600))).toEpochSecond();
			for (Node m : table("messages"))
				if (eq(req.get("userId"), m.get("x_USER_ID")) && num(m.get("x_DATE")) >= day && num(m.get("x_DATE")) < day + 86400)
					msgs.add(out(m, "x_DRIVERMESSAGEBEAN"));
			out.add(msgs);
			break;
		case "getOrderDetails":
			out.add(list("orders", "x_DISPATCH_ID", Collections.singleton(req.get("dispatchId")), "x_ORDER_HEADER_RESPONSE_DATA"));
			break;
		case "studentInfoOnDriverPannel":
			Set<String> ids = new HashSet<String>();
			for (Node a : req.beans(null))
				ids.add(a.get("x_DISPATCH_ID"));
			Node info = ret("Success");
			for (Node sd : table("studentDispatches"))
				if (ids.contains(sd.get("x_DISPATCH_ID")) || ids.contains(sd.get("x_DROP_OFF_DISPATCH_ID")))
					info.add(find("students", "x_STUDENT_ID", sd.get("x_STUDENT_ID")).copy("x_STUDENT_INFO_BEAN")
							.set("x_STUDENT_PICK_UP_DISPATCH_ID", sd.get("x_DISPATCH_ID")).set("x_STUDENT_PICK_UP_STOP_ID", sd.get("x_DISPATCH_STOP_ID"))
							.set("x_STUDENT_DROP_OFF_DISPATCH_ID", sd.get("x_DROP_OFF_DISPATCH_ID")).set("x_STUDENT_DROP_OFF_STOP_ID", sd.get("x_DROP_OFF_DISPATCH_STOP_ID")));
			// the reader takes each value that the answer holds, so empty ones stay out
			for (Node bean : info.beans(null))
				bean.kids.removeIf(k -> k.kids == null && (k.text == null || k.text.isEmpty()));
			out.add(info);
			break;
		case "SyncStudentImages":
			for (Node a : req.beans(null)) {
				Node img = find("studentImages", "x_STUDENT_ID", a.get("x_STUDENT_ID"));
				out.add(img != null && num(img.get("x_UPDATION_TIME")) > num(a.get("x_IMAGE_UPDATED_TIME"))
						? img.copy("return").set("x_RESULT", "Image Exists") : ret("No Image"));
			}
			break;
		case "updateDispatchStatusOperation":
			out.add(dispatchStatus(req));
			break;
		case "syncDriverDipatches":
			Node r = new Node("return");
			for (Node t : table("dispatches"))
				if (of(t, req.get("CompanyId")) && !"I".equals(t.get("x_STATUS")) && (eq(req.get("driverId"), t.get("x_FIRST_DRIVER_ID"))
						|| eq(req.get("driverId"), t.get("x_SECOND_DRIVER_ID")) || eq(req.get("driverId"), t.get("x_THIRD_DRIVER_ID"))))
					dispatch(r, t, "x_DISPATCH_BEAN");
			out.add(r);
			break;
		case "EditCompany":
		case "EditUserAndroid":
		case "EditVehicles":
		case "ImageUploading":
			out.addAll(edit(req));
			break;
		case "UserProfileSync":
			out.addAll(profiles(req));
			break;
		default:
			// any other method gets an empty reply, never a fault (WebServiceHandler resends on null)
		}
		return out;
	}

	private String version(Node b) {
		String name = b.get("x_App_Name"), url = app.optString("updateUrl");
		String v = b.get("x_Version") == null ? "0" : b.get("x_Version");
		if (compare(v, app.optString("latestVersion", "0")) >= 0)
			return "You have the Latest available version of " + name;
		if (compare(v, app.optString("minimumVersion", "0")) < 0)
			return "You need to update your " + name + " now to continue.#" + url;
		return "This version of " + name + " will be absolute on ?&" + app.optString("oldVersionEndsOn") + "#" + url;
	}

	/** Compares dotted version numbers part by part. */
	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Long.compare(i < x.length ? (long) num(x[i]) : 0, i < y.length ? (long) num(y[i]) : 0);
			if (c != 0)
				return c;
		}
		return 0;
	}

	/** The user with this QR string, or else this login name and password. */
	private Node user(String name, String password, String qr) {
		for (Node u : table("users"))
			if (qr != null && !qr.isEmpty() ? qr.equals(u.get("QRCODE_STRING"))
					: name != null && name.equalsIgnoreCase(u.get("DRIVER_LOGIN_NAME")) && eq(password, u.get("DRIVER_PWD")))
				return u;
		return null;
	}

	/** The device with this UDID (the app's Settings.Secure.ANDROID_ID; null counts as ""); an unknown one is added unapproved. */
	private Node device(String udid) {
		Node d = find("devices", "udid", udid == null ? "" : udid);
		if (d == null)
			table("devices").add(d = new Node("devices").set("udid", udid == null ? "" : udid).set("status", "I"));
		if (d.get("mappingStatus") == null)
			d.set("mappingStatus", d.get("status"));
		if (d.get("DEVICE_ID") == null)
			d.set("DEVICE_ID", String.valueOf(nextId++)).set("MAPPING_ID", String.valueOf(nextId++));
		return d;
	}

	private Node login(Node b) {
		Node u = user(b.get("x_USERNAME"), b.get("x_PASSWORD"), b.get("qrCodeLoginString"));
		if (u == null)
			return ret(invalidUser);
		String id = u.get("USER_ID");
		Node d = device(b.get("x_DEVICE_UDID")), m = mapping(d, id);
		return ret("Success").set("x_USER_TYPE", u.get("USER_TYPE")).set("x_USER_ID", id).set("x_COMPANY_ID", u.get("COMPANY_ID"))
				.set("x_DEVICE_ID", d.get("DEVICE_ID")).set("x_DEVICE_MAPPING_ID", m.get("MAPPING_ID"))
				.set("x_DEVICE_AUTHORIZATION_STATUS", d.get("status")).set("x_DEVICE_MAPPING_AUTHORIZATION_STATUS", m.get("mappingStatus"))
				.set("x_DEVICE_CREATED_BY", id).set("x_DEVICE_UPDATED_BY", id).set("x_DEVICE_MAPPING_CREATED_BY", id).set("x_DEVICE_MAPPING_UPDATED_BY", id);
	}

	/** The user's mapping to the device: the device's own for its first user, a new one (as approved as the device's) for each other. */
	private Node mapping(Node d, String user) {
		if (d.get("USER_ID") == null || eq(user, d.get("USER_ID")))
			return d.set("USER_ID", user);
		for (Node m : table("deviceMappings"))
			if (eq(d.get("DEVICE_ID"), m.get("DEVICE_ID")) && eq(user, m.get("USER_ID")))
				return m;
		Node m = new Node("deviceMappings").set("DEVICE_ID", d.get("DEVICE_ID")).set("USER_ID", user).set("MAPPING_ID", String.valueOf(nextId++));
		table("deviceMappings").add(m.set("mappingStatus", d.get("mappingStatus")));
		return m;
	}

	/** Everything a new device needs of its user: company, user, addresses, and a driver's vehicles and licences. */
	private Node userData(Node u, String deviceId) {
		String id = u.get("USER_ID");
		boolean admin = "ADMIN".equalsIgnoreCase(u.get("USER_TYPE"));
		Node r = new Node("return"), c = find("companies", "COMPANY_ID", u.get("COMPANY_ID"));
		if (c != null)
			r.add(out(c, "x_COMPANY_BEAN"));
		if (admin)
			r.add(out(u, "x_ADMIN_BEAN"));
		r.add(out(u, "x_USER_BEAN"));
		for (Node a : table("addresses"))
			if (eq(id, a.get("USER_ID")) && !Arrays.asList("TRIP_ADDRESS", "STOPPAGE").contains(a.get("USER_SOURCE_CODE")))
				r.add(address(a));
		if (!admin) {
			for (Node v : table("vehicles"))
				if (of(v, u.get("COMPANY_ID")))
					r.add(out(v, "x_VEHICLE_BEAN"));
			for (Node m : table("vehicleDevices"))
				if (eq(deviceId, m.get("x_DEVICE_ID")))
					r.add(out(m, "x_VEHICLE_DEVICE_MAPPING_BEAN"));
			for (Node l : table("licenses"))
				if (eq(id, l.get("x_USER_ID")))
					r.add(out(l, "x_LICENSE_ARRAY"));
		}
		for (Node t : table("tagMappings"))
			if (eq(id, t.get("x_SOURCE_ID")))
				r.add(out(t, "x_TAG_MAPPINGS_ARRAY"));
		return r;
	}

	private Node authorization(Node req) {
		Node d = find("devices", "DEVICE_ID", req.get("Device_Id")), c = find("companies", "COMPANY_ID", req.get("Company_Id"));
		if (d == null || c == null)
			return ret("Failure");
		String admin = null;
		for (Node u : table("users"))
			if (admin == null && of(u, c.get("COMPANY_ID")) && "ADMIN".equalsIgnoreCase(u.get("USER_TYPE")))
				admin = u.get("USER_ID");
		boolean ok = "A".equals(d.get("status")) && "A".equals(d.get("mappingStatus"));
		return ret(ok ? "Success" : "Device is not authorised!").set("x_DEVICE_AUTHORIZATION_STATUS", d.get("status"))
				.set("x_DEVICE_MAPPING_AUTHORIZATION_STATUS", d.get("mappingStatus")).set("x_DEVICE_AUTHORIZED_BY", admin)
				.set("x_DEVICE_MAPPING_AUTHORIZED_BY", admin).set("x_COMPANY_TYPE_ID", c.get("x_COMPANY_TYPE_ID"));
	}

	/** Keeps a started dispatch's actual run (new: it gets an id and keeps the app's local ids) and its status and times. */
	private Node dispatchStatus(Node req) {
		Node a = find("dispatchActuals", "x_DISPATCH_ACTUAL_ID", req.get("dispatchActualId"));
		if (a == null) {
			if (find("dispatches", "x_TRIP_ID", req.get("dispatchId")) == null)
				return ret("Dispatch does not exist");
			table("dispatchActuals").add(a = new Node("dispatchActuals").set("x_DISPATCH_ACTUAL_ID", String.valueOf(nextId++))
					.set("x_DISPATCH_ID", req.get("dispatchId")).set("x_LOCAL_DISPATCH_ACTUAL_ID", req.get("localDispatchActualId"))
					.set("x_LOCAL_DISPATCH_ID", req.get("dispatchLocalId")).set("x_ACTUAL_START_TIME", req.get("realStartTime")));
		}
		a.set("x_STATUS_ID", req.get("updateStatusId")).set("x_ACTUAL_END_TIME", req.get("realEndTime"));
		return ret("Success").set("x_DISPATCH_ACTUAL_ID", a.get("x_DISPATCH_ACTUAL_ID"))
				.set("x_LOCAL_DISPATCH_ACTUAL_ID", a.get("x_LOCAL_DISPATCH_ACTUAL_ID")).set("x_LOCAL_DISPATCH_ID", a.get("x_LOCAL_DISPATCH_ID"));
	}

	/** Puts the device on the company's active vehicle with this number. */
	private Node vehicleSelection(String number, String company, String device) {
		Node v = null, m = null;
		for (Node row : table("vehicles"))
			if (of(row, company) && number != null && number.equalsIgnoreCase(row.get("x_VEHICLE_NUMBER")))
				v = row;
		if (v == null)
			return ret("Vehicle # " + number + " does not exist");
		if ("I".equals(v.get("x_STATUS")))
			return ret("Vehicle # " + number + " has been disabled by admin");
		for (Node row : table("vehicleDevices"))
			if (eq(device, row.get("x_DEVICE_ID")) && "A".equals(row.get("x_STATUS"))) {
				if (eq(v.get("x_VEHICLE_ID"), row.get("x_VEHICLE_ID")))
					m = row;
				else
					row.set("x_STATUS", "I");
			}
		Node r = ret(m != null ? "You are already on Vehicle # " + number : "Success");
		if (m == null) {
			String now = String.valueOf(System.currentTimeMillis() / 1000);
			table("vehicleDevices").add(m = new Node("vehicleDevices").set("x_DEVICE_VEHICLE_ID", String.valueOf(nextId++))
					.set("x_DEVICE_ID", device).set("x_VEHICLE_ID", v.get("x_VEHICLE_ID")).set("x_COMPANY_ID", company).set("x_STATUS", "A")
					.set("x_START_DATE", now).set("x_CREATED_ON", now).set("x_UPDATED_ON", now));
		}
		return r.add(out(v, "x_VEHICLE_BEAN").set("x_RESULT", "Success")).add(out(m, "x_VEHICLE_DEVICE_MAPPING_BEAN").set("x_RESULT", "Success"));
	}

	/** Driving (DR), on-duty (DR, CD) and 8-day hours ("H:mm") of the driver's posted logs for date (MM/dd/yyyy) at UTC offset interval (hours). */
	private Node logTimes(String user, String date, String interval) {
		long day = LocalDate.parse(date, DateTimeFormatter.ofPattern("MM/dd/yyyy"))
				.atStartOfDay(ZoneOffset.ofTotalSeconds((int) (num(interval) * 3600))).toEpochSecond();
		return ret("Success").set("x_DAILY_TIME", hours(user, day, day + 86400, "DR"))
				.set("x_ON_DUTY_TIME", hours(user, day, day + 86400, "DR CD"))
				.set("x_WEEKLY_TIME", hours(user, day - 7 * 86400, day + 86400, "DR CD"));
	}

	private String hours(String user, long from, long to, String types) {
		long s = 0, now = System.currentTimeMillis() / 1000;
		for (Node l : table("driverLogs"))
			if (eq(user, l.get("x_DRIVER_ID")) && types.contains(String.valueOf(l.get("x_LOG_TYPE")))) {
				long end = (long) num(l.get("x_END_TIME"));
				s += Math.max(0, Math.min(end > 0 ? end : now, to) - Math.max((long) num(l.get("x_START_TIME")), from));
			}
		return s / 3600 + ":" + String.format("%02d", s / 60 % 60);
	}

	/** One return with the table's rows of the company whose CREATED_ON is after lastRecordCreatedOn. */
	private Node download(String[] d, Node req) {
		String company = req.get("companyId") != null ? req.get("companyId") : req.get("COMPANY_ID"), driver = req.get("DRIVER_ID");
		String last = req.get("lastRecordCreatedOn");
		Node r = new Node("return");
		for (Node row : table(d[1])) {
			String created = row.get("CREATED_ON") != null ? row.get("CREATED_ON") : row.get("x_CREATED_ON");
			if (!of(row, company) || driver != null && !driver.equals(row.get("x_DRIVER_ID"))
					|| last != null && !last.isEmpty() && created != null && num(created) <= num(last))
				continue;
			r.add(d[1].equals("addresses") ? address(row) : d[1].equals("dispatches") ? dispatch(new Node(d[2]), row, "x_TRIP_BEAN")
					: d[1].equals("driverLogs") ? placed(out(row, d[2])) : out(row, d[2]));
		}
		return r.set("x_RESULT", "No More Records");
	}

	/** Adds a dispatch with its stops, their addresses, its drivers and its vehicle to r. */
	private Node dispatch(Node r, Node trip, String tripName) {
		r.add(out(trip, tripName));
		Set<String> addresses = new HashSet<String>(Arrays.asList(trip.get("x_TRIP_START_ADDRESS_ID"), trip.get("x_TRIP_END_ADDRESS_ID")));
		for (Node s : table("stops"))
			if (eq(trip.get("x_TRIP_ID"), s.get("x_DISPATCH_ID"))) {
				r.add(out(s, "x_DISPATCH_STOPPAGE_DATA"));
				addresses.add(s.get("x_ADDRESS_ID"));
			}
		for (Node a : table("addresses"))
			if (a.get("ADDRESS_ID") != null && addresses.contains(a.get("ADDRESS_ID")))
				r.add(address(a));
		for (Node u : table("users"))
			if (u.get("USER_ID") != null && Arrays.asList(trip.get("x_FIRST_DRIVER_ID"), trip.get("x_SECOND_DRIVER_ID"), trip.get("x_THIRD_DRIVER_ID")).contains(u.get("USER_ID")))
				r.add(out(u, "x_USER_BEAN"));
		for (Node v : table("vehicles"))
			if (eq(trip.get("x_VEHICLE_ID"), v.get("x_VEHICLE_ID")))
				r.add(out(v, "x_VEHICLE_BEAN"));
		return r;
	}

	/** One return, Success, with the rows whose key is among values. */
	private Node list(String table, String key, Collection<String> values, String bean) {
		Node r = ret("Success");
		for (Node row : table(table))
			if (values.contains(row.get(key)))
				r.add(out(row, bean));
		return r;
	}

	private List<Node> upload(String method, Node req, Map<String, String> nest) {
		List<Node> out = new ArrayList<Node>();
		for (Node b : method.equals("dataConsumption") ? Collections.singletonList(req) : req.beans(null)) {
			Map<String, String> ids = new HashMap<String, String>();
			Node r = ret("Success");
			ack(b, r, nest, ids);
			String refused = refusal(method, b);
			if (refused != null)
				r.set("x_RESULT", refused);
			else {
				keep(b, ids);
				if (method.equals("TripRegistration"))
					tripAddresses(b, ids);
				if (method.equals("InitialCompanySignUp"))
					companySignUp(b, ids);
			}
			// a student's contact and contact mapping answer in one bean; the mapping is the contact's
			List<Node> c = r.beans("studContResBean");
			for (int i = 0, h = c.size() / 2; i < h; i++) {
				find("contactMappings", "x_CONTACT_MAPPING_ID", c.get(i).get("x_CONTACT_MAPPING_ID")).set("x_CONTACT_ID", c.get(h + i).get("x_CONTACT_ID"));
				for (Node k : c.get(h + i).kids)
					if (!k.name.equals("x_RESULT"))
						c.get(i).add(k);
				r.kids.remove(c.get(h + i));
			}
			out.add(r);
		}
		return out;
	}

	/** The server's refusal of a sign-up whose names are taken, or null. */
	private String refusal(String method, Node b) {
		String login = deep(b, "x_DRIVER_LOGIN_NAME"), number = deep(b, "x_EMPLOYEE_NUMBER"), company = deep(b, "x_COMPANY_ID");
		switch (method) {
		case "InitailDriverSignUp":
			if (find("users", "DRIVER_LOGIN_NAME", login) != null)
				return "User with Name " + login + " was already existing on server";
			for (Node u : table("users"))
				if (number != null && !number.isEmpty() && of(u, company) && number.equals(u.get("EMPLOYEE_NUMBER")))
					return "Employee Added with Employee# " + number + " was already existing on server";
			return null;
		case "InitialCompanySignUp":
			if (find("companies", "com_name", deep(b, "x_Com_name")) != null)
				return "Company with Company Name " + deep(b, "x_Com_name") + " was already existing on server";
			return find("users", "DRIVER_LOGIN_NAME", deep(b, "x_User_Name")) != null ? "User with Name " + deep(b, "x_User_Name") + " was already existing on server" : null;
		case "VehicleSignUpProcess":
			String vehicle = deep(b, "x_VEHICLE_NUMBER");
			for (Node v : table("vehicles"))
				if (of(v, company) && vehicle != null && vehicle.equalsIgnoreCase(v.get("x_VEHICLE_NUMBER")))
					return "Vehicle Number " + vehicle + " is already existing";
		}
		return null;
	}

	/** Answers EditCompany, EditUserAndroid, EditVehicles and ImageUploading: edited beans are kept, sync beans compared. */
	private List<Node> edit(Node req) {
		Map<String, String> nest = pairs(EDIT_NEST, 0);
		List<Node> out = new ArrayList<Node>();
		for (Node b : req.beans(null)) {
			Node r = new Node("return");
			for (Node c : b.beans(null)) {
				Node n = nest.containsKey(c.name) ? new Node(nest.get(c.name)) : r;
				boolean sync = c.name.endsWith("SYNC_BEAN");
				Map<String, String> ids = new HashMap<String, String>();
				n.set("x_RESULT", sync ? "No Updation" : "Local Updation");
				ack(c, n, Collections.<String, String>emptyMap(), ids);
				if (!sync) {
					for (Node l : c.kids)
						if (l.kids == null && l.text != null && n.get(norm(l.name)) == null)
							n.set(norm(l.name), l.text);
					keep(c, ids);
				}
				Node img = find("images", "x_USER_ID", c.get("x_USER_ID"));
				if (img != null && c.name.startsWith("x_IMAGE")) {
					if (!sync)
						img.set("x_UPDATION_TIME", String.valueOf(System.currentTimeMillis() / 1000));
					else
						n.set("x_RESULT", "Server Updation").set("x_ENCODED_IMG_STRING", img.get("x_ENCODED_IMG_STRING"));
					n.set("x_UPDATION_TIME", img.get("x_UPDATION_TIME"));
				}
				Node company = find("companies", "COMPANY_ID", c.get("x_COMPANY_ID"));
				for (int i = 0; c.name.equals("x_COMPANY_PROFILE_BEAN") && company != null && i < COMPANY_EDIT.length; i += 2)
					if (c.get(COMPANY_EDIT[i]) != null)
						company.set(COMPANY_EDIT[i + 1], c.get(COMPANY_EDIT[i]));
				if (n != r)
					r.add(n);
			}
			out.add(r);
		}
		return out;
	}

	/** Answers UserProfileSync: new values get ids, changed ones are kept, the server's newer or missing ones come down. */
	private List<Node> profiles(Node req) {
		List<Node> out = new ArrayList<Node>();
		Set<String> posted = new HashSet<String>();
		for (Node b : req.beans(null)) {
			String id = b.get("x_PROFILE_VALUE_ID");
			Node s = find("profiles", "x_PROFILE_VALUE_ID", id);
			String result = id == null || id.isEmpty() ? "Local SignUp" : "Y".equals(b.get("x_UPDATION_FLAG")) ? "Local Upation"
					: s != null && !eq(s.get("x_USER_VALUE"), b.get("x_USER_VALUE")) ? "Server Updation" : "No Updation";
			Map<String, String> ids = new HashMap<String, String>();
			Node r = ret(result);
			ack(b, r, Collections.<String, String>emptyMap(), ids);
			if (result.equals("Server Updation"))
				r.set("x_USER_VALUE", s.get("x_USER_VALUE"));
			else
				keep(b, ids);
			posted.add(b.get("x_PROFILE_ID"));
			out.add(r);
		}
		for (Node p : table("profiles"))
			if (eq(req.get("SourceId"), p.get("x_SOURCE_ID")) && !posted.contains(p.get("x_PROFILE_ID")))
				out.add(p.copy("return").set("x_RESULT", "Server SignUp"));
		return out;
	}

	/**
	 * Puts into r, for each local id posted in b, that id and its server id (the posted one, or a new
	 * one); beans named in nest answer in nested reply beans, the others are flattened into r.
	 */
	private void ack(Node b, Node r, Map<String, String> nest, Map<String, String> ids) {
		for (Node c : b.kids) {
			if (nest.containsKey(c.name)) {
				Node n = new Node(nest.get(c.name)).set("x_RESULT", "Success");
				if (c.kids != null)
					ack(c, n, nest, ids);
				if (n.name.equals("x_GEOFENCE_RESPONSE_BEAN")) {
					if (n.beans("x_GEOFENCE_COORDINATE_BEAN").isEmpty())
						n.add(new Node("x_GEOFENCE_COORDINATE_BEAN"));
					dflt(n, "x_GEOFENCE_ID", "x_LOCAL_GEOFENCE_ID", "x_GEOFENCE_MAPPING_ID", "x_LOCAL_GEOFENCE_MAPPING_ID");
					dflt(n.beans("x_GEOFENCE_COORDINATE_BEAN").get(0), "x_GEOFENCE_COORDINATE_ID", "x_LOCAL_GEOFENCE_COORDINATE_ID");
				}
				r.add(n);
				continue;
			}
			if (c.kids != null) {
				ack(c, r, nest, ids);
				continue;
			}
			String[] k = idKeys(c.name);
			if (k == null || c.text == null || r.get(k[0]) != null)
				continue;
			r.set(k[0], c.text);
			if (k[1] == null)
				continue;
			String id = ids.get(k[1] + "=" + c.text);
			if (id == null) {
				id = b.get(k[1]) != null ? b.get(k[1]) : b.get(k[1].substring(2));
				if (id == null || id.isEmpty() || id.equals("0"))
					id = String.valueOf(nextId++);
				ids.put(k[1] + "=" + c.text, id);
			}
			ids.put(k[1], id);
			r.set(k[1], id);
		}
	}

	/** The reply's local-id and server-id keys for a posted local-id key, or null. */
	private static String[] idKeys(String k) {
		for (String[] s : ID_KEYS)
			if (s[0].equals(k))
				return new String[] {s[1], s[2]};
		Matcher m = LOCAL.matcher(k);
		if (!m.matches())
			return null;
		String id = norm(m.group(1) + "_ID");
		return new String[] {"x_LOCAL_" + id.substring(2), id};
	}

	/** The x_ form of a key, with the app's spellings of id keys evened out. */
	private static String norm(String k) {
		return ("x_" + (k.startsWith("x_") ? k.substring(2) : k)).replace("CORDINATE", "COORDINATE").replace("DISPATCHE_", "DISPATCH_").replace("_STOPS_", "_STOP_");
	}

	/** Stores b and its nested beans that STORE names. */
	private void keep(Node b, Map<String, String> ids) {
		for (String[] s : STORE)
			if (s[0].equals(b.name))
				store(b, s[1], s[2], ids);
		for (Node c : b.beans(null))
			keep(c, ids);
	}

	private void store(Node b, String table, String idKey, Map<String, String> ids) {
		Node row = new Node(table);
		take(b, row, ids);
		String id = ids.get(idKey);
		for (Node c : b.kids)
			if (c.kids == null && idKeys(c.name) != null && eq(idKey, idKeys(c.name)[1]) && ids.containsKey(idKey + "=" + c.text))
				id = ids.get(idKey + "=" + c.text);
		if (idKey != null)
			row.set(key(table, idKey), id);
		if (table.equals("addresses") && row.get("USER_ID") == null && ids.containsKey("x_USER_ID"))
			row.set("USER_ID", ids.get("x_USER_ID"));
		for (String[] d : DEFAULTS)
			if (d[0].equals(table) && d[1].equals(b.name) && (row.get(d[2]) == null || row.get(d[2]).isEmpty()))
				row.set(d[2], row.get(d[3]) != null ? row.get(d[3]) : b.get(d[3]) != null ? b.get(d[3]) : ids.containsKey(d[3]) ? ids.get(d[3]) : d[3]);
		if (table.equals("driverLogs")) {
			Node v = find("vehicles", "x_VEHICLE_ID", row.get("x_VEHICLE_ID"));
			row.set("x_VEHICLE_NUMBER", v == null ? "" : v.get("x_VEHICLE_NUMBER"));
		}
		put(row, idKey == null ? null : key(table, idKey));
		// the driver's earlier open entry ends where this one starts, as the app ends it locally
		for (Node l : table.equals("driverLogs") ? table(table) : Collections.<Node>emptyList())
			if (eq(row.get("x_DRIVER_ID"), l.get("x_DRIVER_ID")) && num(l.get("x_END_TIME")) == 0 && num(l.get("x_START_TIME")) < num(row.get("x_START_TIME")))
				l.set("x_END_TIME", row.get("x_START_TIME")).set("x_END_DATE", row.get("x_START_TIME")).set("x_END_VEHICLE_LOG_ID", row.get("x_START_VEHICLE_LOG_ID"));
	}

	/** A driver log with the places of its start and end vehicle logs, in VW_VEHICLE_LOG's ADDRESS_DETAIL form. */
	private Node placed(Node log) {
		for (String e : new String[] {"START", "END"}) {
			Node v = find("vehicleLogs", "x_VEHICLE_LOG_ID", log.get("x_" + e + "_VEHICLE_LOG_ID"));
			String place = "";
			for (String k : new String[] {"x_ADDRESS1", "x_ADDRESS2", "x_CITY", "x_STATE", "x_ZIP", "x_COUNTRY"})
				place += " " + (v == null || v.get(k) == null ? "" : v.get(k));
			if (v != null)
				log.set("x_STATE_" + e + "_ADDRESS", place.trim());
		}
		return log;
	}

	/** Copies b's leaves into row in its table's key style, without local ids, with this request's server ids filled in; addresses keep their geofence beans. */
	private void take(Node b, Node row, Map<String, String> ids) {
		boolean address = row.name.equals("addresses");
		for (Node c : b.kids) {
			if (c.kids != null) {
				if (address && c.name.equals("x_ADDRESS_BEAN"))
					take(c, row, ids);
				else if (address && (c.name.startsWith("x_GEOFENCE") || c.name.equals("x_ADDRESS_GEOFENCE_DATA"))) {
					Node g = new Node(c.name);
					take(c, g, ids);
					if (c.name.equals("x_ADDRESS_GEOFENCE_DATA"))
						row.kids.addAll(g.beans(null));
					else
						row.add(g);
				}
				continue;
			}
			String k = c.name;
			for (int i = 0; i < RENAMES.length; i += 2)
				if (RENAMES[i].equals(k))
					k = RENAMES[i + 1];
			k = key(row.name, k);
			if (c.text == null || idKeys(c.name) != null || address && !ADDRESS_KEYS.matcher(k).matches())
				continue;
			if (k.equals("x_RECORD_STATUS") && !row.name.equals("x_GEOFENCE_COORDINATE_BEAN"))
				row.set(k, "EXISTING");
			else if (!k.equals("x_RECORD_STATUS"))
				row.set(k, c.text.isEmpty() && ids.containsKey(norm(k)) ? ids.get(norm(k)) : c.text);
		}
	}

	/** The key in the table's style; geofence beans keep x_ keys. */
	private static String key(String table, String k) {
		String bare = k.startsWith("x_") ? k.substring(2) : k;
		return PLAIN.contains(table) ? bare : "x_" + bare;
	}

	/** Adds the row, or merges its leaves into the row with the same id (the company stays). */
	private void put(Node row, String idKey) {
		Node old = idKey == null ? null : find(row.name, idKey, row.get(idKey));
		if (old == null) {
			table(row.name).add(row);
			return;
		}
		for (Node c : row.kids)
			if (c.kids == null && !(c.name.endsWith("COMPANY_ID") && old.get(c.name) != null))
				old.set(c.name, c.text);
	}

	/** Keeps the trip's new pick-up and drop-off addresses as address rows. */
	private void tripAddresses(Node b, Map<String, String> ids) {
		Node trip = find("dispatches", "x_TRIP_ID", ids.get("x_TRIP_ID"));
		for (String[] e : new String[][] {{"START", "x_PICK_UP_ADDRESS_ID"}, {"END", "x_PICK_OFF_ADDRESS_ID"}}) {
			String id = ids.get(e[1]), p = "x_TRIP_" + e[0] + "_";
			if (id == null || trip == null)
				continue;
			Node a = new Node("addresses").set("ADDRESS_ID", id).set("COMPANY_ID", b.get("x_COMPANY_ID")).set("CREATED_ON", b.get("x_CREATED_ON"));
			for (Node c : b.kids)
				if (c.kids == null && c.text != null && c.name.startsWith(p) && idKeys(c.name) == null)
					a.set(c.name.endsWith("SOURCE_CODE") ? "USER_SOURCE_CODE" : "DRIVER_" + c.name.substring(p.length()), c.text);
			put(a, "ADDRESS_ID");
			trip.set(p + "ADDRESS_ID", id);
		}
	}

	/** Keeps a signed-up company (pending: its posted status) and its admin, who can then log in. */
	private void companySignUp(Node b, Map<String, String> ids) {
		String c = ids.get("x_COMPANYID");
		put(new Node("companies").set("COMPANY_ID", c).set("com_code", b.get("x_Com_code")).set("com_name", b.get("x_Com_name"))
				.set("com_email", b.get("x_Com_email")).set("STATUS", b.get("x_Com_Status")).set("CREATED_ON", b.get("x_Com_Created_On")), "COMPANY_ID");
		put(new Node("users").set("USER_ID", ids.get("x_USER_ID")).set("COMPANY_ID", c).set("USER_TYPE", "ADMIN")
				.set("USER_TYPE_ID", b.get("x_User_Type_Id")).set("DRIVER_LOGIN_NAME", b.get("x_User_Name")).set("DRIVER_PWD", b.get("x_User_Pwd"))
				.set("DRIVER_FNAME", b.get("x_User_FName")).set("DRIVER_LNAME", b.get("x_User_LName")).set("DRIVER_EMAIL", b.get("x_User_Email"))
				.set("EMPLOYEE_NUMBER", b.get("x_User_Emp_No")).set("QRCODE_STRING", b.get("x_QRCODE_STRING"))
				.set("CREATED_BY", "").set("CREATED_ON", b.get("x_Com_Created_On")), "USER_ID");
	}

	/** A row as the bean name, marked as the server's copy (RESULT / x_RESULT = Server Updation). */
	private static Node out(Node row, String name) {
		Node n = row.copy(name);
		String k = PLAIN.contains(row.name) ? "RESULT" : "x_RESULT";
		if (n.get(k) == null || n.get(k).isEmpty())
			n.set(k, "Server Updation");
		return n;
	}

	/** An address row as x_ADDRESS_DATA{x_ADDRESS_BEAN, its geofence beans}. */
	private static Node address(Node row) {
		Node a = new Node("x_ADDRESS_BEAN").set("RESULT", "Server Updation"), g = new Node("x_ADDRESS_DATA").add(a);
		for (Node c : row.kids)
			if (c.kids != null)
				g.add(c.copy(c.name));
			else if (!c.name.equals("RESULT"))
				a.add(c.copy(c.name));
		return g;
	}

	/** The first row of the table whose key equals value (names ignore case), or null. */
	private Node find(String table, String key, String value) {
		for (Node row : table(table))
			if (value != null && (key.toUpperCase().endsWith("NAME") ? value.equalsIgnoreCase(row.get(key)) : value.equals(row.get(key))))
				return row;
		return null;
	}

	/** Whether the row belongs to the company (rows without a company belong to all). */
	private static boolean of(Node row, String company) {
		String c = row.get("x_COMPANY_ID") != null ? row.get("x_COMPANY_ID") : row.get("COMPANY_ID");
		return company == null || c == null || c.equals(company);
	}

	private static Node ret(String result) {
		return new Node("return").set("x_RESULT", result);
	}

	private static void dflt(Node n, String... keys) {
		for (String k : keys)
			if (n.get(k) == null)
				n.set(k, "0");
	}

	/** The first leaf named key anywhere in n. */
	private static String deep(Node n, String key) {
		String v = n.get(key);
		for (Node c : n.beans(null))
			if (v == null)
				v = deep(c, key);
		return v;
	}

	private static Map<String, String> pairs(String[] a, int from) {
		Map<String, String> m = new HashMap<String, String>();
		for (int i = from; i + 1 < a.length; i += 2)
			m.put(a[i], a[i + 1]);
		return m;
	}

	private static boolean eq(String a, String b) {
		return a != null && a.equals(b);
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Google's geocode JSON for ?latlng=lat,lng (the nearest place within 0.05°) or ?address= (a place whose route and locality it names). */
	synchronized String geocode(Map<String, String> query) throws JSONException {
		// Every other query parameter is ignored here, the API key included, whereas Google's
		// service answers REQUEST_DENIED to a request without a valid key.
		String latlng = query.get("latlng"), address = query.get("address");
		Node hit = null;
		double best = 0.05;
		for (Node p : table("places")) {
			if (latlng != null && latlng.contains(",")) {
				String[] ll = latlng.split(",");
				double d = Math.hypot(num(ll[0]) - num(p.get("lat")), num(ll[1]) - num(p.get("lng")));
				if (d <= best) {
					best = d;
					hit = p;
				}
			} else if (hit == null && address != null && names(address, p.get("route")) && names(address, p.get("locality")))
				hit = p;
		}
		// At most one result is built here, whereas Google usually returns several for a reverse
		// lookup, the most specific first.
		JSONArray results = new JSONArray();
		if (hit != null) {
			JSONArray parts = new JSONArray();
			// Here short_name repeats long_name and types holds only the part's own type. Google
			// gives abbreviated short names, such as a state's code, and often adds "political" to
			// types.
			for (String t : PARTS)
				if (hit.get(t) != null && !hit.get(t).isEmpty())
					parts.put(new JSONObject().put("long_name", hit.get(t)).put("short_name", hit.get(t)).put("types", new JSONArray().put(t)));
			// A result here carries only address_components and geometry.location, whereas
			// Google's results also have formatted_address, place_id, types and further geometry
			// fields.
			results.put(new JSONObject().put("address_components", parts).put("geometry",
					new JSONObject().put("location", new JSONObject().put("lat", num(hit.get("lat"))).put("lng", num(hit.get("lng"))))));
		}
		// With neither a latlng holding a comma nor an address, the loop finds nothing and this
		// answers ZERO_RESULTS, whereas Google answers INVALID_REQUEST when neither parameter is
		// given.
		return new JSONObject().put("status", hit == null ? "ZERO_RESULTS" : "OK").put("results", results).toString();
	}

	private static boolean names(String text, String part) {
		// This is a case-insensitive substring test, so an address that names the street or city
		// in other words or spellings finds no place here, unlike Google's geocoder, which matches
		// free text loosely.
		return part != null && !part.isEmpty() && text.toLowerCase().contains(part.toLowerCase());
	}
}
