/*
 * Shows one hospital on a two-page pager. Page 0 holds a department picker made of a parent list
 * and a child list, and page 1 holds the hospital's details. onCreate reads the hospital id from
 * the intent, and setTags posts a delayed message that loads the detail first. A parsed detail
 * fills hospital_id and schedules the department load, since the department URL carries that id.
 * The radio tabs and the pager keep each other in step, and onPageSelected reloads a page only
 * while its data is still missing. Both loads use Volley and save valid responses to the local
 * store under their request URL.
 */
package com.zenbefen.android.main.detail.hospital;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.adapter.MyPagerAdapter;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.HospitalDepartmentChildBean;
import com.zenbefen.android.main.bean.HospitalDepartmentParentBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.detail.lbs.LBSNavActivity;
import com.zenbefen.android.main.listeners.CurrentLocationListener;
import com.zenbefen.android.main.loc.LocationUtil;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.HospitalJsonParse;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.VerticalScrollView;
import com.zenbefen.android.widget.uikit.MMAlert;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospitalDepartmentSelectActivity extends BaseSimpleActivity {

    /**
     * Both lists sit inside the page-0 view. Selecting a parent row fills the child list with that
     * parent's departments.
     */
    private ListView mDepartmentParentList, mDepartmentChildList;
    private VerticalScrollView mHospitalDetailLayout;
    private RelativeLayout mHospitalDetailPagerLayout, mHospitalDetailTelLayout;
    private LinearLayout mHospitalDetailAddressLayout, mHospitalDetailBusLayout, mHospitalDetailBriefLayout, mDepartmentListLayout;
    private TextView mHospitalDetailLevel, mHospitalDetailAddress, mHospitalDetailDistance, mHospitalDetailTel, mHospitalDetailBus, mHospitalDetailBrief;
    private LinearLayout mDepartmentRequestLayout, mHospitalDetailRequestLayout, mHospitalDetailLoadingFailureLayout, mDepartmentLoadingFailureLayout;
    private ViewPager mPager, mHospitalDetailPager;
    /**
     * Page views in pager order: index 0 is the department page and index 1 is the detail page.
     * The order must match tags and the radio ids set in setTags.
     */
    List<View> views = new ArrayList<>();
    private ParentAdapter mParentAdapter;
    private ChildAdapter mChildAdapter;
    private RadioGroup mRadioGroup;
    private ImageView mCursorBtn;
    private FrameLayout mTagLayout;
    private ArrayList<RadioButton> childs;
    /**
     * Tab titles, indexed the same way as views and the radio button ids.
     */
    private String[] tags = {"选择科室", "医院简介"};
    private ModuleData moduleData;
    /**
     * id is the hospital key sent with the detail request. hospital_id comes back in that response
     * and is sent with the department request. A non-empty detail_data marks the detail page as
     * loaded, which stops onPageSelected from fetching it again.
     */
    private String id, detail_name, detail_level, detail_address, detail_traffic, detail_distance, detail_content, hospital_id, detail_baidu_longitude, detail_baidu_latitude, detail_data;
    /**
     * Index of the tab the cursor last moved to. scrollLine uses it as the start point of the next
     * animation.
     */
    private int oldIndex;
    /**
     * Phone numbers parsed from the detail's telephone array. Only the first is shown on screen,
     * and all of them are offered in the call dialog.
     */
    private String[] tels;
    private ArrayList<String> imgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the location lookup before any request is built. A fix that arrives in time is
        // folded into the department URL through Variable.LAT and Variable.LNG.
        location();
        moduleData = ConfigureUtils.getSignData("hospital");
        actionBar.setActionView(R.drawable.back_selector);
        actionBar.setBackgroundColor(ButtonColorUtil.getModuleNavBarColor(moduleData));
        actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
        actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
        View convertView = getLayoutInflater().inflate(R.layout.hospital_department, null);
        setContentView(convertView);
        convertView.setBackgroundColor(ConfigureUtils.globalBackground);
        getViews();
        setListeners();
        // The id must be read before setTags runs, because setTags schedules the detail request
        // that appends this id to its URL.
        id = getIntent().getStringExtra("id");
        setTags();
    }

    private void getViews() {
        mRadioGroup = (RadioGroup) findViewById(R.id.live_tag_group);
        mCursorBtn = (ImageView) findViewById(R.id.cursor_btn);
        mTagLayout = (FrameLayout) findViewById(R.id.tag_layout);
        mPager = (ViewPager) findViewById(R.id.pager);

        // The department page is added to views first so that it becomes pager index 0.
        View mDepartmentView = getLayoutInflater().inflate(R.layout.hospital_department_select, null);
        mDepartmentParentList = (ListView) mDepartmentView.findViewById(R.id.parent_list);
        mDepartmentChildList = (ListView) mDepartmentView.findViewById(R.id.child_list);
        mDepartmentListLayout = (LinearLayout) mDepartmentView.findViewById(R.id.list_layout);
        mDepartmentRequestLayout = (LinearLayout) mDepartmentView.findViewById(R.id.request_layout);
        mDepartmentLoadingFailureLayout = (LinearLayout) mDepartmentView.findViewById(R.id.loading_failure_layout);
        views.add(mDepartmentView);

        View mHospitalDetailView = getLayoutInflater().inflate(R.layout.hospital_detail, null);
        mHospitalDetailLayout = (VerticalScrollView) mHospitalDetailView.findViewById(R.id.hospital_detail_layout);
        mHospitalDetailPagerLayout = (RelativeLayout) mHospitalDetailView.findViewById(R.id.hospital_detail_pager_layout);
        mHospitalDetailPager = (ViewPager) mHospitalDetailView.findViewById(R.id.hospital_detail_pager);
        mHospitalDetailLevel = (TextView) mHospitalDetailView.findViewById(R.id.hospital_detail_level);
        mHospitalDetailAddressLayout = (LinearLayout) mHospitalDetailView.findViewById(R.id.hospital_detail_address_layout);
        mHospitalDetailAddress = (TextView) mHospitalDetailView.findViewById(R.id.hospital_detail_address);
        mHospitalDetailDistance = (TextView) mHospitalDetailView.findViewById(R.id.hospital_detail_distance);
        mHospitalDetailTelLayout = (RelativeLayout) mHospitalDetailView.findViewById(R.id.hospital_detail_call_layout);
        mHospitalDetailTel = (TextView) mHospitalDetailView.findViewById(R.id.hospital_detail_call);
        mHospitalDetailBusLayout = (LinearLayout) mHospitalDetailView.findViewById(R.id.hospital_bus_layout);
        mHospitalDetailBus = (TextView) mHospitalDetailView.findViewById(R.id.hospital_bus);
        mHospitalDetailBriefLayout = (LinearLayout) mHospitalDetailView.findViewById(R.id.hospital_brief_layout);
        mHospitalDetailBrief = (TextView) mHospitalDetailView.findViewById(R.id.hospital_brief);
        mHospitalDetailRequestLayout = (LinearLayout) mHospitalDetailView.findViewById(R.id.request_layout);
        mHospitalDetailLoadingFailureLayout = (LinearLayout) mHospitalDetailView.findViewById(R.id.loading_failure_layout);
        // The image pager is a third of the screen width tall. For example, a WIDTH of 1080 gives
        // 1080 * 0.33 = 356.4, which is cast to a height of 356.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Variable.WIDTH, (int) (Variable.WIDTH * 0.33));
        mHospitalDetailPagerLayout.setLayoutParams(params);
        views.add(mHospitalDetailView);
    }

    private void setListeners() {
        // setTags gives the radio buttons ids 0 and 1, so the checked id can be used directly as
        // the pager index.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mPager.setCurrentItem(checkedId);
            }
        });
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                scrollLine(position);
                childs.get(position).setChecked(true);
                switch (position) {
                    case 0:
                        // The department page loads lazily only while it has no adapter yet. The
                        // 500 ms delay lets the page-change animation finish before the request
                        // starts.
                        if (mParentAdapter == null) {
                            mLoadDataHandler.sendEmptyMessageDelayed(position, 500);
                        }
                        break;
                    case 1:
                        // The detail page refetches only when no detail has been applied, for
                        // example after an earlier failure.
                        if (Util.isEmpty(detail_data)) {
                            mLoadDataHandler.sendEmptyMessageDelayed(position, 500);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        mDepartmentParentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The parent adapter applies the selection in its getView, which also swaps the
                // child list's contents.
                if (mParentAdapter != null) {
                    mParentAdapter.setSelectedItem(position);
                }
            }
        });

        mDepartmentChildList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mChildAdapter != null) {
                    // The child adapter's getItem returns the bean, and the bean's id is passed on
                    // to the doctor list.
                    HospitalDepartmentChildBean bean = (HospitalDepartmentChildBean) mChildAdapter.getItem(position);
                    Intent intent = new Intent(HospitalDepartmentSelectActivity.this, HospitalDoctorSelectActivity.class);
                    intent.putExtra("id", bean.getId());
                    startActivity(intent);
                }
            }
        });

        mDepartmentLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the failure view retries: it swaps the failure view for the spinner and
                // reruns the cache-then-network load with the current hospital_id.
                mDepartmentLoadingFailureLayout.setVisibility(View.GONE);
                mDepartmentRequestLayout.setVisibility(View.VISIBLE);
                getDepartmentDataFromDB(hospital_id);
            }
        });

        mHospitalDetailAddressLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands the hospital name and its baidu coordinates, as parsed from the detail, to
                // the navigation screen.
                Intent intent = new Intent(HospitalDepartmentSelectActivity.this, LBSNavActivity.class);
                intent.putExtra("name", detail_name);
                intent.putExtra("lng", detail_baidu_longitude);
                intent.putExtra("lat", detail_baidu_latitude);
                startActivity(intent);
            }
        });

        mHospitalDetailTelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Offers every parsed number in a choice dialog.
                MMAlert.showAlert(mContext, "选择电话", tels, null, new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        // The index check ignores any choice at or past the end of tels, so only
                        // real numbers are dialed. ACTION_CALL places the call without going
                        // through the dialer.
                        if (whichButton < tels.length) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tels[whichButton]));
                            startActivity(intent);
                        }
                    }
                });
            }
        });

        mHospitalDetailLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry for the detail page. Unlike the department retry, this goes straight to
                // the network, and the cache is read only if the request fails.
                mHospitalDetailLoadingFailureLayout.setVisibility(View.GONE);
                mHospitalDetailRequestLayout.setVisibility(View.VISIBLE);
                getHospitalDetailData();
            }
        });
    }

    private void location() {
        // A successful fix is stored both in the shared Variable fields and in preferences. The
        // failure and accurate-location callbacks add nothing beyond the base listener.
        LocationUtil.getLocation(this, true, new CurrentLocationListener() {
            @Override
            public void onReceiveLocationSuccess(String LAT, String LNG) {
                super.onReceiveLocationSuccess(LAT, LNG);
                Variable.LAT = LAT;
                Variable.LNG = LNG;
                mSharedPreferenceService.put("latitude",LAT);
                mSharedPreferenceService.put("longitude",LNG);
            }

            @Override
            public void onReceiveLocationFail() {
                super.onReceiveLocationFail();
            }

            @Override
            public void onGetAccurateLocation(List<String> arg0, String arg1) {

            }
        });
    }

    private void setTags() {
        mRadioGroup.removeAllViews();
        // Each of the two tabs takes half the screen, and the cursor image gets the same width so
        // it covers exactly one tab.
        int width = Variable.WIDTH / 2;
        childs = new ArrayList<RadioButton>();

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
        mCursorBtn.setLayoutParams(lp);

        for (int i = 0; i < 2; i++) {
            RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.tag_item, null);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width, RadioGroup.LayoutParams.MATCH_PARENT);
            rb.setLayoutParams(params);
            mRadioGroup.addView(rb);
            childs.add(rb);
            // Setting the id to the loop index is what lets the radio listener treat checkedId as
            // a page number.
            rb.setId(i);
            rb.setText(tags[i]);
        }
        // On the first call oldIndex is still 0, so this animation starts and ends at the same
        // tab's left edge and the cursor simply sits on tab 0.
        scrollLine(0);
        childs.get(0).setChecked(true);
        mTagLayout.setVisibility(View.VISIBLE);
        mPager.setAdapter(new MyPagerAdapter(views));
        // Loads the detail first, even though page 0 is shown. The department request needs the
        // hospital_id that the detail response supplies.
        mLoadDataHandler.sendEmptyMessageDelayed(1, 500);
    }

    // 懒加载的使用
    private Handler mLoadDataHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    getDepartmentDataFromDB(hospital_id);

                    break;

                case 1:
                    getHospitalDetailData();
                    break;

                default:
                    break;
            }
        }
    };


    private void getDepartmentDataFromDB(String hospital_id) {
        // The URL must be built exactly as in getDepartmentData, because the cache is keyed by the
        // full string. A change in location also changes the key, so a cache hit needs the same
        // hospital and the same coordinates.
        String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "depart_list", moduleData.getModule_id()) + "&hospital_id=" + hospital_id + "&local_baidu_longitude=" + Variable.LNG + "&local_baidu_latitude=" + Variable.LAT;
        DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
        // A cache hit fills the lists at once and hides the spinner. The network request below
        // runs either way and replaces the lists when it returns valid data.
        if (bean != null) {
            mDepartmentRequestLayout.setVisibility(View.GONE);
            setDepartmentData(bean.getData());
        }
        getDepartmentData(hospital_id);
    }

    private void getDepartmentData(String hospital_id) {
        final String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "depart_list", moduleData.getModule_id()) + "&hospital_id=" + hospital_id + "&local_baidu_longitude=" + Variable.LNG + "&local_baidu_latitude=" + Variable.LAT;
        Log.d("hospital", "url = " + url);
        StringRequest sRequest = new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The spinner is hidden even when the response is invalid. In that case nothing
                // else changes, so any cached lists stay on screen.
                mDepartmentRequestLayout.setVisibility(View.GONE);
                if (Util.isValidData(response)) {
                    Util.save(fdb, DBListBean.class, response, url);
                    setDepartmentData(response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // A network error hides the spinner. The toast appears only while a
                // connection exists, and the failure layout is shown when no list is cached.
                mDepartmentRequestLayout.setVisibility(View.GONE);
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                }
                // When a cached list exists it was already shown by getDepartmentDataFromDB, so
                // the failure view is needed only without one.
                DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
                if (bean == null) {
                    mDepartmentLoadingFailureLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        mRequestQueue.add(sRequest);
    }

    private void setDepartmentData(String data) {
        // Rebuilding the parent adapter on every call drops the previous selection, and selecting
        // row 0 fills the child list with the first parent's departments.
        List<HospitalDepartmentParentBean> department_parent_list = HospitalJsonParse.getDepartmentList(data);
        if (department_parent_list != null && department_parent_list.size() > 0) {
            mDepartmentListLayout.setVisibility(View.VISIBLE);
            mDepartmentLoadingFailureLayout.setVisibility(View.GONE);
            mParentAdapter = new ParentAdapter(department_parent_list);
            mDepartmentParentList.setAdapter(mParentAdapter);
            mParentAdapter.setSelectedItem(0);
        } else {
            // An empty or unparseable list shows the failure view, but the list layout is not
            // hidden. Lists shown earlier can stay behind it.
            mDepartmentLoadingFailureLayout.setVisibility(View.VISIBLE);
        }
    }

    private void getHospitalDetailData() {
        // Unlike the department load, the cache is not read first here; a stored copy is used only
        // inside the error handler.
        final String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "hospital_detail", moduleData.getModule_id()) + "&id=" + id;
        StringRequest sRequest = new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                mHospitalDetailRequestLayout.setVisibility(View.GONE);
                if (Util.isValidData(response)) {
                    // The detail is stored in the same DBListBean table as the department lists,
                    // told apart by its URL.
                    Util.save(fdb, DBListBean.class, response, url);
                    setHospitalDetailData(response);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                mHospitalDetailRequestLayout.setVisibility(View.GONE);
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                }
                DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
                if (bean != null) {
                    // Shows the stored detail after a network error. That also schedules the
                    // department load, so both pages can come from the cache.
                    setHospitalDetailData(bean.getData());
                } else {
                    mHospitalDetailLoadingFailureLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        mRequestQueue.add(sRequest);
    }

    private boolean parseHospitalDetailData(String data) {
        try {
            // Only the first object of the response array is used. A non-array response or an
            // empty array throws, and the method returns false.
            JSONObject obj = new JSONArray(data).getJSONObject(0);
            detail_name = JsonUtil.parseJsonBykey(obj, "name");
            detail_level = JsonUtil.parseJsonBykey(obj, "level");
            detail_address = JsonUtil.parseJsonBykey(obj, "address");
            detail_traffic = JsonUtil.parseJsonBykey(obj, "traffic");
            detail_distance = JsonUtil.parseJsonBykey(obj, "distance");
            detail_content = JsonUtil.parseJsonBykey(obj, "content");
            hospital_id = JsonUtil.parseJsonBykey(obj, "hospital_id");
            detail_baidu_latitude = JsonUtil.parseJsonBykey(obj, "baidu_latitude");
            detail_baidu_longitude = JsonUtil.parseJsonBykey(obj, "baidu_longitude");

            // Telephone and picture parsing fail on their own without failing the whole detail. If
            // either array is missing, tels or imgs keep whatever an earlier parse left, or stay
            // null.
            try {
                JSONArray arr = obj.getJSONArray("telephone");
                tels = new String[arr.length()];
                for (int i = 0, len = arr.length(); i < len; i++) {
                    JSONObject telObj = arr.getJSONObject(i);
                    tels[i] = JsonUtil.parseJsonBykey(telObj, "tel");
                }
            } catch (Exception e) {
            }

            try {
                JSONArray arr = obj.getJSONArray("pic_info");
                imgs = new ArrayList<String>();
                for (int i = 0, len = arr.length(); i < len; i++) {
                    JSONObject imgObj = arr.getJSONObject(i);
                    StringBuilder sb = new StringBuilder();
                    // The image URL is the four parts joined with no separator added. For example,
                    // host "h/", dir "d/", filepath "p/" and filename "f.jpg" give "h/d/p/f.jpg".
                    sb.append(JsonUtil.parseJsonBykey(imgObj, "host")).append(JsonUtil.parseJsonBykey(imgObj, "dir")).append(JsonUtil.parseJsonBykey(imgObj, "filepath")).append(JsonUtil.parseJsonBykey(imgObj, "filename"));
                    imgs.add(sb.toString());
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
            // A failure here means the basic fields could not be read. The caller then shows the
            // failure view instead of the detail.
            return false;
        }
        return true;
    }

    private void setHospitalDetailData(String data) {
        if (parseHospitalDetailData(data)) {
            // Recording the data stops page 1 from lazily refetching. The delayed message 0 then
            // loads departments with the hospital_id parsed just above, and this happens on every
            // successful call, including ones fed from the cache.
            detail_data = data;
            mLoadDataHandler.sendEmptyMessageDelayed(0, 500);
            mHospitalDetailLoadingFailureLayout.setVisibility(View.GONE);
            mHospitalDetailLayout.setVisibility(View.VISIBLE);
            // Only the first number is shown as the hotline, and the row is hidden when there is
            // no number or the first entry is empty.
            if (tels != null && tels.length > 0 && !TextUtils.isEmpty(tels[0])) {
                mHospitalDetailTelLayout.setVisibility(View.VISIBLE);
                mHospitalDetailTel.setText("总机热线： " + tels[0]);
            } else {
                mHospitalDetailTelLayout.setVisibility(View.GONE);
            }
            if (Util.isEmpty(detail_address)) {
                mHospitalDetailAddressLayout.setVisibility(View.GONE);
            } else {
                mHospitalDetailAddressLayout.setVisibility(View.VISIBLE);
                mHospitalDetailAddress.setText(detail_address);
            }
            // With no distance the text view keeps whatever it showed before, since there is no
            // else branch.
            if (!Util.isEmpty(detail_distance)) {
                mHospitalDetailDistance.setText("距离我" + detail_distance);
            }
            if (Util.isEmpty(detail_traffic)) {
                mHospitalDetailBusLayout.setVisibility(View.GONE);
            } else {
                mHospitalDetailBusLayout.setVisibility(View.VISIBLE);
                // Traffic and content arrive as HTML, so they are rendered with Html.fromHtml
                // rather than shown as raw markup.
                mHospitalDetailBus.setText(Html.fromHtml(detail_traffic));
            }
            if (Util.isEmpty(detail_content)) {
                mHospitalDetailBriefLayout.setVisibility(View.GONE);
            } else {
                mHospitalDetailBriefLayout.setVisibility(View.VISIBLE);
                mHospitalDetailBrief.setText(Html.fromHtml(detail_content));
            }
            if (!Util.isEmpty(detail_level)) {
                mHospitalDetailLevel.setText(detail_level);
            }
            if (!Util.isEmpty(detail_name)) {
                actionBar.setTitle(detail_name);
            }
            if (imgs != null && imgs.size() > 0) {
                // This local list holds the image views for the inner pager and is separate from
                // the page list field of the same name.
                List<View> views = new ArrayList<View>();
                for (int i = 0, size = imgs.size(); i < size; i++) {
                    NetworkImageView image = new NetworkImageView(this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setDefaultImageResId(R.drawable.default_logo_50);
                    image.setErrorImageResId(R.drawable.default_logo_50);
                    image.setImageUrl(imgs.get(i), mImageLoader);
                    views.add(image);
                }
                mHospitalDetailPager.setAdapter(new MyPagerAdapter(views));
            }
        } else {
            mHospitalDetailLoadingFailureLayout.setVisibility(View.VISIBLE);
        }
    }

    private void scrollLine(int index) {
        View view = childs.get(index);
        View oldView = childs.get(oldIndex);
        // The cursor slides along X from the old tab's left edge to the new one's. With a
        // 1080-wide screen, moving from tab 0 to tab 1 goes from 0 to 540.
        Animation showAction = new TranslateAnimation(oldView.getLeft(), view.getLeft(), 0, 0);
        oldIndex = index;
        // Fill-after keeps the cursor at the end position once the animation stops. Without it the
        // cursor would jump back to its layout position.
        showAction.setFillAfter(true);
        showAction.setFillEnabled(true);
        showAction.setDuration(500);
        mCursorBtn.startAnimation(showAction);
    }

    /**
     * Renders department groups and owns the current selection. Binding the selected row also
     * pushes that group's children into the child list.
     */
    private class ParentAdapter extends BaseAdapter {

        /**
         * -1 means no row is selected, so every row draws as unselected until setSelectedItem is
         * called.
         */
        private int selectedItem = -1;
        private List<HospitalDepartmentParentBean> list;

        public ParentAdapter(List<HospitalDepartmentParentBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every row. The parent click handler uses only the position, never
            // the item.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void setSelectedItem(int index) {
            selectedItem = index;
            // Redrawing the list runs getView again, and getView updates the child list for the
            // newly selected row.
            notifyDataSetChanged();
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.hospital_department_select_parent_list_item, null);
                holder.layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
                holder.mark = (ImageView) convertView.findViewById(R.id.item_mark);
                holder.name = (TextView) convertView.findViewById(R.id.item_name);
                holder.line1 = convertView.findViewById(R.id.item_line1);
                holder.line2 = convertView.findViewById(R.id.item_line2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String name = list.get(position).getName();
            if (!Util.isEmpty(name)) {
                holder.name.setText(name);
            }
            if (position == selectedItem) {
                holder.line1.setVisibility(View.GONE);
                holder.line2.setVisibility(View.VISIBLE);
                holder.mark.setVisibility(View.VISIBLE);
                holder.name.setTextColor(Color.parseColor("#000000"));
                holder.layout.setBackgroundColor(Color.parseColor("#ffffff"));
                // Child departments are looked up in the group's map under the group's own name. A
                // null map gets a fresh empty child adapter so that no earlier group's children
                // stay on screen.
                if (list.get(position).getMap() != null) {
                    if (mChildAdapter == null) {
                        mChildAdapter = new ChildAdapter(list.get(position).getMap().get(name));
                        mDepartmentChildList.setAdapter(mChildAdapter);
                    } else {
                        mChildAdapter.update(list.get(position).getMap().get(name));
                    }
                } else {
                    mChildAdapter = new ChildAdapter(new ArrayList<HospitalDepartmentChildBean>());
                    mDepartmentChildList.setAdapter(mChildAdapter);
                }
            } else {
                holder.line1.setVisibility(View.VISIBLE);
                holder.line2.setVisibility(View.GONE);
                holder.mark.setVisibility(View.INVISIBLE);
                holder.name.setTextColor(Color.parseColor("#999999"));
                holder.layout.setBackgroundColor(android.R.color.transparent);
            }
            return convertView;
        }

    }

    /**
     * Lists the child departments of the selected group. update swaps in a new list so the same
     * adapter can be reused when the parent selection changes.
     */
    private class ChildAdapter extends BaseAdapter {

        private List<HospitalDepartmentChildBean> list;

        public ChildAdapter(List<HospitalDepartmentChildBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, which covers a group whose map has no entry under its
            // name.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the bean itself; the child click handler reads its id to open the doctor
            // list.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void update(List<HospitalDepartmentChildBean> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.hospital_department_select_child_list_item, null);
                holder.name = (TextView) convertView.findViewById(R.id.item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(list.get(position).getName());
            return convertView;
        }

    }

    /**
     * Shared by both adapters. The child rows fill only name, and the parent rows use every field.
     */
    static class ViewHolder {
        LinearLayout layout;
        ImageView mark;
        TextView name;
        View line1;
        View line2;
    }

    @Override
    public void left2Right() {

    }
}
