/*
 * Shows a hospital registration screen that reads the last saved hospital, department and doctor
 * IDs from shared preferences, fetches the matching lists over Volley, and fills each row when a
 * saved ID is found in its list. A match stores the entry's record id in id, departmentId or
 * doctorId. The click listeners pass these on to the selection and detail activities, so each
 * selection step needs the one before it. The three requests are sent independently, not chained,
 * and each response fills only its own row. The action bar, menu and back handling depend on the
 * configured template name and the module passed in the fragment arguments.
 */
package com.zenbefen.android.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.HospitalBean;
import com.zenbefen.android.main.bean.HospitalDepartmentChildBean;
import com.zenbefen.android.main.bean.HospitalDepartmentParentBean;
import com.zenbefen.android.main.bean.HospitalDoctorBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.detail.hospital.HospitalDepartmentSelectActivity;
import com.zenbefen.android.main.detail.hospital.HospitalDoctorDetailActivity;
import com.zenbefen.android.main.detail.hospital.HospitalDoctorSelectActivity;
import com.zenbefen.android.main.detail.hospital.HospitalMyDoctorListActivity;
import com.zenbefen.android.main.detail.hospital.HospitalMyOrderListActivity;
import com.zenbefen.android.main.detail.hospital.HospitalPatientListActivity;
import com.zenbefen.android.main.detail.hospital.HospitalSelectActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.HospitalJsonParse;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.weather.WeatherView;

import java.util.List;

public class HospitalFragment extends BaseSimpleFragment implements ModuleBackEvent
{
	/**
	 * Static, so every instance shares it and the most recently created fragment overwrites it;
	 * the URL builders, action bar and back handling all read it.
	 */
	public static ModuleData moduleData;

	/**
	 * Starts true and is private, and this class never changes it, so back() always goes on to the
	 * template checks.
	 */
	private boolean isCanScrollToRight = true;

	@InjectByName
	private RelativeLayout hospital_selected_btn;
	@InjectByName
	private TextView hospital_name;
	@InjectByName
	private TextView hospital_address;
	@InjectByName
	private TextView hospital_name_hint;

	@InjectByName
	private RelativeLayout department_selected_btn;
	@InjectByName
	private TextView department_name;
	@InjectByName
	private TextView department_name_hint;

	@InjectByName
	private RelativeLayout doctor_selected_btn;
	@InjectByName
	private TextView doctor_name;
	@InjectByName
	private TextView doctor_level;
	@InjectByName
	private TextView doctor_specialty;
	@InjectByName
	private TextView doctor_name_hint;

	@InjectByName
	private TextView registered_btn;
	@InjectByName
	private LinearLayout reservations_layout;
	@InjectByName
	private LinearLayout focus_layout;
	@InjectByName
	private LinearLayout patient_layout;

	WeatherView weather;
	@InjectByName
	private LinearLayout bottom_layout;
	
	/**
	 * IDs read from preferences in getContentView; used only as match keys against each list
	 * entry's hospital, department or doctor ID field, never sent to the selection screens.
	 */
	private String hospital_id;
	private String department_id;
	private String doctor_id;
	
	/**
	 * Record ids copied from the matched beans via getId(); they stay null until a response
	 * matches, and the listeners use them to decide whether the next step may open.
	 */
	private String id;
	private String departmentId;
	private String doctorId;

	private final int MENU_INFO = 1;

	@Override
	protected View getContentView(LayoutInflater inflater)
	{
		// Missing preferences default to "", which TextUtils.isEmpty treats as not selected and
		// answers with the hint text instead of a request.
		hospital_id = mSharedPreferenceService.get("hospital_hospital_id", "");
		department_id = mSharedPreferenceService.get("hospital_department_id", "");
		doctor_id = mSharedPreferenceService.get("hospital_doctor_id", "");
		final RelativeLayout mContentView = (RelativeLayout) inflater.inflate(R.layout.hospital, null);	
		// Runs before any annotated view field is used below, including the hint updates and
		// setListeners.
		Injection.init(this, mContentView);
		mContentView.setBackgroundColor(ConfigureUtils.globalBackground);		
		if(TextUtils.isEmpty(hospital_id)) hospital_name_hint.setText("请选择医院...");
		else getHospitalData();
		// The department request also needs a hospital ID, and the doctor request needs all three.
		// For example, saved hospital "5", department "", doctor "9" loads hospitals only and
		// shows hints for the other two rows.
		if(TextUtils.isEmpty(department_id) || TextUtils.isEmpty(hospital_id)) department_name_hint.setText("请选择科室...");
		else getDepartmentData(hospital_id);
		if(TextUtils.isEmpty(doctor_id) || TextUtils.isEmpty(department_id) || TextUtils.isEmpty(hospital_id)) doctor_name_hint.setText("请选择医生...");
		else getDoctorData(hospital_id, department_id);
		setListeners();
		return mContentView;
	}
	private void setListeners(){
		//选择医院
		hospital_selected_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, HospitalSelectActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		// Opens department selection only after setHospitalData has matched a hospital and set id,
		// which goes as the "id" extra; otherwise it shows a toast asking for a hospital.
		department_selected_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				if(!TextUtils.isEmpty(id)){
					Intent intent = new Intent(mContext, HospitalDepartmentSelectActivity.class);
					 intent.putExtra("id", id);
					mContext.startActivity(intent);
	            }else {
				 showToast("请选择医院");
			}
				
			}
		});
		
		// Same gate one level down: departmentId comes only from a match in setDepartmentData.
		doctor_selected_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				if(!TextUtils.isEmpty(departmentId)){
					Intent intent = new Intent(mContext, HospitalDoctorSelectActivity.class);
					 intent.putExtra("id", departmentId);
					mContext.startActivity(intent);
					
	            }else {
				 showToast("请选择科室");
				}
				
			}
		});
		
		// With a matched doctor, opens that doctor's detail; without one, starts the flow again
		// from hospital selection instead of showing a toast.
		registered_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!TextUtils.isEmpty(doctorId)){
					Intent intent = new Intent(mContext, HospitalDoctorDetailActivity.class);
					 intent.putExtra("id", doctorId);
					mContext.startActivity(intent);
				}else {
					Intent intent = new Intent(mContext, HospitalSelectActivity.class);
					mContext.startActivity(intent);
				}
				
			}
		});
		
		reservations_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, HospitalMyOrderListActivity.class));
			}
		});
		
		focus_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, HospitalMyDoctorListActivity.class));
			}
		});
		
		patient_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The "from" extra set to "edit" tells the patient list which mode to open in.
				Intent intent = new Intent(mContext, HospitalPatientListActivity.class);
				 intent.putExtra("from", "edit");
				mContext.startActivity(intent);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Assigned before super.onCreateView runs, because the request URLs and action bar setup
		// read moduleData.
		moduleData = (ModuleData) this.getArguments().getSerializable("module");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initActionBar()
	{
		// Picks the left action view and right menu by template. In drawer, the right menu is
		// always added. In tabbed, a "more" module gets only a back button; other modules get the
		// menu plus either a back button (app modules) or a logo image.
		if ("drawer".equals(ConfigureUtils.temp_name) ){
			actionBar.setActionView(R.drawable.navbar_icon_modules_selector);

			if (ConfigureUtils.isHasUserCenter())
			{
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);

			} else
			{
				actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);

			}

		} else if ("magazine".equals(ConfigureUtils.temp_name)||"aihangzhou".equals(ConfigureUtils.temp_name))
		{
			actionBar.setActionView(R.drawable.back_selector);
		} else if ("tabbed".equals(ConfigureUtils.temp_name))
		{
			if (ConfigureUtils.isMoreModule(moduleData.getModule_id()) )
			{
				actionBar.setActionView(R.drawable.back_selector);
			} else {
				if (ConfigureUtils.isHasUserCenter())
				{
					actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_info_selector);
				} else
				{
					actionBar.addMenu(MENU_INFO, R.drawable.navbar_icon_settingselector);
				}

				if (ConfigureUtils.isAppModule(moduleData.getModule_id())){
					actionBar.setActionView(R.drawable.back_selector);
				} else {
					ImageView img = new ImageView(mActivity);
					// Logo width is Util.toDip(35) times navigate_magin_percent, multiplied as
					// ints; if the factor is 2, the width is twice the pixel value of 35dp.
					img.setLayoutParams(new RelativeLayout.LayoutParams(Util.toDip(35) * ConfigureUtils.navigate_magin_percent, ViewGroup.LayoutParams.MATCH_PARENT));
					img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
					img.setImageResource(R.drawable.daohanglogo);
					actionBar.setActionView(img);
				}
			}
		} else if("wifisz".equals(ConfigureUtils.temp_name)){
			actionBar.setActionView(R.drawable.back_selector);
		}
		// Uses the module's nav bar title, falling back to its name when that is empty.
		actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduleData.getNavBarTitle(), moduleData.getName()));
		if (TextUtils.isEmpty(moduleData.getNavBarBackground()))
		{
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		} else
		{
			actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduleData.getNavBarBackground()));
		}

		// Alpha goes on the background drawable after its color is set, so it applies to whichever
		// color was chosen above.
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);

		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
	}

	@Override
	public void onMenuClick(int mid, View v)
	{
		// MENU_INFO forwards to the host activity's rightClick. For -2, a non-tab main activity,
		// or a more or app module, returns home. Otherwise it opens the weather screen only when
		// weather is enabled, present, non-null and loaded, and does nothing in any other case.
		switch (mid)
		{
		case MENU_INFO:
			((HomeEvent) getActivity()).rightClick();
			break;
		case -2:

			if (!ConfigureUtils.getMainActivity().equals(MainTabActivity.class)) {

				((HomeEvent) getActivity()).toHome();

			} else if (ConfigureUtils.isMoreModule(moduleData.getModule_id()) || ConfigureUtils.isAppModule(moduleData.getModule_id()))
			{
				((HomeEvent) getActivity()).toHome();
			}else  if (ConfigureUtils.showWeather && ConfigureUtils.isHasWeather() && weather != null && weather.isLoaded())
			{
				getActivity().startActivity(new Intent(getActivity(), WeatherActivity.class));
			}
			break;

		}
	}

	@Override
	public void back()
	{
		// Only drawer, magazine, and tabbed with a "more" module return home; any other template
		// makes back() a no-op.
		if (isCanScrollToRight)
		{
			if ("drawer".equals(ConfigureUtils.temp_name) )
			{
				((HomeEvent) getActivity()).toHome();
			} else if ("magazine".equals(ConfigureUtils.temp_name))
			{
				((HomeEvent) getActivity()).toHome();
			} else if ("tabbed".equals(ConfigureUtils.temp_name)  && ConfigureUtils.isMoreModule(moduleData.getModule_id()))
			{
				((HomeEvent) getActivity()).toHome();
			}
		}
	}
	 /**
     * 获取医院列表
     */
    private void getHospitalData() {
        // Asks for the full hospital list for this module and matches on the client; the API key
        // is "moduleapi_" plus the module sign.
        String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(), "hospital_list", moduleData.getModule_id());
        Log.d("wuxi", "url = " + url);
        StringRequest sRequest = new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // An invalid body or a network error leaves the row in its unselected state, with
                // id still null.
                if (Util.isValidData(response)) {
                     setHospitalData(response);
                } else {
                	hospital_name_hint.setText("请选择医院...");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
            	hospital_name_hint.setText("请选择医院...");
            }
        });
        mRequestQueue.add(sRequest);
    }

    /**
     * 解析医院列表
     *
     * @param data
     */
    private void setHospitalData(String data) {
        // The loop does not break, so if several entries share the saved hospital ID the last one
        // wins. If none match, the fields keep their layout text and id stays null, which blocks
        // department selection.
        List<HospitalBean> hospital_list = HospitalJsonParse.getHospitalList(data);
        if (null != hospital_list && hospital_list.size() > 0) {
            for(HospitalBean bean:hospital_list){
            	if(bean.getHospital_id().equals(hospital_id)){
            		hospital_name_hint.setText("");
            		hospital_name.setText(bean.getName());
            		hospital_address.setText(bean.getAddress());
            		id = bean.getId();
            	}
            }
        } else {
        	hospital_name_hint.setText("请选择医院...");
        }
    }
    
    /**
     * 获取科室列表
     * @param hospital_id
     */
    private void getDepartmentData(String hospital_id) {
    	
        // Same request pattern, with the saved hospital ID appended as a query parameter.
        String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(), "depart_list", moduleData.getModule_id()) + "&hospital_id="+hospital_id;
        Log.d("wuxi", "url = " + url);
        StringRequest sRequest = new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (Util.isValidData(response)) {
                     setDepartmentData(response);
                } else {
                	department_name_hint.setText("请选择科室...");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
            	department_name_hint.setText("请选择科室...");
            }
        });
        mRequestQueue.add(sRequest);
    }

    /**
     * 解析科室列表
     *
     * @param data
     */
    private void setDepartmentData(String data) {
        List<HospitalDepartmentParentBean> department_parent_list = HospitalJsonParse.getDepartmentList(data);
        if (null != department_parent_list && department_parent_list.size() > 0) {
        	// Only the first parent group is searched: its children are looked up in its map under
        	// the group's own name. A saved department in any later group is never matched.
        	List<HospitalDepartmentChildBean> department_child_list = (List<HospitalDepartmentChildBean>) department_parent_list.get(0).getMap().get(department_parent_list.get(0).getName());
        	if(null != department_child_list && department_child_list.size() > 0){
        		for(HospitalDepartmentChildBean bean:department_child_list){
                	// Matches on the saved department ID but stores the bean's record id, which
                	// the doctor button later sends as its "id" extra.
                	if(bean.getDepartment_id().equals(department_id)){
                		department_name_hint.setText("");
                		departmentId = bean.getId();
                		department_name.setText(bean.getName());
                	}
                }
        	}else {
        		department_name_hint.setText("请选择科室...");
        	}
        } else {
        	department_name_hint.setText("请选择科室...");
        }
    }
    
    /**
     * 获取医生列表
     * @param hospital_id
     * @param department_id
     */
    private void getDoctorData(String hospital_id, String department_id) {
        // Filters doctors by both saved hospital and department IDs, appended as query parameters.
        String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduleData.getSign(), "doctor_list", moduleData.getModule_id())
        		+ "&hospital_id="+hospital_id + "&department_id="+department_id;
        Log.d("wuxi", "url = " + url);
        StringRequest sRequest = new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (Util.isValidData(response)) {
                     setDoctorData(response);
                } else {
                	doctor_name_hint.setText("请选择医生...");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
            	doctor_name_hint.setText("请选择医生...");
            }
        });
        mRequestQueue.add(sRequest);
    }

    /**
     * 解析医生列表
     *
     * @param data
     */
    private void setDoctorData(String data) {
        // As with hospitals, the last entry matching doctor_id wins. With no match, doctorId stays
        // null and the register button falls back to hospital selection.
        List<HospitalDoctorBean> doctor_list = HospitalJsonParse.getDoctorList(data);
        if (null != doctor_list && doctor_list.size() > 0) {
            for(HospitalDoctorBean bean:doctor_list){
            	if(bean.getDoctor_id().equals(doctor_id)){
            		doctor_name_hint.setText("");
            		doctorId = bean.getId();
            		doctor_name.setText(bean.getName());
            		doctor_level.setText(bean.getTitle());
            		doctor_specialty.setText(bean.getSpeciality());
            	}
            }
        } else {
        	doctor_name_hint.setText("请选择医生...");
        }
    }
}
