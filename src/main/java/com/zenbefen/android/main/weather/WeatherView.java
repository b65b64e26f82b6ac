/*
 * Shows a compact weather card inflated from a layout and switches it among three views: a loading
 * spinner, the filled card and a reload button. init stores the FinalDb and starts a load.
 * WeatherProcessor replies through a Handler, and the message code picks the outcome. Tapping
 * reload retries after one second with the database stored by init, so init must run before any
 * retry. Only the first entry of a successful result list is displayed.
 */
package com.zenbefen.android.main.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.bean.WeatherBean;
import com.zenbefen.android.main.component.AutoScaleTextView;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.util.Util;
import com.lib.util.MLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.tsz.afinal.FinalDb;

public class WeatherView extends LinearLayout {
    public View root;
    public ImageView iv_weather;
    public AutoScaleTextView tv_city;
    public AutoScaleTextView tv_temperature;
    public View weather_layout;
    public ProgressBar pb_loading;
    public Button btn_load;
    /**
     * Set by init and reused by every load, including retries from btn_load.
     */
    FinalDb db;

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent, so layout_ attributes on the root element of weather_view are
        // ignored.
        root = LayoutInflater.from(context).inflate(R.layout.weather_view,null);
        iv_weather = (ImageView)root.findViewById(R.id.iv_weather);
        tv_city = (AutoScaleTextView)root.findViewById(R.id.tv_city);
        tv_temperature = (AutoScaleTextView)root.findViewById(R.id.tv_temperature);
        weather_layout = root.findViewById(R.id.weather_layout);
        pb_loading = (ProgressBar)root.findViewById(R.id.pb_loading);
        btn_load = (Button)root.findViewById(R.id.btn_load);

        addView(root);

        btn_load.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pb_loading.setVisibility(VISIBLE);
                weather_layout.setVisibility(GONE);
                btn_load.setVisibility(GONE);
                // Waits one second after showing the spinner before reloading.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        load();
                    }
                },1000);
            }
        });
    }
    /**
     * Counts as loaded only while the card itself is visible, not while loading or after a
     * failure.
     */
    public boolean isLoaded() {
        return weather_layout.getVisibility()==VISIBLE;
    }
    public void init(FinalDb db) {
        Util.log("init weather");
        this.db = db;
        pb_loading.setVisibility(VISIBLE);
        weather_layout.setVisibility(GONE);
        btn_load.setVisibility(GONE);
        load();
    }

    private void load(){
        new WeatherProcessor().getWeather(db, new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(android.os.Message msg) {

                MLog.log("weather load:%0",msg.obj);
                // Codes 1 and 3 both display the first bean, and code 3 also plays the bottom-in
                // animation. Any other code is a failure whose obj becomes the toast text.
                if (msg.what == 1) {
                    List<WeatherBean> w = (List<WeatherBean>) msg.obj;
                    setVisibility(View.VISIBLE);
                    showWeather(w.get(0));
                }else if(msg.what == 3){
                    List<WeatherBean> w = (List<WeatherBean>) msg.obj;
                    setVisibility(View.VISIBLE);
                    showWeather(w.get(0));
                    startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_bottom_in));
                }else {//没加载成功
                    // Concatenating with an empty string turns a null obj into the text "null".
                    CustomToast.showToast(getContext(),msg.obj+"");
                    pb_loading.setVisibility(GONE);
                    weather_layout.setVisibility(GONE);
                    btn_load.setVisibility(VISIBLE);
                }
            }
        });
    }

    /**
     * 显示天气
     */
    private void showWeather(WeatherBean weatherBean) {
        try {
            // Visibility is switched before the fields are filled, so if a getter or the image
            // list fails the card stays visible with whatever was already set, and the exception
            // is only printed.
            pb_loading.setVisibility(GONE);
            weather_layout.setVisibility(VISIBLE);
            btn_load.setVisibility(GONE);
            tv_city.setText(weatherBean.getCity_name());
            tv_temperature.setText(weatherBean.getTemp_range());
            // ImageLoader loads the first URL in the image list into iv_weather.
            ImageLoader.getInstance().displayImage((String) weatherBean.getImage_url_list().get(0), iv_weather);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
