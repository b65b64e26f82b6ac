/*
 * Lets a signed-in user edit their nickname, email and password, and replace their avatar.
 * onCreate reads a UserBean and a login type from the Intent, shows or hides the password section,
 * and fills the fields. The submit menu runs onUpdateAction, which validates and then posts
 * through changeUserInfo2. The avatar chooser feeds onActivityResult, which saves the image with
 * MySavePic; that task then calls changePhoto to upload it, and getUserInfo reloads the avatar.
 * Both flows share the mDialog progress dialog and the fileDir/filepath fields, and changeFile
 * must run before any save because it sets fileDir.
 */
package com.zenbefen.android.main.user;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.bean.UserBean;
import com.zenbefen.android.main.common.HandlerImage;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.share.ShareCallBack;
import com.zenbefen.android.main.util.BaseJsonUtil;
import com.zenbefen.android.main.util.CheckUtil;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.views.RoundImageView;
import com.zenbefen.android.widget.uikit.MMAlert;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class UpdateInfoActivity extends BaseSimpleActivity{

	private RoundImageView mHeadImg;

	private EditText mNameEt;
	private EditText mEmailEt;
	private EditText mPhoneEt;
	private EditText mPwdEt;
	private EditText mRePwdEt;
	private EditText mOldPwdEt;
	private LinearLayout mHeadLayout;
	private LinearLayout mPwdLayout;

	/**
	 * Request codes passed to startActivityForResult so that onActivityResult can tell a gallery
	 * pick from a camera capture.
	 */
	private static final int IMAGE_CODE = 23;
	private static final int IMAGE_CAPTURE_CODE = 12;
	private ProgressDialog mDialog;
	/**
	 * Directory set by changeFile, where MySavePic writes its JPEGs.
	 */
	private String fileDir;
	/**
	 * Path of the most recently chosen or saved image, written by onActivityResult and again by
	 * MySavePic.onPostExecute.
	 */
	private String filepath;
	/**
	 * Target file handed to the camera, kept in a field because the camera result carries no path
	 * back.
	 */
	private String imgPath;
	private Cursor cursor;

	private UserBean bean;

	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoginActivity.activities.add(this);
		LoginActivity2.activities.add(this);
		setContentView(R.layout.user_update_info);
		actionBar.setTitle("修改资料");
		actionBar.setActionView(R.drawable.back_selector);;
		actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
		actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
		actionBar.addMenu(MENU_SUBMIT, R.drawable.navbar_icon_sure_selector);
		// The caller must pass a Bundle under the extra "bean" that holds the Serializable
		// UserBean under the same key; without that bundle this line throws before the view is
		// built.
		bean = (UserBean) getIntent().getBundleExtra("bean").getSerializable("bean");
		// The login type; initView compares it against "shouji" and "m2o" to decide whether the
		// password fields appear.
		type = getIntent().getStringExtra("type");
		initView();
		setListener();
		setData();
	}

	/**
	 * A final int with a constant initializer is a compile-time constant, which lets onMenuClick
	 * use it as a switch case even though it is declared below onCreate.
	 */
	private final int MENU_SUBMIT = 3;

	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
		case -2://返回
			finish();
			break;
		// Hides the keyboard before validation, so its toasts and the progress dialog are not
		// covered.
		case MENU_SUBMIT:
			Util.hideSoftInput(v);
			onUpdateAction();
			break;
		default:
			break;
		}
	};
	private void initView() {
		mHeadImg = (RoundImageView) findViewById(R.id.update_head_img);
		mNameEt = (EditText) findViewById(R.id.update_nick_et);
		mEmailEt = (EditText) findViewById(R.id.update_email_et);
		mPhoneEt = (EditText) findViewById(R.id.update_phone_et);
		mPwdEt = (EditText) findViewById(R.id.update_pwd_et);
		mRePwdEt = (EditText) findViewById(R.id.update_repwd_et);
		mOldPwdEt = (EditText) findViewById(R.id.update_old_pwd_et);
		mHeadLayout = (LinearLayout) findViewById(R.id.update_head_layout);
		mPwdLayout = (LinearLayout) findViewById(R.id.user_update_pwd_layout);

		// Password change is offered only to accounts whose type is "shouji" or "m2o"; every other
		// type gets the section removed from layout.
		if(!TextUtils.isEmpty(type) && ("shouji".equals(type) || "m2o".equals(type))){
			mPwdLayout.setVisibility(View.VISIBLE);
		}else{
			mPwdLayout.setVisibility(View.GONE);
		}

		// Must run before any avatar save, because MySavePic builds its output path from fileDir.
		changeFile();//创建头像路径
	}

	private void setData(){
		if (bean != null) {
			if (!TextUtils.isEmpty(bean.getMember_name())) {
				mNameEt.setText(bean.getMember_name());
			}
			if (!TextUtils.isEmpty(bean.getEmail())) {
				mEmailEt.setText(bean.getEmail());
			}
			if (!TextUtils.isEmpty(bean.getExtensionTel())) {//优先使用绑定号码，如果没有绑定号码且该用户是手机用户登录的，那么显示登录使用的电话号
				mPhoneEt.setText(bean.getExtensionTel());
			}else if(bean.getBindMap() != null && bean.getBindMap().size() > 0 && !TextUtils.isEmpty(bean.getBindMap().get("shouji"))){
				mPhoneEt.setText(bean.getBindMap().get("shouji"));
			}
			if(!TextUtils.isEmpty(bean.getAvatar())){
				// Requests a 90x90 sized version of the avatar URL for the header image.
				loader.displayImage(Util.getImageUrlByWidthHeight(bean.getAvatar(), 90,90), mHeadImg);
			}
		}
	}

	/**
	 * 控件内容判空
	 */
	private boolean emptyJudge(String name,String pwd,String repwd,String oldPwd){
		if (TextUtils.isEmpty(name)) {
			showToast("姓名为空");
			return false;
		}else{//判断是否在2-7个汉字之间
			if(TextUtils.isEmpty(pwd) && TextUtils.isEmpty(repwd) && TextUtils.isEmpty(oldPwd)){//如果新密码都是空的，不用验证长度
			}else{
				// Once any password field is filled, checks run in a fixed order: old password,
				// new password, repeat, match, then length; the first failure shows a toast and
				// stops.
				if(TextUtils.isEmpty(oldPwd)){
					showToast("请输入原密码");
					return false;
				}
				if(TextUtils.isEmpty(pwd)){
					showToast("请输入要修改的密码");
					return false;
				}
				if(TextUtils.isEmpty(repwd)){
					showToast("请再输入一次你要修改的密码");
					return false;
				}
				if(!TextUtils.equals(pwd, repwd)){
					showToast("两次输入的密码不一致");
					return false;
				}
				// Length is checked only after both entries match, so clearing them and refocusing
				// the first field forces a full re-entry; for example a 5-character password is
				// rejected and a 6-character one passes.
				if(pwd.length() < 6 || pwd.length() > 20){
					showToast("6-20位字符");
					mPwdEt.setText("");
					mRePwdEt.setText("");
					mPwdEt.setFocusable(true);
					mPwdEt.setFocusableInTouchMode(true);
					mPwdEt.requestFocus();
					return false;
				}
			}

			// Matches a single character in the CJK range U+4E00 to U+9FA5; each such character
			// counts 2 and any other character counts 1.
			String chinese = "[\u4e00-\u9fa5]";
			int leng = 0;
			int l= name.length();
			for (int i = 0; i < l; i++) {
				String temp = name.substring(i, i + 1);
				if (temp.matches(chinese)) {
					leng += 2;
				} else {
					leng += 1;
				}
			}
			// Weighted length must fall between 4 and 14: "张三" scores 4 and passes, "abc" scores 3
			// and fails, and eight Chinese characters score 16 and fail.
			if (leng < 4 || leng > 14) {
				showToast("2-7个汉字或4-14个字符");
				return false;
			}
			return true;
		}
	}


	private void onUpdateAction() {
		// Checks connectivity before reading or validating any field, so offline taps only show a
		// toast.
		if (!Util.isConnected()) {
			showToast(getResources().getString(R.string.no_connection));
		}else {
			String newName = mNameEt.getText().toString().trim();
			String newEmail = mEmailEt.getText().toString().trim();
			String newPhone = mPhoneEt.getText().toString().trim();
			String newPwd = mPwdEt.getText().toString().trim();
			String newRepwd = mRePwdEt.getText().toString().trim();
			String oldPwd = mOldPwdEt.getText().toString().trim();

			// Empty phone and email skip format checks. A phone passes if it fits either the
			// mobile or the landline pattern.
			if (!TextUtils.isEmpty(newPhone)) {//手机号不为空进行判断
				if(!CheckUtil.checkPHONE(newPhone)&&!CheckUtil.checkTEL(newPhone)){
					showToast("手机号格式不正确");
					return;
				}
			}

			if (!TextUtils.isEmpty(newEmail)) {//邮箱不为空进行判断
				if(!CheckUtil.checkEMAIL(newEmail)){
					showToast("邮箱格式不正确");
					return;
				}
			}

			if (emptyJudge(newName, newPwd, newRepwd,oldPwd)) {
				// The dialog is shown before the request; both callbacks of changeUserInfo2 close
				// it.
				mDialog = MMAlert.showProgressDlg(mContext, null, "正在修改...", false, true, null);
				changeUserInfo2(newName,newEmail,oldPwd,newPwd);
			}
		}
	}

	private void changeUserInfo2(String nickName,String email,String oldPwd,String pwd){
		// The token is sent twice, once in the query string and once in the form body.
		String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_update_baseinfo", "")+"&access_token="+Variable.SETTING_USER_TOKEN;
		AjaxParams params = new AjaxParams();
		params.put("access_token", Variable.SETTING_USER_TOKEN);
		params.put("nick_name", nickName);
		params.put("email", email);
		params.put("password", pwd);
		params.put("old_password", oldPwd);

		fh.post(url, params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t, String url) {
				super.onSuccess(t, url);
				if(mDialog!=null && mDialog.isShowing()){
					mDialog.cancel();
					mDialog.dismiss();
				}
				if(TextUtils.isEmpty(t)){
					return;
				}
				try{

					// A failure is detected by both key names appearing in the raw text, before
					// any JSON parsing.
					if(t.contains("ErrorCode") && t.contains("ErrorText")){//修改失败
						JSONObject obj = new JSONObject(t);
						String error = JsonUtil.parseJsonBykey(obj, "ErrorText");
						// Falls back to ErrorCode when ErrorText is empty, starts with "0x" or is
						// the literal "null".
						if(TextUtils.isEmpty(error) || error.startsWith("0x") || error.equalsIgnoreCase("null")){
							error = JsonUtil.parseJsonBykey(obj, "ErrorCode");
						}
						showToast(error);
					}else {
						// Takes the first parsed entry as the updated user and copies its name,
						// token and id into the global session, so later requests use the returned
						// token.
						UserBean bean = (UserBean) BaseJsonUtil.getSettingList(t).get(0);
						if (bean != null) {
							Variable.SETTING_USER_NAME = bean.getMember_name();
							Variable.SETTING_USER_TOKEN = bean.getAccess_token();
							Variable.SETTING_USER_ID = bean.getMember_id();
							// Deleting every UserBean row before saving leaves this user as the
							// only stored one.
							fdb.deleteByWhere(UserBean.class, null);// 先清除所有用户
							fdb.save(bean);// 保存该用户
							showToast("修改成功");
						}else {
							showToast("修改失败");
						}
						finish();
						overridePendingTransition(com.dingdone.lib.R.anim.slide_in_left, com.dingdone.lib.R.anim.slide_out_right);
						// A credit animation is shown only when the returned credit text is
						// non-empty and is neither "false" nor "0".
						if(!TextUtils.isEmpty(bean.getCopywriting_credit()) && !"false".equals(bean.getCopywriting_credit()) && !"0".equals(bean.getCopywriting_credit())){
							ShareCallBack.showScoreAnimofCenterText(mContext,bean.getCopywriting_credit(),"",0,true);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				if(mDialog!=null && mDialog.isShowing()){
					mDialog.cancel();
					mDialog.dismiss();
				}
				// Failure text depends on whether the device is still online: a server error if
				// connected, a no-network message if not.
				if(Util.isConnected()){
					showToast(R.string.error_connection);//服务器未连接
				}else{
					showToast(R.string.no_connection);//网络未连接
				}
			}
		});

	}

	private void setListener() {
		mHeadLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onChangePhotoAction();
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	private void onChangePhotoAction() {
		MMAlert.showAlert(this, "修改头像", new String[] { "打开相机拍照", "从相册中选择" },
				null, new MMAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// Builds a timestamped .jpg path in the storage directory, for example
							// 20240101_093000.jpg, and passes it to the camera as the output file.
							imgPath = StorageUtils.getPath(MainApplication
									.getInstance())
									+ new SimpleDateFormat("yyyyMMdd_HHmmss")
											.format(new Date()) + ".jpg";
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(imgPath)));
							startActivityForResult(intent, IMAGE_CAPTURE_CODE);
							break;
						case 1:

							Intent intent2 = new Intent();
							intent2.setAction(Intent.ACTION_PICK);
							intent2.setType("image/*"); // 查看类型
							// Opens the system picker for any image type; its result returns with
							// request code IMAGE_CODE.
							intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(intent2, IMAGE_CODE);
							break;
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver cr = mContext.getContentResolver();
		// Cancelled or failed results fall through, so no dialog is shown and nothing is uploaded.
		if (resultCode == RESULT_OK) {
			Bitmap bitmap = null;
			switch (requestCode) {
			case IMAGE_CAPTURE_CODE:
				filepath = imgPath;
				bitmap = HandlerImage.getSmallBitmap(filepath);
				break;
			case IMAGE_CODE:

				if (null != data) {
					if (data.getData() != null) {
						try {
							Uri uri = data.getData();
							final String[] filePath = { MediaStore.Images.Media.DATA };
							if (data.getData() != null && data.getData().toString().startsWith("file:///")) {
								filepath = data.getData().toString().split("///")[1];
							} else{
								cursor = cr.query(uri, filePath, null, null,
										null);
								cursor.moveToFirst();
								int columnIndex = cursor.getColumnIndex(filePath[0]);
								filepath = cursor.getString(columnIndex);
							}
							bitmap = HandlerImage.getSmallBitmap(filepath);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
					} else {
						// With no Uri, the picker result is read as an in-memory bitmap from the
						// "data" extra.
						Bundle extras = data.getExtras();
						bitmap = (Bitmap) extras.get("data");
					}
				}
				break;
			}
			// The dialog is shown before saving; it is closed by MySavePic on failure or by
			// changePhoto's callbacks.
			mDialog = MMAlert.showProgressDlg(mContext, null, "正在上传新头像...",false, true, null);
			if (bitmap != null) {
				mHeadImg.setImageBitmap(bitmap);
			}
			// The bitmap is saved first. MySavePic assigns filepath and starts changePhoto with the
			// saved file once writing has finished.
			new MySavePic().execute(bitmap);
		}
	}

	/**
	 * 上传图片到服务器
	 * @param path
	 */
	private void changePhoto(String path){
		// Posts the saved file as the multipart field "avatar" along with the token; when offline
		// it only shows a toast.
		if (!Util.isConnected()) {
			showToast(getResources().getString(R.string.no_connection));
		}else {
			try{
				AjaxParams params = new AjaxParams();
				params.put("access_token", Variable.SETTING_USER_TOKEN);
				params.put("avatar", new File(path));
				String url = ConfigureUtils.getModuleDataUrl("userInfo",
						"m_update_avatar", "");
				fh.post(url, params, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						// Unlike the profile flow, this handler shows ErrorCode ahead of ErrorText
						// and uses a generic upload-failed message when both are empty.
						mDialog.cancel();
						if (TextUtils.isEmpty(t)) {
							showToast("上传失败");
						} else {
							try{
								if(t.contains("ErrorCode") && t.contains("ErrorText")){//修改失败
									JSONObject obj = new JSONObject(t);
									if(!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "ErrorCode"))){
										showToast(JsonUtil.parseJsonBykey(obj, "ErrorCode"));
									}else if(!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "ErrorText"))){
										showToast(JsonUtil.parseJsonBykey(obj, "ErrorText"));
									}else{
										showToast("上传失败");
									}
								}else {
									UserBean bean = (UserBean) BaseJsonUtil.getSettingList(t).get(0);
									if (bean != null) {
										// Refreshes the global session and the stored user from
										// the response, the same way changeUserInfo2 does.
										Variable.SETTING_USER_NAME = bean.getMember_name();
										Variable.SETTING_USER_TOKEN = bean.getAccess_token();
										Variable.SETTING_USER_ID = bean.getMember_id();
										fdb.deleteByWhere(UserBean.class, null);// 先清除所有用户
										fdb.save(bean);// 保存该用户
										showToast("新头像已成功上传到服务器");

										if(!TextUtils.isEmpty(bean.getCopywriting_credit()) && !"false".equals(bean.getCopywriting_credit()) && !"0".equals(bean.getCopywriting_credit())){
											ShareCallBack.showScoreAnimofCenterText(mContext,bean.getCopywriting_credit(),"",0,true);
										}
									}
									// Reloads the profile after a non-error response so the header
									// shows the server's copy of the avatar.
									getUserInfo();
								}
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						mDialog.cancel();
						showToast("上传失败");
					}
				});
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}

	/**
	 * Fetches the member profile with the current token and shows its avatar at 60x60, or the
	 * default avatar drawable when none is set.
	 */
	private void getUserInfo() {
		String url = ConfigureUtils.getModuleDataUrl("userInfo","m_member", "")+ "&access_token="+ Variable.SETTING_USER_TOKEN;
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t, String url) {
				try {
					UserBean bean = (UserBean) BaseJsonUtil.getSettingList(t).get(0);
					if (bean != null && !TextUtils.isEmpty(bean.getAvatar())) {
						loader.displayImage(Util.getImageUrlByWidthHeight(bean.getAvatar(), 60, 60), mHeadImg);
					}else{
						mHeadImg.setImageResource(com.zenbefen.android.jmtv.R.drawable.info_user_avatar);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				if (!Util.isConnected()) {
					showToast(getResources().getString(R.string.no_connection));
				} else {
					showToast(getResources().getString(R.string.error_connection));
				}
			}
		});
	}

	/**
	 * 保存图片到本地
	 */
	class MySavePic extends AsyncTask<Bitmap, String, String> {
		/**
		 * Compresses the bitmap to JPEG at quality 80 into fileDir, named by timestamp to the
		 * second, and returns the path. Any exception, including a null bitmap, returns null
		 * instead.
		 */
		@Override
		protected String doInBackground(Bitmap... params) {
			String result = "";
			Bitmap bitmap = params[0];
			File file = null;
			String path = fileDir
					+ "/"
					+ new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
							.format(new Date()) + ".jpg";
			file = new File(path);
			try {
				FileOutputStream fout = new FileOutputStream(file.getPath());
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
				fout.flush();
				fout.close();
				result = path;
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// On success this hands the new path to changePhoto on the UI thread; on null it
			// closes the dialog and reports failure.
			if (result != null) {
				filepath = result;
				changePhoto(result);
			} else {
				if (mDialog != null) {
					mDialog.cancel();
				}
				showToast("上传失败");
			}
		}
	}

	/**
	 * 创建存储目录
	 */
	private void changeFile() {
		// Creates the directory, including missing parents, when it does not exist yet.
		fileDir = StorageUtils
				.getPath(MainApplication.getInstance());
		File file = new File(fileDir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 提示用户是否放弃编辑资料
	 */
	public void goBack() {
		// Asks for confirmation: the positive button only closes the dialog, while the negative
		// one leaves the screen with the same slide animation used after a successful update.
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
		builder.setMessage("放弃对资料的修改?");
		builder.setPositiveButton("继续编辑", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.setNegativeButton("放弃", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				overridePendingTransition(com.dingdone.lib.R.anim.slide_in_left, com.dingdone.lib.R.anim.slide_out_right);
				dialog.dismiss();
			}
		});
		android.app.AlertDialog dialog = builder.create();
		dialog.show();
	}
}
