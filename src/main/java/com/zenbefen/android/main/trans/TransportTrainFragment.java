/*
 * Runs the train search screen: it fills in a default departure city, offers city suggestions for
 * the arrival and departure fields as the user types, and opens TransDetailActivity with the
 * chosen stations. Both text watchers post delayed messages to one shared Handler, with what 0 for
 * the arrival field and what 1 for the departure field. The handler fetches matching cities and
 * passes them to showCity, which fills the field's dropdown. Picking an entry stores its English
 * name in dst_name_en or dpt_name_en and sets a flag, so the handler skips the lookup that the
 * pick's own text change would start. search then reads these fields to build the Intent.
 */
package com.zenbefen.android.main.trans;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.detail.TransDetailActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;

import java.io.UnsupportedEncodingException;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;

public class TransportTrainFragment extends TransportBaseFragment {

    private String title;
    /**
     * Id of the quick-search text item added to the action bar; onMenuClick matches on this value
     * to start a quick search.
     */
    private final int MENU_SHARE = 3;

    /**
     * The name is kept as the title; it labels the button and action bar and is passed on as the
     * title extra in search.
     */
    public TransportTrainFragment(String name) {
        super(name);
        this.title = name;
    }

    @Override
    protected void initView() {

        // An empty title falls back to the generic label; a title such as 高铁 gives 查询高铁 on both
        // the button and the action bar.
        btnSearch.setText(TextUtils.isEmpty(title) ? "查询列车" : "查询" + title);
        actionBar.setTitle(TextUtils.isEmpty(title) ? "查询列车" : "查询" + title);
        TextView tvQuick = new TextView(mContext);
        tvQuick.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        tvQuick.setPadding(0, 0, Util.toDip(5), 0);
        tvQuick.setText("快速查询");
        tvQuick.setTextColor(Color.parseColor("#ffffff"));
        tvQuick.setGravity(Gravity.CENTER);
        actionBar.addCustomerMenu(MENU_SHARE, tvQuick);

        // The arrival field posts handler message 0 and the departure field posts message 1, so
        // one handler serves both fields.
        etTermainl.addTextChangedListener(watcher0);
        tvDeparture.addTextChangedListener(watcher);

        // Runs after the watchers are attached, so the default city written into tvDeparture also
        // passes through the departure watcher and schedules a suggestion lookup.
        loadDeparture();
    }

    private void loadDeparture() {
        String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "get_train_started_city", "");
        fh.get(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t, String url) {
                try {
                    JSONArray array = new JSONArray(t);
                    // Only the first entry is used; an empty array or a missing key throws, and
                    // the exception is only logged, so the departure field keeps its current text.
                    String cityName = array.getJSONObject(0).getString("city_name");
                    tvDeparture.setText(cityName);
                    // Must come after setText: setText fires the departure watcher, which clears
                    // dpt_name_en, so the reverse order would leave the English name empty.
                    dpt_name_en = array.getJSONObject(0).getString("city_name_en");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                if (!Util.isConnected()) {
                    showToast(R.string.no_connection);
                } else {
                    showToast(R.string.error_connection);
                }

            }
        });
    }

    @Override
    public void onMenuClick(int mid, View v) {
        super.onMenuClick(mid, v);
        switch (mid) {
            case MENU_SHARE:
                // The quick item goes through search with the "quick" marker, which opens the
                // detail screen without any station extras.
                search("quick");
                break;

        }
    }

    // 控制搜索自动联想
    private boolean isdstItemSelect = false;
    /**
     * Set when a dropdown entry is picked, because the text change caused by the pick would
     * otherwise start another lookup and reopen the dropdown.
     */
    private boolean isdptItemSelect = false;
    private TextWatcher watcher0 = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Debounce: any pending lookup for this field is dropped and a new one is posted 200
            // ms later. Typing three characters quickly therefore sends one request for the final
            // text instead of three.
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }

            Message message = handler.obtainMessage(0, s);
            handler.sendMessageDelayed(message, 200);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit of the departure text invalidates a previously picked English name; only a
            // pick from the list or loadDeparture sets it again.
            dpt_name_en = "";
            if (handler.hasMessages(1)) {
                handler.removeMessages(1);
            }
            Message message = handler.obtainMessage(1, s);
            handler.sendMessageDelayed(message, 200);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private String dst_name_en;
    private String dpt_name_en;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Kept final so the async callbacks below can still tell which field the lookup was
            // for.
            final int what = msg.what;
            // Either flag drops this message, whichever field posted it, and is cleared so that
            // the next typed change is looked up normally.
            if (isdstItemSelect) {
                isdstItemSelect = false;
                return;
            }
            if (isdptItemSelect) {
                isdptItemSelect = false;
                return;
            }
            String url = "";
            try {
                // The typed text in msg.obj is UTF-8 encoded into the keywords parameter, and
                // city_type is always trains.
                url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "train_city", "") + "&keywords=" + Util.enCodeUtf8(msg.obj + "") + "&city_type=trains";
            } catch (UnsupportedEncodingException e1) {
            }

            fh.get(url, new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String t, String url) {

                    try {
                        // A fresh suggestion result for the arrival field clears dst_name_en.
                        // The arrival English name is set again only by picking from the
                        // arrival list.
                        if (what == 0) {
                            dst_name_en = "";
                        }
                        JSONArray array = new JSONArray(t);
                        // Both arrays are filled in the same order, so position i in the dropdown
                        // maps to cities_en[i] when an item is picked.
                        String[] cities = new String[array.length()];
                        String[] cities_en = new String[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            cities[i] = array.getJSONObject(i).getString("city_name");
                            cities_en[i] = array.getJSONObject(i).getString("city_name_en");
                        }
                        showCity(cities, what, cities_en);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    // A failed arrival lookup also drops the old English name, as a successful one
                    // does.
                    if (what == 0) {
                        dst_name_en = "";
                    }
                    if (!Util.isConnected()) {
                        showToast(R.string.no_connection);
                    } else {
                        showToast(R.string.error_connection);
                    }

                }
            });

        }
    };

    protected void showCity(String[] cities, int what, final String[] cities_en) {
        // With no matches, a toast is shown and the field keeps its previous adapter and click
        // listener.
        if (cities.length == 0) {
            showToast("未找到相关城市");
            return;
        }
        switch (what) {
            case 0:
                etTermainl.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, cities));
                // The listener captures this result's cities_en, so the clicked position indexes
                // the same list that is now displayed.
                etTermainl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        isdstItemSelect = true;
                        dst_name_en = cities_en[position];
                    }
                });

                // The dropdown opens only while the hosting activity exists and is not finishing,
                // since the response can arrive after the screen has gone.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    etTermainl.showDropDown();
                }
                break;
            case 1:
                tvDeparture.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, cities));
                tvDeparture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        isdptItemSelect = true;
                        dpt_name_en = cities_en[position];
                    }
                });
                if (getActivity() != null && !getActivity().isFinishing()) {
                    tvDeparture.showDropDown();
                }
                break;
        }
    }

    @Override
    protected void search(String terminalStr) {

        if ("quick".equals(terminalStr)) {
            Intent i = new Intent(getActivity(), TransDetailActivity.class);
            startActivity(i);

        } else {
            // Concatenating with an empty string turns the field's CharSequence into a String.
            String dst_name = "" + etTermainl.getText();
            String dpt_name = "" + tvDeparture.getText();
            // Only the arrival name is required; the departure text and both English names may be
            // empty and are sent as they are.
            if (TextUtils.isEmpty(dst_name)) {
                showToast("请输入终点站");
                return;
            }

            Intent i = new Intent(getActivity(), TransDetailActivity.class);
            i.putExtra("isFromQuick", false);
            i.putExtra("depart_city_name", dpt_name);
            i.putExtra("depart_city", dpt_name_en);
            i.putExtra("arrive_city_name", dst_name);
            i.putExtra("arrive_city", dst_name_en);
            // Both the displayed date text and the value from getDate are passed to the detail
            // screen.
            i.putExtra("dateStr", tvDate.getText());
            i.putExtra("depart_date", getDate());
            i.putExtra("title", title);
            startActivity(i);
        }

    }


}
