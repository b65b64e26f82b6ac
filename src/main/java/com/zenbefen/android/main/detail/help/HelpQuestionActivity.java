/*
 * Lets a signed-in user compose a help request with text, an optional location, up to three
 * pictures and either one video or one audio clip, then posts it as one multipart request while
 * showing upload progress. onCreate binds views and listeners, fixes the category from intent
 * extras or fetches the account list, starts a location lookup, and opens the login screen when no
 * token is set. Attachments arrive through onActivityResult or the record button; pictures are
 * re-encoded as JPEG on a background task and placed in the first free slot, with their paths kept
 * in pathMap and pathList. Submitting checks the text and the connection, asks for a phone number,
 * then CThread reads the shared form fields, uploads them, and reports back to handler with
 * message codes 0 to 3, which run on the main thread.
 */
package com.zenbefen.android.main.detail.help;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseActivity;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.bean.HelpAccountBean;
import com.zenbefen.android.main.common.CEntity;
import com.zenbefen.android.main.common.HandlerImage;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.CustomToast;
import com.zenbefen.android.main.file.SharedPreferenceService;
import com.zenbefen.android.main.home.HelpFragment;
import com.zenbefen.android.main.listeners.CurrentLocationListener;
import com.zenbefen.android.main.loc.LocationUtil;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.HelpJsonParse;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.MyGridView;
import com.zenbefen.android.main.views.RecordButton;
import com.zenbefen.android.main.views.ResizeLayout;
import com.zenbefen.android.widget.uikit.MMAlert;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in the fields below; the dialogs and background tasks write to it, and CThread
 * reads it only when the upload starts.
 */
public class HelpQuestionActivity extends BaseActivity {
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the capture
	 * codes are for the camera and the other two are for the content pickers.
	 */
	private static final int IMAGE_CODE = 21;
	private static final int IMAGE_CAPTURE_CODE = 11;
	private static final int VIDEO_CAPTURE_CODE = 12;
	private static final int VIDEO_CODE = 22;
	
	/**
	 * MSG_RESIZE is the message type that resizeHandler handles, and BIGGER or SMALLER goes in
	 * arg1 to say whether the layout grew or shrank.
	 */
	private static final int MSG_RESIZE = 1;
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	
	/**
	 * Folder where MySavePic writes re-encoded pictures; changeFile sets it during initView, so it
	 * is ready before any picture result can arrive.
	 */
	private String fileDir;
	
	private RelativeLayout mHeader;
	private ImageView mCancleBtn, mSendBtn;
	
	private EditText mContentEt;
	private TextView mLocationBtn, mInputBtn;
	private ImageView mLocationImg, mInputImg, mCameraImg, mVideoImg, mAudioImg;
	private LinearLayout mLocationLayout, mInputLayout;
	private ScrollView mSendLayout;
	
	private MyGridView mGridView;
	
	private ListView mSortList;
	
	private RecordButton mRecordBtn;
	private ResizeLayout mResizeLayout;
	
	private LinearLayout mTagLayout;
	/**
	 * Phrases that a grid tap appends to the text; showTag only reveals the tag bar when this list
	 * has entries.
	 */
	private ArrayList<String> sortCuts = new ArrayList<String>();
	/**
	 * True once an address has been shown, which switches onGetLocation from fetching a location
	 * to confirming its removal.
	 */
	private boolean location_is_add = false;
	private boolean isShowInput = false;
	
	/**
	 * Coordinates stay empty until a location arrives and are sent unchanged in the multipart
	 * body; sortId and accountId are sent as "0" when empty.
	 */
	private String latitude = "", longitude = "";
	private String sortId = "", accountId = "";
	
	/**
	 * Paths of saved pictures in the order they were added, uploaded as photos[]; the camera
	 * button refuses new pictures once this list holds 3.
	 */
	private ArrayList<String> pathList = new ArrayList<String>();
	/**
	 * At most one of these is set, because both media buttons act only while both are empty;
	 * deleting the media slot clears both.
	 */
	private String videoUrl = "", audioUrl = "";
	
	/**
	 * Set right after CThread starts and cleared by handler on codes 0, 1 and 3, so onSubmitAction
	 * refuses a second submit while an upload is running.
	 */
	private boolean isUploading = false;
	private int progressNum = 0;
    private ProgressBar progressBar;
	private TextView progressText;
    /**
     * Byte length of the whole multipart body, stored before the request runs so the progress
     * listener has a divisor.
     */
    private Long totalSize;
    private LinearLayout progress_layout;
	
	/**
	 * The three picture slots, which onPostExecute scans in this order to find the first free one.
	 */
	private int[] imageIds = new int[]{R.id.submit_send_pic_1,R.id.submit_send_pic_2,R.id.submit_send_pic_3};
	/**
	 * Output file for a camera capture; it is set before the camera starts and read back in
	 * onActivityResult.
	 */
	private static String imgPath;
	
	private ImageView picImg1, picImg2, picImg3, picImg4, mVideoPlayImg;
	/**
	 * Maps a slot's view id to its file path, so deleting a slot removes the matching entry from
	 * pathList.
	 */
	private SparseArray<String> pathMap;
	/**
	 * Square thumbnail size of one fifth of Variable.WIDTH with 10px margins; for example, a width
	 * of 1080 gives 216 by 216.
	 */
	private LinearLayout.LayoutParams params;
	private RelativeLayout.LayoutParams params1;
	
	private RelativeLayout mVideoLayout;
	
	/**
	 * Instances opened without a login token; go2SubmitFragment finishes them.
	 */
	public static ArrayList<Activity> SUBMIT_LIST = new ArrayList<Activity>();
	
	private TextView mSortName;
	private LinearLayout mSortNameLayout;
	private Handler mHandler = new Handler();
	private String name = "";
	private PopupWindow mPop;
	private List<HelpAccountBean> sorts;
	
	/**
	 * -1 means no touch has been seen yet; the touch listener fills them from the first event it
	 * receives.
	 */
	private float mLastY = -1;
	private float mLastX = -1;
	/**
	 * Index in sorts of the chosen account; setSortData applies it again each time the popup
	 * opens.
	 */
	private int pos = 0;
	private String tel;
	
	private SharedPreferenceService mSharedPreferenceService;
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_question);
		
		pathMap = new SparseArray<String>();
		// Both layout params are built before initView, because initView applies params1 to
		// picImg4 and MySavePic later applies params to each filled slot.
		params = new LinearLayout.LayoutParams(Variable.WIDTH/5, Variable.WIDTH/5);
		params.setMargins(10, 10, 10, 10);
		
		params1 = new RelativeLayout.LayoutParams(Variable.WIDTH/5, Variable.WIDTH/5);
		params1.setMargins(10, 10, 10, 10);
		
		mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
		
		// The recording folder must exist before initView, which builds the record button's save
		// path from dir.
		dir = new File(StorageUtils.getPath(this));
		if(!dir.exists()){
			dir.mkdirs();
		}
		
		initView();
		
		sortId = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		accountId = getIntent().getStringExtra("account_id");
		
		// When all three extras are present, the category is fixed and the header tap is disabled.
		// If any extra is missing, the account list is fetched, its first entry becomes the
		// default, and the header opens the picker.
		if(!TextUtils.isEmpty(sortId) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(accountId)){
			mSortName.setText(ConvertUtils.outFirstNotEmpty(HelpFragment.moduleData.getNavBarTitle(), HelpFragment.moduleData.getName())+"• " + name);
			mSortNameLayout.setEnabled(false);
		}else{
			getColumn();
			mSortNameLayout.setEnabled(true);
		}
		
		// A location lookup starts at once, so a new form begins with the address already being
		// fetched.
		onGetLocation();
		
		// With no token, this instance is kept in SUBMIT_LIST and the login screen opens on top of
		// it, so go2SubmitFragment can close it later.
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			SUBMIT_LIST.add(this);
			showToast("请先登录");
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
		}
		
	}
	 
	 /**
	  * Finishes each non-null activity recorded in SUBMIT_LIST.
	  */
	 public static void go2SubmitFragment(){
			for(Activity activity : SUBMIT_LIST){
				if(activity != null){
					activity.finish();

				}
			}
		}
	 
	/**
	 * Binds every view first, then creates the storage folder, and only then installs the
	 * listeners, so no listener can run against an unbound field.
	 */
	private void initView(){
		mHeader = (RelativeLayout)findViewById(R.id.detail_header);
		mHeader.setBackgroundColor(ConfigureUtils.navBarBackground);
		mHeader.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);

		mCancleBtn = (ImageView)findViewById(R.id.submit_back_img);
		mSendBtn = (ImageView)findViewById(R.id.submit_send_img);
		
		mSendBtn.setBackgroundResource(R.drawable.user_update_selector);
		mCancleBtn.setImageResource(R.drawable.navbar_icon_cancel_selector);
		
		mContentEt = (EditText)findViewById(R.id.submit_send_content_tv);

		mLocationBtn = (TextView)findViewById(R.id.submit_send_location_btn);
		mLocationBtn.setText("插入位置");
		mLocationImg = (ImageView)findViewById(R.id.submit_send_location_img);
		mLocationLayout = (LinearLayout)findViewById(R.id.submit_send_location_layout);

		mInputBtn = (TextView)findViewById(R.id.submit_send_input_btn);
		mInputImg = (ImageView)findViewById(R.id.submit_send_input_img);
		mInputLayout = (LinearLayout)findViewById(R.id.submit_send_input_layout);

		mCameraImg = (ImageView)findViewById(R.id.submit_send_camera_img);
		mVideoImg = (ImageView)findViewById(R.id.submit_send_video_img);
		mAudioImg = (ImageView)findViewById(R.id.submit_send_audio_img);

		mTagLayout = (LinearLayout)findViewById(R.id.submit_send_input_tag_layout);
		mGridView = (MyGridView)findViewById(R.id.submit_send_tag_gv);
		mRecordBtn = (RecordButton)findViewById(R.id.submit_send_record_btn);
		progressBar = (ProgressBar)findViewById(R.id.send_upload_bar);
		progressText = (TextView)findViewById(R.id.send_progress_txt);
		progress_layout = (LinearLayout)findViewById(R.id.send_progress_layout);

		picImg1 = (ImageView)findViewById(R.id.submit_send_pic_1);
		picImg2 = (ImageView)findViewById(R.id.submit_send_pic_2);
		picImg3 = (ImageView)findViewById(R.id.submit_send_pic_3);
		picImg4 = (ImageView)findViewById(R.id.submit_send_pic_4);
		picImg4.setLayoutParams(params1);

		mVideoLayout = (RelativeLayout)findViewById(R.id.submit_send_video_layout);
		mResizeLayout = (ResizeLayout)findViewById(R.id.submit_send_resize_layout);
		mVideoPlayImg = (ImageView)findViewById(R.id.submit_send_video_play_btn);
		mSendLayout = (ScrollView)findViewById(R.id.submit_send_layout);

		mSortName = (TextView)findViewById(R.id.submit_header_sort_name);
		mSortNameLayout = (LinearLayout)findViewById(R.id.submit_center_layout);

		if(dir != null){
			// The file name comes from the current millisecond when initView runs, so every
			// recording in this instance uses the same path.
			mRecordBtn.setSavePath(dir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".amr");
		}

		changeFile();//建立外存储目录

		setListener();
	}
	 
	@SuppressLint("SimpleDateFormat")
	private void setListener(){
		
		// Records where the finger went down. On release, a vertical move smaller than 10 times
		// Variable.DESITY counts as a tap and hides the tag bar; for example, with DESITY 3 the
		// limit is 30px, so a 12px drift hides it. Returning false lets the ScrollView still
		// scroll.
		mSendLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(mLastY == -1){
					mLastY = event.getRawY();
				}
				if(mLastX == -1){
					mLastX = event.getRawX();
				}
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					mLastX = event.getRawX();
					mLastY = event.getRawY();
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					float yUp = event.getRawY();
					if(Math.abs(yUp - mLastY) < 10 * Variable.DESITY){
						hideTag();
					}
				}
				return false;
			}
		});
		
		mCancleBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				goBack();
			}
		});
		
		mSendBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onSubmitAction();
			}
		});
		
		mLocationLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onGetLocation();
			}
		});
		
		mInputLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				onShowInputTag();
			}
		});
		
		mVideoImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Opens the video chooser only when no video or audio is attached; otherwise a
				// toast explains that only one kind of media can be sent.
				if(TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(audioUrl)){
					onUploadVideoAction();
				}else{
					showToast("为保证上传效率，每次提交仅限音频或视频一种流媒体附件");
				}
			}
		});
		
		mAudioImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Swaps the audio icon for the record button; RecordButton does the recording and
				// reports back through the listener below.
				if(TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(audioUrl)){
					mRecordBtn.setVisibility(View.VISIBLE);
					mAudioImg.setVisibility(View.GONE);
					mRecordBtn.setLongClickable(true);
				}else{
					showToast("为保证上传效率，每次提交仅限音频或视频一种流媒体附件");
				}
			}
		});
		
		// Stores the recorded path and reuses the shared media slot with an audio image, hiding
		// the play overlay that only videos use.
		mRecordBtn.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {

			@Override
			public void onFinishedRecord(String audioPath) {
				audioUrl = audioPath;
				mAudioImg.setVisibility(View.VISIBLE);
				mRecordBtn.setVisibility(View.GONE);
				mVideoLayout.setVisibility(View.VISIBLE);
				picImg4.setBackgroundResource(R.drawable.audio_2x);
				mVideoPlayImg.setVisibility(View.GONE);
			}
		});

		// Consumes the long press by returning true, so no other long-click handling runs on the
		// record button.
		mRecordBtn.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
	
		mCameraImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Allows at most three pictures: option 0 starts the camera with a fixed output
				// file, and option 1 opens the image picker.
				if(pathList != null && pathList.size() >= 3){
					showToast("为保证上传效率，每次提交仅限3张图片");
				}else{
				
				MMAlert.showAlert(mContext, "选择图片", 
						getResources().getStringArray(R.array.select_img_item), null,
						new MMAlert.OnAlertSelectId() {
							
							@Override
							public void onClick(int whichButton) {
								
								switch (whichButton) {
								case 0:
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
									// Each capture gets a timestamped name in the storage path;
									// imgPath is static and read when the camera returns.
									imgPath = StorageUtils.getPath(MainApplication.getInstance()) + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())+".jpg";
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgPath)));
									startActivityForResult(intent, IMAGE_CAPTURE_CODE);
									break;
								case 1:
									Intent intent2 = new Intent();
							        intent2.setAction(Intent.ACTION_GET_CONTENT);
							        intent2.setType("image/*");
							        intent2.putExtra("return-data", true);
							        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							        startActivityForResult(intent2, IMAGE_CODE);
									break;
								}
							}
						});
			
			}
		}
		});
		
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Appends the tapped phrase and a space, then moves the cursor to the end so
				// typing continues after it.
				mContentEt.setText(mContentEt.getText().toString() + sortCuts.get(position) + " ");
				mContentEt.setSelection(mContentEt.getText().length());
			}
		});

		mVideoLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Tapping any attachment asks for confirmation before it is removed; confirmDelete
				// treats the media slot differently from picture slots.
				confirmDelete(R.id.submit_send_video_layout);
			}
		});
		
		picImg1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDelete(R.id.submit_send_pic_1);
			}
		});
		
		picImg2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDelete(R.id.submit_send_pic_2);
			}
		});
		
		picImg3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDelete(R.id.submit_send_pic_3);
			}
		});
		
		mResizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// A smaller height, which is what happens when the keyboard opens, becomes
				// SMALLER; the UI change is then handled in a later message on resizeHandler.
				int change = BIGGER;
				if (h < oldh) {
					change = SMALLER;
				}
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				resizeHandler.sendMessage(msg);
			}
		});
		
		mSortNameLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSortData();
			}
		});
	}
	
	/**
	 * Builds and shows the account popup. Opening it also reapplies the entry at pos to the header
	 * and sortId, but not to accountId. When sorts is null or empty, the popup opens with an empty
	 * list.
	 */
	private void setSortData(){
		View view = getLayoutInflater().inflate(R.layout.help_question_sort, null);
		mSortList = (ListView)view.findViewById(R.id.list_view);
		if(sorts != null && sorts.size() > 0){
			MyAdapter adapter =  new MyAdapter(sorts);
			mSortList.setAdapter(adapter);
			
			mSortName.setText(ConvertUtils.outFirstNotEmpty(HelpFragment.moduleData.getNavBarTitle(), HelpFragment.moduleData.getName())+ "• " + sorts.get(pos).getName()); 
			sortId = sorts.get(pos).getSort_id();

			// A pick updates the header, sortId, accountId and pos, and closes the popup.
			mSortList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (mPop != null) {
						mPop.dismiss();
					}
					HelpAccountBean bean = sorts.get(position);
					
					mSortName.setText(ConvertUtils.outFirstNotEmpty(HelpFragment.moduleData.getNavBarTitle(), HelpFragment.moduleData.getName()) + "• " + bean.getName());
					sortId = bean.getSort_id();
					accountId = bean.getId();
					pos = position;
					
				}
			});
		}
		mPop = new PopupWindow(view, Util.dip2px(this, 220), ViewGroup.LayoutParams.WRAP_CONTENT);
		mPop.setFocusable(true);
		mPop.setOutsideTouchable(true);
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.setAnimationStyle(R.style.popAnimation);
		mPop.update();
		// Centers the popup under the header: with a popup width of 660 and a header width of 400,
		// x is -330 + 200 = -130. The -20 y offset pulls it up 20px.
		int x = - mPop.getWidth() / 2 + mSortNameLayout.getWidth() / 2;
		mPop.showAsDropDown(mSortNameLayout,x,-20);
	}
	
	private void confirmDelete(final int viewId){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("确定要删除选中的附件吗？");
		builder.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	
		    	findViewById(viewId).setVisibility(View.GONE);
		    	// The media slot holds either a video or an audio clip, so removing it clears both
		    	// paths and resets both media buttons.
		    	if(viewId == R.id.submit_send_video_layout){
			    	audioUrl = "";
		    		videoUrl = "";
			    	
					((ImageView)findViewById(R.id.submit_send_pic_4)).setImageBitmap(null);
					mVideoImg.setBackgroundResource(R.drawable.button_camera_selector);
					mAudioImg.setBackgroundResource(R.drawable.button_camera_selector);
					dialog.dismiss();
		    	}else{
		    		((ImageView)findViewById(viewId)).setImageBitmap(null);
					// The path must be read from pathMap before the map entry is removed; in the
					// other order the lookup would return null and pathList would keep the path.
					pathList.remove(pathMap.get(viewId));
					pathMap.remove(viewId);
					
					// The camera icon is reset only once no pictures remain.
					if(pathList == null || pathList.size() <= 0){
						mCameraImg.setBackgroundResource(R.drawable.button_camera_selector);
					}
					dialog.dismiss();
		    	}
		    }
		});
		builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	dialog.dismiss();
		    }
		});
		builder.create().show();
	}
	
	/**
	 * Uses the same two-option list as pictures. Option 0 records a video at EXTRA_VIDEO_QUALITY
	 * 1, which is high quality, and shows a toast if starting the camera throws; option 1 opens
	 * the video picker.
	 */
	private void onUploadVideoAction(){
		MMAlert.showAlert(mContext, "选择视频",
				getResources().getStringArray(R.array.select_img_item), null,
				new MMAlert.OnAlertSelectId() {

					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							try {
							Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
							startActivityForResult(intent, VIDEO_CAPTURE_CODE);
							} catch (Exception e) {
								showToast("该设备没有相机");
							}
							break;
						case 1:
							Intent intent2 = new Intent();
							intent2.setAction(Intent.ACTION_GET_CONTENT);
							intent2.setType("video/*");
							intent2.putExtra("return-data", true);
							intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(intent2, VIDEO_CODE);
							break;
						}
					}
				});
	}
	
    @Override
    @SuppressLint("InlinedApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        ContentResolver cr = mContext.getContentResolver();
        Bitmap bitmap = null;
		// Only RESULT_OK results are handled; cancelled pickers and captures change nothing.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			// Resolves the picked uri to a file path through the DATA column and loads a reduced
			// bitmap from it. Without a uri, it takes the bitmap in the "data" extra. MySavePic
			// then writes a JPEG copy and fills a slot.
			case IMAGE_CODE:
				if (data != null) {
					if (data.getData() != null) {
						try {
							Uri uri = data.getData();
							String[] proj2 = {MediaStore.Images.ImageColumns.DATA};
							cursor = cr.query(uri, proj2, null, null, null);
							cursor.moveToFirst();
							filepath = cursor.getString(cursor.getColumnIndex(proj2[0]));
							bitmap = HandlerImage.getSmallBitmap(filepath);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
					} else {
						Object object = data.getExtras().get("data");
						bitmap = (Bitmap) object;
					}
				}
				new MySavePic().execute(bitmap);
				break;
				
			// The camera wrote to imgPath, so the bitmap is read back from that file.
			case IMAGE_CAPTURE_CODE:
				filepath = imgPath;
				bitmap = HandlerImage.getSmallBitmap(filepath);
				new MySavePic().execute(bitmap);
				break;
			// Reads the video's _ID and file path. A null cursor, no row, or a missing column ends
			// the case with nothing changed. The id gives a mini thumbnail for the media slot, and
			// videoUrl is the path that is uploaded later.
			case VIDEO_CODE:
				if (data != null) {
					String[] proj2 = {MediaStore.Video.VideoColumns._ID,MediaStore.Video.VideoColumns.DATA};
					Cursor cursor2 = cr.query(data.getData(), proj2, null, null, null);
					if (cursor2 == null || !cursor2.moveToFirst() || cursor2.getColumnIndex(proj2[0]) < 0 || cursor2.getColumnIndex(proj2[1]) < 0) {
						if (cursor2 != null) {
							cursor2.close();
						}
						break;
					}
	
					cursor2.moveToFirst();
	
					String videoID = cursor2.getString(cursor2.getColumnIndex(proj2[0]));
					videoUrl = cursor2.getString(cursor2.getColumnIndex(proj2[1]));
	
					cursor2.close();
	
					long id = Long.parseLong(videoID);
					Bitmap thumb = MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MINI_KIND, null);
	
					mVideoLayout.setVisibility(View.VISIBLE);
					mVideoPlayImg.setVisibility(View.VISIBLE);
					picImg4.setImageBitmap(thumb);
				}
				break;
			// Same lookup for a freshly recorded video: the file path goes to videoUrl and the
			// mini thumbnail to the media slot.
			case VIDEO_CAPTURE_CODE:
				if (data != null) {
					String[] proj2 = {MediaStore.Video.VideoColumns._ID,MediaStore.Video.VideoColumns.DATA};
					Cursor cursor2 = cr.query(data.getData(), proj2, null, null,null);

					cursor2.moveToFirst();

					String videoID = cursor2.getString(cursor2.getColumnIndex(proj2[0]));
					videoUrl = cursor2.getString(cursor2.getColumnIndex(proj2[1]));

					cursor2.close();

					long id = Long.parseLong(videoID);
					Bitmap thumb = MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MINI_KIND, null);

					mVideoLayout.setVisibility(View.VISIBLE);
					mVideoPlayImg.setVisibility(View.VISIBLE);
					picImg4.setImageBitmap(thumb);
				}
				break;
			default:
				break;
			}
		}
    }
    
    /*
	 * 求助账号列表
	 */
	private void getColumn() {
		// Asks for up to 1000 entries. On valid data, the first entry becomes the default category
		// and account; on failure, the header and ids stay as they were.
		String url = ConfigureUtils.getModuleDataUrl(
				"moduleapi_seekhelp", "seekhelp_account", "")+"&count=1000";
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t,String url) {
				if (!Util.isValidData(t)) {
					return;
				}
				sorts = HelpJsonParse.getAccountListData(t);
				if (sorts != null && sorts.size() > 0) {
					mSortName.setText(ConvertUtils.outFirstNotEmpty(HelpFragment.moduleData.getNavBarTitle(), HelpFragment.moduleData.getName()) + "• " + sorts.get(0).getName());
					sortId = sorts.get(0).getSort_id();
					accountId = sorts.get(0).getId();
				}

			};

			@Override
			public void onFailure(Throwable t, String strMsg) {
			}
		});
	}

	/**
	 * doInBackground writes the bitmap as a JPEG at quality 80 to fileDir under a timestamp name
	 * and stores that path in filepath. On error it clears filepath so onPostExecute fills no
	 * slot. The returned text is shown as a toast.
	 */
	@SuppressLint("SimpleDateFormat")
	class MySavePic extends AsyncTask<Bitmap, String, String>{

		Bitmap bitmap = null;
		
		@Override
		protected String doInBackground(Bitmap... params) {
			bitmap = params[0];
			String path = "";
			
			filepath = fileDir + "/" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+".jpg";
			File file = new File(filepath);
            try
            {
                FileOutputStream fout = new FileOutputStream(file.getPath());
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
                fout.flush();
                fout.close();
                path = "处理成功";
            }catch (Exception e){
               e.printStackTrace();
               path = "处理失败";
               filepath = "";
            }
			return path;
		}
		
		@Override
		protected void onPostExecute(String result){
			
			CustomToast.makeText(HelpQuestionActivity.this, result, Toast.LENGTH_SHORT).show();
			
			// Fills the first slot that is hidden and has no path, then stops, so each result uses
			// at most one slot; with slots 1 and 3 free, slot 1 is used. When all three are taken,
			// the picture is not shown or uploaded.
			int imgid;
			for(int id : imageIds){
				imgid = id;
				ImageView imageview = (ImageView)findViewById(imgid);
				if (imageview.getVisibility() == View.GONE && pathMap.get(id) == null && !TextUtils.isEmpty(filepath)){
					imageview.setImageBitmap(bitmap);
					imageview.setVisibility(View.VISIBLE);
					imageview.setLayoutParams(params);
					pathMap.put(id, filepath);
					pathList.add(filepath);
					break;
				}
			}
		}
	}

	/**
	 * Calls Util.showSoftInput and, 50 ms later, collapses the tag bar and resets the input button
	 * to its inactive style.
	 */
	private void hideTag(){

		Util.showSoftInput(mInputLayout);
		
		new Handler(){

			public void handleMessage(Message message){
				mTagLayout.setVisibility(View.GONE);
				mInputBtn.setTextColor(0xff666666);
				mInputImg.setImageResource(R.drawable.submit_icon_keyboard_off_2x);
				mInputLayout.setBackgroundResource(R.drawable.button_gray_selector);
				isShowInput = false;
			}
		}.sendEmptyMessageDelayed(0, 50);

	}

	/**
	 * Calls Util.hideSoftInput and, 500 ms later, marks the input button active; the tag bar
	 * itself appears only if sortCuts has entries.
	 */
	private void showTag(){
		
		Util.hideSoftInput(mInputLayout);
		new Handler(){

			public void handleMessage(Message message){
				mInputLayout.setBackgroundResource(R.drawable.button_sort_blue);
				mInputBtn.setTextColor(0xffffffff);
				mInputImg.setImageResource(R.drawable.submit_icon_keyboard_on_2x);
				isShowInput = true;
				if(sortCuts != null && sortCuts.size() > 0){
					mTagLayout.setVisibility(View.VISIBLE);
				}
			}
		}.sendEmptyMessageDelayed(0, 500);
	}
	
	private void onShowInputTag(){
		// isShowInput decides which way the toggle goes; hideTag, showTag and resizeHandler all
		// keep it in step with the button style.
		if(isShowInput){
			hideTag();
		}else{
			showTag();
		}
	}
	
	private void onGetLocation(){
		
		// With an address already shown, the button offers to remove it; confirming clears the
		// coordinates and restores the default label.
		if(location_is_add){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage("确定要删除地址信息吗？");
			builder.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	latitude = "";
			    	longitude = "";
			    	mLocationImg.setImageResource(R.drawable.submit_icon_location_off_2x);
			    	mLocationBtn.setText("插入位置");
			    	location_is_add = false;
			    	dialog.dismiss();
			    }
			});
			builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	dialog.dismiss();
			    }
			});
			builder.create().show();
			
		}else{
			
			// Otherwise it needs a connection, shows a progress dialog that a touch outside can
			// close, and asks LocationUtil for a position.
			if (!Util.isConnected()) {
				showToast(getResources().getString(R.string.no_connection));
			}else{
				
				final Dialog dialog = ProgressDialog.show(mContext, null, "正在定位,请稍后...");
				dialog.setCanceledOnTouchOutside(true);
				
				LocationUtil.getLocation(mContext, true, new CurrentLocationListener() {
					
					@Override
					public void onReceiveLocationSuccess(String la, String ln) {
						dialog.dismiss();
						// Coordinates are stored only when a longitude arrives, and they are also
						// copied to the app-wide Variable.LNG and Variable.LAT.
						if (!TextUtils.isEmpty(ln)) {
							Variable.LNG = ln;
							Variable.LAT = la;
							latitude = la;
							longitude = ln;
						}
					}
					
					@Override
					public void onReceiveLocationFail() {
						dialog.dismiss();
					}
					
					@Override
					public void onGetAccurateLocation(final List<String> addresses,  String cityName) {
						// The address callback is posted to mHandler; only a non-empty address
						// list shows its first entry and sets location_is_add, so coordinates can
						// be set without an address.
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if(addresses != null && addresses.size() > 0){
									mLocationBtn.setText(addresses.get(0));
									mLocationImg.setImageResource(R.drawable.submit_icon_location_on_2x);
									location_is_add = true;
								}
							}
						});
						
					}
				});
			
			}
		
		}
		
	} 
	
	public static boolean checkPHONE(String phoneNum){
	    
	    // Both patterns must match the whole string. The first takes 11 characters starting with
	    // 1, such as "13812345678". The second takes up to 4 digits, an optional hyphen, and 7 or
	    // 8 digits, such as "010-12345678" or "12345678".
	    String regex1 = "[1][3|4|5|8][\\d]{9}";
	    String regex2 = "\\d{0,4}-{0,1}\\d{7,8}";
	    return phoneNum.matches(regex1) || phoneNum.matches(regex2);
    }
	
	private boolean isMobileNO(String mobiles) {     

		// Empty input is rejected here, before checkPHONE runs the pattern match.
		if (TextUtils.isEmpty(mobiles)) {
			return false;
		} else {
			return checkPHONE(mobiles);
		}
	}
	
	private void showDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.input_tel, null);
		final EditText et = (EditText)view.findViewById(R.id.input_tel_et);
		// Pre-fills the number from Variable.SETTING_USER_MOBILE, or else from the "mobile" value
		// saved after the last valid entry.
		String mobile = mSharedPreferenceService.get("mobile", "");
		if(!TextUtils.isEmpty(Variable.SETTING_USER_MOBILE)){
			et.setText(Variable.SETTING_USER_MOBILE);
			et.setSelection(Variable.SETTING_USER_MOBILE.length());
		} else if(!TextUtils.isEmpty(mobile)){
			et.setText(mobile);
			et.setSelection(mobile.length());
		}
		builder.setView(view)
		.setTitle("请输入电话号码") 
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				tel = et.getText().toString();
				// A valid number is saved for next time, and then the upload thread starts. An
				// invalid one only shows a toast, and the dialog closes either way.
				if(isMobileNO(tel)){
					mSharedPreferenceService.put("mobile", tel);
					new CThread().start();
					isUploading = true;
				}else{
					showToast("请输入正确的电话号码");
				}
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	
	private void onSubmitAction(){
		
		// Checks run in order: no upload in progress, non-empty trimmed text, and a live
		// connection; only then does the phone dialog open.
		if(isUploading){
			showToast("正在上传,请稍后...");
			return;
		}
		
		String content = mContentEt.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			showToast("请输入求助内容");
			return;
		}
		if(!Util.isConnected()){
			showToast(getResources().getString(R.string.no_connection));
			return;
		}
		showDialog();
	}
	
	/**
	 * Sets fileDir to the storage path and creates the folder if it is missing.
	 */
	private void changeFile(){
		fileDir = StorageUtils.getPath(MainApplication.getInstance());
        File file = new File(fileDir);
        if(!file.exists()){
            file.mkdirs();
        }
	}
	
	/**
	 * Created while the activity is built on the main thread, so these cases run there. Code 0 is
	 * success and leaves the form, 1 is a failure that keeps the form, 2 carries a progress
	 * percentage in arg1, and 3 shows a server error from obj and leaves the form.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressNum = 0;
				progress_layout.setVisibility(View.GONE);
				showToast("上传成功");
				isUploading = false;
				goBack();
				break;
			case 1:
				progressNum = 0;
				progress_layout.setVisibility(View.GONE);
				showToast("上传失败");
				isUploading = false;
				break;
			case 2:
				progressNum = msg.arg1;
				progress_layout.setVisibility(View.VISIBLE);
				progressBar.setProgress(progressNum);
				progressText.setText(progressNum+"%");
				break;
			case 3:
				progressNum = 0;
				progress_layout.setVisibility(View.GONE);
				showToast((String) msg.obj);
				isUploading = false;
				goBack();
				break;
			}
		}
	};
	
	/**
	 * Runs the upload off the main thread and talks to the UI only through handler messages.
	 */
	class CThread extends Thread{

		public HttpClient httpClient;
		
		@Override
		public void run() {
			try {
				httpClient = new DefaultHttpClient();
				HttpContext httpContext = new BasicHttpContext();
				
				// The access token is added to the create URL as a query parameter.
				String url = ConfigureUtils.getModuleDataUrl(
						"moduleapi_seekhelp", "seekhelp_create", "")
						+ "&access_token=" + Variable.SETTING_USER_TOKEN;
				
				HttpPost httpPost = new HttpPost(url);
				CustomMultipartEntity customMultipartEntity = new CustomMultipartEntity(
						new CEntity.ProgressListener() {
							
							@Override
							public void transferred(long num) {
								Message msg1 = new Message();
								msg1.what = 2;
								// Turns the running byte count into a percentage of totalSize; for
								// example, 250000 of 1000000 bytes gives 25.
								msg1.arg1 = (int) ((int) ((num / (float) totalSize) * 100));
								handler.sendMessage(msg1);
							}
						});
				// The video and the recorded audio are both sent under the video[] field, and each
				// picture path is sent as a separate photos[] part.
				if(!TextUtils.isEmpty(videoUrl)){
					customMultipartEntity.addPart("video[]", new FileBody(new File(videoUrl)));
				}
				
				ArrayList<File> files = new ArrayList<File>();
				for(String photoPath : pathList){
					if(!TextUtils.isEmpty(photoPath)){
						customMultipartEntity.addPart("photos[]", new FileBody(new File(photoPath)));
					}
				}
				
				if(!TextUtils.isEmpty(audioUrl)){
					customMultipartEntity.addPart("video[]", new FileBody(new File(audioUrl)));
				}
				String content = mContentEt.getText().toString().trim();
				customMultipartEntity.addPart("title", new StringBody(content,
						Charset.forName("UTF-8")));
				// Missing category or account ids are sent as "0", and a missing phone number as
				// an empty string.
				customMultipartEntity.addPart("sort_id",new StringBody(TextUtils.isEmpty(sortId) ? "0" : sortId));
				customMultipartEntity.addPart("account_id",new StringBody(TextUtils.isEmpty(accountId) ? "0" : accountId));
				customMultipartEntity.addPart("tel",new StringBody(TextUtils.isEmpty(tel) ? "" : tel));
				customMultipartEntity.addPart("baidu_latitude",new StringBody(latitude));
				customMultipartEntity.addPart("baidu_longitude",new StringBody(longitude));
				
				// The length is read after every part is added and before execute, which is what
				// makes totalSize valid while the body is written.
				totalSize = customMultipartEntity.getContentLength();
				httpPost.setEntity(customMultipartEntity);
				HttpResponse response = httpClient.execute(httpPost, httpContext);
				final String serverResponse = EntityUtils.toString(response.getEntity());
				Log.d("wuxi", "serverResponse" + serverResponse);
				httpClient.getConnectionManager().shutdown();
				CEntity.CompleteListener completeListener = new CEntity.CompleteListener() {
					
					@Override
					public void complete() {
						// A response that contains both ErrorCode and ErrorText is parsed. The
						// ErrorCode value is used first, then ErrorText, and it is sent as code 3.
						// If the JSON cannot be parsed, the response is treated as success.
						if(!TextUtils.isEmpty(serverResponse) && 
								serverResponse.contains("ErrorCode") && 
								serverResponse.contains("ErrorText")){
							
							try {
								JSONObject obj = new JSONObject(serverResponse);
								String error = JsonUtil.parseJsonBykey(obj,"ErrorCode");
								if(TextUtils.isEmpty(error)){
									error = JsonUtil.parseJsonBykey(obj,"ErrorText");
								}
								Message msg = new Message();
								msg.obj = error;
								msg.what = 3;
								handler.sendMessage(msg);
								return;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						handler.sendEmptyMessage(0);
					}
				};
				completeListener.complete();
				for(File file2 : files){
					if(file2.exists()){
						file2.delete();
					}
				}
            } catch (Exception e) {
            	e.printStackTrace();
            	handler.sendEmptyMessage(1);
            }
		}
	}
	
    /**
     * Forwards each write to the wrapped stream and then reports the running byte total to the
     * listener.
     */
    public static class CountingOutputStream extends FilterOutputStream {

        private final CEntity.ProgressListener listener;
        private Long transferred;

        public CountingOutputStream(final OutputStream out,
                final CEntity.ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0L;
        }
        
        /**
         * Overriding the array form writes each chunk in one call, because FilterOutputStream's
         * default would send it one byte at a time through write(int).
         */
        @Override
        public void write(final byte[] b, final int off, final int len) throws IOException {
            out.write(b, off, len);
            this.transferred += len;
            this.listener.transferred(this.transferred);
        }

        @Override
        public void write(final int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred);
        }
        
    }
    
    
    /**
     * Wraps the output stream in writeTo, so every byte of the multipart body passes through
     * CountingOutputStream; the three constructors mirror those of MultipartEntity.
     */
    class CustomMultipartEntity extends MultipartEntity {
        private final CEntity.ProgressListener listener;

        public CustomMultipartEntity(final CEntity.ProgressListener listener) {
            super();
            this.listener = listener;
        }

        public CustomMultipartEntity(final CEntity.ProgressListener listener,
                final HttpMultipartMode mode) {
            super(mode);
            this.listener = listener;
        }

        public CustomMultipartEntity(final CEntity.ProgressListener listener, HttpMultipartMode mode,
                final String boundary, final Charset charset) {
            super(mode, boundary, charset);
            this.listener = listener;
        }

        @Override
        public void writeTo(final OutputStream outstream) throws IOException {
            super.writeTo(new CountingOutputStream(outstream, this.listener));
        }
    }

    private Handler resizeHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case MSG_RESIZE:
				// 布局变小（软键盘弹出）时收起标签栏
				if (msg.arg1 != BIGGER) {
					mTagLayout.setVisibility(View.GONE);
					mInputBtn.setTextColor(0xff666666);
					mInputImg.setImageResource(R.drawable.submit_icon_keyboard_off_2x);
					mInputLayout.setBackgroundResource(R.drawable.button_gray_selector);
					isShowInput = false;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * dir holds audio recordings; filepath is shared by onActivityResult and MySavePic; cursor is
	 * used by the picture lookup.
	 */
	private File dir;
	private String filepath;
	Cursor cursor;
	
	/**
	 * Feeds the account popup. getItem and getItemId return placeholders because the click
	 * listener reads sorts by position directly.
	 */
	private class MyAdapter extends BaseAdapter {
		
		private List<HelpAccountBean> list;
		public MyAdapter(List<HelpAccountBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new row for every call and ignores convertView; each row is 220dp wide to
			// match the popup and 30dp tall, showing the name in white 16sp text on a single
			// centered line.
			LinearLayout layout = new LinearLayout(HelpQuestionActivity.this);
			TextView text = new TextView(HelpQuestionActivity.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(mContext, 220), Util.dip2px(mContext, 30));
			text.setGravity(Gravity.CENTER);
			text.setTextColor(Color.parseColor("#ffffff"));
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			text.setSingleLine(true);
			layout.addView(text,params);
			HelpAccountBean bean = list.get(position);
			text.setText(bean.getName());
			return layout;
		}
	}

}
