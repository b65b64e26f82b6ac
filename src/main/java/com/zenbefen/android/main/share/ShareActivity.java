/*
 * Shows a grid of sharing targets and sends text, a link and an optional image to the one the user
 * taps. onCreate reads the share data from the launching intent, fills in defaults, builds the
 * target list from configuration, starts an image download and wires the grid, editor and buttons.
 * Each target is an inner IShare subclass: tapping one either sends at once or, after optional
 * authorization, opens the editor whose submit button calls that target's send. Targets report
 * back through the ShareListener methods and onResponse, which post codes to shareHandler so that
 * notifications and finish() run on the main thread.
 */
package com.zenbefen.android.main.share;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.common.Constants;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.InjectByName;
import com.zenbefen.android.main.util.Injection;
import com.zenbefen.android.main.util.Util;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import com.zenbefen.android.jmtv.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Acts as the ShareListener passed to every target and as the response handler for the Weibo share
 * SDK, so all share outcomes funnel back into this activity.
 */
public class ShareActivity extends Activity implements IShare.ShareListener, IWeiboHandler.Response {
	/**
	 * Message codes sent to shareHandler; START_SHARE keeps the activity open, and the other three
	 * end with a notification and finish().
	 */
	private static final int CANCEL_SHARE = 3;
	private static final int FAIL_SHARE = 2;
	/**
	 * Comma-separated permission scope names kept as one public string.
	 */
	public static final String SCOPE = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo";
	private static final int START_SHARE = 0;
	private static final int SUCCESS_SHARE = 1;

	@InjectByName
	private GridView grid;
	@InjectByName
	private ImageView share_close_btn;
	@InjectByName
	private View pop_layout_plat, pop_layout_input;
	@InjectByName
	private ImageView share_location_img, share_img, share_submit_btn;
	@InjectByName
	private TextView share_location_text, share_title, cancel_btn,
			input_tips;
	@InjectByName
	private EditText comment_share_input_et;

	/**
	 * Targets in the order initPlats added them; grid positions index directly into this list.
	 */
	private ArrayList<IShare> plats = new ArrayList<IShare>();
	/**
	 * Maps a target's display name to its grid position, filled on each tap so SinaAuthListener
	 * can find the same target again after authorization.
	 */
	private Map<String, Integer> plat_map = new HashMap<String, Integer>();

	private String content = "";
	private String content_url = "";
	private String img_url = "";
	private String img_path = "";
	private String title = "";
	/**
	 * Static so getModule can be read without an instance; each onCreate overwrites it with the
	 * latest intent's "module" extra.
	 */
	private static String module="";
	public FinalHttp fh;
	public QQAuth mQQAuth;
	private Tencent mTencent;

	/**
	 * Character budget used both for trimming the default title in onCreate and for the counter
	 * shown by cacul.
	 */
	private final int MAX_LENGTH=140;
	private boolean over_max_length=false;
	/**
	 * True while the editor panel is showing; onTouchEvent only closes the activity when this is
	 * false.
	 */
	private boolean isEditing = false;

	
	/**
	 * Returns the module extra of the most recently created instance, or "" if none has been
	 * created yet.
	 */
	public static String getModule(){
		return module;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);

		// Injection must run after setContentView so the @InjectByName fields can be looked up in
		// the inflated layout.
		Injection.init(this);
		fh = Util.getFinalHttp();
		content = getIntent().getStringExtra("content");
		content_url = getIntent().getStringExtra("content_url");
		img_url = getIntent().getStringExtra("pic_url");
		img_path = getIntent().getStringExtra("pic_path");
		title = getIntent().getStringExtra("title");
		module = getIntent().getStringExtra("module");
		Util.log("content:"+content);
		Util.log("content_url:"+content_url);
		Util.log("img_url:"+img_url);
		Util.log("img_path:"+img_path);
		Util.log("title:"+title);

		// Fallbacks so later string building and the SDK bundles never see null for the URL, image
		// URL or title.
		if (TextUtils.isEmpty(content_url))
			content_url = Variable.SHARE_URL_DEFAULT;
		
		if (TextUtils.isEmpty(img_url))
			img_url = "";

		if (TextUtils.isEmpty(title))
			title = getString(com.caldroid.R.string.app_name);

		// With no content supplied, builds one line from title, URL, image URL and the configured
		// client name, trimming the title to fit MAX_LENGTH.
		if (TextUtils.isEmpty(content)){
			String shareByUser=ConfigureUtils.getShareClientName();
			
			// Example: client name of 10 chars, URL of 30 and no image URL gives len =
			// 140-10-30-0-5 = 95, so a longer title is cut to 94 chars; a negative len cuts it to
			// "".
			int len=MAX_LENGTH-shareByUser.length()-content_url.length()-img_url.length()-5;
			if(!TextUtils.isEmpty(title)&&title.length()>len){
				title=title.substring(0, Math.max(0, len-1));
			}
			content = title+" "+(TextUtils.isEmpty(content_url)?"":content_url+" ")+
					(TextUtils.isEmpty(img_url)?"":img_url+" ")+shareByUser;
			}
		else
			try {
				// Splits on the share_frome text and re-inserts the URL before it; if that text is
				// absent, contentarr has one element, contentarr[1] throws, and the catch just
				// appends the URL.
				String[] contentarr = content.split(getString(R.string.share_frome));
				content = contentarr[0]+(TextUtils.isEmpty(content_url)?"":content_url+" ")+" "+getString(R.string.share_frome)+contentarr[1];
			} catch (Exception e) {
				content = content+" "+(TextUtils.isEmpty(content_url)?"":content_url+" ");
			}
		// Order matters: the list must be filled before initView attaches the adapter, and
		// displayImg may later replace img_path asynchronously.
		initPlats();
		displayImg();
		initView();
		isEditing = false;
		setLayoutparams();


		if (savedInstanceState != null && mWeiboShareAPI != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}

	}

	/**
	 * Created with the no-argument constructor during construction on the main thread, so messages
	 * sent from SDK callbacks or worker threads are handled on the UI thread.
	 */
	public Handler shareHandler=new Handler() {

		@Override
		public void handleMessage(Message msg) {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); 
			String str="";
			switch (msg.what) {
			case SUCCESS_SHARE:
				str="分享成功";
				ShareCallBack.shareCallBack(ShareActivity.this, module);
				break;
			case FAIL_SHARE:
				str="分享失败";
				break;
			case CANCEL_SHARE:
				str="分享取消";
				break;
			// Posts an ongoing notification with id 11 and returns without finishing, so the
			// activity stays up while the target works.
			case START_SHARE:
				Notification noti = new Notification(io.vov.vitamio.R.drawable.ic_launcher, "正在分享...", System.currentTimeMillis());
				Intent notificationIntent = new Intent(ShareActivity.this,ShareActivity.class);
				PendingIntent pi = PendingIntent.getActivity(ShareActivity.this, 0, notificationIntent,0);
				noti.setLatestEventInfo(ShareActivity.this, getString(R.string.shareing), "", pi);
				mNotificationManager.notify(11, noti);
				return;

			}
			// Success, failure, cancel and any unlisted code reach here; an unlisted code leaves
			// str empty. The notification reuses id 11 so it replaces the START_SHARE one.
			Notification noti = new Notification(io.vov.vitamio.R.drawable.ic_launcher, str, System.currentTimeMillis());
			Intent notificationIntent = new Intent(ShareActivity.this,ShareActivity.class);
			PendingIntent pi = PendingIntent.getActivity(ShareActivity.this, 0, notificationIntent,0);
			noti.setLatestEventInfo(ShareActivity.this, str, "", pi);
			if(mNotificationManager==null)mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); 
			mNotificationManager.notify(11, noti);
			if(mNotificationManager!=null)mNotificationManager.cancel(11);
			finish();
		}
	};

	/**
	 * The Weibo client returns its result through a new intent; handing it to the share API leads
	 * to onResponse on this activity.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mWeiboShareAPI!=null) {
			mWeiboShareAPI.handleWeiboResponse(intent, this);
		}
	}

	/**
	 * Stretches the window to the full display width.
	 */
	private void setLayoutparams() {
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = display.getWidth();
		getWindow().setAttributes(lp);
	}

	/**
	 * A touch that reaches the activity itself closes it, but only while the platform grid is
	 * showing, so touches in the editor panel don't discard typed text.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!isEditing)finish();
		return true;
	}


	/**
	 * Each configured key adds one target, and the order of these checks is the order of icons in
	 * the grid.
	 */
	private void initPlats() {
		if (ConfigureUtils.share_plat.contains("sina")){
			SinaWeibo sinaWeibo = new SinaWeibo(this);
			plats.add(sinaWeibo);
		}
		if (ConfigureUtils.share_plat.contains("tenXun")){
			TencentWeibo tencentWeibo = new TencentWeibo(this);
			plats.add(tencentWeibo);
		}

		
		if (ConfigureUtils.share_plat.contains("message")){
			SMS sms = new SMS(this);
			plats.add(sms);
		}
		if (ConfigureUtils.share_plat.contains("email")){
			Email email = new Email(this);
			plats.add(email);
		}
		if (ConfigureUtils.share_plat.contains("qq")){
			QQ qq = new QQ(this);
			plats.add(qq);
		}
		if (ConfigureUtils.share_plat.contains("qqZone")){
			QQZone qqzone = new QQZone(this);
			plats.add(qqzone);
		}
		if (ConfigureUtils.share_plat.contains("weiXinFriend")){
			WeiXin weiXin = new WeiXin(this);
			plats.add(weiXin);
		}
		if (ConfigureUtils.share_plat.contains("weiXinTimeline")){
			WeiXinMoments weiXinMoments = new WeiXinMoments(this);
			plats.add(weiXinMoments);
		}
		
	}

	private void initView() {

		// getItem and getItemId return placeholders; the click listener reads plats by position
		// instead.
		grid.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses recycled cells and only inflates pop_window_item when none is offered.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.pop_window_item, null);
				}

				ImageView img = (ImageView) convertView
						.findViewById(R.id.item_img);
				TextView name = (TextView) convertView
						.findViewById(R.id.item_name);
				IShare share = plats.get(position);
				img.setImageResource(share.getIcon());
				name.setText(share.getName());
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return plats.size();
			}
		});

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				final IShare iShare = plats.get(position);
				// Records the position before any auth starts, since auth callbacks later look it
				// up by name.
				plat_map.put(iShare.getName(), position);
				iShare.setShareListener(ShareActivity.this);
				// The Weibo target always creates and registers a fresh share API and opens the
				// editor; its send depends on mWeiboShareAPI set here.
				if (iShare.getName().equals(
						getString(R.string.sina_plat))) {//微博
					mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(ShareActivity.this, Constants.SINA_SUNSUMER_KEY);
					mWeiboShareAPI.registerApp();
					showShareView(iShare);
					
				} else {
					// Targets that return true from both checks send the prepared content
					// immediately; a valid session without a third-party app goes to the editor;
					// an invalid session authorizes first.
					if (iShare.isSessionValid()) {
						if (iShare.byThirdApp())
							iShare.send(ShareActivity.this.content, "", "", null,img_path);
						else
							showShareView(iShare);
					} else{
							iShare.auth(new IShare.AuthListener() {

								@Override
								public void onComplete() {
									showToast("授权成功");
									showShareView(iShare);
								}

								@Override
								public void onCancel() {
									showToast("授权取消");
								}

								@Override
								public void onFail() {
									showToast("授权失败");
								}
							}, false);
					}
				}
			}
		});

		// Returns to the grid without finishing, so the user can pick another target with the same
		// content.
		share_close_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pop_layout_plat.setVisibility(View.VISIBLE);
				pop_layout_input.setVisibility(View.GONE);
				isEditing = false;
			}
		});

		// Recomputes the counter on every edit, including the setText call in showShareView.
		comment_share_input_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				cacul();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Replaces the submit listener on each call, so submit always sends to the target most
	 * recently opened in the editor.
	 */
	private void showShareView(final IShare iShare) {
		setText();
		isEditing = true;
		pop_layout_plat.setVisibility(View.GONE);
		pop_layout_input.setVisibility(View.VISIBLE);
		share_submit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Sends whatever is in the editor after trimming and stores it in content; lat
					// and lon go out as "0".
					content = comment_share_input_et.getText().toString().trim();
					iShare.send(content, "0", "0", null,img_path);
				}
		});
	}
	
	/**
	 * Shows characters left, or characters over, against the 140 limit; e.g. 120 chars shows 20 in
	 * dark grey, 150 chars shows 10 in red.
	 */
	private void cacul() {
		
		String mText=comment_share_input_et.getText().toString();
		StringBuilder sb;
		int len=mText.length();
		if(len<=140){
			len=140-len;
			sb=new StringBuilder();
			sb.append("<font color='#333333'>").append(len).append("</font>");
			if(!over_max_length)over_max_length=true;
		}else{
			len=len-140;
			sb=new StringBuilder();
			sb.append("<font color='#FF0000'>").append(len).append("</font>");
			if(over_max_length)over_max_length=false;
		}
		input_tips.setText(Html.fromHtml(sb.toString()));
	}

	/**
	 * Fills the editor with content and puts the cursor at its end, then shows the local image
	 * decoded at sample size 4, or hides the preview when there is no path.
	 */
	private void setText() {
		if (!TextUtils.isEmpty(content)) {
			comment_share_input_et.setText(content);
			comment_share_input_et.setSelection(content.length());
		}
		if (!TextUtils.isEmpty(img_path)) {
	        Bitmap bm = scaleBitmap(img_path, 4);
	        share_img.setImageBitmap(bm);
		} else {
			if(TextUtils.isEmpty(img_path)){
				share_img.setVisibility(View.GONE);
			}else{
			Bitmap bm = scaleBitmap(img_path, 0);
	        share_img.setImageBitmap(bm);
		}
		}
	}

	/**
	 * Downloads img_url into the image cache directory as md5(url).png and, on success, points
	 * img_path at the file so later sends and previews use it; failures leave img_path unchanged.
	 */
	private void displayImg() {
		String path = StorageUtils.getPath(MainApplication.getInstance());
		// Skips download for an empty URL and for the literal "hoge".
		if (!TextUtils.isEmpty(img_url)&&!TextUtils.equals(img_url,"hoge")){
			File dir = new File(path);
			if (!dir.exists())
				dir.mkdirs();
			// The target file name is derived from the URL hash, so the same URL always maps to
			// the same file name.
			fh.download(img_url, path + Util.md5(img_url) + ".png", new AjaxCallBack<File>() {
				@Override
				public void onSuccess(File t) {
					img_path = t.getPath();
				}

				@Override
				public void onFailure(Throwable t, String strMsg) {
				}
			});
		}
	}

	/**
	 * The bounds-only pass fills opts with the image size without allocating pixels; the second
	 * pass decodes with the given sample size, e.g. 4 gives a quarter of the width and height,
	 * while 0 is treated by BitmapFactory as 1.
	 */
	private Bitmap scaleBitmap(String path, int size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = size;
		opts.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(path, opts);
		return bm;
	}

	public void showToast(int resource) {
		Toast.makeText(ShareActivity.this, getResources().getString(resource), Toast.LENGTH_LONG).show();
	}

	public void showToast(String resource) {
		Toast.makeText(ShareActivity.this, resource, Toast.LENGTH_LONG).show();
	}


	/**
	 * Shares to QQ through the QQShare SDK on a worker thread; it needs no prior auth and always
	 * sends immediately from the grid.
	 */
	public class QQ extends IShare {

		public QQ (Activity activity) {
			super(activity);
			// mQQAuth and mQQShare are outer fields, so they are created once per activity, only
			// when both are still null.
			if (mQQAuth == null && mQQShare == null){
				mQQAuth = QQAuth.createInstance(Constants.TENCENT_ZONE_APP_ID, activity);
				mQQShare = new QQShare(activity, mQQAuth.getQQToken());
			}
		}

		@Override
		public String getName() {
			return getString(R.string.qq_plat);
		}

		@Override
		public int getIcon() {
			return R.drawable.share_icon_qq;
		}

		@Override
		public boolean isSessionValid() {
			return true;
		}

		@Override
		public void auth(IShare.AuthListener authListener, boolean isGetUserInfo) {
		}

		@Override
		public boolean byThirdApp() {
			return true;
		}

		@Override
		public void send(String content, String lat, String lon, Bitmap bm,String picPath) {
			if (mQQAuth == null && mQQShare == null){
				mQQAuth = QQAuth.createInstance(Constants.TENCENT_ZONE_APP_ID, ShareActivity.this);
				mQQShare = new QQShare(ShareActivity.this, mQQAuth.getQQToken());
			}
			// Bundle keys follow the QQShare API: title, summary text, the link, and the remote
			// image URL only when one exists; the local image path is not sent.
			final Bundle params = new Bundle();
			params.putString("title", ShareActivity.this.title);
			params.putString("summary", content);
			params.putString("targetUrl", ShareActivity.this.content_url);
			TextUtils.isEmpty(ShareActivity.this.img_path);
			if (!TextUtils.isEmpty(ShareActivity.this.img_url))
	    		params.putString("imageUrl", ShareActivity.this.img_url);  
			params.putInt("req_type", 1);  

			

			// The SDK call runs on a new thread; its callbacks reach shareListener, which posts to
			// shareHandler. Cancel does nothing, so the activity stays open.
			Thread th = new Thread(new Runnable() {
				@Override
				public void run() {
					mQQShare.shareToQQ(ShareActivity.this, params, new IUiListener(){

						@Override
						public void onCancel() {

						}

						@Override
						public void onComplete(Object response) {
							shareListener.shareSuccess();
						}

						@Override
						public void onError(UiError e) {
							shareListener.shareFail();
						}});
				}
			});
			th.start();
		}

				
	}

	/**
	 * Shares to Qzone through the Tencent SDK; like QQ it skips auth and sends immediately.
	 */
	public class QQZone extends IShare {
		public QQZone(Activity activity) {
			super(activity);
			// mTencent is shared with the outer activity and created only when still null.
			if (mTencent == null)
				mTencent = Tencent.createInstance(Constants.TENCENT_ZONE_APP_ID, activity);
		}

		@Override
		public String getName() {
			return getString(R.string.q_zone_plat);
		}

		@Override
		public int getIcon() {
			return R.drawable.share_icon_qzone;
		}

		@Override
		public boolean isSessionValid() {
			return true;
		}

		@Override
		public void auth(IShare.AuthListener authListener, boolean isGetUserInfo) {
		}

		@Override
		public boolean byThirdApp() {
			return true;
		}

		@Override
		public void send(final String content, String lat, String lon, Bitmap bm,String picPath) {
			if (mTencent == null)
				mTencent = Tencent.createInstance(Constants.TENCENT_ZONE_APP_ID, ShareActivity.this);
	    	final Bundle params = new Bundle();
	    	params.putInt("req_type", 1);
	    	params.putString("title", ShareActivity.this.title);
			params.putString("summary", content);
	    	params.putString("targetUrl", ShareActivity.this.content_url);
	    	// Qzone takes images as a list under "imageUrl"; the list put under that key is the
	    	// value the bundle ends up with, holding the remote URL or nothing.
	    	ArrayList<String> list =new ArrayList<String>();
			if (!TextUtils.isEmpty(ShareActivity.this.img_url)) {
				params.putString("imageUrl", ShareActivity.this.img_url);
				list.add(ShareActivity.this.img_url);
			}
		params.putStringArrayList("imageUrl", list);
			
	    	// Runs the share on a worker thread; results come back through shareListener to
	    	// shareHandler.
	    	Thread th = new Thread(new Runnable(){
				@Override
				public void run() {
					mTencent.shareToQzone(ShareActivity.this, params, new IUiListener(){

						@Override
						public void onCancel() {
						}

						@Override
						public void onError(UiError e) {
							shareListener.shareFail();
						}

						@Override
						public void onComplete(Object response) {
							shareListener.shareSuccess();
						}});
				}
	    	});
	    	th.start();
		}
	}

	/**
	 * Shares to Weibo through the Weibo share SDK client; authorization is handled by the client,
	 * so auth here does nothing.
	 */
	public class SinaWeibo extends IShare {

		public SinaWeibo(Activity activity) {
			super(activity);
		}

		@Override
		public String getName() {
			return getResources().getString(R.string.sina_plat);
		}

		@Override
		public int getIcon() {
			return R.drawable.share_icon_sina;
		}

		@Override
		public  boolean isSessionValid() {
			return true;
		}

		@Override
		public void auth(final IShare.AuthListener authListener, boolean isGetUserInfo) {
		}

		@Override
		public boolean byThirdApp() {
			return true;
		}

		/**
		 * Needs mWeiboShareAPI to have been created by the grid click first. Posts the "sharing"
		 * notification, then lets the client handle the request; the result arrives later in
		 * onResponse.
		 */
		@Override
		public void send(String content,String lat,String lon,Bitmap bm,String picPath) {
			// If the client app is missing, registers a listener so that cancelling the client
			// download prompt closes the activity.
			if (!mWeiboShareAPI.isWeiboAppInstalled())
				mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
				@Override
				public void onCancel() {
					showToast("取消下载");
					ShareActivity.this.finish();
				}
			});
			shareListener.startShare();

			mWeiboShareAPI.handleWeiboResponse(ShareActivity.this.getIntent(), ShareActivity.this);

			try {
				// checkEnvironment(true) can throw WeiboShareException, which is shown as a toast;
				// a false result sends nothing.
				if (mWeiboShareAPI.checkEnvironment(true)) {
					if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
						int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
						
						// Clients reporting support level 10351 or above get a multi-message
						// carrying text plus the decoded local image; older clients get text only.
						if (supportApi >= 10351) {
							WeiboMultiMessage weiboMessage2 = new WeiboMultiMessage();RequestMsg: {
							TextObject textObject = new TextObject();
							textObject.text = content;
							weiboMessage2.textObject = textObject;
							}
							if (!TextUtils.isEmpty(picPath)) {
								ImageObject imageObject = new ImageObject();
								imageObject.setImageObject(BitmapFactory.decodeFile(picPath));
								weiboMessage2.imageObject = imageObject;
							}
							
							SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
							// The current time in milliseconds serves as the request's transaction
							// id.
							request.transaction = String.valueOf(System.currentTimeMillis());
							request.multiMessage = weiboMessage2;
							mWeiboShareAPI.sendRequest(request);
						}else{
							WeiboMessage weiboMessage2 = new WeiboMessage();RequestMsg: {
							TextObject textObject = new TextObject();
							textObject.text = content;
							weiboMessage2.mediaObject = textObject;
							}

							
							SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
							request.transaction = String.valueOf(System.currentTimeMillis());
							request.message = weiboMessage2;
							mWeiboShareAPI.sendRequest(request);
							
}
					} else {
						showToast("微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。");
					}
				}
			} catch (WeiboShareException e) {
				showToast(e.getMessage());
			}
		}

		/**
		 * On a valid token, reports success, saves the token and reopens the editor for the same
		 * target via plat_map; an invalid token only logs the returned code.
		 */
		class SinaAuthListener implements WeiboAuthListener {

	        @Override
	        public void onComplete(Bundle values) {
	            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
	            if (mAccessToken.isSessionValid()) {
	            	authListener.onComplete();
	    			AccessTokenKeeper.writeAccessToken(ShareActivity.this, mAccessToken);
	    			// plat_map.get returns null if this name was never tapped, and unboxing it
	    			// would then throw, so this relies on the grid click having run first.
	    			showShareView(plats.get(plat_map.get(getName())));
	    		} else {
	    			String code = values.getString("code");
	    			Log.d("app_factory", "code = "+code);
	    		}
	        }

	        @Override
	        public void onWeiboException(WeiboException e) {
	        	authListener.onFail();
	        }

	        @Override
	        public void onCancel() {
	        	authListener.onCancel();
	        }
	    }
	}

	/**
	 * Shares to Tencent Weibo over its HTTP API with a stored access token; unlike the others it
	 * goes through the editor and does its own auth flow.
	 */
	public class TencentWeibo extends IShare {
		
		private Bitmap bm;
		
		public TencentWeibo(Activity activity) {
			super(activity);
		}

		@Override
		public String getName() {
			return getResources().getString(R.string.tencent_plat);
		}

		@Override
		public int getIcon() {
			return R.drawable.share_icon_tencent;
		}

		/**
		 * Valid only when a stored ACCESS_TOKEN exists and the SDK reports it unexpired; any
		 * exception while checking counts as invalid.
		 */
		@Override
		public boolean isSessionValid() {
			boolean isSessionValid = false;
			String accessToken  = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(getApplicationContext(), "ACCESS_TOKEN");
			if (!TextUtils.isEmpty(accessToken)) {
				try {
					AccountModel account = new AccountModel(accessToken);
					WeiboAPI weiboAPI = new WeiboAPI(account);
					if (weiboAPI.isAuthorizeExpired(getApplicationContext()))
						isSessionValid = false;
					else 
						isSessionValid = true;
				} catch (Exception e) {
					isSessionValid = false;
				}
			}
			return isSessionValid;
		}

		/**
		 * Stores the listener and flag in inherited fields for the SDK callbacks, then starts
		 * auth; parseLong throws if the key is not numeric.
		 */
		@Override
		public void auth(IShare.AuthListener authListener, boolean isGetUserInfo) {
			this.authListener = authListener;
			this.isgetUserInfo = isGetUserInfo;		
			auth(Long.parseLong(Constants.TENCENT_SUNSUMER_KEY), Constants.TENCENT_APP_SECRET);
		}

		@Override
		public boolean byThirdApp() {
			return false;
		}

		@Override
		public void send(String content,String lat,String lon,Bitmap bm,String picPath) {
			// With no stored token nothing is sent and no notification appears.
			String accessToken  = com.tencent.weibo.sdk.android.api.util.Util.getSharePersistent(getApplicationContext(), "ACCESS_TOKEN");
			if (!TextUtils.isEmpty(accessToken)) {
				AccountModel account = new AccountModel(accessToken);
				WeiboAPI weiboAPI = new WeiboAPI(account);
				double lg = 0.0;
				double la = 0.0;
				// Uses the app's saved coordinates only when both are present and neither equals
				// "4.9E-324", which is the text of Double.MIN_VALUE; otherwise 0.0 is sent for
				// both.
				if (!TextUtils.isEmpty(Variable.LAT)&&!TextUtils.isEmpty(Variable.LNG)
						&&!TextUtils.equals(Variable.LAT, "4.9E-324")&&!TextUtils.equals(Variable.LNG, "4.9E-324")) {
					lg = Double.parseDouble(Variable.LNG);
					la = Double.parseDouble(Variable.LAT);
				}
				// Without a picture path posts text only; with one, posts the given bitmap or
				// decodes the file when none was passed.
				if (TextUtils.isEmpty(picPath)) 
				weiboAPI.addWeibo(ShareActivity.this, content, "json", lg, la, 0, 0, new MyHttpCallback(), null, 4);
				else {
					Bitmap b = bm;
					if (bm == null) 
						b = BitmapFactory.decodeFile(picPath);
					weiboAPI.addPic(ShareActivity.this, content, "json", lg, la, b, 0, 0, new MyHttpCallback(), null, 4);
				}
			}
		}

				/**
				 * Registers the listener before AuthHelper.auth so the callbacks are in place when
				 * auth runs; each outcome unregisters it.
				 */
				private void auth(long appid, String app_secket)
		{
			AuthHelper.register(ShareActivity.this, appid, app_secket, new OnAuthListener()
			{

				// When the client app is missing or its version does not match, falls back to the
				// SDK's Authorize activity.
				@Override
				public void onWeiboVersionMisMatch()
				{
					AuthHelper.unregister(ShareActivity.this);
					ShareActivity.this.startActivity(new Intent(ShareActivity.this,com.tencent.weibo.sdk.android.component.Authorize.class));
				}

				@Override
				public void onWeiBoNotInstalled()
				{
					AuthHelper.unregister(ShareActivity.this);
					ShareActivity.this.startActivity(new Intent(ShareActivity.this,com.tencent.weibo.sdk.android.component.Authorize.class));
				}

				@Override
				public void onAuthPassed(String name, WeiboToken token)
				{
					// Saves the token fields where isSessionValid and send read them;
					// AUTHORIZETIME is in seconds, e.g. 1000 ms becomes 1.
					com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(getApplicationContext(), "ACCESS_TOKEN", token.accessToken);
					com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(getApplicationContext(), "EXPIRES_IN", String.valueOf(token.expiresIn));
					com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(getApplicationContext(), "OPEN_ID", token.openID);
					com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(getApplicationContext(), "REFRESH_TOKEN", "");

					com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(getApplicationContext(), "CLIENT_ID", Constants.TENCENT_SUNSUMER_KEY);
					com.tencent.weibo.sdk.android.api.util.Util.saveSharePersistent(getApplicationContext(), "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000L));
					authListener.onComplete();
					AuthHelper.unregister(ShareActivity.this);
									}

				@Override
				public void onAuthFail(int result, String err)
				{
					AuthHelper.unregister(ShareActivity.this);
					authListener.onFail();
				}
			});
			AuthHelper.auth(ShareActivity.this, "");
		}

		/**
		 * Maps the API result to shareSuccess or shareFail: expired or unsuccessful results fail,
		 * a null result reports nothing.
		 */
		class MyHttpCallback implements HttpCallback {

			@Override
			public void onResult(Object object) {
				ModelResult result = (ModelResult) object;
				if(result != null){
					if(result.isExpires()){
						shareListener.shareFail();
						Log.d("app_factory", " = "+result.getError_message());
						}else{
						if(result.isSuccess()){
							shareListener.shareSuccess();
						}else{
							shareListener.shareFail();
							Log.d("app_factory", " = "+result.getError_message());
						}
						}
					}

					// Frees the bitmap held in this target's own field, if one is set, once a
					// result arrives.
					if (TencentWeibo.this.bm != null && !TencentWeibo.this.bm.isRecycled()) {
						TencentWeibo.this.bm.recycle();
						TencentWeibo.this.bm = null;
					}

		}

	}
	}

	/**
	 * Shares a web page card to WeChat; scene 0 is the value this class puts in the request, and
	 * the activity closes right after the request goes out.
	 */
	public class WeiXin extends IShare {
		
		int scene = 0;
  	      
		public WeiXin(Activity activity) {
			super(activity);
		}

		@Override
		public String getName() {
			return getString(R.string.wxchat_plat);
		}

		@Override
		public int getIcon() {
			return R.drawable.share_icon_wechat;
		}

		@Override
		public boolean isSessionValid() {
			return true;
		}

		@Override
		public void auth(IShare.AuthListener authListener, boolean isGetUserInfo) {
		}

		@Override
		public boolean byThirdApp() {
			return true;
		}

		@Override
		public void send(String content,String lat,String lon,Bitmap bm,String picPath) {
			Util.log("appid:"+Constants.WEIXIN_APP_ID);
			// Creates and registers a new API object on every send; a missing client shows a toast
			// and closes the activity.
			final IWXAPI wxApi = WXAPIFactory.createWXAPI(ShareActivity.this,Constants.WEIXIN_APP_ID);
			wxApi.registerApp(Constants.WEIXIN_APP_ID);
			Util.log("isWXAppInstalled:"+wxApi.isWXAppInstalled());
			if(!wxApi.isWXAppInstalled()){
				showToast(R.string.install_wx_client);
				ShareActivity.this.finish();
			}else{
				// Without a picture path sends the link, title and text; with one, adds a 100x100
				// thumbnail made from the local file.
				if(TextUtils.isEmpty(picPath)){
					try {
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = ShareActivity.this.content_url;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.description = content;
					msg.title = ShareActivity.this.title;

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = scene;
					Util.log("W1:"+wxApi.sendReq(req));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					try {
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = ShareActivity.this.content_url;
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.description = content;
						msg.title = ShareActivity.this.title;
						Bitmap bmp = BitmapFactory.decodeFile(picPath);
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
						// The full-size bitmap is recycled once the thumbnail exists, since only
						// the thumbnail bytes are sent.
						bmp.recycle();
						msg.thumbData = bmpToByteArray(thumbBmp, false);
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						req.scene = scene;
						Util.log("W2:"+wxApi.sendReq(req));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Finishes whether or not sendReq or the thumbnail step threw, and no success or
				// failure notification is posted for WeChat.
				ShareActivity.this.finish();
			}
		}

		 /**
		  * Encodes the bitmap as PNG, where the quality value is ignored, and optionally recycles
		  * it; closing a ByteArrayOutputStream has no effect on the bytes already taken.
		  */
		 public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
			if (needRecycle)
				bmp.recycle();
			byte[] result = output.toByteArray();
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * Gives each request a unique id, e.g. "webpage" followed by the current millisecond
		 * count, or the count alone when type is null.
		 */
		private String buildTransaction(final String type) {
			return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
		}
	}

	/**
	 * Same flow as WeiXin but puts scene 1 in the request.
	 */
	public class WeiXinMoments extends WeiXin {

		/**
		 * Java fields are not overridden, so the inherited send would still read WeiXin's 0; this
		 * class's own send reads this field and therefore sends 1.
		 */
		int scene = 1;
		public WeiXinMoments(Activity activity) {
			super(activity);
		}

		@Override
		public String getName() {
			return getString(R.string.wxmonent_plat);
		}

		@Override
		public int getIcon() {
			return R.drawable.share_icon_wechatmoments;
		}

		@Override
		public void send(String content,String lat,String lon,Bitmap bm,String picPath) {
			Util.log("appid:"+Constants.WEIXIN_APP_ID);
			final IWXAPI wxApi = WXAPIFactory.createWXAPI(ShareActivity.this,Constants.WEIXIN_APP_ID);
			wxApi.registerApp(Constants.WEIXIN_APP_ID);
			Util.log("isWXAppInstalled:"+wxApi.isWXAppInstalled());
			if(!wxApi.isWXAppInstalled()){
				showToast(R.string.install_wx_client);
				ShareActivity.this.finish();
				
			}else{
				if(TextUtils.isEmpty(picPath)){
					try {
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = ShareActivity.this.content_url;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					msg.description = content;
					msg.title = ShareActivity.this.title;

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					req.scene = scene;
					Util.log("W1:"+wxApi.sendReq(req));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					try {
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = ShareActivity.this.content_url;
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.description = content;
						msg.title = ShareActivity.this.title;
						Bitmap bmp = BitmapFactory.decodeFile(picPath);
						Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
						bmp.recycle();
						msg.thumbData = bmpToByteArray(thumbBmp, false);
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("webpage");
						req.message = msg;
						req.scene = scene;
						Util.log("W2:"+wxApi.sendReq(req));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				ShareActivity.this.finish();	
			}
		}

		@Override
		public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
			if (needRecycle)
				bmp.recycle();
			byte[] result = output.toByteArray();
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		private String buildTransaction(final String type) {
			return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
		}
	}

	/**
	 * Opens the device's messaging app with the content prefilled, then closes this activity.
	 */
	public class SMS extends IShare {

		public SMS(Activity activity) {
			super(activity);
		}

		@Override
		public String getName() {
			return getString(R.string.sms_plat);
		}

		@Override
		public int getIcon() {
			return R.drawable.share_icon_message;
		}

		@Override
		public boolean isSessionValid() {
			return true;
		}

		@Override
		public void auth(IShare.AuthListener authListener, boolean isGetUserInfo) {
		}

		@Override
		public boolean byThirdApp() {
			return true;
		}

		@Override
		public void send(String content,String lat,String lon,Bitmap bm,String picPath) {
			// First tries a VIEW intent with the SMS MIME type; if starting it throws, falls back
			// to SENDTO with an smsto: URI for "000".
			try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.putExtra("sms_body", content);
			intent.setType("vnd.android-dir/mms-sms");
			ShareActivity.this.startActivity(intent);
			ShareActivity.this.finish();
			} catch (Exception e) {
				try {
					Intent sendIntent1 = new Intent(Intent.ACTION_SENDTO);
						sendIntent1.putExtra("sms_body", content);
					sendIntent1.setData(Uri.parse("smsto:" + Uri.encode("000")));
					sendIntent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					ShareActivity.this.startActivity(sendIntent1); 
					ShareActivity.this.finish();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Opens a mail chooser with the content as body and the share string as subject, then closes
	 * this activity without waiting for a result.
	 */
	public class Email extends IShare {
		public Email(Activity activity) {
			super(activity);
		}

		@Override
		public String getName() {
			return getString(R.string.email_plat);
		}

		@Override
		public int getIcon() {
			return R.drawable.share_icon_email;
		}

		@Override
		public boolean isSessionValid() {
			return true;
		}

		@Override
		public void auth(IShare.AuthListener authListener, boolean isGetUserInfo) {
		}

		@Override
		public boolean byThirdApp() {
			return true;
		}

		@Override
		public void send(String content,String lat,String lon,Bitmap bm,String picPath) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_EMAIL, "");
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
			intent.putExtra(Intent.EXTRA_TEXT, content);
			intent.setType("message/rfc822");
			ShareActivity.this.startActivity(Intent.createChooser(intent,""));
			ShareActivity.this.finish();
		}
	}


	/**
	 * The three listener callbacks may be called from any thread; they only post codes so
	 * shareHandler does the UI work.
	 */
	@Override
	public void startShare() {
		shareHandler.sendEmptyMessage(START_SHARE);
	}

	@Override
	public void shareSuccess() {
		shareHandler.sendEmptyMessage(SUCCESS_SHARE);
	}

	@Override
	public void shareFail() {
		shareHandler.sendEmptyMessage(FAIL_SHARE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private IWeiboShareAPI mWeiboShareAPI = null;
	private QQShare mQQShare = null;
	  
	/**
	 * Called by the Weibo SDK with the client's result: code 0 posts success, 2 posts failure, 1
	 * only shows a cancel toast and leaves the activity open, and other codes are ignored.
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		Log.d("app_factory", "errMsg = "+baseResp.errMsg);
		switch (baseResp.errCode) {
		case 0:
			shareHandler.sendEmptyMessage(SUCCESS_SHARE);
			break;
		case 1:
			showToast("分享已取消");
			break;
		case 2:
			shareHandler.sendEmptyMessage(FAIL_SHARE);
			break;
		}
	}
	
}
