/*
 * Lists hospitals in a pull-to-refresh list, ten per page, and opens
 * HospitalDepartmentSelectActivity with the id of the tapped hospital. On start, a response cached
 * in fdb under the first-page URL is shown at once, then the first page is fetched again from the
 * network. A refresh or a retry reloads the first page and replaces the adapter, while load-more
 * requests the next page using the current item count as the offset and appends it. Load-more
 * stays enabled only while a page comes back with more than nine items.
 */
package com.zenbefen.android.main.detail.hospital;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.HospitalBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.HospitalJsonParse;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.main.xlistview.XListView;

import java.util.List;

/**
 * 名称：HospitalSelectActivity
 *
 */
public class HospitalSelectActivity extends BaseSimpleActivity {


    /**
     * Its refresh and load-more gestures call getHospitalData and getMoreHospitalData through the
     * listener set in setListeners.
     */
    private XListView mListView;

    /**
     * Stays null until setHospitalData gets a non-empty list; both the click handler and
     * getMoreHospitalData do nothing while it is null.
     */
    private MyAdapter adapter;

    private ModuleData moduleData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every URL builder below reads its sign and module id, so it must be set before any
        // request.
        moduleData = ConfigureUtils.getSignData("hospital");


        actionBar.setActionView(R.drawable.back_selector);
        actionBar.setBackgroundColor(ButtonColorUtil.getModuleNavBarColor(moduleData));
        actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
        actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);

        View convertView = getLayoutInflater().inflate(R.layout.hospital_list_layout, null);
        setContentView(convertView);
        convertView.setBackgroundColor(ConfigureUtils.globalBackground);

        initBaseViews();
        // getViews must run before setListeners, which attaches listeners to mListView.
        getViews();
        setListeners();
        actionBar.setTitle("选择医院");
        // Shows cached data first, then always refreshes from the network.
        getHospitalDataFromDB();
    }

    private void getViews() {
        mListView = (XListView) findViewById(R.id.list_view);
        mListView.init(0, 0);
    }

    private void setListeners() {
        mListView.setXListViewListener(new IXListViewListener() {

            @Override
            public void onRefresh() {
                getHospitalData();
            }

            @Override
            public void onLoadMore() {
                getMoreHospitalData();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    // The first two list positions are treated as non-item rows: position 2 maps
                    // to item 0, and positions 0 and 1 are ignored.
                    int index = position - 2;
                    if (index >= 0) {
                        HospitalBean bean=(HospitalBean) adapter.getItem(index);
                        Intent intent = new Intent(HospitalSelectActivity.this, HospitalDepartmentSelectActivity.class);
                        // The hospital id is passed under the extra key "id".
                        intent.putExtra("id", bean.getId());
                        startActivity(intent);
                    }
                }
            }
        });
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The retry tap swaps the failure view for the loading view, then fetches the
                // first page again.
                mLoadingFailureLayout.setVisibility(View.GONE);
                mRequestLayout.setVisibility(View.VISIBLE);
                getHospitalData();
            }
        });
    }

    private void getHospitalDataFromDB() {
        // The cache key is this exact first-page URL, the same string getHospitalData saves under,
        // so the two URL builders must stay identical.
        String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "hospital_list", moduleData.getModule_id()) + "&count=10";
        DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
        if (bean != null) {
            mRequestLayout.setVisibility(View.GONE);
            // The cached list is labelled with its stored save time and the loading view is
            // hidden; a cache miss leaves the loading view up until the network replies.
            setHospitalData(bean.getData(), bean.getSave_time());
        }

        // Called even after a cache hit, so the fresh response replaces the cached list.
        getHospitalData();
    }

    private void getHospitalData() {
        String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "hospital_list", moduleData.getModule_id()) + "&count=10";
        Log.d("wuxi", "url = " + url);
        StringRequest sRequest = new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The refresh header is stopped and the loading view hidden on success and on
                // error alike, so neither stays stuck.
                mListView.stopRefresh();
                mRequestLayout.setVisibility(View.GONE);
                if (Util.isValidData(response)) {
                    // The raw response is stored under the URL so the next launch can show it
                    // through getHospitalDataFromDB.
                    Util.save(fdb, DBListBean.class, response, url);
                    // The current time in milliseconds, turned into a string, becomes the list's
                    // refresh label.
                    setHospitalData(response, System.currentTimeMillis() + "");
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mListView.stopRefresh();
                mRequestLayout.setVisibility(View.GONE);
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                }
            }
        });

        mRequestQueue.add(sRequest);
    }


    private void getMoreHospitalData() {
        if (adapter != null) {
            // The offset is the number of items already held; for example, after two full pages
            // (20 items) it requests offset=20.
            String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "hospital_list", moduleData.getModule_id()) + "&count=10" + "&offset=" + adapter.getCount();
            StringRequest sRequest = new StringRequest(url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    mListView.stopLoadMore();
                    if (Util.isValidData(response)) {
                        // Parsed pages are appended only; the cache is not updated with them.
                        List<HospitalBean> more = HospitalJsonParse.getHospitalList(response);
                        if (more != null && more.size() > 0) {
                            adapter.appendItem(more);
                            // A full page of 10 items (more than 9) keeps load-more on; a shorter
                            // page such as 7 items marks the last page and turns it off.
                            mListView.setPullLoadEnable(more.size() > 9 ? true : false);
                        } else {
                            mListView.setPullLoadEnable(false);
                        }

                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    mListView.stopLoadMore();
                    // After a failed load, load-more stays off until a refresh re-enables it
                    // through setHospitalData.
                    mListView.setPullLoadEnable(false);
                    if (Util.isConnected()) {
                        showToast(R.string.error_connection);
                    }
                }
            });

            mRequestQueue.add(sRequest);
        }
    }


    private void setHospitalData(String data, String lastTime) {
        // The refresh time is updated before parsing, so it changes even when the data turns out
        // empty.
        mListView.setRefreshTime(lastTime);
        List<HospitalBean> hospital_list = HospitalJsonParse.getHospitalList(data);
        if (hospital_list != null && hospital_list.size() > 0) {
            mLoadingFailureLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            // A new adapter is built on each call, so a refresh drops any pages appended through
            // load-more.
            adapter = new MyAdapter(hospital_list);
            mListView.setAdapter(adapter);
            mListView.setPullLoadEnable(hospital_list.size() > 9 ? true : false);
        } else {
            // On empty or unparsable data the failure view is shown, but the list is not hidden,
            // so any earlier adapter stays visible beneath it.
            mLoadingFailureLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the parsed hospital list and grows it in place when more pages arrive.
     */
    private class MyAdapter extends BaseAdapter {


        private List<HospitalBean> list;

        public MyAdapter(List<HospitalBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; the click handler relies on position, not id.
            return 0;
        }

        public void appendItem(List<HospitalBean> more) {
            // The list from setHospitalData is mutated directly, then the list view is told to
            // redraw.
            list.addAll(more);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when no recycled view is offered; otherwise the
            // holder stored in its tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.hospital_select_list_item, null);
                holder.img = (NetworkImageView) convertView.findViewById(R.id.item_img);
                holder.title = (TextView) convertView.findViewById(R.id.item_title);
                holder.brief = (TextView) convertView.findViewById(R.id.item_brief);
                // The default logo is shown while the image loads and when loading fails.
                holder.img.setDefaultImageResId(R.drawable.default_logo_50);
                holder.img.setErrorImageResId(R.drawable.default_logo_50);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HospitalBean bean = list.get(position);
            holder.img.setImageUrl(bean.getIndex_pic(), mImageLoader);
            holder.title.setText(bean.getName());
            // The brief line joins level and address with " | ".
            holder.brief.setText(bean.getLevel() + " | " + bean.getAddress());
            return convertView;
        }
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        NetworkImageView img;
        TextView title;
        TextView brief;
    }

}
