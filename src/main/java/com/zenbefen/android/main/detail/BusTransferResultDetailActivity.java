/*
 * Shows one bus transfer plan, passed in as a serialized TransitChangeBean under the "datas"
 * extra, as up to three ride segments between the start and end stops. onCreate reads the bean,
 * binds views in initView and then fills them in showTypeView, which chooses how many segments to
 * show from the bean's type and formats each transfer with setStation and getStationMid. Tapping
 * an underlined station name sends that name to getStationResult, which queries the bus module's
 * "stand" endpoint and, on success, opens BusStationResultActivity with the raw response. The bean
 * is read before any view is touched, so a missing intent or bean ends the screen before any view
 * is bound.
 */
package com.zenbefen.android.main.detail;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.TransitChangeBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.MyProgressDialog;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 换乘方案详情界面
 */
public class BusTransferResultDetailActivity extends BaseSimpleActivity implements View.OnClickListener {
    private TextView mStartStationName, mEndStationName;
    /**
     * Route data for the whole screen; onCreate renders it once through showTypeView.
     */
    private TransitChangeBean mChangeBean;

    private TextView mFirstStation, mSecondStation, mThirdStation, mEndStation;
    private TextView mFirstStationContent, mSecondStationContent,
            mThirdStationContent, mEndStationContent;
    private ImageView mChangeImg, mChangeImg02;
    private LinearLayout mDetails_L02, mDetails_L03;
    /**
     * Shown while a station query runs; both network callbacks dismiss it.
     */
    private MyProgressDialog myProgressDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_transfer_result_detail);

        actionBar.setActionView(R.drawable.back_selector);
        actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
        actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
        actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
        actionBar.setTitle("换乘方案");
        Intent intent = getIntent();
        // Both a missing intent and a missing bean finish the activity before initView, so
        // showTypeView never runs without data.
        if (intent == null) {
            finish();
        } else {
            mChangeBean = (TransitChangeBean) intent.getSerializableExtra("datas");
            if (mChangeBean == null) {
                finish();
            } else {
                initView();
                showTypeView();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            mChangeBean = (TransitChangeBean) intent.getSerializableExtra("datas");
        }
    }

    private void showTypeView() {
        mStartStationName.setText(mChangeBean.getStart());
        mEndStationName.setText(mChangeBean.getEnd());

        // type must be a decimal integer string for Integer.parseInt; 0, 1 and 2 show one, two or
        // three ride segments, and any other value leaves the segment rows as inflated, with only
        // the endpoint names filled in.
        int type = Integer.parseInt(mChangeBean.getType());
        String station1 = mChangeBean.getStation1();
        String station2 = mChangeBean.getStation2();

        // The first and last station rows show the plan's endpoints whatever the type, because
        // they are set before the switch.
        mFirstStation.setText(mChangeBean.getStart());
        mEndStation.setText(mChangeBean.getEnd());

        switch (type) {
            // Direct ride: both transfer rows and their arrows are hidden, and the single segment
            // uses line_name and distance instead of line1/distance1; with line_name "K1" and
            // distance "5" the text reads "坐 K1 (5站);" (ride K1 for 5 stops).
            case 0:
                setVisibilityOrNot(mChangeImg, false);
                setVisibilityOrNot(mDetails_L02, false);
                setVisibilityOrNot(mSecondStation, false);
                setVisibilityOrNot(mSecondStationContent, false);

                setVisibilityOrNot(mChangeImg02, false);
                setVisibilityOrNot(mDetails_L03, false);
                setVisibilityOrNot(mThirdStation, false);
                setVisibilityOrNot(mThirdStationContent, false);
                String detail0 = "坐 <font color=#6ECBF6>" + mChangeBean.getLine_name() + "</font> ("
                        + mChangeBean.getDistance() + "站);";
                mFirstStationContent.setText(Html.fromHtml(detail0));
                break;
            // One transfer: the second row shows the change at station1 onto line2, and the third
            // row stays hidden.
            case 1:
                setVisibilityOrNot(mChangeImg, true);
                setVisibilityOrNot(mDetails_L02, true);
                setVisibilityOrNot(mSecondStation, true);
                setVisibilityOrNot(mSecondStationContent, true);

                setVisibilityOrNot(mChangeImg02, false);
                setVisibilityOrNot(mDetails_L03, false);
                setVisibilityOrNot(mThirdStation, false);
                setVisibilityOrNot(mThirdStationContent, false);
                String detail1 = "坐 <font color=#6ECBF6>" + mChangeBean.getLine1() + "</font> ("
                        + mChangeBean.getDistance1() + "站);";
                mFirstStationContent.setText(Html.fromHtml(detail1));
                setStation(mSecondStation, mSecondStationContent, station1,
                        mChangeBean.getLine2(), mChangeBean.getDistance2());
                break;
            // Two transfers: station1 switches to line2 and station2 to line3, so all three
            // segment rows are visible.
            case 2:
                setVisibilityOrNot(mChangeImg, true);
                setVisibilityOrNot(mDetails_L02, true);
                setVisibilityOrNot(mSecondStation, true);
                setVisibilityOrNot(mSecondStationContent, true);

                setVisibilityOrNot(mChangeImg02, true);
                setVisibilityOrNot(mDetails_L03, true);
                setVisibilityOrNot(mThirdStation, true);
                setVisibilityOrNot(mThirdStationContent, true);
                String detail2 = "坐 <font color=#6ECBF6>" + mChangeBean.getLine1() + "</font> ("
                        + mChangeBean.getDistance1() + "站);";
                mFirstStationContent.setText(Html.fromHtml(detail2));
                setStation(mSecondStation, mSecondStationContent, station1,
                        mChangeBean.getLine2(), mChangeBean.getDistance2());
                setStation(mThirdStation, mThirdStationContent, station2,
                        mChangeBean.getLine3(), mChangeBean.getDistance3());
                break;
            default:
                break;
        }
    }

    /**
     * Fills one transfer row: the name view gets the stop to change at, the content view tells the
     * rider where to walk, if anywhere, and which line to take for how many stops. For station
     * {"mid1":"A","mid2":"B"}, line L and distance 4 the row shows A and "步行至 B 换乘 L (4站);", while
     * a plain "A" gives A and " 换乘 L (4站);".
     */
    private void setStation(TextView view, TextView viewContent, String station, String line,
                            String distance) {
        String mid1Station;
        // A station string that is not JSON or has no mid1 key is shown as it is.
        if (getStationMid(station, "mid1") == null) {
            mid1Station = station;
        } else {
            mid1Station = getStationMid(station, "mid1");
        }
        view.setText(Html.fromHtml("<font color=#6ECBF6>" + mid1Station + "</font>"));

        String mid2Station;
        // Without mid2 the walking hint is left out and the content starts with the transfer text.
        if (getStationMid(station, "mid2") == null) {
            mid2Station = "";
        } else {
            mid2Station = "步行至 <font color=#6ECBF6>" + getStationMid(station, "mid2") + "</font>";
        }
        String content = mid2Station + " 换乘 " + "<font color=#6ECBF6>" + line + "</font> ("
                + distance + "站);";
        viewContent.setText(Html.fromHtml(content));
    }

    /**
     * 解析mid
     *
     * @param mid mid1 or mid2
     */
    private String getStationMid(String station, String mid) {
        String mid1Station = null;
        try {
            JSONObject obj = new JSONObject(station);
            if (obj.has(mid)) {
                mid1Station = obj.getString(mid);
            }
        } catch (JSONException e) {
            // station is not JSON: no mid value
        }
        return mid1Station;
    }

    /**
     * GONE rather than INVISIBLE, so hidden rows take no space in the layout.
     */
    private void setVisibilityOrNot(View view, boolean flag) {
        view.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    private void initView() {
        mStartStationName = (TextView) findViewById(R.id.tv_BusTransfer_details_startStation);
        mEndStationName = (TextView) findViewById(R.id.tv_BusTransfer_details_endStation);
        mFirstStation = (TextView) findViewById(R.id.bus_transfer_details_first_station);
        mFirstStationContent = (TextView) findViewById(R.id.bus_transfer_details_first_station_content);
        mDetails_L02 = (LinearLayout) findViewById(R.id.bus_transfer_details_L02);
        mSecondStation = (TextView) findViewById(R.id.bus_transfer_details_second_station);
        mSecondStationContent = (TextView) findViewById(R.id.bus_transfer_details_second_station_content);
        mDetails_L03 = (LinearLayout) findViewById(R.id.bus_transfer_details_L03);
        mThirdStation = (TextView) findViewById(R.id.bus_transfer_details_third_station);
        mThirdStationContent = (TextView) findViewById(R.id.bus_transfer_details_third_station_content);
        mEndStation = (TextView) findViewById(R.id.bus_transfer_details_end_station);
        mEndStationContent = (TextView) findViewById(R.id.bus_transfer_details_end_station_content);
        mChangeImg = (ImageView) findViewById(R.id.bus_transfer_trans);
        mChangeImg02 = (ImageView) findViewById(R.id.bus_transfer_trans02);

        mFirstStation.setOnClickListener(this);
        // LinkMovementMethod makes spans in the HTML-formatted segment text respond to taps.
        mFirstStationContent.setMovementMethod(LinkMovementMethod.getInstance());
        mSecondStation.setOnClickListener(this);
        mSecondStationContent.setMovementMethod(LinkMovementMethod.getInstance());
        mThirdStation.setOnClickListener(this);
        mThirdStationContent.setMovementMethod(LinkMovementMethod.getInstance());
        mEndStation.setOnClickListener(this);
        mEndStationContent.setMovementMethod(LinkMovementMethod.getInstance());

        // The underline marks the station names that onClick turns into station queries.
        mFirstStation.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mSecondStation.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mThirdStation.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        mEndStation.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        myProgressDialog = new MyProgressDialog(this, R.style.MyDialogStyle);
        // Tapping outside cannot close the dialog; the network callbacks close it.
        myProgressDialog.setCanceledOnTouchOutside(false);
        myProgressDialog.setMessage("正在查询");

    }

    /**
     * Looks up a station by name: appends the URL-encoded key as q to the bus module's "stand"
     * data URL, shows the progress dialog and fetches through fh. With no connection it only shows
     * a toast and sends no request.
     */
    private void getStationResult(final String key) {
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        } else {
            String url = "";
            try {
                url = ConfigureUtils.getModuleDataUrl("moduleapi_gongjiao", "stand", "") + "&q="
                        + URLEncoder.encode(key, "utf-8");
            } catch (UnsupportedEncodingException e) {
                // utf-8 is always supported
            }
            AjaxCallBack<String> cb = new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    myProgressDialog.dismiss();
                    try {
                        JSONObject obj = new JSONObject(t);
                        // The response is acted on only when error_message is non-empty: "0" means
                        // success, and the raw JSON goes to BusStationResultActivity with the
                        // queried name; any other value is shown as the error text. A missing or
                        // empty error_message does nothing beyond closing the dialog.
                        if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "error_message"))) {
                            if ("0".equals(JsonUtil.parseJsonBykey(obj, "error_message"))) {
                                Intent intent = new Intent(BusTransferResultDetailActivity.this, BusStationResultActivity.class);
                                intent.putExtra("name", key);
                                intent.putExtra("data", t);
                                startActivity(intent);
                            } else {
                                showToast(JsonUtil.parseJsonBykey(obj, "error_message"));
                            }
                        }
                    } catch (JSONException e) {
                        // A body that is not a JSON object is only logged, so the user just sees
                        // the dialog close.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    myProgressDialog.dismiss();
                    // The connection error toast is skipped when the device has gone offline in
                    // the meantime.
                    if (Util.isConnected()) {
                        showToast(R.string.error_connection);
                    }
                }
            };
            myProgressDialog.show();
            fh.get(url, cb);
        }

    }

    @Override
    public void onClick(View v) {
        // Each row queries with its displayed text, which for transfer rows is the mid1 name set
        // in setStation; getText().toString() drops the HTML font markup.
        switch (v.getId()) {
            case R.id.bus_transfer_details_first_station:
                getStationResult(mFirstStation.getText().toString());
                break;
            case R.id.bus_transfer_details_second_station:
                getStationResult(mSecondStation.getText().toString());
                break;
            case R.id.bus_transfer_details_third_station:
                getStationResult(mThirdStation.getText().toString());
                break;
            case R.id.bus_transfer_details_end_station:
                getStationResult(mEndStation.getText().toString());
                break;
        }
    }
}
