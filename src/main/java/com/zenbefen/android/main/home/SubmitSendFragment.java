/*
 * Provides a form for submitting a contribution: text, up to three photos, one video or one audio
 * clip, an optional location and a phone number, filed under a category chosen from tabs. Category
 * tags and the quick-input phrases for the chosen tag are fetched over HTTP, and tapping a phrase
 * appends it to the text. Picked or captured media come back through onActivityResult and are
 * recorded in the shared fields picList, pathMap, videoUrl and recordUrl. Submitting runs checks,
 * asks for a phone number, then starts CThread, which posts everything as a multipart request.
 * Upload progress and the result reach the UI thread as Messages to the handler field, which also
 * resets isUploading.
 */
package com.zenbefen.android.main.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.MainTabActivity;
import com.zenbefen.android.main.ModuleBackEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.bean.SubmitTagBean;
import com.zenbefen.android.main.common.CEntity;
import com.zenbefen.android.main.common.HandlerImage;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.MyGridView;
import com.zenbefen.android.main.component.RecordButton;
import com.zenbefen.android.main.detail.WeatherActivity;
import com.zenbefen.android.main.listeners.CurrentLocationListener;
import com.zenbefen.android.main.loc.LocationUtil;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.user.base.ILoginCallBack;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.weather.WeatherView;
import com.zenbefen.android.widget.uikit.MMAlert;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.obdelin.pager.OnPageSelectListener;
import com.obdelin.pager.TabData;
import com.obdelin.pager.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment behind the contribution module; the ModuleData passed in its arguments drives the
 * action bar look and the URLs used for tags and shortcuts.
 */
public class SubmitSendFragment extends BaseSimpleFragment implements ModuleBackEvent{

    /**
     * Created when the fragment is constructed, so Runnables posted here from location callbacks
     * run on the main thread and may touch views.
     */
    protected Handler mHandler = new Handler();
    protected EditText mContentEt;
    protected ImageView mMicorBtn, mLocationImg;
    protected TextView mLocationText;
    protected RecordButton mRecordBtn;
    protected LinearLayout mSendBtn;
    protected ImageView mBackBtn;
    protected TextView mTitleTv;
    /**
     * Quick-input phrases for the current tag; replaced on each successful getSortCut response and
     * read by index when a grid cell is clicked.
     */
    private ArrayList<String> sortCuts;
    /**
     * Data id of the selected category tag; sent as sort_id, with "0" sent when it is empty.
     */
    protected String sortId;
    /**
     * Phone number taken from the dialog in showDialog; it is only set once isMobileNO accepts the
     * input.
     */
    protected String tel = "";
    /**
     * Local file path of the chosen video; an empty or null value means no video is attached.
     */
    protected String videoUrl;
    /**
     * Local file path of the recorded or picked audio; it shares the videofile part with the video
     * in the upload.
     */
    protected String recordUrl;
    /**
     * Latitude and longitude start empty and go back to empty when the location is removed, so the
     * upload then sends empty strings.
     */
    protected String latitude = "";
    protected String longitude = "";
    
    /**
     * Paths of attached photos in the order they were added; each one goes out as a photos[] part.
     */
    protected ArrayList<String> picList = new ArrayList<String>();
    /**
     * Maps a photo slot's view id to the path shown in it, so deleting a slot can remove the right
     * entry from picList and MySavePic can find a free slot.
     */
    protected Map<Integer, String> pathMap = new HashMap<Integer, String>();

    protected RelativeLayout mVideoLayout;
    protected ImageView mVideoPlayImg;

    protected ImageView videoImg, recordImg;
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
     * how to read the returned Intent.
     */
    protected final static int IMAGE_CODE = 21;
    protected final static int VIDEO_CODE = 22;
    protected final static int RECORD_CODE = 23;
    protected final static int IMAGE_CAPTURE_CODE = 11;
    protected final static int VIDEO_CAPTURE_CODE = 12;
    protected final static int RECORD_CAPTURE_CODE = 13;
    Cursor cursor;

    /**
     * True while a resolved address is shown; it makes the location icon toggle between asking to
     * remove the location and fetching a new one.
     */
    protected boolean location_is_add = false;

    /**
     * View ids assigned in getContentView and compared against in confirmDelete to decide which
     * attachment a deletion clears.
     */
    protected int RECORD_ID, VIDEO_ID, VIDEO_LAYOUT_ID;
    protected LinearLayout progress_layout;
    protected ProgressBar progressBar;
    protected TextView progressText;
    /**
     * Last upload percentage shown; reset to 0 whenever an upload finishes, succeeds or fails.
     */
    protected int progressNum = 0;
    /**
     * Byte length of the multipart body, set just before the request runs and used as the divisor
     * for progress percentages.
     */
    protected Long totalSize;
    /**
     * filepath holds the path of the photo being processed and is overwritten by each capture,
     * pick and save; fileDir is the storage folder that saved photos go into.
     */
    protected String filepath,fileDir;
    protected File dir;

    /**
     * Set when an upload thread starts and cleared by the handler on success or failure; while
     * true, onSubmitAction only shows a toast.
     */
    protected boolean isUploading = false;

    private ImageView picImg1;
    private ImageView picImg2;
    private ImageView picImg3;
    
    private TabLayout tabLayout;

    /**
     * When true, tag loading selects the tag with a fixed name instead of the first one; it starts
     * false.
     */
    private boolean isFromMobileTV = false;
    private final int MENU_INFO = 1;

    @Override
    public void back() {
    }

    @Override
    protected boolean isBelowActionBar() {
        return true;
    }

    private ArrayList<SubmitTagBean> tagList;
    WeatherView weather;
    private GridView mGridView;
    private ImageView mCameraBtn;
    private ImageView mVideoBtn;
	private ModuleData  moduelData;
    @Override
    protected View getContentView(LayoutInflater inflater) {
        // Inflated without a parent; the base class receives the returned view and places it.
        LinearLayout mContentView = (LinearLayout) inflater.inflate(R.layout.submit_send, null);
        tabLayout=(TabLayout)mContentView.findViewById(R.id.tab_layout);
		tabLayout.setTabStateList(ConfigureUtils.getTabTextColor(null));
		
		// Choosing a tab makes that tag's id the sort id and reloads the quick-input phrases for
		// it; the size check stops a position beyond the loaded tags from throwing.
		tabLayout.setPageSelectListener(new OnPageSelectListener() {
			
			@Override
			public void onPageSelect(int position) {
				if(tagList!= null && tagList.size() > position){
					sortId = tagList.get(position).getDataId();
					getSortCut(sortId);
				}
				// The tab indicator is moved even when no tag matches the position.
				tabLayout.updatePosition(position, true);
			}
		});
        ImageView cursor_underline = (ImageView) mContentView.findViewById(R.id.cursor_underline);
		// Clearing the drawable leaves only the configured background colour as the underline.
		cursor_underline.setBackgroundColor(ConfigureUtils.getUnderLineColor(null));
		cursor_underline.setImageDrawable(null);
        // Slots for photos, filled in this order by MySavePic; a slot is free when its view is
        // GONE and it has no entry in pathMap.
        imageIds = new int[] { R.id.submit_send_photo1, R.id.submit_send_photo2, R.id.submit_send_photo3 };
        RECORD_ID = R.id.submit_send_record;
        VIDEO_ID = R.id.submit_send_video;
        VIDEO_LAYOUT_ID = R.id.submit_send_video_layout;
        
        // Storage folder for recordings; created here if missing so the recorder can write into
        // it.
        dir = new File(StorageUtils.getPath(mContext));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mGridView=(MyGridView) mContentView.findViewById(R.id.submit_pager_gridview);
        
        mContentEt=(EditText) mContentView.findViewById(R.id.submit_content_edit);
        mCameraBtn = (ImageView) mContentView.findViewById(R.id.submit_send_photo_btn);
        mVideoBtn = (ImageView) mContentView.findViewById(R.id.submit_send_video_btn);
        mMicorBtn = (ImageView) mContentView.findViewById(R.id.submit_send_record_btn);//录音
        mRecordBtn = (RecordButton) mContentView.findViewById(R.id.submit_send_recordbtn_btn);//录音按钮
        mLocationImg = (ImageView) mContentView.findViewById(R.id.submit_send_location_img);
        mLocationText = (TextView) mContentView.findViewById(R.id.submit_send_location_text);
        
        picImg1=(ImageView)mContentView.findViewById(R.id.submit_send_photo1);
        picImg2=(ImageView)mContentView.findViewById(R.id.submit_send_photo2);
        picImg3=(ImageView)mContentView.findViewById(R.id.submit_send_photo3);
        
        videoImg = (ImageView) mContentView.findViewById(R.id.submit_send_video);
        recordImg = (ImageView) mContentView.findViewById(R.id.submit_send_record);
        
        mVideoLayout = (RelativeLayout) mContentView.findViewById(R.id.submit_send_video_layout);
        mVideoPlayImg = (ImageView) mContentView.findViewById(R.id.submit_send_video_play_btn);
        
        progressText = (TextView) mContentView.findViewById(R.id.submit_pager_loading_text);
        progressBar = (ProgressBar) mContentView.findViewById(R.id.submit_pager_loading_progress);
        progress_layout = (LinearLayout) mContentView.findViewById(R.id.submit_pager_loading_progress_layout);
        if (dir != null ) {
            // The recording path is fixed once, with a millisecond timestamp as the file name,
            // when the view is built.
            mRecordBtn.setSavePath(dir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".amr");
        }

        // Setup order: create the photo folder, try to get the location, load the tags, then
        // attach listeners; the views above must already be found because setListener and the
        // callbacks use them.
        changeFile();

        onGetLocation();

        getTagFromNet();

        setListener();
        return mContentView;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The arguments must hold a serializable ModuleData under "module"; it is stored before
    	// super.onCreateView so that later code reading moduelData finds it set.
    	moduelData = (ModuleData) getArguments().getSerializable("module");
    	return super.onCreateView(inflater, container, savedInstanceState);
    }
    
    
    
    @Override
    protected void initActionBar() {
    	// The left action view and the confirm menu depend on the app template name; for "tabbed"
    	// a module listed under more modules gets only a back icon and no confirm menu, otherwise
    	// a confirm icon plus either a back icon or a logo.
    	if("drawer".equals(ConfigureUtils.temp_name)){
				actionBar.setActionView(R.drawable.navbar_icon_modules_selector);
			
			actionBar.addMenu(1, R.drawable.navbar_icon_sure_selector);
		} else if ("magazine".equals(ConfigureUtils.temp_name) || "aihangzhou".equals(ConfigureUtils.temp_name)) {
			actionBar.setActionView(R.drawable.back_selector);
			actionBar.addMenu(1, R.drawable.navbar_icon_sure_selector);
		} else if("tabbed".equals(ConfigureUtils.temp_name)){
			if (ConfigureUtils.isMoreModule(moduelData.getModule_id())) {
				actionBar.setActionView(R.drawable.back_selector);
			}else{
				actionBar.addMenu(1, R.drawable.navbar_icon_sure_selector);
				if(ConfigureUtils.isAppModule(moduelData.getModule_id())){
					actionBar.setActionView(R.drawable.back_selector);
				}else{
					ImageView img = new ImageView(mActivity);
					// Logo width is 35 dip scaled by the configured margin percentage, with 5 dip
					// padding above and below.
					img.setLayoutParams(new RelativeLayout.LayoutParams(Util.toDip(35) * ConfigureUtils.navigate_magin_percent, ViewGroup.LayoutParams.MATCH_PARENT));
					img.setPadding(0, Util.toDip(5), 0, Util.toDip(5));
					img.setImageResource(R.drawable.daohanglogo);
					actionBar.setActionView(img);
				}
				
			}
		} else if ("wifisz".equals(ConfigureUtils.temp_name)) {
            actionBar.setActionView(R.drawable.back_selector);
            actionBar.addMenu(1, R.drawable.navbar_icon_sure_selector);
        }
		
		
		// A value of "1" asks for a logo in place of a title, except for app modules, which still
		// show text; the title text is the nav bar title or, if that is empty, the module name.
		if (moduelData.getShouldShowNavLogo().equals("1")) {
			 if(ConfigureUtils.isAppModule(moduelData.getModule_id())){
				 actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduelData.getNavBarTitle(), moduelData.getName()));
			 }else{
				 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.toDip(40) * ConfigureUtils.navigate_magin_percent, Util.toDip(40));
				 ImageView img = new ImageView(mContext);
				 img.setLayoutParams(params);
				 img.setImageResource(R.drawable.daohanglogo);
				 actionBar.setTitleView(img);
			 }
			
		}else {
			actionBar.setTitle(ConvertUtils.outFirstNotEmpty(moduelData.getNavBarTitle(), moduelData.getName()));
		}
		
		// The module's own colour string wins over the global nav bar colour when it is set.
		if (TextUtils.isEmpty(moduelData.getNavBarBackground())) {
			actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		}else{
			actionBar.setBackgroundColor(ConfigureUtils.parseColor(moduelData.getNavBarBackground()));
		}
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
    }
    
    @Override
    public void onMenuClick(int mid, View v) {
    	 // Menu id 1 is the confirm icon added in initActionBar and starts submission; id -2 hides
    	 // the keyboard and navigates away.
    	 switch (mid) {
         case -2:
         	Util.hideSoftInput(mContentEt);
         	// With the tab main activity, modules that are neither more nor app modules open the
         	// weather screen when weather is enabled and available; every other case asks the host
         	// activity, which must implement HomeEvent, to go home.
         	if(ConfigureUtils.getMainActivity().equals(MainTabActivity.class)){
					if(ConfigureUtils.isMoreModule(moduelData.getModule_id())||ConfigureUtils.isAppModule(moduelData.getModule_id())){
						((HomeEvent)getActivity()).toHome();
					}else {
						if (ConfigureUtils.showWeather && ConfigureUtils.isHasWeather()) {
							getActivity().startActivity(new Intent(getActivity(),
									WeatherActivity.class));
						} else {
							((HomeEvent)getActivity()).toHome();
						}
					}
					
				}else{
					((HomeEvent)getActivity()).toHome();
				}
         	
             break;
         case 1:
 			 // The access token is appended only when the user has one, so anonymous posts go to
 			 // the bare contribute URL.
 			 if(!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
 				sendUrl = ConfigureUtils.getModuleDataUrl("moduleapi_contribute","contribute","")+"&access_token="+Variable.SETTING_USER_TOKEN;
 			}else{
 				sendUrl = ConfigureUtils.getModuleDataUrl("moduleapi_contribute","contribute","");
 			}
         	// sendUrl is set before onSubmitAction, because CThread reads it when building the
         	// POST.
         	onSubmitAction();
         	break;
         }
    }
    protected void changeFile() {
        // Uses the application context so the folder can be resolved without this fragment's
        // context.
        fileDir = StorageUtils.getPath(MainApplication.getInstance());

        File file = new File(fileDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    protected void setListener() {
    	// Tapping the location icon calls onGetLocation again, which either offers to remove the
    	// current location or fetches a new one.
    	mLocationImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGetLocation();
            }
        });
    	
    	mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Appends the tapped phrase and a trailing space directly after the current text,
				// then moves the cursor to the end; with text "abc" and phrase "x" the field
				// becomes "abcx ".
				mContentEt.setText(mContentEt.getText().toString() + sortCuts.get(arg2) + " ");
                mContentEt.setSelection(mContentEt.getText().length());
			}
		});
    	mCameraBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Photos are capped at three because there are three preview slots; the toast text
				// says at most three images per submission.
				if(picList != null && picList.size() >= 3){
					showToast("为保证上传效率，每次提交仅限3张图片");
				}else{
					onUploadImageAction();
				}
				
				
			}
		});
    	mVideoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Video and audio are mutually exclusive: the picker opens only when neither path
				// is set, otherwise a toast says only one media attachment is allowed.
				if (TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(recordUrl)) {
	                onUploadVideoAction();
	            } else {
	            	showToast("为保证上传效率，每次提交仅限音频或视频一种流媒体附件");
	            }
				
			}
		});
        mMicorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(recordUrl)) {
                    onUploadRecordAction();
                } else {
                	showToast("为保证上传效率，每次提交仅限音频或视频一种流媒体附件");
                }
            }
        });
        // Returning true reports the long press as handled by this listener.
        mRecordBtn.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                return true;
            }
        });

        // When recording ends the path is stored, the mic icon comes back in place of the record
        // button, and the audio icon appears in the shared media area with the play overlay
        // hidden, since it is not a video.
        mRecordBtn.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            public void onFinishedRecord(String audioPath) {
                recordUrl = audioPath;
                mMicorBtn.setVisibility(View.VISIBLE);
                mRecordBtn.setVisibility(View.GONE);

                mVideoLayout.setVisibility(View.VISIBLE);

                Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.audio_2x);
                recordImg.setImageBitmap(handlerBitmap(b));
                recordImg.setVisibility(View.VISIBLE);
                mVideoPlayImg.setVisibility(View.GONE);
            }
        });

        // Each preview opens the same delete confirmation, keyed by the view id that confirmDelete
        // compares against.
        mVideoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            	confirmDelete(R.id.submit_send_video_layout);
            }
        });

        picImg1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDelete(R.id.submit_send_photo1);
            }
        });
        picImg2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	confirmDelete(R.id.submit_send_photo2);
            }
        });
        picImg3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	confirmDelete(R.id.submit_send_photo3);
            }
        });
        recordImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDelete(R.id.submit_send_record);
            }
        });
    }

    protected void onGetLocation() {
        // Acts as a toggle: with a location shown it asks to clear it, otherwise it starts a new
        // lookup.
        if (location_is_add) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(getString(R.string.delete_location));
            builder.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing resets the coordinates to empty strings, restores the off icon and
                    // clears the flag so the next tap fetches again.
                    latitude = "";
                    longitude = "";

                    mLocationImg.setImageResource(R.drawable.share_icon_location_off_2x);
                    mLocationText.setText("");
                    location_is_add = false;
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            // Progress dialog shown while locating; it can be dismissed by a tap outside and is
            // closed by both the fail and success callbacks.
            final Dialog dialog = ProgressDialog.show(mContext, null, getString(R.string.locationing));
            dialog.setCanceledOnTouchOutside(true);
            LocationUtil.getLocation(mContext, true, new CurrentLocationListener() {

                @Override
                public void onReceiveLocationFail() {
                    dialog.dismiss();
                }

                @Override
                public void onReceiveLocationSuccess(String latitude, String longitude) {
                    dialog.dismiss();
                    // Coordinates are kept only when longitude is non-empty; they are written both
                    // to the app-wide Variable values and to this fragment's fields used for the
                    // upload.
                    if (!TextUtils.isEmpty(longitude)) {
                        Variable.LNG = longitude;
                        Variable.LAT = latitude;
                        SubmitSendFragment.this.latitude = latitude;
                        SubmitSendFragment.this.longitude = longitude;
                    }
                }

                @Override
                public void onGetAccurateLocation(final List<String> addresses, String cityName) {
                    // The address list may arrive off the main thread, so the view update is
                    // posted through mHandler; only the first address is shown, and the location
                    // counts as added only when at least one address arrives.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (addresses != null && addresses.size() > 0) {
                                mLocationText.setText(addresses.get(0));
                                mLocationImg.setImageResource(R.drawable.share_icon_location_on_2x);
                                location_is_add = true;
                            }
                        }
                    });

                }

            });
        }
    }

    protected void confirmDelete(final int viewId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(getString(R.string.share_delete));
        builder.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// The view is hidden first; the branches then clear the matching stored path so
            	// the item is left out of the next upload.
            	findViewById(viewId).setVisibility(View.GONE);
               
                // The audio preview clears recordUrl; the video layout clears videoUrl and the
                // thumbnail inside it; any other id is treated as a photo slot.
                if (viewId == RECORD_ID) {
                    recordUrl = "";
                    ((ImageView) findViewById(RECORD_ID)).setImageBitmap(null);
                    dialog.dismiss();
                } else if (viewId == VIDEO_LAYOUT_ID) {
                    videoUrl = "";
                    ((ImageView) findViewById(VIDEO_ID)).setImageBitmap(null);
                    dialog.dismiss();
                } else {
                	((ImageView) findViewById(viewId)).setImageBitmap(null);
                	// The path is looked up through pathMap before the slot's entry is removed, so
                	// the same path is taken out of picList.
                	picList.remove(pathMap.get(viewId));
                	pathMap.remove(viewId);
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    protected void onUploadImageAction() {
        // Option 0 takes a photo with the camera into a timestamped file, option 1 picks an
        // existing image; results come back under IMAGE_CAPTURE_CODE or IMAGE_CODE.
        MMAlert.showAlert(mContext, getString(R.string.choose_pic), getResources().getStringArray(R.array.select_img_item), null, new MMAlert.OnAlertSelectId() {
            public void onClick(int whichButton) {
                switch (whichButton) {
                case 0:
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The output path is kept in the static imgPath because the camera app writes
                    // to it and onActivityResult reads it back under IMAGE_CAPTURE_CODE.
                    imgPath = StorageUtils.getPath(MainApplication.getInstance())
    				+ new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgPath)));
                    startActivityForResult(intent, IMAGE_CAPTURE_CODE);
                    break;
                case 1:
                    Intent choo = new Intent();
                    choo.setAction(Intent.ACTION_GET_CONTENT);
                    choo.setType("image/*");
                    choo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(choo, IMAGE_CODE);
                    break;
                }
            }
        });
    }
    /**
     * Static, so the capture path is shared by every instance of this class.
     */
    protected static String imgPath;
    protected void onUploadRecordAction() {
        // Option 0 shows the record button in place of the mic icon so the user can record
        // directly; option 1 asks another app for audio content and returns under RECORD_CODE.
        MMAlert.showAlert(mContext, getString(R.string.choose_record), getResources().getStringArray(R.array.select_micor_item), null, new MMAlert.OnAlertSelectId() {
            public void onClick(int whichButton) {
                switch (whichButton) {
                case 0:
                    mRecordBtn.setVisibility(View.VISIBLE);
                    mMicorBtn.setVisibility(View.GONE);
                    mRecordBtn.setLongClickable(true);
                    break;
                case 1:
                    Intent choo = new Intent();
                    choo.setAction(Intent.ACTION_GET_CONTENT);
                    choo.setType("audio/3ga");
                    choo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(choo, RECORD_CODE);
                    break;
                }
            }
        });
    }

    protected void onUploadVideoAction() {
        // Option 0 records with the camera, whose failure to start is caught and reported in a
        // toast; option 1 picks an existing video; both return a content Uri read in
        // onActivityResult.
        MMAlert.showAlert(mContext, getString(R.string.choose_video), getResources().getStringArray(R.array.select_img_item), null, new MMAlert.OnAlertSelectId() {
            public void onClick(int whichButton) {
                switch (whichButton) {
                case 0:
                    try {
                        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        // Quality 1 requests high-quality capture from the camera app.
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        startActivityForResult(intent, VIDEO_CAPTURE_CODE);
                    } catch (Exception e) {
                        Toast.makeText(mContext, getString(R.string.no_camera), 1000).show();
                    }
                    break;
                case 1:
                    Intent choo = new Intent();
                    choo.setAction(Intent.ACTION_GET_CONTENT);
                    choo.setType("video/*");
                    choo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(choo, VIDEO_CODE);
                    break;
                }
            }
        });
    }

    /**
     * Contribute endpoint set by onMenuClick before submission and read by CThread.
     */
    protected String sendUrl;

    protected void onSubmitAction() {
        // Checks run in order: an upload already running, no connection, empty trimmed text, login
        // required but missing token; only when all pass does the phone dialog appear.
        if (isUploading) {
            showToast(R.string.uploading);
        } else {
            String content = mContentEt.getText().toString().trim();
            if (!Util.isConnected()) {
                showToast(getResources().getString(R.string.no_connection));
            } else if (TextUtils.isEmpty(content)) {
                showToast(R.string.input_submit);
            } else if (ConfigureUtils.isHasUserCenter() && moduelData.getNeed_contribute_login() == 1 && TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					// The callback only clears the login screens and the stored callback; it does
					// not resubmit, so the user must tap confirm again after logging in.
					Variable.LOGIIN_CALLBACK = new ILoginCallBack() {
						@Override
						public void loginCallBack(Context c) {
							LoginActivity.clearLoginActivities();
	                        ILoginCallBack.clearLoginCallBack();
						}
					};
					startActivity(new Intent(mContext, LoginActivity.class));
            } else {
            		showDialog();
            }
        }
    }
    
    protected static boolean checkPHONE(String str) {
        // Accepts 11-digit numbers starting with 13 and any digit, 15 and a digit other than 4, or
        // 18 followed by 0 or 5 to 9; for example "13812345678" matches and "15412345678" does
        // not.
        String regex1 = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
        //验证电话
        return str.matches(regex1);
    }
    protected boolean isMobileNO(String mobiles) {
        // Empty or null input is rejected before the pattern check, since matches is called on the
        // string.
        if (TextUtils.isEmpty(mobiles))
            return false;
        return checkPHONE(mobiles);
    }

    protected void showDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.input_tel, null);
        final EditText et = (EditText) view.findViewById(R.id.input_tel_et);
        // Pre-fills the field with the stored user mobile and puts the cursor after it.
        if(!TextUtils.isEmpty(Variable.SETTING_USER_MOBILE)){
        	et.setText(Variable.SETTING_USER_MOBILE);
        	et.setSelection(Variable.SETTING_USER_MOBILE.length());
        }
        builder.setView(view).setTitle(getString(R.string.input_mobile)).setPositiveButton(getString(R.string.ok_label), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // An accepted number starts the upload thread and closes the dialog; a rejected
                // one shows a toast, and the upload does not start.
                tel = et.getText().toString();
                if (isMobileNO(tel)) {
                    Util.hideSoftInput(mContentEt);
                    new CThread().start();
                    isUploading = true;
                    dialog.dismiss();
                } else {
                    showToast(R.string.input_right_mobile);
                }
            }
        }).setNegativeButton(getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();

    }

    /**
     * Empty hook run after a successful upload and before the form is cleared; subclasses can
     * override it.
     */
    protected void upLoadSuccessCallBack() {

    }

    /**
     * Resets the form after a successful upload: text, media paths, photo list and slots, and the
     * audio and video previews; location, phone number and selected tag are kept.
     */
    private void clearView() {
        mContentEt.setText("");
        videoUrl = "";
        recordUrl = "";
        picList = new ArrayList<String>();
        pathMap.clear();
        picImg1.setImageBitmap(null);
        picImg1.setVisibility(View.GONE);
        picImg2.setImageBitmap(null);
        picImg2.setVisibility(View.GONE);
        picImg3.setImageBitmap(null);
        picImg3.setVisibility(View.GONE);
        recordImg.setImageBitmap(null);
        recordImg.setVisibility(View.GONE);
        videoImg.setImageBitmap(null);
        mVideoLayout.setVisibility(View.GONE);
        Util.hideSoftInput(mContentEt);
    }

    /**
     * Background thread that performs the whole upload and reports every outcome to the handler
     * field as a Message, never touching views directly.
     */
    public class CThread extends Thread {
        public HttpClient httpClient;

        @Override
        public void run() {
            try {
                httpClient = new DefaultHttpClient();
                HttpContext httpContext = new BasicHttpContext();
                HttpPost httpPost = new HttpPost(sendUrl);

                // Connection timeout of 1000 * 60 * 5 ms, that is 300000 ms or five minutes.
                httpClient.getParams().setParameter("http.connection.timeout", 1000 * 60 * 5);
                CustomMultipartEntity customMultipartEntity = new CustomMultipartEntity(new CEntity.ProgressListener() {
                    // Called from CountingOutputStream on this thread for each write; the
                    // percentage is the ratio times 100 truncated to int, so 512000 of 1024000
                    // bytes gives 50 and reaches the handler as what 2.
                    public void transferred(long num) {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = (int) (((float) num / (float) totalSize) * 100);
                        handler.sendMessage(msg);
                    }
                });

                // Parts are added in this order: video, each photo as photos[], audio, content,
                // sort_id, tel, latitude, longitude; video and audio both use the part name
                // videofile.
                if (!TextUtils.isEmpty(videoUrl)) {
                    FileBody videoBody = new FileBody(new File(videoUrl));
                    customMultipartEntity.addPart("videofile", videoBody);
                }

            	final List<File> files = new ArrayList<File>();
                for (String photoPath : picList) {
                        if (!TextUtils.isEmpty(photoPath)) {
                            FileBody photoBody = new FileBody(new File(photoPath));
                            customMultipartEntity.addPart("photos[]", photoBody);
                        }
                }
                  
                if (!TextUtils.isEmpty(recordUrl)) {
                    FileBody recordBody = new FileBody(new File(recordUrl));
                    customMultipartEntity.addPart("videofile", recordBody);
                }

                String content = mContentEt.getText().toString().trim();
                // Content is sent in UTF-8; the other string parts use the StringBody default
                // charset.
                StringBody contentBody = new StringBody(content, Charset.forName("UTF-8"));
                customMultipartEntity.addPart("content", contentBody);

                StringBody sortBody = new StringBody(TextUtils.isEmpty(sortId) ? "0" : sortId);
                customMultipartEntity.addPart("sort_id", sortBody);
                
                StringBody telBody = new StringBody(TextUtils.isEmpty(tel) ? "" : tel);
                customMultipartEntity.addPart("tel", telBody);

                StringBody latBody = new StringBody(latitude);
                customMultipartEntity.addPart("latitude", latBody);

                StringBody longBody = new StringBody(longitude);
                customMultipartEntity.addPart("longitude", longBody);

                // The length is read after all parts are added and before execute, because
                // progress callbacks during the send divide by it.
                totalSize = customMultipartEntity.getContentLength();
                
                
                httpPost.setEntity(customMultipartEntity);

                HttpResponse response = httpClient.execute(httpPost, httpContext);
                final String serverResponse = EntityUtils.toString(response.getEntity());
                // The response body is fully read into a string before the connection manager is
                // shut down.
                httpClient.getConnectionManager().shutdown();
                CEntity.CompleteListener listener = new CEntity.CompleteListener() {
                    @Override
                    public void complete() {
                    	try {
                            // A body containing "[{" is parsed as a JSON array, and success means
                            // its first object has a non-empty id; any other reply is treated as
                            // failure.
                            if (!TextUtils.isEmpty(serverResponse) && serverResponse.contains("[{")) {
                                JSONArray json = new JSONArray(serverResponse);
                                JSONObject tempObject = json.getJSONObject(0);
                                String id = JsonUtil.parseJsonBykey(tempObject, "id");
                                if (!TextUtils.isEmpty(id)) {
                					handler.sendEmptyMessage(0);
                				}else {
                					Message msg = new Message();
                                    msg.obj = getString(R.string.upload_fail);
                                    msg.what = 3;
                                    handler.sendMessage(msg);
								}
                            } else if(!TextUtils.isEmpty(serverResponse) && serverResponse.contains("ErrorCode") && serverResponse.contains("ErrorText")){
                            	final JSONObject object = new JSONObject(serverResponse);
                                final String errorCode = JsonUtil.parseJsonBykey(object,"ErrorCode");
                                final String errorText = JsonUtil.parseJsonBykey(object,"ErrorText");
                            	Message msg = new Message();
                                if(!TextUtils.isEmpty(errorText)&&!errorText.equalsIgnoreCase("null")&&!errorText.equals("\"\"")){
                                	msg.obj = errorText;
                                }else if(!TextUtils.isEmpty(errorCode)){
                                	msg.obj = errorCode;
                                }else {
                                	msg.obj = getString(R.string.upload_fail);
								}
                                msg.what = 3;
                                handler.sendMessage(msg);
                            }else {
                            	Message msg = new Message();
                                msg.obj = getString(R.string.upload_fail);
                                msg.what = 3;
                                handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							// A malformed JSON reply still ends the upload through a what 3
							// message, so isUploading is reset.
							e.printStackTrace();
							Message msg = new Message();
                            msg.obj = getString(R.string.upload_fail);
                            msg.what = 3;
                            handler.sendMessage(msg);
						}
						 for(File file : files){
                         	if (file.exists()) {
                             	 file.delete(); 
   							}
                         }
                    }
                };
                
                // The listener is invoked directly on this thread right after the response
                // arrives.
                listener.complete();

            } catch (Exception e) {
                e.printStackTrace();
                // Network or I/O failures send what 1, which shows the generic failure toast.
                handler.sendEmptyMessage(1);
            }

        }
    }

    /**
     * Created with the fragment, so it runs on the main thread; what 0 is success, 1 is an
     * exception, 2 is a progress percent in arg1, 3 is a failure with its text in obj.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                progressNum = 0;
                progress_layout.setVisibility(View.GONE);
                showToast(R.string.upload_success);
                upLoadSuccessCallBack();
                clearView();
                // isUploading is cleared only after the form is cleared, so a new submit cannot
                // start against a half-reset form.
                isUploading = false;
                break;
            case 1:
                progressNum = 0;
                progress_layout.setVisibility(View.GONE);
                showToast(R.string.upload_fail);
                isUploading = false;
                break;
            case 2:
                progressNum = msg.arg1;
                // Progress messages make the bar visible and show the value both on the bar and as
                // text such as "50%".
                progress_layout.setVisibility(View.VISIBLE);
                progressBar.setProgress(progressNum);
                progressText.setText(progressNum + "%");
                break;
            case 3:
                progressNum = 0;
                progress_layout.setVisibility(View.GONE);
                // obj always holds a String for what 3, built in CThread from the server reply or
                // the generic failure text.
                showToast((String) msg.obj);
                isUploading = false;
                break;
            }
        }
    };

    private int columnNum = 0;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = null;
        ContentResolver cr = mContext.getContentResolver();
        // Cancelled or failed results are ignored, leaving the form unchanged.
        if (Activity.RESULT_OK == resultCode) {
            switch(requestCode){
            case IMAGE_CAPTURE_CODE: 
            	// The camera wrote to imgPath; the image is loaded reduced by HandlerImage and
            	// handed to MySavePic to be saved and placed in a slot.
            	filepath = imgPath;
				bitmap = HandlerImage.getSmallBitmap(filepath);
            	new MySavePic().execute(bitmap);
            	
            	break;
            case VIDEO_CAPTURE_CODE:
                if (data != null) {
                    // Both the media id and the file path are read: the path is what gets uploaded
                    // and the id is needed to fetch the thumbnail.
                    String[] filePath = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA };
                    Cursor cursor = cr.query(data.getData(), filePath, null, null, null);
                    cursor.moveToFirst();
                    String id = cursor.getString(cursor.getColumnIndex(filePath[0]));
                    videoUrl = cursor.getString(cursor.getColumnIndex(filePath[1]));
                    cursor.close();
                    long videoId = Long.parseLong(id);
                    // MINI_KIND asks MediaStore for the small thumbnail; it is scaled and rotated
                    // by handlerBitmap before it is shown with the play overlay.
                    Bitmap b = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
                    mVideoLayout.setVisibility(View.VISIBLE);
                    mVideoPlayImg.setVisibility(View.VISIBLE);
                    videoImg.setImageBitmap(handlerBitmap(b));
                }
                break;
            case RECORD_CAPTURE_CODE:
                if (data != null) {
                    Uri uri = data.getData();
                    String[] filePath = { MediaStore.Audio.Media.DATA };
                    // Only the file path column is read; the preview is the fixed audio icon, not
                    // derived from the file.
                    cursor = cr.query(uri, filePath, null, null, null);
                    cursor.moveToFirst();
                    recordUrl = cursor.getString(cursor.getColumnIndex(filePath[0]));
                    Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.audio_2x);
                    recordImg.setImageBitmap(handlerBitmap(b));
                    recordImg.setVisibility(View.VISIBLE);
                }
                break;
            case IMAGE_CODE:
                if (data != null) {
                    // Without a Uri the picker returned the image inline under the extras key
                    // "data"; with a Uri the file path is resolved and the image loaded reduced
                    // from it.
                    if (data.getData() == null) {
                        Object obj = data.getExtras().get("data");
                         bitmap = (Bitmap) obj;
                    } else {
            			try {
            				Uri uri = data.getData();
            				String[] filePath = { MediaStore.Images.Media.DATA };
            				cursor = cr.query(uri, filePath, null, null, null);
            				cursor.moveToFirst();
            				filepath = cursor.getString(cursor.getColumnIndex(filePath[0]));
            				bitmap = HandlerImage.getSmallBitmap(filepath);
            			} catch (Exception e) {
            				e.printStackTrace();
            			} finally {
            				// The field cursor is closed in finally even if reading the path
            				// throws.
            				if (cursor != null)
            					cursor.close();
            			}
                    }
                }
            	// Runs for both branches, so MySavePic receives whichever bitmap was obtained.
            	new MySavePic().execute(bitmap);
                break;
            case VIDEO_CODE:
                if (data != null) {
                    String[] filePath = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA };
                    Cursor cursor = cr.query(data.getData(), filePath, null, null, null);
                    cursor.moveToFirst();
                    String id = cursor.getString(cursor.getColumnIndex(filePath[0]));
                    videoUrl = cursor.getString(cursor.getColumnIndex(filePath[1]));
                    cursor.close();
                    long videoId = Long.parseLong(id);
                    // Same handling as a captured video: path from the Uri, thumbnail from the
                    // media id.
                    Bitmap  tmp_bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
                    mVideoLayout.setVisibility(View.VISIBLE);
                    mVideoPlayImg.setVisibility(View.VISIBLE);
                    videoImg.setImageBitmap(handlerBitmap(tmp_bitmap));
               }
                break;
            case RECORD_CODE:
                if (data != null) {
                    Uri uri = data.getData();
                    String[] filePath = { MediaStore.Audio.Media.DATA };
                    cursor = cr.query(uri, filePath, null, null, null);
                    cursor.moveToFirst();
                    recordUrl = cursor.getString(cursor.getColumnIndex(filePath[0]));
                    Bitmap recordBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.audio_2x);
                    recordImg.setImageBitmap(handlerBitmap(recordBitmap));
                    recordImg.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }

    
    private void getTagFromNet() {
    	 // Loads the category tags for this module's sign from its contribute_sort endpoint;
    	 // successful replies are also saved through Util.save.
    	 String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduelData.getSign(), "contribute_sort", "");
         fh.get(url, new AjaxCallBack<String>() {

             @Override
             public void onSuccess(String t, String url) {
                 if (!TextUtils.isEmpty(t)) {
                     Util.save(fdb, DBDetailBean.class, t, url);
                     try {
                         tagList = JsonUtil.getSubmitTag(t);
                         if (tagList != null && tagList.size() > 0) {
                    		 // The default is the first tag; with isFromMobileTV set, the first
                    		 // tag whose name equals the fixed label overrides it and the loop
                    		 // stops there.
                    		 columnNum = 0;
                        	 sortId = tagList.get(0).getDataId();
                        	 if(isFromMobileTV){
                        		 int l = tagList.size();
                        		 for(int i = 0 ;i < l;i++){
                        			 if("移动电视".equals(tagList.get(i).getName())){
                        				 columnNum = i;
                        				 sortId =  tagList.get(i).getDataId();
                        				 break;
                        			 }
                        		 }
                        	 }
                        	 // The hint always comes from the first tag's brief, whichever tag was
                        	 // chosen above.
                        	 mContentEt.setHint(tagList.get(0).getBrief());
                             // Tabs must be built before the shortcuts load; getSortCut then
                             // fetches phrases for the chosen sort id.
                             initRadioGroup();
                             getSortCut(sortId);
                         }
                     } catch (Exception e) {
                         e.printStackTrace();
                     }
                 }
             }

             @Override
             public void onFailure(Throwable t, String strMsg) {
                 if (Util.isConnected()) {
                	 showToast(R.string.error_connection);
                 } else {
                     showToast(R.string.no_connection);
                 }

                 // On failure, any tags kept from an earlier successful load are used again so the
                 // tabs and shortcuts still refresh.
                 if (tagList != null && tagList.size() > 0) {
                	 columnNum = 0;
                	 sortId = tagList.get(0).getDataId();
                	 if(isFromMobileTV){
                		 int l = tagList.size();
                		 for(int i = 0 ;i < l;i++){
                			 if("移动电视".equals(tagList.get(i).getName())){
                				 columnNum = i;
                				 sortId =  tagList.get(i).getDataId();
                				 break;
                			 }
                		 }
                	 }
                     initRadioGroup();
                     getSortCut(sortId);
                 }
             }
         });
    }

    private void initRadioGroup() {
    	// Each tag becomes a tab labelled with its name and carrying its data id; the tab order
    	// matches tagList, which onPageSelect relies on when it indexes by position.
    	List<TabData> tags = new ArrayList<TabData>();
    	for(SubmitTagBean bean : tagList){
    		tags.add(new TabData(bean.getName(), bean.getDataId()));
    	}
    	tabLayout.setTags(tags);
    }

    private void getSortCut(String id) {

        // The tag id is appended as an id query parameter to the module's contribute_fastinput
        // URL.
        String url = ConfigureUtils.getModuleDataUrl("moduleapi_"+moduelData.getSign(), "contribute_fastinput", "") + "&id=" + id;
        fh.get(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t, String url) {
                // A fresh list is made before parsing, so a reply without "[" or with an empty
                // array leaves no phrases rather than the previous tag's ones.
                sortCuts = new ArrayList<String>();
                try {
                    if (!TextUtils.isEmpty(t) && t.contains("[")) {
                        JSONArray array = new JSONArray(t);
                        int l = array.length();

                        for (int i = 0; i < l; i++) {
                        	sortCuts.add(array.getString(i));
                        }
                    }
                    // The label above the grid is made INVISIBLE rather than GONE when there are
                    // no phrases, so it still keeps its space in the layout.
                    if (sortCuts == null || sortCuts.size() == 0) {
                    	sortCuts = new ArrayList<String>();
                        findViewById(R.id.submit_pager_sort_text).setVisibility(View.INVISIBLE);
                    } else {
                        findViewById(R.id.submit_pager_sort_text).setVisibility(View.VISIBLE);
                    }
                    // Called on both the empty and non-empty paths so the grid always shows the
                    // current list; a JSON error skips this, leaving the old adapter in place.
                    getSortCutHandler();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg, String url) {
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                } else {
                    showToast(R.string.no_connection);
                }
            }

        });
    }


    public void getSortCutHandler() {
        // Each phrase becomes a one-entry map whose "sort_cut" value SimpleAdapter binds to the
        // item's text view.
        ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
        for (String s : sortCuts) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("sort_cut", s);
            data.add(map);
        }
        SimpleAdapter adapter = new SimpleAdapter(mContext, data, R.layout.submit_tag_item, new String[] { "sort_cut" }, new int[] { R.id.submit_tag_item_text });
        mGridView.setAdapter(adapter);
    }
    
    /**
     * 将图片缩放为缩略图尺寸并旋转，原图处理后回收
     */
    private Bitmap handlerBitmap(Bitmap bitmap){
		// Scales any input to 80 by 50 pixels and rotates it 30 degrees counter-clockwise; an 800
		// by 500 image gets factors 0.1 and 0.1.
		Bitmap newBitmap = null;
		try {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			float scaleWidth = ((float) 80 / w);
			float scaleHeight = ((float) 50 / h);
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			matrix.postRotate(-30);
			// Filtering is on for smoother scaling; the source is recycled afterwards, so a caller
			// must not use the passed bitmap again.
			newBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

			if (null != bitmap && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		} catch (Exception e) {
			// Any failure, including a null input bitmap, shows a toast saying the chosen photo
			// does not exist and returns null.
			showToast("你选择的照片不存在！");
			return null;
		}
		return newBitmap;
	}
	
	/**
	 * Saves a chosen or captured photo off the main thread, then places it in the first free photo
	 * slot on the main thread.
	 */
	protected class MySavePic extends AsyncTask<Bitmap, String, String>{
		  Bitmap bitmap = null;
			@Override
			protected String doInBackground(Bitmap... params) {
				bitmap =params[0]; 
				// The file name is a second-resolution timestamp in fileDir, and the shared
				// filepath field is overwritten so onPostExecute records this path.
				filepath = fileDir+ "/"+ new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".jpg";
				File file = new File(filepath);
				String data = "";
				try {
					FileOutputStream fout = new FileOutputStream(file.getPath());
					// JPEG at quality 80; the returned status string is not read by onPostExecute.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
					fout.flush();
					fout.close();
					data = "Handler Success";
				} catch (Exception e) {
					e.printStackTrace();
					data = "Handler Fail";
				}
				return data;
			}

			@Override
			protected void onPostExecute(String result) {
				// Slots are scanned in imageIds order and the first one that is hidden and has no
				// recorded path is filled; when all three are taken, nothing is added.
				for(int imgid : imageIds){
					ImageView imageview = (ImageView) findViewById(imgid);
					if(imageview.getVisibility() == View.GONE && pathMap.get(imgid) == null && !TextUtils.isEmpty(filepath)){
						// handlerBitmap recycles the saved bitmap, so compress in doInBackground
						// has to finish before this line runs.
						imageview.setImageBitmap(handlerBitmap(bitmap));
						imageview.setVisibility(View.VISIBLE);
						pathMap.put(imgid, filepath);
						picList.add(filepath);
						break;
					}
				}
			}  

		}
	
	
	/**
	 * Wraps the request output stream and reports the running total of bytes written after each
	 * write.
	 */
	public static class CountingOutputStream extends FilterOutputStream {

        /**
         * Receives cumulative totals, not per-write amounts.
         */
        private final CEntity.ProgressListener listener;
        //已上传的字节数
        private Long transferred;

        public CountingOutputStream(final OutputStream out, final CEntity.ProgressListener listener) {
            super(out);
            //进度条监听
            this.listener = listener;
            // The count starts at zero for each stream, so each new upload starts its progress
            // from zero.
            transferred = 0L;
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            // Bytes go to the wrapped stream first, so the reported count covers only data already
            // passed on; writes of 4096 and then 4096 bytes report 4096 and then 8192.
            out.write(buffer, offset, length);
            //告诉进度条监听器当前传输进度
            transferred = transferred + length;
            listener.transferred(transferred);
        }

        @Override
        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            // The single-byte path adds one so both write forms keep the same running total.
            transferred = transferred + 1;
            listener.transferred(transferred);
        }
    }


	/**
	 * Multipart entity that reports upload progress: only writeTo is changed, wrapping the output
	 * stream while parts and content length are handled by MultipartEntity.
	 */
	class CustomMultipartEntity extends MultipartEntity {

        private final CEntity.ProgressListener listener;

        /**
         * The three constructors mirror MultipartEntity's and only add the progress listener.
         */
        public CustomMultipartEntity(final CEntity.ProgressListener listener) {
            super();
            this.listener = listener;
        }

        public CustomMultipartEntity(final CEntity.ProgressListener listener, final HttpMultipartMode mode) {
            super(mode);
            this.listener = listener;
        }

        public CustomMultipartEntity(final CEntity.ProgressListener listener, HttpMultipartMode mode, final String boundary, final Charset charset) {
            super(mode, boundary, charset);
            this.listener = listener;
        }

        @Override
        public void writeTo(OutputStream outstream) throws IOException {
            // Every byte the superclass writes passes through the counting wrapper, so the
            // listener sees all parts, not only the files.
            super.writeTo(new CountingOutputStream(outstream, this.listener));
        }

    }
	 /**
	  * View ids of the three photo slots, set in getContentView; MySavePic depends on this order
	  * to fill slots.
	  */
	 protected int[] imageIds;
}
