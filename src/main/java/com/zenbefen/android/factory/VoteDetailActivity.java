/*
 * Shows a vote's detail page. It loads a cached reply for the detail URL, then requests the same
 * URL; a valid reply is cached, and the cached copy is used if the request fails. Parsing fills a
 * header with the title, status, linked item and media, plus option rows: radio buttons or check
 * boxes while voting, or result bars once the vote is closed or cast, animated by a Timer through
 * the main-thread handler. Later pages append to the shared options list, whose order must match
 * the rows. Header and option audio share AudioService, and isOutAudio picks which player's views
 * and state change.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.DBDetailBean;
import com.zenbefen.android.factory.bean.VoteBean;
import com.zenbefen.android.factory.bean.VoteOptionsBean;
import com.zenbefen.android.factory.service.AudioService;
import com.zenbefen.android.factory.ui.views.MyProgressDialog;
import com.zenbefen.android.factory.ui.views.imageview.RoundAngleImageView;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.ConvertUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.InjectByName;
import com.zenbefen.android.factory.util.Injection;
import com.zenbefen.android.factory.util.ShareCallBack;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.VerifyUtil;
import com.zenbefen.android.factory.util.VoteJsonUtil;
import com.zenbefen.android.factory.util.ui.ImageOption;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.view.MyRadioGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 投票详情页
 */
public class VoteDetailActivity extends BaseSimpleActivity {
    /**
     * Values of msg.what chosen in playAudio for audioHandler: 0 starts a track from its URL, 1
     * resumes the current track, and 2 pauses it.
     */
    private static final int STATE_PAUSE = 2;
    private static final int STATE_PLAY = 0;
    private static final int STATE_PLAYING = 1;

    /**
     * Full-width box whose height is WIDTH*36/60, so WIDTH 1080 gives 1080x648. It is built in
     * initView and applied to every large image here, so it is null until initView runs.
     */
    private RelativeLayout.LayoutParams params;

    @InjectByName
    private Button voteSubmit;
    @InjectByName
    private TextView voteTitle;
    @InjectByName
    private TextView voteState;
    @InjectByName
    private TextView voteType;
    @InjectByName
    private TextView voteBrief;
    @InjectByName
    private TextView voteTime;
    @InjectByName
    private Button voteResult;
    @InjectByName
    private TextView vote_audio_start;
    @InjectByName
    private TextView vote_audio_end;
    @InjectByName
    private RelativeLayout vote_video_layout;
    @InjectByName
    private ImageView vote_video_img;
    @InjectByName
    private ImageView vote_video_play;
    @InjectByName
    private RelativeLayout vote_img_layout;
    @InjectByName
    private TextView vote_img_index;
    @InjectByName
    private ImageView vote_img;

    @InjectByName
    private TextView p_voteBrief;
    @InjectByName
    private RelativeLayout p_layout;
    @InjectByName
    private TextView p_voteTitle;
    @InjectByName
    private ImageView p_voteIndexPic;
    @InjectByName
    private RelativeLayout p_voteBriefLayout;
    @InjectByName
    private LinearLayout vote_more_layout;
    @InjectByName
    private ProgressBar voteMoreProgress;
    @InjectByName
    private LinearLayout vote_detail_result_layout;
    @InjectByName
    private LinearLayout vote_detail_option_layout;
    @InjectByName
    private LinearLayout vote_other_layout;
    @InjectByName
    private LinearLayout other_info_layout;
    @InjectByName
    private RelativeLayout p_voteImageLayout;
    @InjectByName
    private ImageView p_voteImageBtn;
    @InjectByName
    private RelativeLayout vote_audio_layout;
    @InjectByName
    private ImageView vote_audio_left_img;
    @InjectByName
    private SeekBar vote_audio_seekbar;
    @InjectByName
    private RoundAngleImageView vote_round;

    /**
     * Vote id from the launching bundle. It is appended as &id= to the detail, vote and paging
     * requests, and as &type= to the verification-code request.
     */
    private String id_2;
    private String type;
    /**
     * Bounds on how many check boxes a multi-choice submit may carry; postVote rejects any count
     * outside minOption to maxOption with a toast.
     */
    private int minOption;
    private int maxOption;
    /**
     * Option player state. Empty means nothing loaded, "play" or "playing" means sounding, and
     * "pause" means paused; playAudio reads it to choose start, pause or resume. addOptionView
     * clears it each time a panel is built.
     */
    private String option_play;
    private boolean isActivitive = true;//是否活动进行中
    private boolean isShowOption = true;//是否展示选项
    private LinearLayout.LayoutParams lp;
    private int total;//投票总票数
    /**
     * Holds the single-choice rows. It is created once and reused, so later pages append to the
     * same group, and postVote pairs its child index with the same index in options.
     */
    private MyRadioGroup mMyRadioGroup;
    /**
     * All options loaded so far, in row order. postVote maps a checked row to the entry at the
     * same index, and its size is the offset for the next page request.
     */
    private List<VoteOptionsBean> options = new ArrayList<>();
    private String headTitle;
    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    VoteBean bean;
    VoteOptionsBean optionsBean = null;
    /**
     * Parallel lists with one entry per result row. initOptionView fills them in build order, and
     * handler reads them by index on every animation tick.
     */
    private ArrayList<ProgressBar> pb_list = new ArrayList<>();
    private ArrayList<TextView> text_list = new ArrayList<>();
    private ArrayList<Float> op_percents = new ArrayList<>();
    private ArrayList<Integer> op_totals = new ArrayList<>();
    /**
     * Progress drawables and label colours used by result rows. loadDrawable grows both in batches
     * of four until there are at least as many entries as options.
     */
    private ArrayList<Drawable> drawable_list = new ArrayList<>();
    private ArrayList<Integer> color_list = new ArrayList<>();
    private List<ImageView> mAudioImgList = new ArrayList<>();
    /**
     * Stays 0 when api_data is null, so result labels then show percentages rather than vote
     * counts.
     */
    private int show_person_count = 0;
    private MyProgressDialog myProgressDialog;
    DisplayImageOptions option;
    /**
     * Cached reply for the detail URL. It is read before the network request and parsed only when
     * that request fails.
     */
    private String dbData;

    /**
     * Views of the most recently built option media panel. addOptionView overwrites them, so
     * option audio icons, seek bar and time label always refer to that panel.
     */
    ImageView option_audioLeftImage;
    TextView mAudioStart;
    SeekBar option_seekBar;
    /**
     * Scratch references reused by initOptionView and handler while looping over rows; they carry
     * no state between calls.
     */
    ProgressBar progressBar;
    TextView progressText;
    /**
     * Tracks the last panel a pMore click acted on. A click on another option empties it first, so
     * at most one option media panel is open at a time.
     */
    LinearLayout mMediaLayout;// 动态添加的布局
    @InjectByName
    private ImageView option_p_more;

    /**
     * Animation step from 0 to 100, advanced on the timer thread and reset to 0 by
     * handlerVoteResult.
     */
    private int index = 0;

    /**
     * Runs on the main thread once per timer tick; msg.arg1 is the step from 0 to 100. Every
     * result bar gets that step as its progress. Each label is written with its final text (a
     * count, or the percent rounded to two decimals, e.g. 33.3333 gives 33.33%) while the step has
     * not passed that option's percent. Bar widths already scale with the percent, so equal
     * progress still yields bars of different lengths.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int progress = msg.arg1;
            int l = options.size();
            for (int i = 0; i < l; i++) {
                progressBar = pb_list.get(i);
                progressText = text_list.get(i);
                progressBar.setProgress(progress);
                if (progress <= op_percents.get(i)) {
                    if (show_person_count == 1) {
                        progressText.setText(String.valueOf(op_totals.get(i)) + "票");
                    } else {
                        progressText.setText(Math.round(op_percents.get(i) * 100.0f) / 100.0f + "%");
                    }
                }
            }

            // Step 100 is the last one sent, so the timer is cancelled here rather than left
            // running.
            if (100 <= progress) {
                timer.cancel();
            }
        }
    };
    /**
     * Set when postVote finds a checked radio button, letting the single-choice path continue past
     * its empty check.
     */
    private boolean isChecked = false;
    /**
     * Ids to submit, comma-joined for multi-choice. It is kept as a field so the verification
     * callback can still read it after postVote returns.
     */
    private String option_id = "";
    /**
     * True while the header or option audio is sounding; onDestroy stops AudioService only when
     * either is set.
     */
    private boolean playing = false;
    private boolean option_playing = false;
    /**
     * Header player state, using the same values as option_play.
     */
    private String play;
    /**
     * True routes audio commands and broadcasts to the header player, false to the open option
     * panel; whichever play button was clicked last sets it.
     */
    private boolean isOutAudio = true;//投票问题图片音频状态

    /**
     * Drives the result-bar animation. Each handlerVoteResult call replaces and restarts it, and
     * onDestroy cancels it.
     */
    private Timer timer;
    private TimerTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vote_detail_2);

        if (api_data != null) {
            show_person_count = ConvertUtils.toInt(api_data.get("show_percent_count"));//1:显示票数，否则显示百分比
        }
        Injection.init(this);
        // A missing or empty isActive extra counts as active; any value other than "ing" marks the
        // vote as ended.
        if (!TextUtils.isEmpty(bundle.getString("isActive")) && !TextUtils.equals("ing", bundle.getString("isActive"))) {
            isActivitive = false;//活动已结束
        } else {
            isActivitive = true;
        }
        // isShow defaults to true, so options are offered for voting unless the caller passes
        // false.
        isShowOption = bundle.getBoolean("isShow", true);
        id_2 = bundle.getString("id");
        headTitle = bundle.getString("title");

        //停止其他音频
        stopService(new Intent(VoteDetailActivity.this, AudioService.class));
        // Registered here and unregistered in onDestroy. It resets whichever player isOutAudio
        // selects when a broadcast with action <package>.complete arrives.
        mReceiver = new CompleteBroadCastReceiver();
        IntentFilter filter = new IntentFilter(getPackageName() + ".complete");
        registerReceiver(mReceiver, filter);

        // initView has to run before any data is displayed, because it builds params and the image
        // option that disPlay360View uses.
        initView();
        initBaseViews();
        setListener();
        // Voting rows are requested only when the vote is active and isShow allows it; an ended
        // vote passes false and goes straight to results.
        loadDataFromDB(isActivitive ? isShowOption : isActivitive);
    }


    /**
     * Reads the reply cached under the detail URL, then always requests the network. The cached
     * copy is parsed only on loadDataFromNet's error path.
     */
    private void loadDataFromDB(boolean isShowOption) {
        String url = ConfigureUtils.getUrl(api_data, "vote_detail", null) + "&id=" + id_2;
        DBDetailBean bean = Util.find(fdb, DBDetailBean.class, url);
        if (bean != null)
            dbData = bean.getData();
        loadDataFromNet(isShowOption);
    }

    private void initView() {
        // Tinted with the template's main colour, falling back to #ff0000 when the template has
        // none.
        vote_round.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ff0000"));
        params = new RelativeLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH * 36 / 60);
        // A 50dp square toggle whose top margin is the image height minus 25dp, so it straddles
        // the image's bottom edge. For example, WIDTH 1080 and DESITY 3 give a 150px button at top
        // 648 - 75 = 573.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (50 * Variable.DESITY), (int) (50 * Variable.DESITY));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp.setMargins(0, (int) (Variable.WIDTH * 36 / 60 - 25 * Variable.DESITY), 0, 0);
        p_voteImageLayout.setLayoutParams(lp);
        // Created up front so later dismiss calls have a dialog. vote's invalid-reply path may
        // null it, and showProgressDialog then creates a new one.
        myProgressDialog = new MyProgressDialog(VoteDetailActivity.this, R.style.MyDialogStyle);
        myProgressDialog.setMessage("正在投票中...");
        option = ImageOption.def_50;
    }

    private void loadDataFromNet(final boolean isShowOption) {
        // Reset so the reply replaces the list rather than extending it; the first-page index
        // arithmetic depends on starting from zero.
        options = new ArrayList<>();
        final String url = ConfigureUtils.getUrl(api_data, "vote_detail", null) + "&id=" + id_2;

        // A valid reply is cached under the same URL and parsed as a first page. On error, a toast
        // distinguishes offline from other failures, and a valid cached copy is parsed instead;
        // otherwise the failure layout is shown, and tapping it retries.
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String httpResponse) {
                mRequestLayout.setVisibility(View.GONE);
                mLoadingFailureLayout.setVisibility(View.GONE);
                if (ValidateHelper.isHogeValidData(mContext, httpResponse)) {
                    Util.save(fdb, DBDetailBean.class, httpResponse, url);
                    parseData(httpResponse, false, isShowOption);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String arg0) {
                if (!Util.isConnected()) {
                    showToast(R.string.no_connection, 100);
                } else {
                    showToast(R.string.error_connection, 100);
                }
                if (ValidateHelper.isHogeValidData(mContext, dbData)) {
                    parseData(dbData, false, isShowOption);
                } else {
                    mRequestLayout.setVisibility(View.GONE);
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * isMore true marks a later page: the header and the fields taken from it are left untouched
     * and only the option rows grow.
     */
    private void parseData(String httpResponse, boolean isMore, boolean isShowOption) {
        VoteBean voteBean = VoteJsonUtil.parse(httpResponse);
        if (voteBean != null) {
            if (!isMore) {
                // A second parse kept as the activity's bean; showData2View, postVote and the
                // header click handlers read it later.
                bean = VoteJsonUtil.parse(httpResponse);
                type = voteBean.getOptionType();
                total = voteBean.getTotal();
                minOption = voteBean.getMin_option();
                maxOption = voteBean.getMax_option();

                // The server's status_flag overrides the launch extra; only "ing" keeps voting
                // open.
                if (TextUtils.equals("ing", voteBean.getStatus_flag())) {
                    isActivitive = true;
                } else {
                    isActivitive = false;
                }

                showData2View();
            }
            // The more-options row follows is_next_page: it is visible only while the server
            // reports "1" for another page.
            if (TextUtils.equals(voteBean.getIs_next_page(), "1") && vote_more_layout.getVisibility() == View.GONE) {
                vote_more_layout.setVisibility(View.VISIBLE);
            } else if (!TextUtils.equals(voteBean.getIs_next_page(), "1") && vote_more_layout.getVisibility() == View.VISIBLE) {
                vote_more_layout.setVisibility(View.GONE);
            }
            // Rows are built for voting only when both the server status and the caller allow it;
            // otherwise they become result bars.
            if (isActivitive && isShowOption) {
                showOptionData(voteBean, isMore);
            } else {
                showResultData(voteBean, isMore);
            }
        }
    }


    private void showData2View() {
        if (bean != null) {
            voteTitle.setText(bean.getTitle());
            // The caller's title wins over the vote title for the action bar.
            actionBar.setTitle(TextUtils.isEmpty(headTitle) ? bean.getTitle() : headTitle);
            if (!TextUtils.isEmpty(bean.getDescribes())) {
                voteBrief.setText(bean.getDescribes());
            } else {
                voteBrief.setVisibility(View.GONE);
            }

            // type "1" means single choice; any other value, including null, is labelled multiple
            // choice and rendered with check boxes.
            if (TextUtils.equals(type, "1")) {
                voteType.setText("单选");
            } else {
                voteType.setText("多选");
            }
            voteType.setBackgroundColor(ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", "#ffffff"));
            // Server status text wins. Otherwise the label follows status_flag "ing", "close" or
            // "will", and any other flag is shown as ended.
            if (!Util.isEmpty(bean.getStatus_text())) {
                voteState.setText(bean.getStatus_text());
            } else {
                if (TextUtils.equals("ing", bean.getStatus_flag())) {
                    voteState.setText("投票进行中");
                } else if (TextUtils.equals("close", bean.getStatus_flag())) {
                    voteState.setText("投票已关闭");
                } else if (TextUtils.equals("will", bean.getStatus_flag())) {
                    voteState.setText("投票即将开始");
                } else {
                    voteState.setText("投票已结束");
                }
            }
            p_voteIndexPic.setLayoutParams(params);
            // With a p_title, the header shows that linked item's title, its p_imgInfo picture and
            // its indented p_brief. Without one, those views are hidden and the vote's indexPic is
            // shown.
            if (!Util.isEmpty(bean.getP_title())) {
                p_voteTitle.setText(bean.getP_title());
                disPlay360View(bean.getP_imgInfo(), p_voteIndexPic);
                if (Util.isEmpty(bean.getP_brief())) {
                    p_voteBriefLayout.setVisibility(View.GONE);
                } else {
                    p_voteBrief.setText("        " + bean.getP_brief());
                }
            } else {
                p_voteBriefLayout.setVisibility(View.GONE);
                p_voteTitle.setVisibility(View.GONE);
                disPlay360View(bean.getIndexPic(), p_voteIndexPic);
            }

            // Audio, video or a picture list reveals the expand toggle. Its click shows or hides
            // other_info_layout, which holds these media rows.
            if (!TextUtils.isEmpty(bean.getAudioUrl()) || !TextUtils.isEmpty(bean.getVideoUrl()) || bean.getPicArr() != null) {
                vote_audio_end.setText(bean.getDuration());
                if (p_voteImageLayout.getVisibility() == View.GONE) {
                    p_voteImageLayout.setVisibility(View.VISIBLE);
                }
            }

            if (!TextUtils.isEmpty(bean.getVideoUrl())) {
                vote_video_layout.setVisibility(View.VISIBLE);
                vote_video_img.setLayoutParams(params);
                disPlay360View(bean.getVideoImg(), vote_video_img);
            }

            if (!TextUtils.isEmpty(bean.getAudioUrl())) {
                vote_audio_layout.setVisibility(View.VISIBLE);
            }

            // Only the first picture is shown, with a 1/N counter; tapping the layout opens the
            // whole list through playPics.
            if (bean.getPicArr() != null && bean.getPicArr().size() > 0) {
                vote_img_layout.setVisibility(View.VISIBLE);
                vote_img.setLayoutParams(params);
                disPlay360View(bean.getPicArr().get(0), vote_img);
                vote_img_index.setText("1/" + bean.getPicArr().size());
            }
        }
    }

    @SuppressLint("InflateParams")
    private void showOptionData(VoteBean voteBean, boolean isMore) {
        View view;
        List<VoteOptionsBean> newoptions = voteBean.getOptionsBean();
        // 8dp bottom gap applied through the shared param object that every row reuses.
        param.setMargins(0, 0, 0, Util.dip2px(8));
        if (newoptions != null) {
            // Single-choice rows go into one MyRadioGroup. The group is added to the option layout
            // only on the first page; later pages just append rows to it.
            if ("1".equals(type)) {
                if (mMyRadioGroup == null) {
                    mMyRadioGroup = new MyRadioGroup(this);
                }
                int j = newoptions.size();
                for (int i = 0; i < j; i++) {
                    VoteOptionsBean bean = newoptions.get(i);

                    view = LayoutInflater.from(mContext).inflate(R.layout.vote_option_show, null);
                    // Radio ids count from 1. options has not been extended yet, so with 10
                    // earlier options the new rows get ids 11, 12 and so on.
                    initOptionView(bean, view, "1", options.size() + i + 1, false);
                    mMyRadioGroup.addView(view, param);
                }
                if (!isMore) {
                    try {
                        vote_detail_option_layout.addView(mMyRadioGroup, param);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                int j = newoptions.size();
                for (int i = 0; i < j; i++) {
                    VoteOptionsBean bean = newoptions.get(i);

                    // Check-box rows go straight into vote_detail_option_layout, whose child order
                    // postVote walks to find checked boxes.
                    view = LayoutInflater.from(mContext).inflate(R.layout.vote_option_show, null);
                    initOptionView(bean, view, "0", options.size() + i + 1, false);
                    vote_detail_option_layout.addView(view, param);
                }
            }
            // Extended only after the rows are built, because the index arithmetic above relies on
            // the old size.
            if (isMore) {
                options.addAll(newoptions);
            } else {
                options = newoptions;
            }
        }
    }


    @SuppressLint("InflateParams")
    private void showResultData(VoteBean bean, boolean isMore) {
        List<VoteOptionsBean> newoptions = bean.getOptionsBean();
        View view;
        VoteOptionsBean obean;

        // Extended before the rows are built, so a later page's indices come from options.size() -
        // j + i. With 10 old and 10 new options, that gives 10 to 19.
        if (isMore) {
            options.addAll(newoptions);
        } else {
            options = newoptions;
        }
        // Needs the final options size so the colour lists grow far enough for every row.
        loadDrawable();

        param.setMargins(0, 0, 0, Util.dip2px(8));
        // Result mode hides the voting rows and both buttons and dismisses the vote dialog. That
        // is how a successful vote's reload ends the wait.
        vote_detail_result_layout.setVisibility(View.VISIBLE);
        vote_detail_option_layout.setVisibility(View.GONE);

        if ("1".equals(type)) {
            int j = newoptions.size();
            for (int i = 0; i < j; i++) {
                obean = newoptions.get(i);

                view = LayoutInflater.from(mContext).inflate(R.layout.vote_option_show, null);
                if (!isMore) {
                    // First-page result rows are indexed from 0, so the first row uses the first
                    // colour and shows "1.".
                    initOptionView(obean, view, "1", i, true);
                } else {
                    initOptionView(obean, view, "1", options.size() - j + i, true);
                }
                vote_detail_result_layout.addView(view);
            }
        } else {
            int j = newoptions.size();
            for (int i = 0; i < j; i++) {
                obean = newoptions.get(i);

                view = LayoutInflater.from(mContext).inflate(R.layout.vote_option_show, null);
                if (!isMore) {
                    initOptionView(obean, view, "0", i, true);
                } else {
                    initOptionView(obean, view, "0", options.size() - j + i, true);
                }
                vote_detail_result_layout.addView(view, param);
            }
        }
        if (voteSubmit.getVisibility() == View.VISIBLE) {
            voteSubmit.setVisibility(View.GONE);
        }
        if (voteResult.getVisibility() == View.VISIBLE) {
            voteResult.setVisibility(View.GONE);
        }
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    @SuppressWarnings("deprecation")
    private void initOptionView(final VoteOptionsBean bean, View view, String type, int i, boolean show) {
        int ii = i;
        optionsBean = bean;
        RadioButton radioBtn = null;
        CheckBox checkBox = null;

        if (TextUtils.equals("1", type)) {
            radioBtn = (RadioButton) view.findViewById(R.id.option_radio);
            // The radio id is the row index chosen by the caller.
            radioBtn.setId(ii);
            radioBtn.setVisibility(View.VISIBLE);
        } else {
            checkBox = (CheckBox) view.findViewById(R.id.option_check_box);
            checkBox.setVisibility(View.VISIBLE);
        }
        final TextView optionTitle = (TextView) view.findViewById(R.id.option_title);
        TextView optionBrief = (TextView) view.findViewById(R.id.option_brief);

        optionTitle.setText(bean.getTitle());
        if (!Util.isEmpty(bean.getDescribes())) {
            optionBrief.setText(bean.getDescribes());
        } else {
            optionBrief.setVisibility(View.GONE);
        }

        TextView optionIndex = (TextView) view.findViewById(R.id.option_index);
        if (show) {
            if (radioBtn != null) {
                if (radioBtn.getVisibility() == View.VISIBLE) {
                    radioBtn.setVisibility(View.GONE);
                }
            }

            if (checkBox != null) {
                if (checkBox.getVisibility() == View.VISIBLE) {
                    checkBox.setVisibility(View.GONE);
                }
            }

            progressBar = (ProgressBar) view.findViewById(R.id.option_progressBar);
            progressText = (TextView) view.findViewById(R.id.option_progressTxt);

            // Share of all votes on a 0 to 100 scale: 30 of 120 gives 25.0. The bar is percent*2
            // dp wide, so 25% is 50dp, 100% is 200dp, and every bar is 5dp high.
            float percent = bean.getTotal() / (total * 1.0f) * 100;
            lp = new LinearLayout.LayoutParams((int) (percent * 2 * Variable.DESITY), (int) (5 * Variable.DESITY));
            lp.gravity = Gravity.CENTER_VERTICAL;
            progressBar.setLayoutParams(lp);

            // Wraps the index only when it exceeds the colour lists. loadDrawable normally makes
            // them at least as long as options, so the index rarely wraps.
            if (ii >= drawable_list.size()) {
                ii = ii % drawable_list.size();
            }

            progressBar.setProgressDrawable(drawable_list.get(ii));
            progressText.setTextColor(color_list.get(ii));

            // Recorded in the same order the rows are built, so handler can pair bar, label,
            // percent and count by index.
            op_percents.add(percent);
            op_totals.add(bean.getTotal());
            pb_list.add(progressBar);
            text_list.add(progressText);


            optionIndex.setVisibility(View.VISIBLE);
            // The visible number is the index plus one, so index 0 is shown as "1.".
            optionIndex.setText(String.valueOf(ii + 1) + ".");
            optionIndex.setTextColor(color_list.get(ii));
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.option_progress_layout);
            linearLayout.setVisibility(View.VISIBLE);

            // Restarts the animation for every row. Each call cancels the previous timer, so one
            // run from step 0 animates all bars recorded so far.
            handlerVoteResult();
        }


        final ImageView pMore = (ImageView) view.findViewById(R.id.option_p_more);
        final LinearLayout mediaLayout = (LinearLayout) view.findViewById(R.id.option_media_layout);

        // The expand arrow is hidden when the option has no linked item, no audio, no video and a
        // null picture list.
        if (TextUtils.isEmpty(bean.getP_title()) && TextUtils.isEmpty(bean.getAudioUrl())
                && TextUtils.isEmpty(bean.getVideoUrl()) && bean.getPicArr() == null) {
            pMore.setVisibility(View.GONE);
        }


        // Collapses any other open option panel, then toggles this one; its media views are
        // rebuilt from scratch on every expand.
        pMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (mMediaLayout != null) {
                    if (mMediaLayout != mediaLayout) {
                        if (mMediaLayout.getChildCount() > 0) {
                            mMediaLayout.removeAllViews();
                        }
                    }
                }

                if (mediaLayout.getChildCount() <= 0) {
                    View v = addOptionView(bean);
                    if (v != null) {
                        mediaLayout.addView(v);
                    }
                } else {
                    mediaLayout.removeAllViews();
                }

                mMediaLayout = mediaLayout;
            }
        });
    }

    @SuppressLint("InflateParams")
    private View addOptionView(final VoteOptionsBean bean) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.vote_option_media, null);
        RelativeLayout publishLayout = (RelativeLayout) view.findViewById(R.id.option_publish_layout);
        ImageView publishImg = (ImageView) view.findViewById(R.id.option_p_index_pic);
        TextView publishTitle = (TextView) view.findViewById(R.id.option_p_title);
        RelativeLayout videoLayout = (RelativeLayout) view.findViewById(R.id.option_video_layout);
        RelativeLayout audioLayout = (RelativeLayout) view.findViewById(R.id.option_audio_layout);
        ImageView videoImg = (ImageView) view.findViewById(R.id.option_video_img);
        ImageView videoPlay = (ImageView) view.findViewById(R.id.option_video_play);
        option_seekBar = (SeekBar) view.findViewById(R.id.option_audio_seekbar);
        ImageView pics = (ImageView) view.findViewById(R.id.option_pics);
        RelativeLayout picsLayout = (RelativeLayout) view.findViewById(R.id.option_pics_layout);
        TextView picsIndex = (TextView) view.findViewById(R.id.option_pics_index);
        option_audioLeftImage = (ImageView) view.findViewById(R.id.option_audio_left_img);
        TextView mAudioEnd = (TextView) view.findViewById(R.id.option_audio_end);
        mAudioStart = (TextView) view.findViewById(R.id.option_audio_start);
        mAudioImgList.add(option_audioLeftImage);
        option_play = "";

        pics.setLayoutParams(params);
        publishImg.setLayoutParams(params);
        videoImg.setLayoutParams(params);

        // Shown when the option has a p_title; the text displayed is the indented p_brief.
        if (!TextUtils.isEmpty(bean.getP_title())) {
            publishLayout.setVisibility(View.VISIBLE);
            publishTitle.setText("        " + bean.getP_brief());
            disPlay360View(bean.getP_imgInfo(), publishImg);
        }

        if (bean.getPicArr() != null && bean.getPicArr().size() > 0) {
            picsLayout.setVisibility(View.VISIBLE);
            disPlay360View(bean.getPicArr().get(0), pics);
            picsIndex.setText("1/" + bean.getPicArr().size());
        }

        if (!TextUtils.isEmpty(bean.getVideoUrl())) {
            videoLayout.setVisibility(View.VISIBLE);
            disPlay360View(bean.getVideoImg(), videoImg);
        }

        if (!TextUtils.isEmpty(bean.getAudioUrl())) {
            audioLayout.setVisibility(View.VISIBLE);
            mAudioEnd.setText(bean.getDuration());
        }

        videoPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                playVideo(bean.getVideoUrl());
            }
        });

        // Switches audio control to this panel before toggling playback.
        option_audioLeftImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                isOutAudio = false;
                playAudio(bean.getAudioUrl());
            }
        });

        picsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                playPics(bean.getPicArr());
            }
        });

        // Opens the linked item through Go2Util, passing its p_module with p_id and p_title.
        publishLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if ("news".equals(bean.getP_module())
                        || "tuji".equals(bean.getP_module())
                        || "vod".equals(bean.getP_module())) {
                    Map<String, String> map = new HashMap<>();
                    map.put("id", bean.getP_id());
                    map.put("title", bean.getP_title());
                    Go2Util.goTo(mContext, Go2Util.join(bean.getP_module(), "", map), "",
                            "", null);
                } else {
                    Map<String, String> map = new HashMap<>();
                    map.put("id", bean.getP_id());
                    map.put("title", bean.getP_title());
                    Go2Util.goTo(mContext, Go2Util.join(bean.getP_module(),
                            "", map), "", "", null);
                }
            }
        });
        return view;
    }

    /**
     * Cancels any running animation and starts a new one from step 0. A Timer thread posts the
     * steps to handler every 10ms, so the bars fill in about a second.
     */
    private void handlerVoteResult() {
        if (timer != null) {
            timer.cancel();
        }
        index = 0;
        timer = new Timer();
        task = new TimerTask() {
            public void run() {
                // A new Message is needed for each tick because each one is queued to handler
                // separately.
                Message msg = new Message();
                msg.arg1 = index;
                // index is sent, then incremented while it is at most 100, so steps 0 through 100
                // go out (101 messages). Later ticks send nothing until handler cancels the timer.
                if (index <= 100) {
                    index++;
                    handler.sendMessage(msg);
                }
            }
        };
        timer.schedule(task, 0, 10);
    }

    /**
     * Adds four drawables and four colours per batch, then calls itself until drawable_list is at
     * least as long as options. For example, 10 options give three batches and 12 entries; with no
     * options nothing is added.
     */
    private void loadDrawable() {
        try {
            if (drawable_list.size() < options.size()) {
                drawable_list.add(getResources().getDrawable(R.drawable.progress_load5));
                drawable_list.add(getResources().getDrawable(R.drawable.progress_load6));
                drawable_list.add(getResources().getDrawable(R.drawable.progress_load7));
                drawable_list.add(getResources().getDrawable(R.drawable.progress_load8));

                color_list.add(Color.parseColor("#4297D7"));
                color_list.add(Color.parseColor("#EA7C5F"));
                color_list.add(Color.parseColor("#23C78B"));
                color_list.add(Color.parseColor("#EFA30F"));
                loadDrawable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the chosen ids from the rows and checks them. It then either votes at once or first
     * fetches a verification code; any failed check shows a toast and returns without sending a
     * request.
     */
    private void postVote() throws Exception {
        option_id = "";
        int option_count = 0;
        if ("1".equals(type)) {
            // Child i of the radio group pairs with options.get(i). The first checked row wins,
            // and an index outside options sends "0".
            int l = mMyRadioGroup.getChildCount();
            for (int i = 0; i < l; i++) {
                ViewGroup v = (ViewGroup) mMyRadioGroup.getChildAt(i);
                RadioButton radioBtn = mMyRadioGroup.findRadioButton(v);
                if (radioBtn != null) {
                    if (radioBtn.isChecked()) {
                        try {
                            option_id = options.get(i).getId();
                        } catch (Exception e) {
                            option_id = "0";
                            e.printStackTrace();
                        }
                        isChecked = true;
                        break;
                    }
                } else {
                    showToast("radio 为空", 0);
                }
            }
            if (!isChecked) {
                showToast("没有选中任何一项", 0);
                return;
            }
        } else {
            StringBuilder builder = new StringBuilder();
            CheckBox box;
            LinearLayout v;
            // Relies on the vote_option_show row layout: the row's second child is a LinearLayout
            // whose second child is the check box. Rows not shaped that way are skipped.
            int l = vote_detail_option_layout.getChildCount();
            for (int i = 0; i < l; i++) {
                v = (LinearLayout) vote_detail_option_layout.getChildAt(i);
                if (((LinearLayout) v.getChildAt(1)).getChildAt(1) instanceof CheckBox) {
                    box = (CheckBox) ((LinearLayout) v.getChildAt(1)).getChildAt(1);
                    if (box.isChecked()) {
                        try {
                            // Ids are joined with a trailing comma, so 3 and 7 give "3,7,", which
                            // is trimmed below to "3,7".
                            builder.append(options.get(i).getId()).append(",");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        option_count++;
                    }
                }
            }
            option_id = builder.toString();
            // The count is checked against maxOption first, then minOption; each failure shows its
            // own toast and stops.
            if (option_count > maxOption) {
                showToast("至多选择" + maxOption + "项", 0);
                return;
            }
            if (option_count < minOption) {
                showToast("至少选择" + minOption + "项", 0);
                return;
            }
        }
        // An empty id string, for example multi-choice with minOption 0 and nothing picked, only
        // shows a toast.
        if (!TextUtils.isEmpty(option_id)) {
            if (option_id.endsWith(",")) {
                option_id = option_id.substring(0, option_id.length() - 1);
            }
            // When isVerifyCode is "1", submit is disabled until VerifyUtil reports back. Success
            // votes with the code and session id; failure or the dialog callback re-enables the
            // button.
            if (TextUtils.equals(bean.getIsVerifyCode(), "1")) {
                voteSubmit.setEnabled(false);
                String url = ConfigureUtils.getUrl(api_data, "verifycode", null) + "&type=" + id_2;
                VerifyUtil.getVerifyCode(mContext, url, bean.getVerify_type(), new VerifyUtil.VerifyListener() {

                    @Override
                    public void onVerifyListener(String ver, String sessionId) {
                        vote(option_id, ver, sessionId);
                        showProgressDialog();
                    }

                    @Override
                    public void onVerifyFail() {
                        if (myProgressDialog != null) {
                            myProgressDialog.dismiss();
                        }
                        showToast("验证码获取失败", 100);
                        voteSubmit.setEnabled(true);
                    }

                    @Override
                    public void onVerifyDlgCallBack() {
                        voteSubmit.setEnabled(true);
                    }
                }, null);
            } else {
                vote(option_id, null, null);
                showProgressDialog();
            }
        } else {
            showToast("没有选中任何一项", 100);
        }
    }


    /**
     * Creates a new dialog if vote's invalid-reply path has dropped the previous one.
     */
    private void showProgressDialog() {
        if (myProgressDialog == null) {
            myProgressDialog = new MyProgressDialog(VoteDetailActivity.this, R.style.MyDialogStyle);
            myProgressDialog.setMessage("正在投票中...");
        }
        myProgressDialog.show();
    }

    private void vote(String option_id, String ver, String sessionId) {
        // Builds the vote URL. The session id and code are appended only when both are non-empty,
        // and the user token only when one is set.
        String url = ConfigureUtils.getUrl(api_data, "vote") + "&id=" + id_2 + "&option_id="
                + option_id;
        if (!TextUtils.isEmpty(ver) && !TextUtils.isEmpty(sessionId)) {
            url += "&session_id=" + sessionId + "&verify_code=" + ver;
        }
        if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            url += "&access_token=" + Variable.SETTING_USER_TOKEN;
        }

        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

                    @Override
                    public void successResponse(String httpResponse) {
                        if (ValidateHelper.isHogeValidData(mContext, httpResponse)) {
                            try {
                                // A reply starting with "[{" is also parsed as a VoteBean for
                                // handlerJifen; a parse error there does not stop the reload
                                // below.
                                if (httpResponse.startsWith("[{")) {
                                    handlerJifen(VoteJsonUtil.parse(httpResponse));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A valid reply switches to results and reloads the first page;
                            // showResultData then dismisses the dialog.
                            isShowOption = false;
                            loadDataFromNet(isShowOption);
                        } else if (myProgressDialog != null) {
                            try {
                                myProgressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                myProgressDialog = null;
                            }
                        }
                    }
                },
                new DataRequestUtil.ErrorResponseListener() {

                    @Override
                    public void errorResponse(String arg0) {
                        if (myProgressDialog != null) {
                            myProgressDialog.dismiss();
                        }
                        if (!Util.isConnected()) {
                            showToast(R.string.no_connection, 100);
                        } else {
                            showToast(R.string.error_connection, 100);
                        }
                    }
                });


    }

    /**
     * Acts only when the reply carries copywriting_credit text. It dismisses the dialog and shows
     * that text through ShareCallBack's centred score animation.
     */
    private void handlerJifen(VoteBean voteBean) {
        if (voteBean != null && !TextUtils.isEmpty(voteBean.getCopywriting_credit())) {
            if (myProgressDialog != null) {
                myProgressDialog.dismiss();
            }
            ShareCallBack.showScoreAnimofCenterText(mContext, voteBean.getCopywriting_credit(), "", 0, true);
        }

    }

    /**
     * Requests the next ten options, starting after those already held (offset 10 after one page
     * of ten), and parses them as a later page in the current mode. On error only the spinner is
     * hidden.
     */
    private void getMoreOptions() {
        int offset = options.size();
        String url = ConfigureUtils.getUrl(api_data, "vote_detail") + "&id=" + id_2 + "&offset=" + offset + "&count=10";
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

                    @Override
                    public void successResponse(String httpResponse) {
                        voteMoreProgress.setVisibility(View.GONE);
                        if (ValidateHelper.isHogeValidData(mContext, httpResponse)) {
                            parseData(httpResponse, true, isShowOption);
                        }
                    }
                },
                new DataRequestUtil.ErrorResponseListener() {

                    @Override
                    public void errorResponse(String arg0) {
                        voteMoreProgress.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Asks Util for the image URL sized to the full-width header box, then loads it with the
     * display option set in initView.
     */
    private void disPlay360View(String imgUrl, ImageView imageView) {
        imgUrl = Util.getImageUrlByWidthHeight(imgUrl, Variable.WIDTH, Variable.WIDTH * 36 / 60);
        ConfigureUtils.loadingImg(imgUrl, imageView, option);
    }

    private void setListener() {
        // The failure layout retries the first page in the current mode.
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                loadDataFromNet(isShowOption);
            }
        });

        p_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Navigates only when p_module is present and is not the text "null". news, tuji
                // and vod pass p_id; other modules pass p_content_fromid.
                if (bean != null && !TextUtils.isEmpty(bean.getP_module())
                        && !"null".equalsIgnoreCase(bean.getP_module())) {

                    if ("news".equals(bean.getP_module())
                            || "tuji".equals(bean.getP_module())
                            || "vod".equals(bean.getP_module())) {
                        Map<String, String> map = new HashMap<>();
                        map.put("id", bean.getP_id());
                        map.put("title", bean.getP_title());
                        Go2Util.goTo(mContext, Go2Util.join(bean.getP_module(), "", map), "",
                                "", null);
                    } else {
                        Map<String, String> map = new HashMap<>();
                        map.put("id", bean.getP_content_fromid());
                        map.put("title", bean.getP_title());
                        Go2Util.goTo(mContext, Go2Util.join(bean.getP_module(),
                                "", map), "", "", null);
                    }
                }
            }
        });

        p_voteImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Toggles the header media rows and flips the arrow image to match.
                if (other_info_layout.getVisibility() == View.GONE) {
                    other_info_layout.setVisibility(View.VISIBLE);
                    p_voteImageBtn.setImageResource(R.drawable.vote_sanjiao_up_2x);

                } else if (other_info_layout.getVisibility() == View.VISIBLE) {
                    other_info_layout.setVisibility(View.GONE);
                    p_voteImageBtn.setImageResource(R.drawable.vote_sanjiao_2x);
                }
            }
        });

        vote_img_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                playPics(bean.getPicArr());
            }
        });

        vote_video_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                playVideo(bean.getVideoUrl());
            }
        });

        vote_audio_left_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Switches audio control to the header player before toggling playback.
                isOutAudio = true;
                playAudio(bean.getAudioUrl());
            }
        });

        voteSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Any exception from postVote is reported as a failed vote with a toast, rather
                // than propagating out of the click.
                try {
                    postVote();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("投票失败", 0);
                }
            }
        });

        vote_more_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Shows the spinner; both outcomes of getMoreOptions hide it again.
                voteMoreProgress.setVisibility(View.VISIBLE);
                getMoreOptions();
            }
        });

        voteResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Switches to results without voting, reloading the first page with result bars.
                isShowOption = false;
                loadDataFromNet(false);
            }
        });
    }

    /**
     * Stops background audio first, then opens the VideoPlayer page for sign with the URL and the
     * vote title, or headTitle when that title is empty. An empty URL does nothing.
     */
    private void playVideo(String url) {
        if (!TextUtils.isEmpty(url)) {
            //停止后台音频播放
            stopService(new Intent(mContext, AudioService.class));

            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("title", TextUtils.isEmpty(bean.getTitle()) ? headTitle : bean.getTitle());
            Go2Util.goTo(mContext, Go2Util.join(sign, "VideoPlayer", null), "",
                    "", bundle);
        }
    }

    private CompleteBroadCastReceiver mReceiver;

    /**
     * First resets the other player's icon, bar and state, so only one player shows as active. It
     * then toggles this player from its state string: empty starts the URL (0), "play" or
     * "playing" pauses (2), and "pause" resumes (1). Nothing is sent without a URL or a
     * connection.
     */
    private void playAudio(String url) {
        if (isOutAudio) {
            if (option_audioLeftImage != null && option_seekBar != null) {
                option_audioLeftImage.setImageResource(R.drawable.player_icon_play_2x);
                option_seekBar.setProgress(0);
                option_play = "";
                option_playing = false;
                mAudioStart.setText("0:00");
            }
        } else {
            if (vote_audio_left_img != null && vote_audio_seekbar != null) {
                play = "";
                playing = false;
                vote_audio_left_img.setImageResource(R.drawable.player_icon_play_2x);
                vote_audio_seekbar.setProgress(0);
                vote_audio_start.setText("0:00");
            }
        }
        if (!TextUtils.isEmpty(url)) {
            if (Util.isConnected()) {
                Message msg = new Message();
                msg.obj = url;
                if (isOutAudio) {
                    if (TextUtils.isEmpty(play)) {
                        msg.what = 0;
                        audioHandler.sendMessage(msg);
                    } else if (play.equals("playing") || play.equals("play")) {
                        msg.what = 2;
                        audioHandler.sendMessage(msg);
                    } else {
                        msg.what = 1;
                        audioHandler.sendMessage(msg);
                    }
                } else {
                    if (TextUtils.isEmpty(option_play)) {
                        msg.what = 0;
                        audioHandler.sendMessage(msg);
                    } else if (option_play.equals("playing") || option_play.equals("play")) {
                        msg.what = 2;
                        audioHandler.sendMessage(msg);
                    } else {
                        msg.what = 1;
                        audioHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler audioHandler = new Handler() {
        public void handleMessage(Message msg) {
            String url = (String) msg.obj;
            switch (msg.what) {
                case STATE_PLAY://开始播放
                    Intent intent = new Intent(mContext, AudioService.class);
                    intent.putExtra("state", "play");
                    intent.putExtra("url", url);
                    startService(intent);

                    if (isOutAudio) {
                        vote_audio_left_img.setImageResource(R.drawable.player_icon_pause_2x);
                        playing = true;
                        play = "play";
                    } else {
                        option_audioLeftImage.setImageResource(R.drawable.player_icon_pause_2x);
                        option_playing = true;
                        option_play = "play";
                    }
                    break;

                case STATE_PLAYING://继续播放
                    Intent intent1 = new Intent(mContext, AudioService.class);
                    intent1.putExtra("state", "playing");
                    startService(intent1);

                    if (isOutAudio) {
                        playing = true;
                        vote_audio_left_img.setImageResource(R.drawable.player_icon_pause_2x);
                        play = "playing";
                    } else {
                        option_audioLeftImage.setImageResource(R.drawable.player_icon_pause_2x);
                        option_playing = true;
                        option_play = "playing";
                    }
                    break;

                case STATE_PAUSE://暂停播放
                    Intent intent2 = new Intent(mContext, AudioService.class);
                    intent2.putExtra("state", "pause");
                    startService(intent2);

                    if (isOutAudio) {
                        playing = false;
                        vote_audio_left_img.setImageResource(R.drawable.player_icon_play_2x);
                        play = "pause";
                    } else {
                        option_audioLeftImage.setImageResource(R.drawable.player_icon_play_2x);
                        option_playing = false;
                        option_play = "pause";
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Formats milliseconds as m:s, or h:m:s from an hour up, without zero padding: 30000 gives
     * "0:30", 75000 gives "1:15" and 3723000 gives "1:2:3".
     */
    private String transPosition(long p) {
        String s = "";
        long sec = p / 1000;
        long min = sec / 60;
        if (sec < 60) {//秒
            s = "0:" + sec;
        } else if (min >= 1 && min < 60) {//分
            s = min + ":" + sec % 60;
        } else {//时
            long h = min / 60;
            s = h + ":" + min % 60 + ":" + sec % 60;
        }
        return s;
    }

    /**
     * Copies the URLs into an array for the bundle's urls entry and opens the ImageViewer page. A
     * null or empty list does nothing.
     */
    private void playPics(List<String> picts) {
        if (picts != null && picts.size() > 0) {
            String[] pics = new String[picts.size()];
            picts.toArray(pics);
            Bundle bundle = new Bundle();
            bundle.putSerializable("urls", pics);
            Go2Util.goTo(mContext, Go2Util.join(sign, "ImageViewer", null), null, null, bundle);
        }
    }

    private MyProgressBroadCastReceiver receiver;

    /**
     * When playback ends, resets the player isOutAudio selects to a play icon, zero progress and
     * empty state, so the next click starts the track again.
     */
    private class CompleteBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (isOutAudio) {
                play = "";
                playing = false;
                vote_audio_left_img.setImageResource(R.drawable.player_icon_play_2x);
                vote_audio_seekbar.setProgress(0);
            } else {
                option_audioLeftImage.setImageResource(R.drawable.player_icon_play_2x);
                option_seekBar.setProgress(0);
                option_play = "";
                option_playing = false;
            }
        }
    }

    /**
     * Maps position and total in milliseconds to 0 to 100 for the selected player: 30000 of 120000
     * gives 25 with the label "0:30". Broadcasts with total 0 are ignored, which also avoids
     * dividing by zero.
     */
    private class MyProgressBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            long position = intent.getLongExtra("position", 0);// 接收相应数据
            long total = intent.getLongExtra("total", 0);

            if (total != 0) {
                int progress = (int) (100L * position / total);
                if (isOutAudio) {
                    vote_audio_seekbar.setProgress(progress);
                    vote_audio_seekbar.invalidate();
                    vote_audio_start.setText(transPosition(position));
                } else {
                    option_seekBar.setProgress(progress);
                    option_seekBar.invalidate();
                    mAudioStart.setText(transPosition(position));
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listens for broadcasts with action <package>.progress; onDestroy unregisters the
        // receiver.
        receiver = new MyProgressBroadCastReceiver();
        IntentFilter filter = new IntentFilter(getPackageName() + ".progress");
        registerReceiver(receiver, filter);
    }


    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

        if (playing || option_playing) {
            mSharedPreferenceService.put("broadcast_play", "");
            stopService(new Intent(VoteDetailActivity.this, AudioService.class));
        }
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
