/*
 * Runs a contribution screen. On create it reads the module settings from the intent and styles
 * the action bar and tab strip. It then loads a tag list from the module's contribute_sort
 * endpoint, shows it as tabs, and for the selected tag fetches quick-input phrases into a grid;
 * tapping a phrase appends it to the content field. The photo, video and record buttons enforce a
 * limit of three pictures and one audio-or-video clip, then hand off to upload actions in the base
 * class. The submit menu item builds the contribute URL, adding the access token when one is
 * stored, or goes through login first when the module requires it.
 */
package com.zenbefen.android.main.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.bean.DBDetailBean;
import com.zenbefen.android.main.bean.SubmitTagBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.MyGridView;
import com.zenbefen.android.main.component.RecordButton;
import com.zenbefen.android.main.share.ShareCallBack;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.user.base.ILoginCallBack;
import com.zenbefen.android.main.util.ButtonColorUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.obdelin.pager.OnPageSelectListener;
import com.obdelin.pager.TabData;
import com.obdelin.pager.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;

public class SubmitSendActivity extends SubmitSendBaseActivity {

	private GridView mGridView;
	private ImageView mCameraBtn, mVideoBtn;
	private ImageView picImg1, picImg2, picImg3;

	private ModuleData moduleData;

	/**
	 * Phrases for the current tag, in the same order as the grid's items, so a click position
	 * indexes straight into this list. It is replaced on each successful phrase fetch.
	 */
	private ArrayList<String> sortCuts;

	/**
	 * Reset to 0 on every tag load, and set to the index of the matched tag only when the name
	 * match below succeeds.
	 */
	private int columnNum = 0;
	/**
	 * When true, tag loading picks the tag whose name equals a fixed string instead of the first
	 * tag.
	 */
	private boolean isFromMobileTV = false;

	private TabLayout tabLayout;
	private ArrayList<SubmitTagBean> tagList;

	/**
	 * Id passed to addMenu and matched again in onMenuClick.
	 */
	private final int MENU_SUBMIT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.setActionView(R.drawable.navbar_icon_white_cancel_selector);

		// Every endpoint URL built in this class is derived from this module's sign.
		moduleData = (ModuleData) getIntent().getSerializableExtra(Variable.MODULE_DATE);
		actionBar.setBackgroundColor(ButtonColorUtil.getModuleNavBarColor(moduleData));
		actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);

		actionBar.setTitle(getString(R.string.submit));
		actionBar.addMenu(MENU_SUBMIT, R.drawable.navbar_icon_sure_selector);

		View convertView = getLayoutInflater().inflate(R.layout.submit_send, null);
		setContentView(convertView);
		tabLayout = (TabLayout) convertView.findViewById(R.id.tab_layout);
		tabLayout.setTabStateList(ConfigureUtils.getTabTextColor(moduleData));

		// Selecting a tab switches sortId and reloads that tag's phrases. The size check ignores
		// positions beyond the loaded tags, including before any tags have arrived.
		tabLayout.setPageSelectListener(new OnPageSelectListener() {
			@Override
			public void onPageSelect(int position) {
				if (tagList != null && tagList.size() > position) {
					sortId = tagList.get(position).getDataId();
					getSortCut(sortId);
				}
				tabLayout.updatePosition(position, true);
			}
		});

		ImageView cursor_underline = (ImageView) findViewById(R.id.cursor_underline);
		cursor_underline.setBackgroundColor(ConfigureUtils.getUnderLineColor(moduleData));
		cursor_underline.setImageDrawable(null);

		Intent intent = getIntent();
		if (intent == null) {
			finish();
		} else {
			// The three preview slots for attached pictures, kept in display order.
			imageIds = new int[] { R.id.submit_send_photo1, R.id.submit_send_photo2, R.id.submit_send_photo3 };
			// The directory is created before initView, because initView builds the recording save
			// path from it.
			dir = new File(StorageUtils.getPath(SubmitSendActivity.this));
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// initView must run before setListener, since the listeners attach to the views it
			// looks up.
			initView();
			onGetLocation();
			getTagFromNet();
			setListener();
		}
	}

	@Override
	protected void initView() {
		mGridView = (MyGridView) findViewById(R.id.submit_pager_gridview);
		mContentEt = (EditText) findViewById(R.id.submit_content_edit);

		mCameraBtn = (ImageView) findViewById(R.id.submit_send_photo_btn);
		mVideoBtn = (ImageView) findViewById(R.id.submit_send_video_btn);
		mMicorBtn = (ImageView) findViewById(R.id.submit_send_record_btn);
		mRecordBtn = (RecordButton) findViewById(R.id.submit_send_recordbtn_btn);
		mLocationImg = (ImageView) findViewById(R.id.submit_send_location_img);
		mLocationText = (TextView) findViewById(R.id.submit_send_location_text);

		picImg1 = (ImageView) findViewById(R.id.submit_send_photo1);
		picImg2 = (ImageView) findViewById(R.id.submit_send_photo2);
		picImg3 = (ImageView) findViewById(R.id.submit_send_photo3);
		videoImg = (ImageView) findViewById(R.id.submit_send_video);

		recordImg = (ImageView) findViewById(R.id.submit_send_record);
		mVideoLayout = (RelativeLayout) findViewById(R.id.submit_send_video_layout);
		mVideoPlayImg = (ImageView) findViewById(R.id.submit_send_video_play_btn);

		progressText = (TextView) findViewById(R.id.submit_pager_loading_text);
		progressBar = (ProgressBar) findViewById(R.id.submit_pager_loading_progress);
		progress_layout = (LinearLayout) findViewById(R.id.submit_pager_loading_progress_layout);

		if (dir != null) {
			// A millisecond timestamp names the file, so each opening of the screen records to a
			// new .amr path inside dir.
			mRecordBtn.setSavePath(dir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".amr");
		}
		changeFile();
	}

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		// Closes the screen without submitting.
		case -2:
			finish();
			break;
		case MENU_SUBMIT:
			// When a token is already stored, it is appended to the URL and the submission goes
			// ahead at once.
			if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
				sendUrl = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "contribute", "") + "&access_token=" + Variable.SETTING_USER_TOKEN;
				onSubmitAction();
			} else {
				// When login is required, this branch registers the callback and opens the login
				// screen. Submission happens from loginCallBack, and the token is read at that
				// point, after login has set it.
				if (moduleData.getNeed_contribute_login() == 1) {
					Variable.LOGIIN_CALLBACK = new ILoginCallBack() {
						@Override
						public void loginCallBack(Context context) {
							// The global callback is cleared before submitting, so a later login
							// will not trigger this submission again.
							LoginActivity.clearLoginActivities();
							sendUrl = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "contribute", "") + "&access_token=" + Variable.SETTING_USER_TOKEN;
							clearLoginCallBack();
							onSubmitAction();
						}
					};
					startActivity(new Intent(mContext, LoginActivity.class));
				} else {
					// The module does not require login, so the submission is sent without a
					// token.
					sendUrl = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "contribute", "");
					onSubmitAction();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void setListener() {
		super.setListener();
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Appends the phrase and a space, then moves the cursor to the end. arg2 indexes
				// sortCuts because the adapter was built from that list in the same order.
				mContentEt.setText(mContentEt.getText().toString() + sortCuts.get(arg2) + " ");
				mContentEt.setSelection(mContentEt.getText().length());
			}
		});

		mCameraBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null picList means nothing has been attached yet. Three pictures or more
				// blocks further picture uploads.
				if (picList != null && picList.size() >= 3) {
					showToast("为保证上传效率，每次提交仅限3张图片");
				} else {
					onUploadImageAction();
				}
			}
		});
		mVideoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Audio and video are mutually exclusive: a set videoUrl or recordUrl blocks both
				// this button and the microphone button.
				if (!TextUtils.isEmpty(videoUrl) || !TextUtils.isEmpty(recordUrl)) {
					showToast("为保证上传效率，每次提交仅限音频或视频一种流媒体附件");
				} else {
					onUploadVideoAction();
				}
			}
		});
		mMicorBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(videoUrl) || !TextUtils.isEmpty(recordUrl)) {
					showToast("为保证上传效率，每次提交仅限音频或视频一种流媒体附件");
				} else {
					onUploadRecordAction();
				}

			}
		});
		mRecordBtn.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Returning true consumes the long press, so no further long-click handling runs
				// on the record button.
				return true;
			}
		});
		mRecordBtn.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
			@Override
			public void onFinishedRecord(String audioPath) {
				// Storing the path in recordUrl blocks further audio or video attachments. The
				// screen then swaps back to the mic icon and shows the attachment area with an
				// audio image and no video play overlay.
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
		mVideoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each attachment preview asks for confirmation and passes its own view id, so one
				// delete routine can tell which slot to clear.
				confirmDelete(R.id.submit_send_video_layout);
			}
		});
		picImg1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				confirmDelete(R.id.submit_send_photo1);
			}
		});
		picImg2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				confirmDelete(R.id.submit_send_photo2);
			}
		});
		picImg3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				confirmDelete(R.id.submit_send_photo3);
			}
		});
		recordImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				confirmDelete(R.id.submit_send_record);
			}
		});
	}

	private void getTagFromNet() {
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "contribute_sort", "");
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String content, String url) {
				if (!TextUtils.isEmpty(content)) {
					// The raw response is stored through Util.save with the request URL, before
					// parsing.
					Util.save(fdb, DBDetailBean.class, content, url);
					try {
						tagList = JsonUtil.getSubmitTag(content);
						if (tagList != null && tagList.size() > 0) {
							columnNum = 0;
							// The first tag is the default selection unless the name match below
							// finds another.
							sortId = tagList.get(0).getDataId();

							if (isFromMobileTV) {
								int l = tagList.size();
								for (int i = 0; i < l; i++) {
									String str = "移动电视";
									if (str.equals(tagList.get(i).getName())) {
										columnNum = i;
										sortId = tagList.get(i).getDataId();
										break;
									}
								}
							}

							// The tabs are built before the phrase request, so the strip shows
							// even if that second request fails.
							initRadioGroup();
							getSortCut(sortId);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}


			@Override
			public void onFailure(Throwable throwable, String message) {
				// Only the toast differs: one message when a connection exists, another when it
				// does not.
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				} else {
					showToast(R.string.no_connection);
				}

				// Tags kept from an earlier successful load are used to rebuild the tabs. On a
				// first load tagList is still null, so nothing is shown.
				if (tagList != null && tagList.size() > 0) {
					columnNum = 0;
					sortId = tagList.get(0).getDataId();

					if (isFromMobileTV) {
						int l = tagList.size();
						for (int i = 0; i < l; i++) {
							String str = "移动电视";
							if (str.equals(tagList.get(i).getName())) {
								columnNum = i;
								sortId = tagList.get(i).getDataId();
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
		List<TabData> tags = new ArrayList<>();
		for (SubmitTagBean tagBean : tagList) {
			tags.add(new TabData(tagBean.getName(), tagBean.getDataId()));
		}
		tabLayout.setTags(tags);
	}

	private void getSortCut(String id) {
		// The tag's data id is passed as the id query parameter.
		String url = ConfigureUtils.getModuleDataUrl("moduleapi_" + moduleData.getSign(), "contribute_fastinput", "") + "&id=" + id;
		fh.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String content, String url) {
				// A fresh list replaces the old one on every success. A response without '['
				// leaves it empty instead of being parsed.
				sortCuts = new ArrayList<String>();
				try {
					if (!TextUtils.isEmpty(content) && content.contains("[")) {

						JSONArray array = new JSONArray(content);
						int l = array.length();
						for (int i = 0; i < l; i++) {
							sortCuts.add(array.getString(i));
						}
					}
					if (sortCuts != null && sortCuts.size() != 0) {
						findViewById(R.id.submit_pager_sort_text).setVisibility(View.VISIBLE);
					} else {
						sortCuts = new ArrayList<String>();
						// INVISIBLE keeps the label's space in the layout, so the grid does not
						// shift when a tag has no phrases.
						findViewById(R.id.submit_pager_sort_text).setVisibility(View.INVISIBLE);
					}
					// Rebuilds the grid adapter even for an empty list, which clears the previous
					// tag's phrases.
					getSortCutHandler();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg, String urlString) {
				// The previous phrases and grid stay as they were; only a toast is shown.
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				} else {
					showToast(R.string.no_connection);
				}

			}
		});
	}

	/**
	 * 处理常用评论
	 */
	public void getSortCutHandler() {
		ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
		for (String s : sortCuts) {
			// SimpleAdapter needs one map per row; the single key "sort_cut" is bound to the
			// item's text view.
			Map<String, String> map = new HashMap<String, String>();
			map.put("sort_cut", s);
			data.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(mContext, data, R.layout.submit_tag_item, new String[] { "sort_cut" }, new int[] { R.id.submit_tag_item_text });
		mGridView.setAdapter(adapter);
	}

	@Override
	protected Bitmap handlerBitmap(Bitmap bitmap) {
		try {
			int w = bitmap.getWidth();// 得到图片的宽，高
			int h = bitmap.getHeight();
			float scaleWidth = (float) 80 / w; // 宽缩放的比例
			float scaleHeight = (float) 50 / h;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight); // 缩小图片
			matrix.postRotate(-30);
			Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
			if (bitmap != null) {
				if (!bitmap.isRecycled())
					bitmap.recycle();
			}
			return resizeBitmap;
		} catch (Exception e) {
			showToast("你选择的照片不存在！");
		}
		return null;
	}


	@Override
	protected void upLoadSuccessCallBack(String score, String multiple) {
		// The score animation plays only for a non-empty score that is neither "false" nor "0";
		// for example, "5" shows it.
		if (!Util.isEmpty(score) && !TextUtils.equals("false", score) && !TextUtils.equals("0", score)) {
			ShareCallBack.showScoreAnimofCenterText(mContext, score, "", 0, true);
		}
	}
}
