/*
 * Lets the user add, edit or delete one bus-ticket passenger record and sends the change to the
 * server. onCreate reads the mode from the intent, injects the views, loads the passed bean in the
 * two edit modes and fills the form, then fetches the ticket-type and ID-type lists that the two
 * pickers show. Saving validates the form and posts either an update carrying the bean's mdid or a
 * create; deleting posts the mdid. On a success status, direct-edit mode broadcasts the change
 * before finishing, while the other modes just finish.
 */
package com.zenbefen.android.main.busticket;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.BusTicketPassengerBean;
import com.zenbefen.android.main.bean.BusTicketTypeBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.listeners.OnClickEffectiveListener;
import com.zenbefen.android.main.util.CheckUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.ValidateHelper;
import com.zenbefen.android.widget.uikit.MMAlert;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassengerInfoActivity extends BaseSimpleActivity {
	
	/**
	 * Mode read from the PASSENGERINFOTYPE extra, defaulting to 0, so a caller that sends no mode
	 * gets UPADTE (edit) mode, which then reads the PASSENGERBEAN extra.
	 */
	private int type;
	
	public static final String PASSENGERINFOTYPE = "PassengerInfoType";
	
	/**
	 * Action sent by changePassengerInfo, with the edited bean under PASSENGERBEAN, only in
	 * UPADTEDIRECTL mode.
	 */
	public static final String BRACTION = "cn.abel.action.broadcast.updatepassengerinfo";
	
	/**
	 * Action sent by deletePassengerInfo, only in UPADTEDIRECTL mode; that intent carries no
	 * extras, so it does not name the deleted passenger.
	 */
	public static final String BRACTION2 = "cn.abel.action.broadcast.deletepassengerinfo";
	
	public static final String PASSENGERBEAN = "PASSENGERBEAN";
	
	public static final String DELETEPASSENGERBEAN = "DELETEPASSENGERBEAN";
	
	
	public static final int UPADTE = 0;		//修改
	
	public static final int ADD = 1;		//添加
	
	/**
	 * Behaves like UPADTE, but a successful save or delete is also announced by broadcast instead
	 * of only finishing.
	 */
	public static final int UPADTEDIRECTL = 2;		//直接修改
	
	
	private LinearLayout mContentView;
	
	/**
	 * Fields marked InjectByName are filled by Injection.init from mContentView, so each field
	 * name must match a view id in busticket_passenger_updatemain.
	 */
	@InjectByName
	private LinearLayout busticket_passenger_main;

	@InjectByName
	private EditText busticket_passenger_name;
	@InjectByName
	private TextView busticket_passenger_tickettype;
	@InjectByName
	private TextView busticket_passenger_idtype;
	@InjectByName
	private EditText busticket_passenger_id;
	@InjectByName
	private EditText busticket_passenger_phone;
	@InjectByName
	private Button busticket_passenger_save_but;
	@InjectByName
	private Button busticket_passenger_delete_but;
	
	/**
	 * Snapshot of the form taken in saveInfo; changePassengerInfo later copies these into the
	 * bean, so they hold exactly the values that were posted.
	 */
	private String name;
	private String ticketType;
	private String provetype;
	private String idnum;
	private String phone;
	
	/**
	 * Filled by getTypeDate; until that response arrives the two pickers open with no items.
	 */
	private ArrayList<BusTicketTypeBean> tecketTypeList = new ArrayList<BusTicketTypeBean>();
	private ArrayList<BusTicketTypeBean> idTypeList = new ArrayList<BusTicketTypeBean>();
	private Dialog dialog;
	private ProgressDialog mDialog;
	
	/**
	 * Set only in the two edit modes and null in ADD mode, which is how setDate and getTypeDate
	 * tell adding from editing; saveInfo and deleteInfo read its mdid in edit mode.
	 */
	private BusTicketPassengerBean bean;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContentView = (LinearLayout) getLayoutInflater().inflate(R.layout.busticket_passenger_updatemain, null);
		// type must be read before initActionBar, which uses it to pick the title, show or hide
		// the delete button and load the bean.
		type = getIntent().getIntExtra(PASSENGERINFOTYPE, 0);
		setContentView(mContentView);
		Injection.init(this, mContentView);
		initActionBar();
		// initActionBar has loaded the bean by now, which setDate needs to fill the form.
		setListener();
		setDate();
		// Runs last; its callback only writes default types when bean is null, so it does not
		// overwrite values setDate took from the bean.
		getTypeDate();
	}

	protected void initActionBar() {
		actionBar.setActionView(R.drawable.back_selector);
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		if(type == UPADTE || type == UPADTEDIRECTL){
			actionBar.setTitle("修改乘客信息");
			bean = (BusTicketPassengerBean) getIntent().getSerializableExtra(PASSENGERBEAN);
			busticket_passenger_delete_but.setVisibility(View.VISIBLE);
		}else{
			actionBar.setTitle("增加乘客信息");
			busticket_passenger_delete_but.setVisibility(View.GONE);
		}
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);

	}
	
	private void setListener(){
		busticket_passenger_tickettype.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTicketTypeDialog();
			}
		});
		
		busticket_passenger_idtype.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showIDTypeDialog();
			}
		});
		
		busticket_passenger_save_but.setOnClickListener(new OnClickEffectiveListener() {
			
			@Override
			public void onClickEffective(View v) {
				saveInfo();
			}
		});
		
		busticket_passenger_delete_but.setOnClickListener(new OnClickEffectiveListener() {
			
			@Override
			public void onClickEffective(View v) {
				deleteInfo();
			}
		});
	}
	
	private void setDate(){
		busticket_passenger_save_but.setBackgroundColor(BusTicketFragment.busButtonColor);
		if(bean != null){
			busticket_passenger_name.setText(bean.getRealname());
			busticket_passenger_tickettype.setText(bean.getTickettype());
			busticket_passenger_idtype.setText(bean.getProvetype());
			busticket_passenger_id.setText(bean.getIdnum());
			busticket_passenger_phone.setText(bean.getMobile());
		}
	}
	
	private void showTicketTypeDialog() {
		// Labels are built from the list at click time, so the dialog shows whatever getTypeDate
		// has added so far; with an empty list it shows only the title.
		String[] items = new String[tecketTypeList.size()];
		for (int i = 0; i < tecketTypeList.size(); i++) {
			items[i] = tecketTypeList.get(i).getName();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("车票类型");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes the same list the labels were built from, so the chosen name is
				// the one written to the field.
				busticket_passenger_tickettype.setText(tecketTypeList.get(which).getName());
				if(dialog != null){
					dialog.dismiss();
				}
			}
		});

		builder.create();
		// show() builds and displays the dialog; the returned instance replaces whatever the
		// dialog field held.
		dialog = builder.show();
	}
	
	private void showIDTypeDialog() {
		String[] items = new String[idTypeList.size()];
		for (int i = 0; i < idTypeList.size(); i++) {
			items[i] = idTypeList.get(i).getName();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("证件类型");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				busticket_passenger_idtype.setText(idTypeList.get(which).getName());
				if(dialog != null){
					dialog.dismiss();
				}
			}
		});

		builder.create();
		dialog = builder.show();
	}
	private void saveInfo(){
		// Appending "" turns each Editable or CharSequence into a String before validation.
		name = busticket_passenger_name.getText() + "";
		ticketType = busticket_passenger_tickettype.getText() + "";
		provetype = busticket_passenger_idtype.getText() + "";
		idnum = busticket_passenger_id.getText() + "";
		phone = busticket_passenger_phone.getText() + "";
		// Checks run in order: name, ID number, ID format only when the proof type reads "身份证",
		// then phone through CheckUtil.checkPHONE; the first failure shows a toast and nothing is
		// posted. Ticket type is not checked.
		if(TextUtils.isEmpty(name)){
			showToast("请完善乘客信息");
		}else if(TextUtils.isEmpty(idnum)){
			showToast("请完善乘客信息");
		}else if("身份证".equals(provetype) && !CheckUtil.checkID(idnum)){
			showToast("请输入正确的身份证号");
		}else if(!CheckUtil.checkPHONE(phone)){
			showToast("手机号格式不正确");
		}else{
			mDialog = MMAlert.showProgressDlg(mContext, null, getString(R.string.busticket_dialog_loading), false, true, null);
			AjaxParams par = new AjaxParams();
			par.put("mydata[realname]", name);
			par.put("mydata[tickettype]", ticketType);
			par.put("mydata[provetype]", provetype);
			par.put("mydata[idnum]", idnum);
			par.put("mydata[mobile]", phone);
			par.put("serach", "realname,idnum");
			par.put("access_token", Variable.SETTING_USER_TOKEN);
			String url = "";
			// Both edit modes post to m_myDataUpdate with the bean's mdid; ADD tags the record
			// with mark=passengers and posts to m_myDataCreate.
			if(type == UPADTE || type == UPADTEDIRECTL){
				par.put("mdid", bean.getMdid());
				url = ConfigureUtils.getModuleDataUrl("userInfo", "m_myDataUpdate", "");
			}else{
				par.put("mark", "passengers");
				url = ConfigureUtils.getModuleDataUrl("userInfo", "m_myDataCreate", "");
			}
			
			fh.post(url, par, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t, String url) {
					boolean isValid = ValidateHelper.isHogeValidData(mActivity, t, "添加乘客失败");
					if(isValid){
						String status = "";
						String copywriting = "";
						try {
							// The reply is read as a JSON array whose first object holds status
							// and copywriting; a parse error leaves status empty, which falls into
							// the failure branch below.
							JSONObject obj = new JSONArray(t).getJSONObject(0);
							status = JsonUtil.parseJsonBykey(obj, "status");
							copywriting = JsonUtil.parseJsonBykey(obj, "copywriting");
						} catch (JSONException e) {
						}
						// Status "1" is success: direct-edit mode calls changePassengerInfo and
						// returns before the progress-dialog block, while the other modes call
						// finish and fall through to cancel the dialog.
						if("1".equals(status)){
							if(type == UPADTEDIRECTL){
								changePassengerInfo();
								return;
							}else{
								finish();
							}
						}else{
							// Any other status shows the server's copywriting text when it is
							// non-empty and keeps the form open for another try.
							if(!TextUtils.isEmpty(copywriting)){
								showToast(copywriting);
							}
						}
						if(mDialog != null){
							mDialog.cancel();
							mDialog = null;
						}
					}else{
						if(mDialog != null){
							mDialog.cancel();
							mDialog = null;
						}
					}
					
				}
				
				@Override
				public void onFailure(Throwable t, String strMsg, String url) {
					// A network failure shows the error and removes the progress dialog, leaving
					// the form as it was so the user can save again.
					ValidateHelper.showFailureError(mActivity, strMsg);
					if(mDialog != null){
						mDialog.cancel();
						mDialog = null;
					}
				}
			});
		}
	}
	
	private void deleteInfo(){
		mDialog = MMAlert.showProgressDlg(mContext, null, getString(R.string.busticket_dialog_delete), false, true, null);

		String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_myDataDelete", "");
		// Unlike saveInfo, the token and mdid travel as URL query parameters and no AjaxParams
		// body is posted.
		url += "&access_token=" + Variable.SETTING_USER_TOKEN;
		url += "&mdid=" + bean.getMdid();
		fh.post(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				// Validation here uses isValidData, while saveInfo uses isHogeValidData with its
				// own failure message.
				boolean isValid = ValidateHelper.isValidData(mActivity, t);
				if(isValid){
					String status = "";
					String copywriting = "";
					try {
						JSONObject obj = new JSONArray(t).getJSONObject(0);
						status = JsonUtil.parseJsonBykey(obj, "status");
						copywriting = JsonUtil.parseJsonBykey(obj, "copywriting");
					} catch (JSONException e) {
					}
					// Same success rule as saving: direct-edit mode broadcasts the deletion and
					// returns, other modes finish.
					if("1".equals(status)){
						if(type == UPADTEDIRECTL){
							deletePassengerInfo();
							return;
						}else{
							finish();
						}
					}else{
						if(!TextUtils.isEmpty(copywriting)){
							showToast(copywriting);
						}
					}
					if(mDialog != null){
						mDialog.cancel();
						mDialog = null;
					}
				}
				
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				ValidateHelper.showFailureError(mActivity, strMsg);
				if(mDialog != null){
					mDialog.cancel();
					mDialog = null;
				}
			}
		});
	}
	
	private void getTypeDate(){
		// The site name comes from the module sign held statically in BusTicketFragment, so that
		// fragment's moduleData must be set before this activity starts.
		String site = "moduleapi_" + BusTicketFragment.moduleData.getSign();
		String url = ConfigureUtils.getModuleDataUrl(site, "get_ticket_ident_type", "");
		fh.post(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				boolean isValid = ValidateHelper.isValidData(mActivity, t);
				if(isValid){
					SparseArray<ArrayList<BusTicketTypeBean>> splist = JsonUtil.getPassengerType(t);
					// The parsed result is used only when it holds exactly two entries, key 0 for
					// ticket types and key 1 for ID types; any other shape leaves both lists
					// empty.
					if(splist != null && splist.size() == 2){
						tecketTypeList.addAll(splist.get(0));
						idTypeList.addAll(splist.get(1));
						if(bean == null && tecketTypeList.size() > 0){
							// The first entry becomes the default when adding; in edit mode the
							// values setDate took from the bean stay.
							busticket_passenger_tickettype.setText(tecketTypeList.get(0).getName());
						}
						// Same rule for the ID type: in add mode the first entry becomes the
						// default.
						if(bean == null && idTypeList.size() > 0){
							busticket_passenger_idtype.setText(idTypeList.get(0).getName());
						}
					}
				}
				
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String url) {
				// Failure only shows an error; the lists stay empty and the pickers open with no
				// items.
				ValidateHelper.showFailureError(mActivity, strMsg);
			}
		});
	}
	
	private void changePassengerInfo(){
		// The bean sent back carries name, ticket type, proof type, ID number and mobile from
		// this save.
		bean.setRealname(name);
		bean.setMobile(phone);
		bean.setTickettype(ticketType);
		bean.setProvetype(provetype);
		bean.setIdnum(idnum);
		Intent intent = new Intent();
		// The receiver gets the updated bean under PASSENGERBEAN, with the same mdid as the bean
		// passed in.
		intent.setAction(BRACTION);
		intent.putExtra(PASSENGERBEAN, bean);
		sendBroadcast(intent);
		finish();
	}
	
	private void deletePassengerInfo(){
		Intent intent = new Intent();
		intent.setAction(BRACTION2);
		sendBroadcast(intent);
		finish();
	}
}
