/*
 * Shows one vote by its id: a header with title, description, time and optional linked content or
 * media, followed by either selectable options or a results view with animated percentage bars.
 * onCreate reads a cached response and then fetches vote_detail from the network, and parseData
 * routes each response into showData2View plus showOptionData or showResultData, with later pages
 * appended through getMoreOptions. Option rows are appended in the same order as the options list,
 * and postVote and the bar animation both rely on that shared order to map a row index back to an
 * option. Submitting goes through vote, optionally after a verification code, and a successful
 * vote reloads the page in results mode. Audio for the header or for one expanded option is driven
 * through BroadcastService, and isOutAudio decides which set of widgets the audio handler and the
 * progress and completion receivers update.
 */
package com.zenbefen.android.main.vote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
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

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.MyProgressDialog;
import com.zenbefen.android.main.component.RoundAngleImageView;
import com.zenbefen.android.main.detail.VideoPlayerActivity;
import com.zenbefen.android.main.detail.VideoPlayerActivity2;
import com.zenbefen.android.main.pub_module.ImageViewerActivity;
import com.zenbefen.android.main.service.BroadcastService;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.util.ValidateHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 投票详情页
 */
public class VoteDetailActivity2 extends BaseSimpleActivity{
	
	@InjectByName
	private TextView voteTitle;
	@InjectByName
	private TextView voteType;
	@InjectByName
	private TextView voteBrief;
	@InjectByName
	private TextView voteTime;
	@InjectByName
	private TextView voteState;
	@InjectByName
	private ImageView p_voteImageBtn;
	@InjectByName
	private ImageView p_voteIndexPic;
	@InjectByName
	private TextView  p_voteTitle;
	@InjectByName
	private TextView  p_voteBrief;
	@InjectByName
	private RelativeLayout p_voteImageLayout;
	@InjectByName
	private RelativeLayout  p_layout;
	@InjectByName
	private RelativeLayout  p_voteBriefLayout;
	@InjectByName
	private ProgressBar voteMoreProgress;
	@InjectByName
	private Button voteSubmit;
	@InjectByName
	private Button voteResult;
	@InjectByName
	private LinearLayout vote_other_layout;
	
	@InjectByName
	private LinearLayout vote_detail_option_layout;
	@InjectByName
	private LinearLayout vote_detail_result_layout;
	@InjectByName
	private LinearLayout other_info_layout;
	/**
	 * Read from the isActive extra; it picks the header state label and, when false, forces
	 * results mode.
	 */
	private boolean isActivitive = true; //是否活动，默认为true 活动，没有活动是false
	/**
	 * Chooses between the selectable options and the results view; it becomes false once results
	 * are shown, so later pages and retries render as results.
	 */
	private boolean isShowOption = true; //是否显示选项页面，默认为true 显示项目
	private MyRadioGroup mMyRadioGroup;
	/**
	 * Options loaded so far, in the same order as the rows built for them; postVote and the bar
	 * animation index into it.
	 */
	private List<VoteOptionsBean> options = new ArrayList<VoteOptionsBean>();
	private String id;
	private String headTitle;
	private String type;
	/**
	 * One shared instance for option rows; each showOptionData and showResultData call sets its
	 * bottom margin to 8dp.
	 */
	LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); //参数，用于每一项的参数
	private ArrayList<ProgressBar> pb_list = new ArrayList<ProgressBar>(); //进度条
	private  ArrayList<TextView> text_list = new ArrayList<TextView>();   //百分比
	private ArrayList<Float> op_percents = new ArrayList<Float>(); //百分比集合
	private ArrayList<Drawable> drawable_list = new ArrayList<Drawable>();  //drawable
	private ArrayList<Integer> color_list = new ArrayList<Integer>();//颜色
	private List<ImageView> mAudioImgList = new ArrayList<ImageView>(); //音频选项
	/**
	 * Header and option image size, set in initView.
	 */
	private RelativeLayout.LayoutParams params; //参数
	private LinearLayout.LayoutParams lp;
	VoteBean bean;
	VoteOptionsBean optionsBean;
	/**
	 * Vote-wide total used as the denominator for every option's percentage.
	 */
	private int total;
	/**
	 * Limits on how many options a multiple-choice vote accepts, checked in postVote.
	 */
	private int minOption;
	private int maxOption;
	private MyProgressDialog myProgressDialog;
	
	@InjectByName
	private ImageView vote_video_img; //视频
	@InjectByName
	private ImageView vote_video_play;
	@InjectByName
	private RelativeLayout vote_video_layout;
	
	@InjectByName
	private SeekBar vote_audio_seekbar; //音频
	@InjectByName
	private ImageView vote_audio_left_img;
	@InjectByName
	private TextView vote_audio_end;
	@InjectByName
	private TextView vote_audio_start;
	@InjectByName
	private RelativeLayout vote_audio_layout;
	
	@InjectByName
	private ImageView vote_img; //多图
	@InjectByName
	private TextView vote_img_index;
	@InjectByName
	private RelativeLayout vote_img_layout;
	
	/**
	 * Cached response from the local store, rendered only when the network request fails.
	 */
	private String dbData;
	@InjectByName
	private RoundAngleImageView vote_round;
	
	@InjectByName
	private LinearLayout vote_more_layout;  
	@InjectByName
	private ImageView option_p_more; 
	
    /**
     * Audio widgets of the last option panel built by addOptionView, and the bar and label of the
     * last result row handled.
     */
    ImageView option_audioLeftImage;
    SeekBar option_seekBar;
    DisplayImageOptions option;
    TextView progressText;
      ProgressBar progressBar;
    
    
	
	
	
	/**
	 * Sets up the action bar, binds the annotated views, reads the launch extras, then builds
	 * views and listeners before starting the load. BroadcastService is stopped first, so audio
	 * started on another screen stops when this one opens.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_detail_2);
		actionBar.setActionView(R.drawable.back_selector);	//设置左侧按钮
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		// initView and setListener below touch the annotated view fields, so they run after this
		// call.
		Injection.init(this);
	
		// Missing extras fall back to an active vote shown as selectable options; id is appended
		// to each request URL.
		isActivitive = getIntent().getBooleanExtra("isActive", true);
		isShowOption = getIntent().getBooleanExtra("isShow",true);
		id = getIntent().getStringExtra("id");	
		headTitle = getIntent().getStringExtra("title");
		actionBar.setTitle(TextUtils.isEmpty(headTitle) ? "调查" : headTitle);
		
		stopService(new Intent(VoteDetailActivity2.this, BroadcastService.class));
		
		// Listens for the package-specific completion broadcast that resets the audio controls; it
		// is unregistered in onDestroy.
		mReceiver = new CompleteBroadCastReceiver();
		IntentFilter filter = new IntentFilter(VoteDetailActivity2.this.getPackageName()+".complete");	
		registerReceiver(mReceiver, filter);
		
		
		initView();
		initBaseViews();
		setListener();
		
		// An ended vote is forced into results mode whatever the isShow extra says: isActive false
		// gives false, while isActive true passes isShow through, so isActive true with isShow
		// false also opens on results.
		loadDataFromDB(isActivitive ? isShowOption : isActivitive);
	}

	
	/**
	 * Reads the cached response stored under the same vote_detail URL that loadDataFromNet saves
	 * to, keeping it in dbData only as a fallback, and then fetches from the network in every
	 * case. The parameter hides the field of the same name.
	 */
	private void loadDataFromDB(boolean isShowOption) {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_vote", "vote_detail", "") + "&id=" + id;
		DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, url);
		if (bean != null) {
			dbData = bean.getData();
		}
		loadDataFromNet(isShowOption);
	}
	
	
   private void initView(){
	   
	   vote_round.setBackgroundColor(ConfigureUtils.colorScheme_main);
	   // Image size for header and option pictures: full screen width and 36/60 of it in height,
	   // so a width of 720 pixels gives 720 by 432.
	   params = new RelativeLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH*36/60);
	   // The 50dp toggle button is centred horizontally with its top margin set to the image
	   // height minus 25dp, so it straddles the picture's lower edge by half its height; with
	   // width 720 and density 2 it spans 382 to 482 pixels around the 432 edge. This local hides
	   // the field lp.
	   RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				(int)(50*Variable.DESITY), (int)(50*Variable.DESITY));
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp.setMargins( 0, (int)(Variable.WIDTH*36/60- 25*Variable.DESITY), 0, 0);
		p_voteImageLayout.setLayoutParams(lp);
		myProgressDialog = new MyProgressDialog(this,R.style.MyDialogStyle);
		myProgressDialog.setMessage("正在投票中...");
		option = ImageOption.def_50;
   }
	
	// 从网上加载
	private void loadDataFromNet(final boolean isShowOption) {
		// Starts from an empty list, so option indexes and the offset used by getMoreOptions count
		// from zero again on every full reload.
		options = new ArrayList<VoteOptionsBean>();	
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_vote", "vote_detail", "") + "&id=" + id;
		fh.get(url,new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t, String url) {	
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				// Only responses passing the validity check are cached under their URL and
				// rendered; otherwise the loading and failure views are hidden and nothing is
				// drawn.
				if (ValidateHelper.isHogeValidData(mContext, t)) {
					Util.save(fdb, DBDetailBean.class, t, url);
					parseData(t,false,isShowOption);
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// The toast tells a missing connection apart from any other error, then the cached
				// copy from loadDataFromDB is rendered if it is valid; without one the failure
				// view appears, and tapping it retries through setListener.
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					showToast(R.string.error_connection);
				}
				if (ValidateHelper.isHogeValidData(mContext, dbData)) {
					parseData(dbData, false,isShowOption);
				} else {
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});

	}
	

	
	/**
	 * Turns one vote_detail response into views. A first page (isMore false) refreshes the header
	 * and the vote-wide settings; every page then updates the load-more control and adds its
	 * options in the mode given by isShowOption. A response that fails to parse is ignored.
	 */
	private void parseData(String t,boolean isMore,boolean isShowOption) {
		VoteBean  voteBean = VoteUtil.parse(t);
		if (voteBean != null) {	
			if (!isMore) {
				// Parses the text a second time into the bean field, which the header, the click
				// handlers and postVote read; type, total and the option limits are cached from it
				// here for the row builders.
				bean = VoteUtil.parse(t);
				type = bean.getOptionType();
				total = bean.getTotal();
				minOption = bean.getMin_option();
				maxOption = bean.getMax_option();
				showData2View();
			}

			// The load-more control is shown only while the server reports is_next_page as "1",
			// and its visibility is changed only when it differs from that.
			if (TextUtils.equals(voteBean.getIs_next_page(), "1") && vote_more_layout.getVisibility() == View.GONE) {
				vote_more_layout.setVisibility(View.VISIBLE);
			} else if (!TextUtils.equals(voteBean.getIs_next_page(), "1") && vote_more_layout.getVisibility() == View.VISIBLE) {
				vote_more_layout.setVisibility(View.GONE);
			}	

	if(isShowOption)
		{
			 showOptionData(voteBean,isMore);
		} else {
			 showResultData(voteBean,isMore);
		}
		}
	}
	//显示项目数据
	private void showData2View() {
	
			// Fills the header from the bean field; it runs once per full load.
			voteTitle.setText(bean.getTitle());
			if(!TextUtils.isEmpty(bean.getDescribes())){
				voteBrief.setText(bean.getDescribes());
			}else{
			    voteBrief.setVisibility(View.GONE);
			}
			// Option type "1" is labelled single choice; any other value, including null, is
			// labelled multiple choice.
			if(TextUtils.equals(type, "1")){
			    voteType.setText("单选");
			}else{
				voteType.setText("多选");
			}
			voteType.setBackgroundColor(ConfigureUtils.colorScheme_main);
			// Shows the first 10 characters of the creation time when it is longer; a null time
			// throws inside the try and leaves voteTime as it was.
			try {
				if(bean.getCreate_time().length()>10){
					voteTime.setText(bean.getCreate_time().substring(0, 10));
				}else{
					voteTime.setText(bean.getCreate_time());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(isActivitive)
			{
				voteState.setText("投票进行中");
				
			} else {
				voteState.setText("投票已结束");
			}		
		
		p_voteIndexPic.setLayoutParams(params);
		// With a linked item, its title, picture and an indented brief are shown; without one, the
		// title and brief rows are hidden and the vote's own index picture fills the same image
		// view.
		if(!Util.isEmpty(bean.getP_title())){
			p_voteTitle.setText(bean.getP_title());
			disPlay360View(bean.getP_imgInfo(),p_voteIndexPic);
			if(Util.isEmpty(bean.getP_brief())){
				p_voteBriefLayout.setVisibility(View.GONE);
			}else{
				p_voteBrief.setText("        " + bean.getP_brief());
			}
		}else{
			p_voteBriefLayout.setVisibility(View.GONE);
			p_voteTitle.setVisibility(View.GONE);
			disPlay360View(bean.getIndexPic(),p_voteIndexPic);
		}
		
		
		// The toggle button for other_info_layout appears when there is audio, video or a non-null
		// picture list, even an empty one; the picture block below needs at least one entry.
		if (!TextUtils.isEmpty(bean.getAudioUrl()) || !TextUtils.isEmpty(bean.getVideoUrl()) || bean.getPicArr() != null) {
			vote_audio_end.setText(bean.getDuration());
			if (p_voteImageLayout.getVisibility() == View.GONE) {
				p_voteImageLayout.setVisibility(View.VISIBLE);
			}
		}
		
		if (!TextUtils.isEmpty(bean.getVideoUrl())) {
			vote_video_layout.setVisibility(View.VISIBLE);
			vote_video_img.setLayoutParams(params);
			disPlay360View(bean.getVideoImg(),vote_video_img);
		}
		if (!TextUtils.isEmpty(bean.getAudioUrl())) {
			vote_audio_layout.setVisibility(View.VISIBLE);
	}
		// Shows the first picture with a counter such as 1/4 for four pictures; tapping it opens
		// the full list through playPics.
		if (bean.getPicArr() != null && bean.getPicArr().size() > 0) {
			vote_img_layout.setVisibility(View.VISIBLE);
			vote_img.setLayoutParams(params);
			disPlay360View(bean.getPicArr().get(0),vote_img);
			vote_img_index.setText("1/" + bean.getPicArr().size());
			
		}
		
		
}
	//显示项目数据
		private void showOptionData(VoteBean voteBean,boolean isMore) {
			
			 // Adds one selectable row per option in this page. Single-choice rows go into one
			 // MyRadioGroup created on first use and attached to the layout only on the first
			 // page, so later pages extend the same group; multiple-choice rows go straight into
			 // vote_detail_option_layout. postVote maps row i in either container to
			 // options.get(i), so rows and the options list must grow in step.
			 List<VoteOptionsBean> newoptions=voteBean.getOptionsBean();
			param.setMargins(0, 0, 0, Util.dip2px(mContext, 8));
			if ("1".equals(type)) {//单选				
				if (mMyRadioGroup == null) {
					mMyRadioGroup = new MyRadioGroup(this);
				}
				int j=newoptions.size();
				for (int i = 0; i < j; i++) {
					VoteOptionsBean bean= newoptions.get(i);
					View view =LayoutInflater.from(mContext).inflate(R.layout.vote_option_show,null);
					// The index is computed before options grows, so it runs on from earlier
					// pages: with ten options already loaded the next page's first row gets 11,
					// which initOptionView uses as the radio button id.
					initOptionView(bean,view,"1",options.size()+i+1,false);
					mMyRadioGroup.addView(view, param);
				}			
				if (!isMore) {
					vote_detail_option_layout.addView(mMyRadioGroup, param);
				}
			}else{ //多选
				int j=newoptions.size();
				for(int i=0;i<j;i++){
					VoteOptionsBean bean= newoptions.get(i);
					View view =LayoutInflater.from(mContext).inflate(R.layout.vote_option_show,null);
					initOptionView(bean,view,"0",options.size()+i+1,false);
					vote_detail_option_layout.addView(view, param);
				}
			}			
			// A later page appends to the list, while a first page replaces it with the parsed
			// list.
			if (isMore) {
				options.addAll(newoptions);
			} else {
				options = newoptions;
			}

		}
		//显示结果数据
		private void showResultData(VoteBean bean,boolean isMore) {
			
			// Switches the page to results: the option list is updated first, the palette is grown
			// to cover it, and each new option gets a row with a bar and percentage, while the
			// option layout is hidden and the result layout shown.
			List<VoteOptionsBean>  newoptions = bean.getOptionsBean();
			if (isMore) {
				options.addAll(newoptions);
			} else {
				options = newoptions;
			}
		
			// Runs after options has grown, so the palette covers every option loaded so far.
			loadDrawable();
			param.setMargins(0, 0, 0, Util.dip2px(mContext, 8));
			vote_detail_result_layout.setVisibility(View.VISIBLE);
			vote_detail_option_layout.setVisibility(View.GONE);
			
			// Each initOptionView call with showResult true restarts the bar animation, which then
			// drives every bar recorded so far.
			if ("1".equals(type)) { //单选
				int j=newoptions.size();
				for (int i = 0; i < j; i++) {
					VoteOptionsBean obean = newoptions.get(i);
					View view =LayoutInflater.from(mContext).inflate(R.layout.vote_option_show,null);
					if (!isMore) {
						initOptionView(obean,view,"1",i,true);
					} else {
						initOptionView(obean,view,"1",options.size()+i-1,true);
					}
					vote_detail_result_layout.addView(view);
				}
			}else{					 //多选
				int j=newoptions.size();
				for (int i = 0; i < j; i++) {
					VoteOptionsBean obean = newoptions.get(i);
					View view =LayoutInflater.from(mContext).inflate(R.layout.vote_option_show,null);
					if (!isMore) {
						initOptionView(obean,view,"0",i,true);
					} else {
						initOptionView(obean,view,"0",options.size()+i-1,true);
					}
					vote_detail_result_layout.addView(view, param);
				}
			}
			
			// Voting controls are hidden and the dialog opened by postVote is dismissed, since a
			// successful vote also ends on this path.
			if (voteSubmit.getVisibility() == View.VISIBLE) {
				voteSubmit.setVisibility(View.GONE);
			}
			if (voteResult.getVisibility() == View.VISIBLE) {
				voteResult.setVisibility(View.GONE);
			}
			if (myProgressDialog != null) myProgressDialog.dismiss();
			// From here on, load-more pages and failure retries also render as results.
			isShowOption = false;
			
		}
		
		//单个项目的显示
		private void initOptionView(final VoteOptionsBean bean,View view,String type,int i,boolean showResult) {
			// Fills one inflated option row. Type "1" shows a radio button whose id is set to i;
			// other types show a check box. In results mode the selector is hidden and a bar whose
			// width encodes the option's share is added, its palette slot taken from i. The more
			// button expands the option's linked content and media.
			int ii = i;
			optionsBean = bean;
			RadioButton radioBtn = null;
			CheckBox checkBox = null;
			if (TextUtils.equals("1", type)) {
				radioBtn = (RadioButton)view.findViewById(R.id.option_radio);
				radioBtn.setId(ii);
				radioBtn.setVisibility(View.VISIBLE);
			}else{
				checkBox = (CheckBox)view.findViewById(R.id.option_check_box);
				checkBox.setVisibility(View.VISIBLE);
			}
			TextView optionTitle = (TextView)view.findViewById(R.id.option_title);
			TextView optionBrief = (TextView)view.findViewById(R.id.option_brief);

			
			optionTitle.setText(bean.getTitle());
			if(!Util.isEmpty(bean.getDescribes())){
				optionBrief.setText(bean.getDescribes());
			}else{
				optionBrief.setVisibility(View.GONE);
			}
		
			TextView optionIndex = (TextView)view.findViewById(R.id.option_index);
			
			
			
			if (showResult) {
				if (radioBtn != null && radioBtn.getVisibility() == View.VISIBLE) {
					radioBtn.setVisibility(View.GONE);
				}
				if (checkBox != null && checkBox.getVisibility() == View.VISIBLE) {
					checkBox.setVisibility(View.GONE);
				}
				progressBar = (ProgressBar)view.findViewById(R.id.option_progressBar);
				progressText = (TextView)view.findViewById(R.id.option_progressTxt);	
				// Share of all votes as a percentage: 30 votes out of a total of 120 gives 25.0.
				// Multiplying by 1.0f makes this a float division rather than a whole-number one.
				float  percent = (bean.getTotal()/(total*1.0f))*100.0f;
				// The bar is 2dp wide per percent, so 100% is 200dp; 25% at density 2 is 100
				// pixels wide and 10 pixels tall.
				lp = new LinearLayout.LayoutParams((int)(percent*2*Variable.DESITY),(int)(5*Variable.DESITY));
				lp.gravity = Gravity.CENTER_VERTICAL;
				progressBar.setLayoutParams(lp);
				
				
				// Indexes past the palette wrap around: with eight entries, index 9 uses slot 1,
				// and the number label and its colour come from that same slot.
				if (ii >= drawable_list.size()) {
					ii = ii%(drawable_list.size());
				}
				progressBar.setProgressDrawable(drawable_list.get(ii));				
				progressText.setTextColor(color_list.get(ii));				
				// These three lists stay parallel, one entry per result row in display order, and
				// the animation handler reads them by the same index.
				op_percents.add(percent);
				pb_list.add(progressBar);
				text_list.add(progressText);
				
				
				optionIndex.setVisibility(View.VISIBLE);
				optionIndex.setText((ii+1)+".");
				optionIndex.setTextColor(color_list.get(ii));
				
				LinearLayout progress_layout = (LinearLayout)view.findViewById(R.id.option_progress_layout);
				progress_layout.setVisibility(View.VISIBLE);
				
				handlerVoteResult(); //展示结果动态		
			} 
			ImageView pMore = (ImageView)view.findViewById(R.id.option_p_more);
			final LinearLayout mediaLayout = (LinearLayout)view.findViewById(R.id.option_media_layout);
			// The more button is hidden only when the option has no linked title, audio or video
			// and its picture list is null.
			if(TextUtils.isEmpty(bean.getP_title()) && TextUtils.isEmpty(bean.getAudioUrl()) && TextUtils.isEmpty(bean.getVideoUrl()) && bean.getPicArr() == null){
				pMore.setVisibility(View.GONE);
			}
			pMore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Only one option's media panel stays open: a different open panel is cleared
					// first, then this one toggles between built and empty, and mMediaLayout
					// remembers it.
					if(mMediaLayout !=null && mMediaLayout != mediaLayout && mMediaLayout.getChildCount() > 0){
							mMediaLayout.removeAllViews();
					}
					if(mediaLayout.getChildCount() <= 0){
						View v = addOptionView(bean);
						if(v != null){
							mediaLayout.addView(v);
						}
					}else{
						mediaLayout.removeAllViews();
					}
					mMediaLayout = mediaLayout;
				}
			});
		
		
		
		}
		
		/**
		 * Builds the expanded panel for one option: linked item, first picture with a counter,
		 * video cover and audio player, each shown only when the option has that content, with
		 * click handlers for navigation, video, audio and the picture viewer.
		 */
		private View addOptionView(final VoteOptionsBean bean){
			View view = LayoutInflater.from(mContext).inflate(R.layout.vote_option_media, null);
			RelativeLayout publishLayout = (RelativeLayout)view.findViewById(R.id.option_publish_layout);
			ImageView publishImg  = (ImageView)view.findViewById(R.id.option_p_index_pic);
			TextView publishTitle  = (TextView)view.findViewById(R.id.option_p_title);
			
			 RelativeLayout videoLayout  = (RelativeLayout)view.findViewById(R.id.option_video_layout);
			 RelativeLayout   audioLayout  = (RelativeLayout)view.findViewById(R.id.option_audio_layout);
			 ImageView videoImg = (ImageView)view.findViewById(R.id.option_video_img);
			 ImageView videoPlay = (ImageView)view.findViewById(R.id.option_video_play);
			 // The seek bar, play button and start-time label of this panel are kept in fields, so
			 // the audio handler and receivers update the most recently built panel.
			 option_seekBar = (SeekBar)view.findViewById(R.id.option_audio_seekbar);
			 ImageView pics = (ImageView)view.findViewById(R.id.option_pics);
			 
			RelativeLayout picsLayout =  (RelativeLayout)view.findViewById(R.id.option_pics_layout);
			TextView picsIndex = (TextView)view.findViewById(R.id.option_pics_index);
			option_audioLeftImage  = (ImageView)view.findViewById(R.id.option_audio_left_img);
			TextView mAudioEnd = (TextView)view.findViewById(R.id.option_audio_end);
			 mAudioStart = (TextView)view.findViewById(R.id.option_audio_start);
			mAudioImgList.add(option_audioLeftImage);
			pics.setLayoutParams(params);
			publishImg.setLayoutParams(params);
			videoImg.setLayoutParams(params);
			
			if(!TextUtils.isEmpty(bean.getP_title())){
				publishLayout.setVisibility(View.VISIBLE);
				publishTitle.setText("        " +bean.getP_title());
				disPlay360View(bean.getP_imgInfo(),publishImg);
			}
		
			
			if(bean.getPicArr() != null && bean.getPicArr().size()>0){
				picsLayout.setVisibility(View.VISIBLE);
				disPlay360View(bean.getPicArr().get(0),pics);
				picsIndex.setText("1/" + bean.getPicArr().size());
			}
			if(!TextUtils.isEmpty(bean.getVideoUrl())){
				videoLayout.setVisibility(View.VISIBLE);
				disPlay360View(bean.getVideoImg(),videoImg);
			}
			if(!TextUtils.isEmpty(bean.getAudioUrl())){
				audioLayout.setVisibility(View.VISIBLE);
				mAudioEnd.setText(bean.getDuration());
			}
			videoPlay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					playVideo(bean.getVideoUrl());
				}
			});
			
			option_audioLeftImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Marks the option player as the active source, so playAudio resets the header
					// player's controls first.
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
			publishLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// For the news, tuji and vod modules the linked item is opened by its p_id;
					// any other module uses p_content_fromid.
					if( TextUtils.equals("news", bean.getP_module()) || TextUtils.equals("tuji", bean.getP_module()) || TextUtils.equals("vod", bean.getP_module())){
						ConfigureUtils.gotoDetail(mContext, bean.getP_id(), bean.getP_title(), bean.getP_module(), "");
					}else{
						ConfigureUtils.gotoDetail(mContext, bean.getP_content_fromid(), bean.getP_title(), bean.getP_module(), "");
					}
				}
			});
			return view;
		}
		
		/**
		 * Restarts the bar animation: any running timer is cancelled, the counter is reset, and a
		 * new timer ticks every 10 ms from now, posting the counter to handler, which runs on the
		 * thread that created the activity.
		 */
		private void handlerVoteResult(){
			index = 0;
			// 只保留一个动画计时器
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			task = new TimerTask() {

				@Override
				public void run() {
					Message msg = new Message();
					msg.arg1 = index;
					// Posts values 0 through 100, 101 messages over about one second; once index
					// reaches 101 the task keeps firing without posting until handler cancels the
					// timer.
					if (index <=100) {
						index++;
						handler.sendMessage(msg);
					}
				}
			};
			timer.schedule(task, 0, 10);
		}
		
		
		
		private Timer timer;
		private TimerTask task;
		private int index = 0;
		// 进度条动画
		private Handler handler = new Handler() {
			// Applies one animation step to every result row: each bar's progress is set to the
			// step value, while its width already reflects the option's share.
			public void handleMessage(android.os.Message msg) {
				int progress = msg.arg1;
				// Loops over options.size(), so it relies on one recorded bar, label and percent
				// per loaded option.
				int l = options.size();
				for (int i = 0; i < l; i++) {
					progressBar = pb_list.get(i);
					progressText = text_list.get(i);
					progressBar.setProgress(progress);
					// The label is written with the final share, rounded to two decimals, on every
					// step up to that share: 33.3333 becomes round(3333.33)/100 = 33.33, shown as
					// 33.33%. A 0% option is written only at step 0.
					if (progress <= op_percents.get(i)) {
						
						progressText.setText(Math.round(op_percents.get(i)*100)/100.0f + "%"); 
					}
				}
				// The step of 100 ends the timer.
				if (100 <= progress) {
					timer.cancel();	
				}
			};
		};
		
		/**
		 * Grows the bar palette in rounds of four drawables and four matching colours, calling
		 * itself until the palette is at least as long as options; ten options take three rounds
		 * and give twelve entries. Drawables and colours are added together, so a slot index is
		 * valid for both lists, and the palette never shrinks.
		 */
		private void loadDrawable() {
			if (drawable_list.size() < options.size()) {
				drawable_list.add(getResources().getDrawable(R.drawable.progress_load5));
				drawable_list.add(getResources().getDrawable(R.drawable.progress_load6));
				drawable_list.add(getResources().getDrawable(R.drawable.progress_load7));
				drawable_list.add(getResources().getDrawable(R.drawable.progress_load8));
					color_list.add(0xff4297d7);
					color_list.add(0xffea7c5f);
					color_list.add(0xff23c78b);
					color_list.add(0xffefa30f);
	
				loadDrawable();
			}
		}
		private boolean isChecked = false;
		/**
		 * Comma-joined option ids for the pending vote, shared with the verification callback.
		 */
		private String option_id = "";
		 
		// 提交投票
		private void postVote() {
			// Collects the chosen option ids, checks them against the single-choice or the min and
			// max rules, and submits through vote, first asking for a verification code when the
			// vote requires one.
			option_id = "";	
			int option_count =0;
			if ("1".equals(type)) { //单选 
				int l = mMyRadioGroup.getChildCount();					
				for (int i = 0; i < l; i++) {
					// Row i of the radio group belongs to options.get(i); the first checked button
					// ends the scan.
					RadioButton radioBtn = mMyRadioGroup.findRadioButton((ViewGroup)mMyRadioGroup.getChildAt(i));						
						if(radioBtn != null){
							if (radioBtn.isChecked()) {						
								option_id = options.get(i).getId();							
								isChecked = true;
									break;
								}
							}else{
								showToast("radio 为空");
							}					
				}	
				if(!isChecked){				
					showToast("没有选中任何一项");				
					return;				
				}	
			}
			else{ //多选	
				StringBuilder builder = new StringBuilder();
				int l= vote_detail_option_layout.getChildCount();
				for(int i=0;i<l;i++){
					LinearLayout v =(LinearLayout)vote_detail_option_layout.getChildAt(i);
					// The check box is looked up as the second child of the row's second child, a
					// position that depends on the vote_option_show layout; rows without a check
					// box there are skipped, and row i maps to options.get(i).
					if(((LinearLayout)v.getChildAt(1)).getChildAt(1) instanceof CheckBox){
						CheckBox box =(CheckBox)((LinearLayout)v.getChildAt(1)).getChildAt(1);
							if (box.isChecked()) {						
								builder.append(options.get(i).getId()).append(",");
								option_count += 1;
							}					
					
					}
				}
				option_id = builder.toString();
			// With min 2 and max 3, ticking four options stops at the maximum message and ticking
			// one at the minimum message; nothing is sent in either case.
			if(option_count > maxOption){
				showToast("至多选择"+maxOption+"项");
				return;
			}
			if(option_count < minOption){
				showToast("至少选择"+minOption+"项");
				return;
			}
			}
			if (!TextUtils.isEmpty(option_id)) {					
				// Drops the trailing comma from the multiple-choice list, so ids 3 and 7 become
				// "3,7".
				if (option_id.endsWith(",")) {
					option_id = option_id.substring(0, option_id.length() - 1);
				}					
				if (TextUtils.equals(bean.getIsVerifyCode(), "1")) {//是否需要验证码
					// Submit stays disabled while the verification dialog is open; the failure and
					// dialog callbacks enable it again.
					voteSubmit.setEnabled(false);						
					VerifyUtil.getVerifyCode(mContext, bean.getVerify_type(), new VerifyUtil.VerifyListener() {
						
						@Override
						public void onVerifyListener(String ver, String sessionId) {
							vote(option_id,ver,sessionId);
							myProgressDialog.show();
						}
						
						@Override
						public void onVerifyFail() {
							if (myProgressDialog != null) {
								myProgressDialog.dismiss();
							}
							showToast("验证码获取失败");
							voteSubmit.setEnabled(true);
							
						}
						
						@Override
						public void onVerifyDlgCallBack() {
							voteSubmit.setEnabled(true);
						}
					}, null);
				} else {				
					// The progress dialog stays up until showResultData or a failed or invalid
					// reply dismisses it.
					vote(option_id,null,null);
					myProgressDialog.show();
				}
			
			} else {
				// Reached when no id was collected, for example a multiple-choice vote with a
				// minimum of zero and nothing ticked.
				showToast("没有选中任何一项");
			}
		}	
		
		/**
		 * Sends the chosen ids as option_id, adding session_id and verify_code only when both are
		 * non-empty, and the user token when one is set.
		 */
		private void vote(String option_id,String ver,String sessionId) {
			
			String url = ConfigureUtils.getModuleDataUrl("moduleapi_vote", "vote", "") + "&id=" +id + "&option_id=" + option_id;
			if (!TextUtils.isEmpty(ver) && !TextUtils.isEmpty(sessionId)) {
				url += "&session_id=" +sessionId + "&verify_code=" + ver;
			}
			if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
				url += "&access_token=" + Variable.SETTING_USER_TOKEN;
			}
			fh.get(url,new AjaxCallBack<String>(){
				@Override
				public void onSuccess(String t, String url) {		
					// A valid reply reloads the page in results mode; loadDataFromNet clears
					// options first, and showResultData dismisses the dialog.
					if (ValidateHelper.isHogeValidData(mContext, t)) {		
						isShowOption = false;
						loadDataFromNet(false);//结果页
					} else {
						if (myProgressDialog != null) myProgressDialog.dismiss();
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {	
					if (myProgressDialog != null) myProgressDialog.dismiss();
					if (!Util.isConnected()) {
						showToast(R.string.no_connection);
					} else {
						showToast(R.string.error_connection);
					}
				}
			});
		}
		/**
		 * Requests the next ten options, using the number already loaded as the offset, so with
		 * ten loaded it asks for offset 10 and count 10. The reply is parsed as a later page in
		 * the current mode, appending to the existing rows.
		 */
		private void getMoreOptions() {
			int offset = options.size();
			String url = ConfigureUtils.getModuleDataUrl("moduleapi_vote", "vote_detail", "") + "&id=" + id+"&offset="+offset+"&count=10";
			fh.get(url,new AjaxCallBack<String>(){
				@Override
				public void onSuccess(String t, String url) {	
					voteMoreProgress.setVisibility(View.GONE);
					if (ValidateHelper.isHogeValidData(mContext, t)) {
						parseData(t,true,isShowOption);
					}
				}

				@Override
				public void onFailure(Throwable t, String strMsg,String url) {
					voteMoreProgress.setVisibility(View.GONE);
					// Hides the spinner shown by the load-more click, then leaves the rest of
					// failure handling to the base callback.
					super.onFailure(t, strMsg, url);
				}
			});
		}
		/**
		 * Loads an image at the same size as params, width by 36/60 of width, into the given view
		 * with the shared display options.
		 */
		private void disPlay360View(String imgUrl,ImageView imageView){
			loader.displayImage(Util.getImageUrlByWidthHeight(imgUrl, Variable.WIDTH, Variable.WIDTH*36/60),imageView, option);
		}
		
		/**
		 * Wires the click handlers of the fixed views; navigation, pictures, video and audio all
		 * read the bean field set by parseData.
		 */
		private void setListener(){
			// Retrying after a failure reloads in whichever mode is current.
			mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					loadDataFromNet(isShowOption);
				}
			});
			// Opens the header's linked item with the same module rule as the option panels.
			p_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if( TextUtils.equals("news", bean.getP_module())  || TextUtils.equals("tuji", bean.getP_module()) || TextUtils.equals("vod", bean.getP_module())){
						ConfigureUtils.gotoDetail(mContext, bean.getP_id(), bean.getP_title(), bean.getP_module(), "");
					}else{
						ConfigureUtils.gotoDetail(mContext, bean.getP_content_fromid(), bean.getP_title(), bean.getP_module(), "");
					}
				}
			});
			
	        p_voteImageLayout.setOnClickListener(new View.OnClickListener() { //点击图片后
	    		
	    		@Override
	    		public void onClick(View arg0) {
	    			
	    			// Toggles the extra header content and flips the arrow icon to match.
	    			if(other_info_layout.getVisibility()==View.GONE){
	    				other_info_layout.setVisibility(View.VISIBLE);
	    				p_voteImageBtn.setImageResource(R.drawable.vote_sanjiao_up_2x);

	    			}else if (other_info_layout.getVisibility()==View.VISIBLE) {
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
					// Marks the header player as the active source, so playAudio resets the option
					// player's controls first.
					isOutAudio = true;
					playAudio(bean.getAudioUrl());
				}
			});
	        voteSubmit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					postVote();
				}
			});
			vote_more_layout.setOnClickListener(new View.OnClickListener() { 
				
				@Override
				public void onClick(View arg0) {
					voteMoreProgress.setVisibility(View.VISIBLE);
					getMoreOptions();										
				}
			});
			// Shows results without voting; showResultData then hides both buttons.
			voteResult.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					loadDataFromNet(false);//结果页
				}
			});
		
			
		}
		
		/**
		 * Ignores an empty URL. Otherwise stops BroadcastService audio and opens
		 * VideoPlayerActivity2 on API levels above 10, or VideoPlayerActivity on older ones,
		 * passing the URL and the vote title.
		 */
		private void playVideo(String videoUrl){
			if(!TextUtils.isEmpty(videoUrl)){
				stopService(new Intent(mContext, BroadcastService.class));
				Intent it;
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					it = new Intent(mContext, VideoPlayerActivity2.class);
				} else {
					it = new Intent(mContext, VideoPlayerActivity.class);
				}
				it.putExtra("url", videoUrl);
				it.putExtra("title",TextUtils.isEmpty(bean.getTitle()) ? "调查" : bean.getTitle());
				startActivity(it);
			}
		}
		/**
		 * Audio state for the header (playing, play) and for the option panel (option_playing,
		 * option_play, option_url). The state strings are empty when stopped, or play, pause or
		 * playing; the booleans tell onDestroy whether the service must be stopped.
		 */
		private boolean option_playing = false;
		private boolean playing = false;
		private String play;
		private String option_play;
		private String option_url;
		private boolean isOutAudio = true;
		/**
		 * Toggles one audio source. The other source's controls are reset first, so only one
		 * player shows as active. With a URL and a connection, an empty state sends PLAY, play or
		 * playing sends PAUSE, and pause sends PLAYING to resume; repeated taps on the header go
		 * play, pause, resume, pause.
		 */
		private void playAudio(String audioUrl) {
			if(isOutAudio) {
				if(option_audioLeftImage != null && option_seekBar != null){
					option_audioLeftImage.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
					option_seekBar.setProgress(0);
					option_play = "";
					option_playing = false;
					mAudioStart.setText("0:00");
				}
			}else {
				if (vote_audio_left_img != null && vote_audio_seekbar != null) {
					play = "";
					playing = false;
					vote_audio_left_img.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
					vote_audio_seekbar.setProgress(0);
					vote_audio_start.setText("0:00");
				}
			}
			if (!TextUtils.isEmpty(audioUrl) && Util.isConnected()) {
				Message msg = new Message();
				msg.obj = audioUrl;
				if(isOutAudio){
					if(TextUtils.isEmpty(play)){
						msg.what = PLAY;
						audioHandler.sendMessage(msg);
					}else if(play.equals("playing") || play.equals("play")){
						msg.what = PAUSE;
						audioHandler.sendMessage(msg);
					}else{
						msg.what = PLAYING;
						audioHandler.sendMessage(msg);
					}
				}else {
					// An option player also restarts with PLAY when the URL differs from the last
					// option URL, so switching to another option's audio starts it rather than
					// resuming.
					if(TextUtils.isEmpty(option_play) || !TextUtils.equals(audioUrl, option_url)){
						option_url = audioUrl;
						msg.what = PLAY;
						audioHandler.sendMessage(msg);
					}else if(option_play.equals("playing") || option_play.equals("play")){
						msg.what = PAUSE;
						audioHandler.sendMessage(msg);	
					}else{
						msg.what = PLAYING;
						audioHandler.sendMessage(msg);
					}
				}
			}
		}
		/**
		 * Message codes for audioHandler: start a URL, resume, pause.
		 */
		private final static int PLAY = 0;
		private final static int PLAYING = 1;
		private final static int PAUSE = 2;
		/**
		 * Turns each code into a BroadcastService command in its play extra, passing the URL only
		 * for PLAY, and updates the icon and state of the source that isOutAudio names when the
		 * message is handled.
		 */
		private Handler audioHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				
				String url = (String) msg.obj;
				switch (msg.what) {
				case PLAY:
					Intent intent = new Intent(mContext,
							BroadcastService.class);
					intent.putExtra("play", "play");
					intent.putExtra("url", url);
					
					startService(intent);
					if(isOutAudio){
						vote_audio_left_img.setImageResource(R.drawable.live_simpleplayer_icon_pause_2x);
						playing = true;
						play = "play";
					}else{
						option_audioLeftImage.setImageResource(R.drawable.live_simpleplayer_icon_pause_2x);
						option_playing = true;
						option_play = "play";
					}					
					break;
				case PAUSE:
					intent = new Intent(mContext,BroadcastService.class);
					intent.putExtra("play", "pause");
					startService(intent);
					if(isOutAudio){
						playing = false;
						vote_audio_left_img
						.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
						play = "pause";
					}else{				
						option_audioLeftImage.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
						option_playing = false;
						option_play = "pause";						
					}
					
					break;
				case PLAYING:
					intent = new Intent(mContext,BroadcastService.class);
					intent.putExtra("play", "playing");
					startService(intent);
					if(isOutAudio){
						playing = true;
						vote_audio_left_img
						.setImageResource(R.drawable.live_simpleplayer_icon_pause_2x);
						play = "playing";
					}else{
						option_audioLeftImage.setImageResource(R.drawable.live_simpleplayer_icon_pause_2x);
						option_playing = true;
						option_play = "playing";						
					}					
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			};
		};
		private CompleteBroadCastReceiver mReceiver;
		private MyProgressBroadCastReceiver receiver;
		/**
		 * Formats milliseconds as minutes and seconds, adding hours from one hour on; parts are
		 * not zero-padded, so 5000 gives 0:5, 65000 gives 1:5 and 3725000 gives 1:2:5.
		 */
		private String transPosition(long position) {
			long second = position / 1000;
			long min = second / 60;
			String time = "";
			if (second < 60) {	
				time = "0:" + second;
			} else if (min >= 1 && min < 60) {
				time = min + ":" + (second % 60);			
			} else {		
				long h = min / 60;		
				time = h + ":" + (min % 60) + ":" + (second % 60);
			}
			return time;
		}
		/**
		 * The option media panel currently expanded, and its audio start-time label.
		 */
		LinearLayout mMediaLayout;
		TextView mAudioStart;
		
		/**
		 * Passes every picture URL as a string array to the image viewer; a null or empty list
		 * does nothing.
		 */
		private void playPics(List<String> picts){
			if(picts != null && picts.size()>0){
				Intent intent = new Intent(mContext, ImageViewerActivity.class);
				String[] pics = new String[picts.size()];
				picts.toArray(pics);
				intent.putExtra("urls", pics);
				startActivity(intent);
			}
		}
		/**
		 * Moves the active source's seek bar and time label from the position and total the audio
		 * service broadcasts, read as milliseconds by transPosition.
		 */
		private class MyProgressBroadCastReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				long position = intent.getLongExtra("position", 0);
				long total = intent.getLongExtra("total", 0);
				// A zero total is skipped, which avoids dividing by zero; otherwise the long math
				// gives whole percents, so 30000 of 120000 is 25.
				if (total != 0) {
					int progress = (int) (position * 100 / total);
					if(isOutAudio){
						vote_audio_seekbar.setProgress(progress);
						vote_audio_seekbar.invalidate();
						vote_audio_start.setText(transPosition(position));
					}else {
						option_seekBar.setProgress(progress);
						option_seekBar.invalidate();
						mAudioStart.setText(transPosition(position));						
					}
				}
			}
		}
		/**
		 * Registers the progress listener for the package-specific progress broadcast; onDestroy
		 * unregisters it.
		 */
		@Override
		protected void onStart() {
			super.onStart();
			
			receiver = new MyProgressBroadCastReceiver();
			IntentFilter filter = new IntentFilter(
					VoteDetailActivity2.this.getPackageName()+".progress");
			registerReceiver(receiver, filter);
		}
		
		/**
		 * On playback completion, resets the active source's icon, seek bar and state, so the next
		 * tap sends PLAY and starts from the beginning.
		 */
		private class CompleteBroadCastReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context arg0, Intent arg1) {

				if(isOutAudio) {
					play = "";
					playing = false;
					vote_audio_left_img.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
					vote_audio_seekbar.setProgress(0);
				}else {

					option_audioLeftImage.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
					option_seekBar.setProgress(0);
					option_play = "";
					option_playing = false;
				}
				

			}
		}

		/**
		 * Unregisters both receivers and, when either player is marked as playing, clears the
		 * broadcast_play preference and stops the audio service before the base class tears down.
		 */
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
				Intent intent = new Intent(VoteDetailActivity2.this, BroadcastService.class);
				stopService(intent);
			}
			super.onDestroy();
		}
}
