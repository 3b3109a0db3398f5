/*
 * Builds the delivery orders for one dispatch stop from the local SQLite database.
 * getDispatchOrder selects the order headers scheduled for a stop on a given local date and, for
 * each header, calls getItems to attach its order lines and checkPodSubmitted to set a Y/N
 * proof-of-delivery flag. getPOD reads the stored signature details for one header. Every query
 * embeds its values through quote, and all of them share the object handed to the constructor.
 */
package com.fenterex.pod;

import android.content.Context;
import android.database.DatabaseUtils;

import com.fenterex.beans.OrderItemBean;
import com.fenterex.beans.OrdersBean;
import com.fenterex.beans.PODBean;
import com.fenterex.beans.StopsBean;
import com.fenterex.database.DataBaseCommonFunction;
import com.fenterex.profileSettings.CommonSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderListTask {

	/**
	 * Passed uncast to getListOfMapValue, but checkPodSubmitted and getPOD cast it to Context, so
	 * a non-Context value fails there with ClassCastException.
	 */
	private Object obj;

	public OrderListTask(Object obj) {
		this.obj = obj;
	}

	public ArrayList<OrdersBean> getDispatchOrder(StopsBean stopBean,String selectDate) {
		ArrayList<OrdersBean> orderList = new ArrayList<>();
		// SCHEDULE_SHIP_DATE is treated as Unix epoch seconds and turned into a local calendar
		// date, so selectDate must be in SQLite DATE form such as 2024-03-05. The left joins keep
		// orders with no matching stop or address. In that case ADDRESS is null, and DROP_OFF_FLAG
		// is 'N' because comparing against NULL is never true.
		String sql= " SELECT TOH.HEADER_ID,TOH.ORDER_NUMBER,TOH.CUSTOMER_F_NAME,TOH.CUSTOMER_M_NAME,"
				+"TOH.CUSTOMER_L_NAME,TOH.CUSTOMER_PHONE_NUMBER,TOH.DISPATCH_ID,VA.FULL_ADDRESS ADDRESS,"
				+"TOH.PACKING_INSTRUCTION,TOH.SHIPPING_INSTRUCTION, CASE WHEN TOH.SHIP_TO_ADDRESS_ID = VA.ADDRESS_ID THEN 'Y' ELSE 'N' END AS DROP_OFF_FLAG"
				+ " FROM TBL_ORDER_HEADER TOH LEFT JOIN  TBL_DISPATCH_STOPS TDS ON TOH.STOP_ID = TDS.DISPATCH_STOP_ID "
				+" LEFT JOIN VW_ADDRESSES VA ON  TDS.ADDRESS_ID = VA.ADDRESS_ID "
				+" WHERE DATE(TOH.SCHEDULE_SHIP_DATE,'UNIXEPOCH','LOCALTIME') = "+quote(selectDate)
				+ " AND  TOH.STOP_ID = "+quote(stopBean.getStopId())+" ";
		DataBaseCommonFunction dbcmf = new DataBaseCommonFunction();

		List<Map<String, String>> list = dbcmf.getListOfMapValue(sql, obj);
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> map = list.get(i);
			OrdersBean ordersBean = new OrdersBean();

			ordersBean.setOrderid(map.get("ORDER_NUMBER"));
			// Null name parts become empty strings, so first "A", middle null, last "B" is stored
			// as "A", "", "B".
			String fName = "";
			if (map.get("CUSTOMER_F_NAME") == null) {
				fName = "";
			} else {
				fName = map.get("CUSTOMER_F_NAME");
			}
			String mName = "";
			if (map.get("CUSTOMER_M_NAME") == null) {
				mName = "";
			} else {
				mName = map.get("CUSTOMER_M_NAME");
			}
			String lName = "";
			if (map.get("CUSTOMER_L_NAME") == null) {
				lName = "";
			} else {
				lName = map.get("CUSTOMER_L_NAME");
			}
			ordersBean.setCustomerFName(fName);
			ordersBean.setCustomerLName(lName);
			ordersBean.setCustomerMName(mName);
			// A null phone number is replaced with an empty string before it reaches
			// getProfilePhoneNo.
			ordersBean.setCustomerPhoneNumber(new CommonSettings(obj).getProfilePhoneNo(map.get("CUSTOMER_PHONE_NUMBER") == null ? "" : map.get("CUSTOMER_PHONE_NUMBER")));
			ordersBean.setStopAddress(map.get("ADDRESS"));
			ordersBean.setOrderHeaderId(map.get("HEADER_ID"));
			// Each order runs two more queries, here and in checkPodSubmitted, so three orders
			// cost 1 + 2×3 = 7 queries.
			ordersBean.setItemList(getItems(map.get("HEADER_ID")));
			// The stop id comes from the argument, not from the row.
			ordersBean.setDispatchStopId(stopBean.getStopId());
			ordersBean.setDropOffFlag(map.get("DROP_OFF_FLAG"));
			ordersBean.setDispatchId(map.get("DISPATCH_ID"));
			ordersBean.setShippingInstructions(map.get("SHIPPING_INSTRUCTION"));
			ordersBean.setPackingInstructions(map.get("PACKING_INSTRUCTION"));
			// The flag is "Y" whenever getRecordAvail reports a TBL_PODS row for this header.
			if(checkPodSubmitted(map.get("HEADER_ID"))){
				ordersBean.setPodFlag("Y");
			}else{
				ordersBean.setPodFlag("N");
			}
			orderList.add(ordersBean);
		}
		return orderList;
	}

	public ArrayList<OrderItemBean> getItems(String headerid) {
		ArrayList<OrderItemBean> itemList = new ArrayList<>();
		// TYPE_NAME is aliased COMMENT. The left join keeps lines without a comment type, leaving
		// COMMENT null. Quantities stay the strings read from the row.
		String sql="SELECT TOL.LINE_ID,TOL.LINE_NUMBER,TOL.ITEM_ID, TOL.ORDERED_QUANTITY,"
				+ "TOL.ACCEPTED_QUANTITY,TOL.REJECTED_QUANTITY,TOL.ITEM_DESCRIPTION,TOL.ITEM_NUMBER,TT.TYPE_NAME COMMENT FROM TBL_ORDER_LINE  TOL " +
				"LEFT JOIN TBl_TYPES TT ON TOL.LINE_COMMENT_ID = TT.TYPE_ID WHERE  HEADER_ID = "+quote(headerid);
		DataBaseCommonFunction dbcmf = new DataBaseCommonFunction();
		List<Map<String, String>> list = dbcmf.getListOfMapValue(sql, obj);

		for (int i = 0; i < list.size(); i++) {
			Map<String, String> map = list.get(i);
			OrderItemBean itemBean = new OrderItemBean() ;
			itemBean.setLineId(map.get("LINE_ID"));
			itemBean.setLineNumber(map.get("LINE_NUMBER"));
			itemBean.setItemId(map.get("ITEM_ID"));
			itemBean.setOrderQuantity(map.get("ORDERED_QUANTITY"));
			itemBean.setAcceptedQuantity(map.get("ACCEPTED_QUANTITY"));
			itemBean.setRejectedQuantity(map.get("REJECTED_QUANTITY"));
			itemBean.setItemDescription(map.get("ITEM_DESCRIPTION"));
			itemBean.setItemNumber(map.get("ITEM_NUMBER"));
			// The header id is copied from the argument rather than read from the row.
			itemBean.setHeaderId(headerid);
			itemBean.setItemComment(map.get("COMMENT"));
			itemList.add(itemBean);
		}
		return itemList;
	}

	public boolean checkPodSubmitted(String headerId) {
		String sql= "SELECT POD_ID FROM TBL_PODS WHERE HEADER_ID = "+quote(headerId);
		DataBaseCommonFunction dbcmf = new DataBaseCommonFunction();
		return dbcmf.getRecordAvail(sql, (Context)obj) ;
	}

	public PODBean getPOD(String headerId) {
		String sql= "SELECT SIGNATURE,SIGNEE_FNAME,SIGNEE_LNAME,SIGNEE_RELATION,SIGNEE_COMMENT FROM TBL_PODS WHERE HEADER_ID = "+quote(headerId);
		DataBaseCommonFunction dbcmf = new DataBaseCommonFunction();
		// Only the single row returned here is used. Any column missing from the map leaves its
		// bean field null.
		Map<String,String> map = dbcmf.getSingleRowValueMap(sql, (Context)obj);
		PODBean bean = new PODBean();

		bean.setSignneFname(map.get("SIGNEE_FNAME"));
		bean.setSigneeLname(map.get("SIGNEE_LNAME"));
		bean.setSignature(map.get("SIGNATURE"));
		bean.setRelation(map.get("SIGNEE_RELATION"));
		bean.setComment(map.get("SIGNEE_COMMENT"));
		return bean;
	}

	/**
	 * sqlEscapeString wraps the text in single quotes and doubles any embedded quote, so O'Hare
	 * becomes 'O''Hare'. String.valueOf turns null into "null", which then matches the text 'null'
	 * rather than SQL NULL.
	 */
	private static String quote(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
}
