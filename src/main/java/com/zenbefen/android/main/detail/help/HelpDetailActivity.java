/*
 * Shows one help request, chosen by the "id" intent extra. The screen has a list header with the
 * question, its media and pictures, an optional recommended answer, an optional reply and the
 * avatars of followers, and under it a paged list of comments. onCreate, pull-to-refresh, a tap on
 * the failure layout and a returned result code of 100 each call getData, getJointData and
 * getComments together; each sends its own request and fills its own part of the screen when the
 * response arrives. getData caches each valid response and falls back to the cached copy on
 * failure, parseData copies the response into fields, and setData reads those fields to set what
 * is visible. Header audio plays in an in-page MediaPlayer, and mHandler moves the SeekBar once a
 * second while the player exists.
 */
package com.zenbefen.android.main.detail.help;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseActivity;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.DBListBean;
import com.zenbefen.android.main.bean.HelpAccountBean;
import com.zenbefen.android.main.bean.HelpListBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.detail.VideoPlayerActivity;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.user.base.ILoginCallBack;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.HelpJsonParse;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.CircleImageView;
import com.zenbefen.android.main.xlistview.IXListViewListener;
import com.zenbefen.android.main.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpDetailActivity extends BaseSimpleActivity {
    private XListView          mListView;                                       // 上拉列表
    private View               mHeader;                                         // 列表头部
    private LinearLayout      mLoadingFailureLayout;                             // 加载失败
    private LinearLayout      mRequestLayout;                                    // 请求
    private LinearLayout      mAttentionBtn;                                     // 关注
    private LinearLayout      mCommentsBtn;                                      // 评论

    private TextView mHeaderAttention;                               // 关注人数
    private TextView mHeaderMessage;                                 // 回复人数
    private TextView mHeaderName;                                    // 姓名
    private ImageView mHeaderImg;                         // 头像
    private ImageView mHeaderVideoPic;                     // 视频缩略图
    private TextView mHeaderTitle;                                   // 标题
    private TextView mHeaderTime;                                    // 时间
    private RelativeLayout mHeaderVideoLayout;                             // 视频图层
    private LinearLayout      mHeaderAudioLayout;                          // 音频图层
    private ImageView mPlayBtn;                                      // 播放控制

    private ImageView mAttentionIcon;                                // 关注图标
    private ImageView mHeaderPic1;                          // 图片1
    private ImageView mHeaderPic2;                          // 图片2
    private ImageView mHeaderPic3;                          // 图片3
    private ImageView mHeaderPic4;                          // 图片4
    /**
     * options uses the default logo as its stub, empty-URI and failure image and is applied to
     * pictures and video thumbnails; options1 uses the user avatar drawable and is applied to
     * every avatar, including the follower circles and comment rows.
     */
    private DisplayImageOptions options;                             // 图片选项1
    private DisplayImageOptions options1;                            // 图片选项2
    private SeekBar mSeekBar;                                        // 时间进度

    private LinearLayout      mRecommenedLayout;                                 // 专家回答图层
    private TextView mRecommenedName;                                // 专家姓名
    private TextView mRecommenedAnswer;                              // 标题
    private TextView mRecommenedTime;                                // 时间
    private ImageView mRecommenedImg;                     // 头像
    private View              mRecommenedLine;                                    // 线

    private LinearLayout      mReplyLayout;                                   // 专家回复图层
    private TextView mReplyName;                                     // 姓名
    private TextView mReplyTitle;                                    // 标题
    private TextView mReplyTime;                                     // 时间
    private ImageView mReplyImg;                            // 头像

    private LinearLayout      mReplyIconLayout;                                   // 回复图片图层
    private RelativeLayout      mReplyIconLayout1;                                   //图标1图层
    private RelativeLayout      mReplyIconLayout2;                                   //图标2图层                             
    private RelativeLayout      mReplyIconLayout3;                                   //图标3图层
    private ImageView      mReplyIcon1;                                 // 回复图标1
    private ImageView      mReplyIcon2;                                 // 回复图标2
    private ImageView      mReplyIcon3;                                 // 回复图标3
    private View               mReplyLine;                                         // 回复线
    private ImageView      mReplyPlayIcon;                  // 回复的视频播放图标

    private LinearLayout      mHeaderContainer;                         // 关注用户容器
    /**
     * Replaced with a new instance whenever setComments gets a non-empty page; getMoreComments
     * appends to whichever instance is current and uses its row count as the paging offset.
     */
    private MyAdapter          adapter;
    /**
     * Created by play for the header audio and released on completion or in onDestroy; null means
     * nothing is loaded, which the play button reads as a request to start from the beginning.
     */
    private MediaPlayer        mPlayer;

    /**
     * Full picture URLs of the question, rebuilt by parseData whenever a "pic" array parses; the
     * header shows at most the first four, but the image viewer always receives the whole list.
     */
    private ArrayList<String>  pics;
    /**
     * Request id from the launching intent, appended to every request URL as id or cid and handed
     * on to the comment editor.
     */
    private String             id;

    /**
     * 内容
     */
    private String             member_avatar      = "";
    /**
     * Every field from here to account_id is filled by parseData and read by setData. They start
     * as empty strings so setData can run on a partial parse. A nested value (avatar, pictures,
     * video, audio) is overwritten only when its own block parses, so on a refresh that lacks the
     * block the previous value stays.
     */
    private String             member_name        = "";
    private String             account_name       = "";
    private String             content            = "";
    private String             time               = "";
    /**
     * The is_* flags are compared with the string "1" (is_audio also with "0"); any other value,
     * empty included, takes the hiding branch in setData.
     */
    private String             is_reply           = "";
    private String             is_recommend       = "";
    private String             joint_num          = "";
    private String             comment_num        = "";
    private String             is_joint           = "";
    private String             video_pic          = "";
    private String             video_url          = "";
    /**
     * Starts at "-1", which matches neither the video ("0") nor the audio ("1") branch, so no
     * media layout shows until a parse sets it. The video block sets it first and the vodeo_audio
     * block, when present, overwrites it.
     */
    private String             is_audio           = "-1";
    private String             audio_url          = "";

    private String             reply              = "";
    private String             reply_avatar       = "";
    private String             reply_pass_time    = "";
    private String             reply_video_pic    = "";
    private String             reply_video_url    = "";
    /**
     * Follows the same rule as is_audio for the reply: "0" puts the video thumbnail and play
     * overlay in the first reply icon, and any other value puts the audio drawable there.
     */
    private String             reply_is_audio     = "-1";
    private String             reply_audio_url    = "";
    private ArrayList<String>  reply_pics;

    private String             recommend_user_name = "";
    private String             recommend_avatar    = "";
    private String             recommend_time      = "";
    private String             recommend_answer    = "";

    /**
     * Id handed to the expert detail screen from the header name link and from the reply avatar
     * and reply name.
     */
    private String             account_id          = "";

    /**
     * First page of comments from the most recent setComments; later pages go into the adapter's
     * list, not into this field.
     */
    private List<HelpListBean> items;
    /**
     * The only message type mHandler handles. onPrepared removes any pending copy before sending a
     * new one, so a second play does not start a second update loop.
     */
    private static final int   PROGRESS_CHANGED    = 0;
    /**
     * Audio length as reported by the player once it is prepared; 0 until then. With 0,
     * setProgress leaves the SeekBar alone and a drag on the SeekBar seeks to position 0.
     */
    private long               duration            = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkVitamioLibs returns false, the method returns before any view is inflated or
        // any request is sent.
        if (!LibsChecker.checkVitamioLibs(this)){
            return;
        }
        // Both option sets cache in memory and on disc and decode to RGB_565, which uses 2 bytes
        // per pixel instead of the 4 of ARGB_8888.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_logo_50).showImageForEmptyUri(R.drawable.default_logo_50).showImageOnFail(R.drawable.default_logo_50)
                .cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        options1 = new DisplayImageOptions.Builder().showStubImage(R.drawable.info_user_avatar).showImageForEmptyUri(R.drawable.info_user_avatar).showImageOnFail(R.drawable.info_user_avatar)
                .cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        actionBar.setActionView(R.drawable.back_selector);
        actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
        actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
        actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
        // The layout is inflated by hand so that its root view can be recoloured with the
        // configured global background after setContentView.
        View convertView = getLayoutInflater().inflate(R.layout.help_detail, null);
        setContentView(convertView);
        convertView.setBackgroundColor(ConfigureUtils.globalBackground);
        // getViews must come before setListeners, because the listeners attach to the views it
        // finds, and both must come before the requests so that their callbacks find every view
        // set up.
        getViews();
        setListeners();
        actionBar.setTitle("互助详情");
        id = getIntent().getStringExtra("id");
        // The three requests run independently and their callbacks can arrive in any order; each
        // updates only its own views.
        getData();
        getJointData();
        getComments();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 100 reloads, and the request code is ignored. The comment editor is
        // started with request code 0, so a new comment appears only if that screen returns 100.
        if (100 == resultCode) {
            getData();
            getJointData();
            getComments();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending progress messages are removed before the player is released. setProgress also
        // returns early when mPlayer is null.
        mHandler.removeMessages(PROGRESS_CHANGED);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Finds every view, builds the list header from its own layout, sizes the media views from the
     * screen width, and installs an empty adapter.
     */
    private void getViews() {
        mListView = (XListView) findViewById(R.id.list_view);
        mListView.init(Util.toDip(5), Util.toDip(50));
        mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
        mLoadingFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);

        // The follow and comment buttons sit in the activity layout, outside the list header, so
        // they are found on the activity rather than on mHeader.
        mAttentionBtn = (LinearLayout) findViewById(R.id.footer_attention_btn);
        mCommentsBtn = (LinearLayout) findViewById(R.id.footer_comment_btn);
        mAttentionIcon = (ImageView) findViewById(R.id.footer_attention_icon);

        // The header is inflated with no parent, so every header child below must be looked up
        // through mHeader and not through the activity.
        mHeader = getLayoutInflater().inflate(R.layout.help_detial_list_header, null);
        mHeaderImg = (ImageView) mHeader.findViewById(R.id.item_header);
        mHeaderName = (TextView) mHeader.findViewById(R.id.item_name);
        mHeaderTime = (TextView) mHeader.findViewById(R.id.item_time);
        mHeaderTitle = (TextView) mHeader.findViewById(R.id.item_title);
        mHeaderVideoLayout = (RelativeLayout) mHeader.findViewById(R.id.item_video_layout);
        mHeaderAudioLayout = (LinearLayout) mHeader.findViewById(R.id.item_audio_layout);
        mHeaderVideoPic = (ImageView) mHeader.findViewById(R.id.item_video_pic);
        mHeaderPic1 = (ImageView) mHeader.findViewById(R.id.item_pic_1);
        mHeaderPic2 = (ImageView) mHeader.findViewById(R.id.item_pic_2);
        mHeaderPic3 = (ImageView) mHeader.findViewById(R.id.item_pic_3);
        mHeaderPic4 = (ImageView) mHeader.findViewById(R.id.item_pic_4);
        mHeaderAttention = (TextView) mHeader.findViewById(R.id.item_attention);
        mHeaderMessage = (TextView) mHeader.findViewById(R.id.item_msg);
        mHeaderContainer = (LinearLayout) mHeader.findViewById(R.id.item_container);
        mPlayBtn = (ImageView) mHeader.findViewById(R.id.footer_left_btn);
        mSeekBar = (SeekBar) mHeader.findViewById(R.id.footer_seekbar);

        mRecommenedLayout = (LinearLayout) mHeader.findViewById(R.id.recommened_layout);
        mRecommenedName = (TextView) mHeader.findViewById(R.id.recommened_name);
        mRecommenedAnswer = (TextView) mHeader.findViewById(R.id.recommened_title);
        mRecommenedTime = (TextView) mHeader.findViewById(R.id.recommened_time);
        mRecommenedImg = (ImageView) mHeader.findViewById(R.id.recommened_header);
        mRecommenedLine = mHeader.findViewById(R.id.recommened_line);

        mReplyLayout = (LinearLayout) mHeader.findViewById(R.id.reply_layout);
        mReplyName = (TextView) mHeader.findViewById(R.id.reply_name);
        mReplyTitle = (TextView) mHeader.findViewById(R.id.reply_title);
        mReplyTime = (TextView) mHeader.findViewById(R.id.reply_time);
        mReplyImg = (ImageView) mHeader.findViewById(R.id.reply_header);
        mReplyIconLayout=(LinearLayout) mHeader.findViewById(R.id.reply_icon_layout);
        mReplyIconLayout1=(RelativeLayout) mHeader.findViewById(R.id.reply_icon_layout_1);
        mReplyIconLayout2=(RelativeLayout) mHeader.findViewById(R.id.reply_icon_layout_2);
        mReplyIconLayout3=(RelativeLayout) mHeader.findViewById(R.id.reply_icon_layout_3);
        mReplyIcon1 = (ImageView) mHeader.findViewById(R.id.reply_icon_1);
        mReplyIcon2 = (ImageView) mHeader.findViewById(R.id.reply_icon_2);
        mReplyIcon3 = (ImageView) mHeader.findViewById(R.id.reply_icon_3);
        mReplyPlayIcon = (ImageView) mHeader.findViewById(R.id.reply_play_icon);
        mReplyLine = mHeader.findViewById(R.id.reply_line);

        // The header is added before setAdapter is called further down.
        mListView.addHeaderView(mHeader);
        // The media width is Variable.WIDTH minus 30dp of margin, and the height is 52% of that
        // width. For example, with WIDTH 1080 and 30dp = 90px the views come out 990 by 514 (514.8
        // truncated).
        int width1 = Variable.WIDTH - Util.dip2px(this, 30);
        int height = (int) (width1 * 0.52);
        // One LayoutParams instance, including its 5dp top margin, is shared by the video layout
        // and all four picture views.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width1, height);
        params1.topMargin = Util.dip2px(this, 5);
        mHeaderVideoLayout.setLayoutParams(params1);
        mHeaderPic1.setLayoutParams(params1);
        mHeaderPic2.setLayoutParams(params1);
        mHeaderPic3.setLayoutParams(params1);
        mHeaderPic4.setLayoutParams(params1);

        // Three equal squares share the width left after 50dp of margins. For example, 1080 - 150
        // = 930, so each reply icon cell is 310px square.
        int pic = (Variable.WIDTH - Util.dip2px(mContext, 50)) / 3;
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(pic, pic);
        mReplyIconLayout1.setLayoutParams(params2);
        mReplyIconLayout2.setLayoutParams(params2);
        mReplyIconLayout3.setLayoutParams(params2);
        // An adapter with a null list reports a count of 0, so the list can be shown before any
        // comment arrives. Load-more stays off until setComments sees a full page.
        adapter = new MyAdapter(null);
        mListView.setAdapter(adapter);
        mListView.setPullLoadEnable(false);

    }

    private void setListeners() {
        mListView.setXListViewListener(new IXListViewListener() {

            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads all three parts, as onCreate does; the comment list
                // restarts from its first page.
                getData();
                getJointData();
                getComments();
            }

            @Override
            public void onLoadMore() {
                // Asks for the next page at the current row count; this only fires while load-more
                // is enabled.
                getMoreComments();
            }
        });
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The retry shows the loading layout again before the requests; each request hides
                // it in its own callback.
                mRequestLayout.setVisibility(View.VISIBLE);
                mLoadingFailureLayout.setVisibility(View.GONE);
                getData();
                getJointData();
                getComments();
            }
        });

        mAttentionBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty token means the user is not logged in. A one-shot login callback is
                // registered, which only plays the slide transition and clears itself, and the
                // login screen opens. The follow action is not repeated after login, so the user
                // taps again.
                if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                    Variable.LOGIIN_CALLBACK = new ILoginCallBack() {
                        public void loginCallBack(Context context) {
                            ((BaseActivity) context).overridePendingTransition(com.dingdone.lib.R.anim.slide_in_left, com.dingdone.lib.R.anim.slide_out_right);
                            ILoginCallBack.clearLoginCallBack();
                        }
                    };
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                }else{
                    // is_joint comes from the last parsed detail, so the button unfollows when the
                    // server last reported "1" and follows otherwise.
                    if (is_joint.equals("1")) {
                        joint_cancel();
                    } else {
                        joint();
                    }
                }
            }
        });

        mCommentsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                    Variable.LOGIIN_CALLBACK = new ILoginCallBack() {
                        public void loginCallBack(Context context) {
                            ((BaseActivity) context).overridePendingTransition(com.dingdone.lib.R.anim.slide_in_left, com.dingdone.lib.R.anim.slide_out_right);
                            ILoginCallBack.clearLoginCallBack();
                        }
                    };
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                } else {
                    // Opens the comment editor for this request with request code 0;
                    // onActivityResult reloads when it returns result code 100.
                    Intent intent = new Intent(HelpDetailActivity.this, HelpCommentCreateActivity.class);
                    intent.putExtra("id", id);
                    startActivityForResult(intent, 0);
                }
            }
        });

        mPlayBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first tap with no player and a non-empty audio URL starts playback; later
                // taps pause or resume. After completion the player is released and set to null,
                // so the next tap starts again from the start.
                if (mPlayer == null && !TextUtils.isEmpty(audio_url)) {
                    play(audio_url);
                } else {
                    doPauseResume();
                }
            }
        });

        mHeaderVideoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The video plays on a separate screen from its m3u8 URL; an empty URL only shows
                // a toast.
                if (!TextUtils.isEmpty(video_url)) {
                    Intent intent = new Intent(HelpDetailActivity.this, VideoPlayerActivity.class);
                    intent.putExtra("url", video_url);
                    startActivity(intent);
                } else {
                    showToast("无效地址");
                }
            }
        });

        mHeaderPic1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The full list is passed with the picture's 0-based position.
                if (pics != null && pics.size() > 0) {
                    // The image viewer is opened through an action string built from the package
                    // name, so some activity must declare that action or startActivity throws
                    // ActivityNotFoundException.
                    Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
                    intent.putStringArrayListExtra("urls", pics);
                    intent.putExtra("position", 0);
                    startActivity(intent);
                }
            }
        });

        mHeaderPic2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the viewer at position 1. setData makes this view visible only when at
                // least two pictures were parsed.
                if (pics != null && pics.size() > 0) {
                    Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
                    intent.putStringArrayListExtra("urls", pics);
                    intent.putExtra("position", 1);
                    startActivity(intent);
                }
            }
        });

        mHeaderPic3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the viewer at position 2; the view is visible only when at least three
                // pictures were parsed.
                if (pics != null && pics.size() > 0) {
                    Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
                    intent.putStringArrayListExtra("urls", pics);
                    intent.putExtra("position", 2);
                    startActivity(intent);
                }
            }
        });

        mHeaderPic4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This view is visible only for four or more pictures. The viewer still gets the
                // whole list, so pictures past the fourth can be browsed there.
                if (pics != null && pics.size() > 0) {
                    Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
                    intent.putStringArrayListExtra("urls", pics);
                    intent.putExtra("position", 3);
                    startActivity(intent);
                }
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek; the handler's own setProgress calls report fromUser
                // false and are ignored. Progress is read as thousandths of the duration, the same
                // scale setProgress writes. For example, progress 250 of a 180000 ms track seeks
                // to 45000 ms.
                if (fromUser && mPlayer != null) {
                    long newposition = (duration * progress) / 1000;
                    mPlayer.seekTo((int) newposition);
                }
            }

        });

        mReplyIcon1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first reply icon shows media when the reply has any, so a tap opens the
                // video URL, then the audio URL (also in the video player), and only when neither
                // exists the first picture. This follows the order setData uses to fill the icon.
                if (!TextUtils.isEmpty(reply_video_url)) {
                    Intent intent = new Intent(HelpDetailActivity.this, VideoPlayerActivity.class);
                    intent.putExtra("url", reply_video_url);
                    startActivity(intent);
                } else if (!TextUtils.isEmpty(reply_audio_url)) {
                    Intent intent = new Intent(HelpDetailActivity.this, VideoPlayerActivity.class);
                    intent.putExtra("url", reply_audio_url);
                    startActivity(intent);
                } else {
                    if (reply_pics != null && reply_pics.size() > 0) {
                        Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
                        intent.putStringArrayListExtra("urls", reply_pics);
                        intent.putExtra("position", 0);
                        startActivity(intent);
                    }
                }
            }
        });

        mReplyIcon2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the viewer at position 1 of reply_pics whichever picture this icon shows;
                // in the media layout setData puts reply_pics[0] here.
                if (reply_pics != null && reply_pics.size() > 0) {
                    Log.d("helpdetail", "size = " + reply_pics.size());
                    Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
                    intent.putStringArrayListExtra("urls", reply_pics);
                    intent.putExtra("position", 1);
                    startActivity(intent);
                }
            }
        });

        mReplyIcon3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the viewer at position 2 of reply_pics; in the media layout setData puts
                // reply_pics[1] here.
                if (reply_pics != null && reply_pics.size() > 0) {
                    Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
                    intent.putStringArrayListExtra("urls", reply_pics);
                    intent.putExtra("position", 2);
                    startActivity(intent);
                }
            }
        });
    }

    private void getData() {

        // Offline shows a toast, but the request is still sent; its failure path can then show the
        // cached copy.
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        }

        String url = "";
        // The access token is appended only when logged in, so logged-in and logged-out requests
        // use different URLs.
        if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp", "seekhelp_detail", "") + "&id=" + id;
        } else {
            url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp", "seekhelp_detail", "") + "&id=" + id + "&access_token=" + Variable.SETTING_USER_TOKEN;
        }

        fh.get(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t, String url) {
                // The loading layout is hidden and the refresh stopped on every success, valid or
                // not. Only valid data is cached under its URL and shown, with the current time as
                // its refresh time.
                mRequestLayout.setVisibility(View.GONE);
                mListView.stopRefresh();
                if (Util.isValidData(t)) {
                    Util.save(fdb, DBListBean.class, t, url);
                    setData(t, System.currentTimeMillis() + "");
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg, String url) {
                mRequestLayout.setVisibility(View.GONE);
                mListView.stopRefresh();
                // The error toast shows only when a connection exists, because the offline case
                // already showed one before the request.
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                }
                // The cache is keyed by the full URL, token included, so a copy saved while logged
                // out is not found for a logged-in request, and the reverse. With no copy the
                // failure layout offers a retry.
                DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
                if (bean == null) {
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                } else {
                    setData(bean.getData(), bean.getSave_time());
                }
            }
        });
    }

    /**
     * Parses first and then updates every header view from the fields. refresh_time is the fetch
     * time for fresh data, or the save time of a cached copy.
     */
    private void setData(String data, String refresh_time) {
        mListView.setVisibility(View.VISIBLE);
        mListView.setRefreshTime(refresh_time);

        parseData(data);

        loader.displayImage(member_avatar, mHeaderImg, options1);
        // With an account name, the line reads "<member> 向 <account> 提问" in black and blue, and
        // tapping it opens the expert page for account_id. Without one, only the member name
        // shows.
        if (!Util.isEmpty(account_name)) {
            StringBuilder builder = new StringBuilder();
            builder.append("<font color='#000000'>").append(member_name).append(" 向  ").append("</font>").append("<font color='#3b9ac6'>").append(account_name).append("</font>")
                    .append("<font color='#000000'> 提问</font>");
            mHeaderName.setText(Html.fromHtml(builder.toString()));

            mHeaderName.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HelpDetailActivity.this, HelpExpertDetailActivity.class);
                    intent.putExtra("id", account_id);
                    startActivity(intent);
                }
            });
            
        } else {
            mHeaderName.setText(member_name);
        }

        try {
            // time holds create_time with "000" appended, which turns seconds into milliseconds:
            // "12" becomes "12000". A value that does not parse leaves the previous text in place.
            mHeaderTime.setText(Util.getRefrshTime(Long.parseLong(time)));
        } catch (Exception e) {
        }
        // The counts are shown as the raw strings from the response, followed by their labels.
        mHeaderAttention.setText(joint_num + "人关注");
        mHeaderMessage.setText(comment_num + "人回复");
        // The follow icon is re-synced from is_joint here, which confirms or corrects the icon
        // that joint and joint_cancel set straight after their request.
        if (TextUtils.equals(is_joint, "1")) {
            mAttentionIcon.setImageResource(R.drawable.eye_click);
        } else {
            mAttentionIcon.setImageResource(R.drawable.eye);
        }
        if (!Util.isEmpty(content)) {
            mHeaderTitle.setText(content);
        }
        // At most one media layout shows. Video needs is_audio "0" and a video URL; audio needs
        // "1" and an audio URL; anything else hides both.
        if (is_audio.equals("0") && !TextUtils.isEmpty(video_url)) {// 视频
            mHeaderVideoLayout.setVisibility(View.VISIBLE);
            mHeaderAudioLayout.setVisibility(View.GONE);
            loader.displayImage(video_pic, mHeaderVideoPic, options);
        } else if (is_audio.equals("1") && !TextUtils.isEmpty(audio_url)) {// 音频
            mHeaderVideoLayout.setVisibility(View.GONE);
            mHeaderAudioLayout.setVisibility(View.VISIBLE);
        } else {
            mHeaderVideoLayout.setVisibility(View.GONE);
            mHeaderAudioLayout.setVisibility(View.GONE);
        }

        // Picture slots are filled in order: one to three pictures show that many slots, four or
        // more show all four with the first four URLs, and none hides them all.
        if (pics != null && pics.size() > 0) {
            int size = pics.size();
            if (size == 1) {
                mHeaderPic1.setVisibility(View.VISIBLE);
                mHeaderPic2.setVisibility(View.GONE);
                mHeaderPic3.setVisibility(View.GONE);
                mHeaderPic4.setVisibility(View.GONE);
                loader.displayImage(pics.get(0), mHeaderPic1, options);
            } else if (size == 2) {
                mHeaderPic1.setVisibility(View.VISIBLE);
                mHeaderPic2.setVisibility(View.VISIBLE);
                mHeaderPic3.setVisibility(View.GONE);
                mHeaderPic4.setVisibility(View.GONE);
                loader.displayImage(pics.get(0), mHeaderPic1, options);
                loader.displayImage(pics.get(1), mHeaderPic2, options);
            } else if (size == 3) {
                mHeaderPic1.setVisibility(View.VISIBLE);
                mHeaderPic2.setVisibility(View.VISIBLE);
                mHeaderPic3.setVisibility(View.VISIBLE);
                mHeaderPic4.setVisibility(View.GONE);
                loader.displayImage(pics.get(0), mHeaderPic1, options);
                loader.displayImage(pics.get(1), mHeaderPic2, options);
                loader.displayImage(pics.get(2), mHeaderPic3, options);
            } else if (size > 3) {
                mHeaderPic1.setVisibility(View.VISIBLE);
                mHeaderPic2.setVisibility(View.VISIBLE);
                mHeaderPic3.setVisibility(View.VISIBLE);
                mHeaderPic4.setVisibility(View.VISIBLE);
                loader.displayImage(pics.get(0), mHeaderPic1, options);
                loader.displayImage(pics.get(1), mHeaderPic2, options);
                loader.displayImage(pics.get(2), mHeaderPic3, options);
                loader.displayImage(pics.get(3), mHeaderPic4, options);
            }
        } else {
            mHeaderPic1.setVisibility(View.GONE);
            mHeaderPic2.setVisibility(View.GONE);
            mHeaderPic3.setVisibility(View.GONE);
            mHeaderPic4.setVisibility(View.GONE);
        }

        // The recommended answer block shows only for is_recommend "1". Its name and answer keep
        // their previous text when the new value is empty.
        if (is_recommend.equals("1")) {
            mRecommenedLayout.setVisibility(View.VISIBLE);
            mRecommenedLine.setVisibility(View.VISIBLE);

            loader.displayImage(recommend_avatar, mRecommenedImg, options1);
            if (!Util.isEmpty(recommend_user_name)) {
                mRecommenedName.setText(recommend_user_name);
            }
            try {
                mRecommenedTime.setText(Util.getRefrshTime(Long.parseLong(recommend_time)));
            } catch (Exception e) {
            }
            if (!Util.isEmpty(recommend_answer)) {
                mRecommenedAnswer.setText(recommend_answer);
            }
        } else {
            mRecommenedLayout.setVisibility(View.GONE);
            mRecommenedLine.setVisibility(View.GONE);
        }

        // The reply block shows only for is_reply "1". The avatar, and the name when present, open
        // the same expert page as the header link.
        if (is_reply.equals("1")) {
            mReplyLayout.setVisibility(View.VISIBLE);
            mReplyLine.setVisibility(View.VISIBLE);

            loader.displayImage(reply_avatar, mReplyImg, options1);
            mReplyImg.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {              
                        Intent intent = new Intent(HelpDetailActivity.this,HelpExpertDetailActivity.class);
                        intent.putExtra("id", account_id);
                        startActivity(intent);
                }
            });
            if (!Util.isEmpty(account_name)) {
                mReplyName.setText(account_name);
                mReplyName.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HelpDetailActivity.this, HelpExpertDetailActivity.class);
                        intent.putExtra("id", account_id);
                        startActivity(intent);
                    }
                });
            }
            try {
                mReplyTime.setText(Util.getRefrshTime(Long.parseLong(reply_pass_time)));
            } catch (Exception e) {
            }
            if (!Util.isEmpty(reply)) {
                mReplyTitle.setText(reply);
            }
            // && binds tighter than ||, so the icon row shows when the reply has at least one
            // picture, a video URL or an audio URL.
            if (reply_pics != null && reply_pics.size() > 0 || !TextUtils.isEmpty(reply_video_url) || !TextUtils.isEmpty(reply_audio_url)) {
                mReplyIconLayout.setVisibility(View.VISIBLE);
                int size = 0;
                // size stays 0 when reply_pics was never parsed and is still null; the
                // NullPointerException from size() is caught.
                try {
                    size = reply_pics.size();
                } catch (Exception e) {
                }
                mReplyPlayIcon.setVisibility(View.GONE);
                // With no media, at least one picture is known to exist here, so the final else
                // covers three or more pictures and shows the first three. The first icon is never
                // hidden in this branch.
                if (TextUtils.isEmpty(reply_video_url) && TextUtils.isEmpty(reply_audio_url)) {
                    if (size == 1) {
                        loader.displayImage(reply_pics.get(0), mReplyIcon1, options);
                        mReplyIcon2.setVisibility(View.INVISIBLE);
                        mReplyIcon3.setVisibility(View.INVISIBLE);
                    } else if (size == 2) {
                        loader.displayImage(reply_pics.get(0), mReplyIcon1, options);
                        loader.displayImage(reply_pics.get(1), mReplyIcon2, options);
                        mReplyIcon2.setVisibility(View.VISIBLE);
                        mReplyIcon3.setVisibility(View.INVISIBLE);
                    } else {
                        loader.displayImage(reply_pics.get(0), mReplyIcon1, options);
                        loader.displayImage(reply_pics.get(1), mReplyIcon2, options);
                        loader.displayImage(reply_pics.get(2), mReplyIcon3, options);
                        mReplyIcon2.setVisibility(View.VISIBLE);
                        mReplyIcon3.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With media, the first icon shows the video thumbnail with the play overlay,
                    // or the audio drawable, and the pictures move one slot right. For example, a
                    // video and three pictures show the thumbnail, picture 1 and picture 2, and
                    // the third picture is left out.
                    if (TextUtils.equals(reply_is_audio, "0")) {
                        mReplyPlayIcon.setVisibility(View.VISIBLE);
                        loader.displayImage(reply_video_pic, mReplyIcon1, options);
                    } else {
                        mReplyIcon1.setImageResource(R.drawable.help_audio_icon);
                    }
                    if (size == 1) {
                        loader.displayImage(reply_pics.get(0), mReplyIcon2, options);
                        mReplyIcon2.setVisibility(View.VISIBLE);
                        mReplyIcon3.setVisibility(View.INVISIBLE);
                    } else if (size > 1) {
                        loader.displayImage(reply_pics.get(0), mReplyIcon2, options);
                        loader.displayImage(reply_pics.get(1), mReplyIcon3, options);
                        mReplyIcon2.setVisibility(View.VISIBLE);
                        mReplyIcon3.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                mReplyIconLayout.setVisibility(View.GONE);
            }
        } else {
            mReplyLayout.setVisibility(View.GONE);
            mReplyLine.setVisibility(View.GONE);
        }
    }

    /**
     * Reads only the first element of the top-level array. A failure there, or in any line outside
     * the nested try blocks, stops parsing and leaves the remaining fields unchanged.
     */
    private void parseData(String data) {
        try {
            JSONArray array = new JSONArray(data);
            JSONObject obj = array.getJSONObject(0);
            try {
                JSONObject member_avatar_obj = obj.getJSONObject("member_avatar");
                // Image URLs are built by joining host, dir, filepath and filename with nothing in
                // between: "h/", "a/", "b/" and "c.jpg" give "h/a/b/c.jpg".
                member_avatar = JsonUtil.parseJsonBykey(member_avatar_obj, "host") + JsonUtil.parseJsonBykey(member_avatar_obj, "dir") + JsonUtil.parseJsonBykey(member_avatar_obj, "filepath")
                        + JsonUtil.parseJsonBykey(member_avatar_obj, "filename");
            } catch (Exception e) {

            }
            member_name = JsonUtil.parseJsonBykey(obj, "member_name");
            account_name = JsonUtil.parseJsonBykey(obj, "account_name");
            content = JsonUtil.parseJsonBykey(obj, "content");
            // Timestamps get "000" appended so setData can format them as milliseconds; the
            // recommend and reply times below follow the same rule.
            time = JsonUtil.parseJsonBykey(obj, "create_time") + "000";
            joint_num = JsonUtil.parseJsonBykey(obj, "joint_num");
            comment_num = JsonUtil.parseJsonBykey(obj, "comment_num");
            is_joint = JsonUtil.parseJsonBykey(obj, "is_joint");
            is_reply = JsonUtil.parseJsonBykey(obj, "is_reply");
            account_id = JsonUtil.parseJsonBykey(obj, "account_id");

            try {
                JSONArray array1 = obj.getJSONArray("pic");
                // The list is replaced only once the "pic" array is found. A bad element partway
                // through leaves a list of the pictures before it.
                pics = new ArrayList<String>();
                for (int i = 0, len = array1.length(); i < len; i++) {
                    JSONObject picObj = array1.getJSONObject(i);
                    pics.add(JsonUtil.parseJsonBykey(picObj, "host") + JsonUtil.parseJsonBykey(picObj, "dir") + JsonUtil.parseJsonBykey(picObj, "filepath") + JsonUtil.parseJsonBykey(picObj, "filename"));
                }
            } catch (Exception e) {
            }
            try {
                // Only the first video entry is read. A missing thumbnail skips just video_pic,
                // and the URL and is_audio are still read.
                JSONArray video = obj.getJSONArray("video");
                JSONObject video_obj = video.getJSONObject(0);
                try {
                    JSONObject video_img_obj = video_obj.getJSONObject("img");
                    video_pic = JsonUtil.parseJsonBykey(video_img_obj, "host") + JsonUtil.parseJsonBykey(video_img_obj, "dir") + JsonUtil.parseJsonBykey(video_img_obj, "filepath")
                            + JsonUtil.parseJsonBykey(video_img_obj, "filename");
                } catch (Exception e) {
                }
                video_url = JsonUtil.parseJsonBykey(video_obj, "m3u8");
                is_audio = JsonUtil.parseJsonBykey(video_obj, "is_audio");
            } catch (Exception e) {
            }

            try {
                // The key is read exactly as spelled here. When present, it sets the audio URL and
                // overwrites the is_audio value from the video block.
                JSONArray array1 = obj.getJSONArray("vodeo_audio");
                JSONObject audioObj = array1.getJSONObject(0);
                audio_url = JsonUtil.parseJsonBykey(audioObj, "m3u8");
                is_audio = JsonUtil.parseJsonBykey(audioObj, "is_audio");
            } catch (Exception e) {
            }

            is_recommend = JsonUtil.parseJsonBykey(obj, "is_recommend");
            // Recommend fields are read only when flagged; otherwise they keep their earlier
            // values, which setData then hides.
            if (is_recommend.equals("1")) {
                recommend_user_name = JsonUtil.parseJsonBykey(obj, "recommend_user_name");
                recommend_time = JsonUtil.parseJsonBykey(obj, "recommend_time") + "000";
                recommend_answer = JsonUtil.parseJsonBykey(obj, "recommend_answer");
                try {
                    JSONObject recommend_avatar_obj = obj.getJSONObject("recommend_avatar");
                    recommend_avatar = JsonUtil.parseJsonBykey(recommend_avatar_obj, "host") + JsonUtil.parseJsonBykey(recommend_avatar_obj, "dir")
                            + JsonUtil.parseJsonBykey(recommend_avatar_obj, "filepath") + JsonUtil.parseJsonBykey(recommend_avatar_obj, "filename");
                } catch (Exception e) {

                }
            }

            // Without a reply flag the reply fields are not touched at all, and setData hides the
            // reply block for the same flag.
            if (!is_reply.equals("1")) {
                return;
            }

            reply = JsonUtil.parseJsonBykey(obj, "reply");
            reply_pass_time = JsonUtil.parseJsonBykey(obj, "reply_time") + "000";
            try {
                JSONObject reply_avatar_obj = obj.getJSONObject("reply_avatar");
                reply_avatar = JsonUtil.parseJsonBykey(reply_avatar_obj, "host") + JsonUtil.parseJsonBykey(reply_avatar_obj, "dir") + JsonUtil.parseJsonBykey(reply_avatar_obj, "filepath")
                        + JsonUtil.parseJsonBykey(reply_avatar_obj, "filename");
            } catch (Exception e) {

            }

            try {
                // Reply pictures follow the same rules as the question's pictures: replaced only
                // when the array is found, and partial on a bad element.
                JSONArray array2 = obj.getJSONArray("reply_pic");
                reply_pics = new ArrayList<String>();
                for (int i = 0, len = array2.length(); i < len; i++) {
                    JSONObject picObj = array2.getJSONObject(i);
                    reply_pics.add(JsonUtil.parseJsonBykey(picObj, "host") + JsonUtil.parseJsonBykey(picObj, "dir") + JsonUtil.parseJsonBykey(picObj, "filepath") + JsonUtil.parseJsonBykey(picObj, "filename"));
                }
            } catch (Exception e) {
            }
            try {
                // Only the first reply video entry is read; its is_audio sets reply_is_audio,
                // which the reply audio block below may overwrite.
                JSONArray video = obj.getJSONArray("reply_video");
                JSONObject video_obj = video.getJSONObject(0);
                try {
                    JSONObject video_img_obj = video_obj.getJSONObject("img");
                    reply_video_pic = JsonUtil.parseJsonBykey(video_img_obj, "host") + JsonUtil.parseJsonBykey(video_img_obj, "dir") + JsonUtil.parseJsonBykey(video_img_obj, "filepath")
                            + JsonUtil.parseJsonBykey(video_img_obj, "filename");
                } catch (Exception e) {
                }
                reply_video_url = JsonUtil.parseJsonBykey(video_obj, "m3u8");
                reply_is_audio = JsonUtil.parseJsonBykey(video_obj, "is_audio");
            } catch (Exception e) {
            }

            try {
                JSONArray array1 = obj.getJSONArray("reply_video_audio");
                JSONObject audioObj = array1.getJSONObject(0);
                reply_audio_url = JsonUtil.parseJsonBykey(audioObj, "m3u8");
                reply_is_audio = JsonUtil.parseJsonBykey(audioObj, "is_audio");
            } catch (Exception e) {
            }

        } catch (Exception e) {
        }
    }

    private void getComments() {
        // Asks for the first page of up to 5 comments (is_recommend=0, status=1) for this id; no
        // offset, so the server starts from the beginning.
        String url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp", "seekhelp_comment", "") + "&count=5&is_recommend=0&status=1&cid=" + id;
        Log.d("helpdetail", "url = " + url);
        fh.get(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t, String url) {
                if (Util.isValidData(t)) {
                    setComments(t);
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg, String url) {
            }
        });
    }

    /**
     * A non-empty page replaces the adapter and resets the list to that page. An empty or
     * unparsable page keeps the old adapter. Load-more is enabled only for a full page of 5, since
     * a shorter page is taken as the last one.
     */
    private void setComments(String data) {
        items = parseComments(data);
        if (items != null && items.size() > 0) {
            adapter = new MyAdapter(items);
            mListView.setAdapter(adapter);
            if (items.size() < 5) {
                mListView.setPullLoadEnable(false);
            } else {
                mListView.setPullLoadEnable(true);
            }
        }
    }

    /**
     * The offset is the adapter's row count: after the first page of 5 it is 5, after one more
     * full page 10. Load-more is enabled only by setComments or a previous full page, so the
     * adapter here holds a list built by parseComments.
     */
    private void getMoreComments() {
        if (adapter != null) {
            if (!Util.isConnected()) {
                showToast(R.string.no_connection);
            }
            String url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp", "seekhelp_comment", "") + "&count=5&is_recommend=0&status=1&cid=" + id + "&offset="
                    + adapter.getCount();
            Log.d("helpdetail", "url = " + url);
            fh.get(url, new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String t, String url) {
                    if (Util.isValidData(t)) {
                        List<HelpListBean> more = parseComments(t);
                        // Appends the new rows; a page shorter than 5 or an empty page ends paging
                        // until the next refresh.
                        if (more != null && more.size() > 0) {
                            adapter.addAll(more);
                            if (more.size() < 5) {
                                mListView.setPullLoadEnable(false);
                            } else {
                                mListView.setPullLoadEnable(true);
                            }
                        } else {
                            mListView.setPullLoadEnable(false);
                        }
                    } else {
                        mListView.setPullLoadEnable(false);
                    }

                }

                @Override
                public void onFailure(Throwable t, String strMsg, String url) {
                    // A failed page also turns paging off; a refresh turns it back on when the
                    // first page is full.
                    mListView.setPullLoadEnable(false);
                    if (Util.isConnected()) {
                        showToast(R.string.error_connection);
                    }
                }
            });
        }

    }

    /**
     * Never returns null. Beans are added as each element parses, so an error partway through
     * returns the comments before it. A comment without an avatar object is kept with no avatar
     * URL.
     */
    private List<HelpListBean> parseComments(String data) {
        List<HelpListBean> list = new ArrayList<HelpListBean>();
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0, len = array.length(); i < len; i++) {
                JSONObject obj = array.getJSONObject(i);
                HelpListBean bean = new HelpListBean();
                bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
                bean.setTitle(JsonUtil.parseJsonBykey(obj, "content"));
                bean.setMember_name(JsonUtil.parseJsonBykey(obj, "member_name"));
                // pass_time is stored, but the rows display create_time.
                bean.setPass_time(JsonUtil.parseJsonBykey(obj, "pass_time"));
                bean.setCreate_time(JsonUtil.parseJsonBykey(obj, "create_time"));
                try {
                    JSONObject avatar = obj.getJSONObject("avatar");
                    bean.setMember_avatar(JsonUtil.parseJsonBykey(avatar, "host") + JsonUtil.parseJsonBykey(avatar, "dir") + JsonUtil.parseJsonBykey(avatar, "filepath")
                            + JsonUtil.parseJsonBykey(avatar, "filename"));
                } catch (Exception e) {
                }
                list.add(bean);
            }
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * Caches a comment row's four views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView header;
        TextView  name;
        TextView  title;
        TextView  time;
    }

    private void getJointData() {
        // Fetches the users following this request; failures are ignored and the avatars already
        // shown remain.
        String url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp", "seekhelp_joint", "") + "&cid=" + id;
        Log.d("helpdetail", "url = " + url);
        fh.get(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t, String url) {
                if (Util.isValidData(t)) {
                    setJointData(t);
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg, String url) {
            }
        });
    }

    /**
     * A non-empty list replaces every avatar in the header container with one circle per follower,
     * in response order, each asking for a 112 by 112 image URL. An empty or unparsable list
     * leaves the old avatars.
     */
    private void setJointData(String data) {
        List<HelpAccountBean> joints = HelpJsonParse.getAccountListData(data);
        if (joints != null && joints.size() > 0) {
            mHeaderContainer.removeAllViews();
            int size = joints.size();
            for (int i = 0; i < size; i++) {
                View view = getLayoutInflater().inflate(R.layout.help_circle, null);
                CircleImageView img = (CircleImageView) view.findViewById(R.id.circle);
                mHeaderContainer.addView(view);
                HelpAccountBean bean = joints.get(i);
                loader.displayImage(Util.getImageUrlByWidthHeight(bean.getAvatar(), 112, 112), img, options1);
            }
        }
    }

    /**
     * Rows come straight from list by position. getItem and getItemId return placeholders, so
     * nothing here looks rows up through them.
     */
    private class MyAdapter extends BaseAdapter {

        private List<HelpListBean> list;

        public MyAdapter(List<HelpListBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, which lets the empty initial adapter back the list
            // safely.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void addAll(List<HelpListBean> more) {
            // Needs a non-null list. The adapters that reach here were built by setComments from
            // parseComments, which always returns a list.
            list.addAll(more);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.help_detail_list_item, null);
                holder.header = (ImageView) convertView.findViewById(R.id.item_header);
                holder.name = (TextView) convertView.findViewById(R.id.item_name);
                holder.time = (TextView) convertView.findViewById(R.id.item_time);
                holder.title = (TextView) convertView.findViewById(R.id.item_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HelpListBean bean = list.get(position);
            loader.displayImage(bean.getMember_avatar(), holder.header, options1);
            holder.name.setText(bean.getMember_name());
            holder.title.setText(bean.getTitle());
            // create_time is in seconds, so "000" is appended before it is formatted as
            // milliseconds.
            holder.time.setText(Util.getRefrshTime(Long.parseLong(bean.getCreate_time() + "000")));
            return convertView;
        }
    }

    /**
     * Sends the follow request only when online. On a valid response the detail and followers are
     * reloaded, and the icon is set at once, before the reloaded detail sets it again from
     * is_joint.
     */
    private void joint() {
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        } else {
            String url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp", "seekhelp_joint_create", "") + "&cid=" + id + "&access_token=" + Variable.SETTING_USER_TOKEN;
            fh.get(url, new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String t, String url) {
                    if (Util.isValidData(t)) {
                        showToast("关注成功");
                        getData();
                        getJointData();
                        mAttentionIcon.setImageResource(R.drawable.eye_click);
                    } else {
                        showToast("关注失败");
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg, String url) {
                    showToast("关注失败");
                }
            });
        }
    }

    /**
     * The mirror of joint: it removes the follow, reloads the same two parts and sets the
     * unfollowed icon at once.
     */
    private void joint_cancel() {
        if (!Util.isConnected()) {
            showToast(R.string.no_connection);
        } else {
            String url = ConfigureUtils.getModuleDataUrl("moduleapi_seekhelp", "seekhelp_joint_delete", "") + "&cid=" + id + "&access_token=" + Variable.SETTING_USER_TOKEN;
            fh.get(url, new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String t, String url) {
                    if (Util.isValidData(t)) {
                        showToast("取消关注成功");
                        getData();
                        getJointData();
                        mAttentionIcon.setImageResource(R.drawable.eye);
                    } else {
                        showToast("取消关注失败");
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg, String url) {
                    showToast("取消关注失败");
                }
            });
        }
    }

    /**
     * Any existing player is released first, so only one exists at a time. The new one has no
     * display attached because it only plays audio. Errors from setDataSource or prepareAsync are
     * only printed; the player stays, and the next play-button tap goes through doPauseResume.
     */
    private void play(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            mPlayer = new MediaPlayer(HelpDetailActivity.this);
            mPlayer.releaseDisplay();
            mPlayer.reset();
            try {
                mPlayer.setDataSource(url);
                mPlayer.prepareAsync();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // Runs once the stream is ready: playback starts, the button shows pause, duration
                // is stored for the SeekBar arithmetic, and a single progress loop is started.
                public void onPrepared(MediaPlayer mp) {
                    mPlayer.start();
                    if (null != mPlayBtn) {
                        mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_pause_2x);
                    }
                    duration = mPlayer.getDuration();
                    Log.d("helpdetail", "duration = " + duration);
                    mHandler.removeMessages(PROGRESS_CHANGED);
                    mHandler.sendEmptyMessage(PROGRESS_CHANGED);
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // At the end of playback the player is released and nulled, the button returns to
                // play and the progress loop stops; the SeekBar keeps its last position.
                public void onCompletion(MediaPlayer mp) {
                    if (mPlayer != null) {
                        mPlayer.release();
                        mPlayer = null;
                    }
                    if (null != mPlayBtn) {
                        mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
                    }
                    mHandler.removeMessages(PROGRESS_CHANGED);
                }
            });

        }
    }

    private void updatePausePlay() {
        // Does nothing without a player, so after completion the play icon set by onCompletion
        // stays.
        if (mPlayBtn == null || mPlayer == null)
            return;

        if (mPlayer.isPlaying()) {
            mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_pause_2x);
        } else {
            mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
        }
    }

    private void doPauseResume() {
        // A null player is ignored here; the click listener calls play instead when an audio URL
        // exists.
        if (mPlayer == null) {
            return;
        } else if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        updatePausePlay();
    }

    /**
     * Writes the position to the SeekBar in thousandths of the duration and returns the position
     * in milliseconds. For example, 45000 of 180000 ms gives progress 250.
     */
    private long setProgress() {
        if (mPlayer == null) {
            return 0;
        }
        long position = mPlayer.getCurrentPosition();
        if (duration > 0) {
            // The multiplication is done in long, with duration checked above 0, so the division
            // never divides by zero.
            long pos = 1000L * position / duration;
            mSeekBar.setProgress((int) pos);
        }
        return position;
    }

    // 每秒刷新一次播放进度，对齐到整秒
    Handler mHandler = new Handler() {
        // Created without a Looper argument, so it runs on the thread that builds the activity,
        // where touching the SeekBar and button is allowed.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_CHANGED:
                    // While the player is null setProgress returns 0 and the loop continues; it
                    // stops only when PROGRESS_CHANGED messages are removed on completion, on a
                    // new prepare or in onDestroy. It also keeps running while paused.
                    long pos = setProgress();

                    msg = obtainMessage(PROGRESS_CHANGED);
                    // The delay is the time to the next whole second of playback: at position 2300
                    // ms the next tick is in 700 ms, close to 3000 ms.
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                    updatePausePlay();
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
