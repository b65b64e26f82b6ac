/*
 * Edits the signed-in user's profile: nickname, email and phone, an optional password change, and
 * the avatar. onCreate reads a serialized UserBean and a login type from the launching Intent,
 * finds the views, shows the password section only for two login types, and prefills the fields
 * from the bean. The confirm menu validates the input and then posts nickname, email and passwords
 * to the base-info endpoint. On success it updates the global Variable session fields, replaces
 * the stored UserBean records and closes the screen. Picking an avatar from the camera or gallery
 * gives a Bitmap that MySavePic writes as a JPEG under fileDir in the background; changePhoto then
 * uploads it, and getUserInfo reloads the avatar. mDialog is shared by these steps and is
 * cancelled by whichever callback ends the step.
 */
package com.zenbefen.android.main.user;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.ImageView;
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
import com.zenbefen.android.widget.uikit.MMAlert;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 修改资料
 * */
public class UpdateInfoActivity2 extends BaseSimpleActivity{
    /**
     * User shown when the screen opens, taken from the "bean" Serializable inside the "bean"
     * Bundle extra; the network callbacks declare their own local bean, so this field keeps the
     * launch-time values and only feeds setData.
     */
    private UserBean bean;

    private ImageView backImg;//返回

    private LinearLayout mPwdLayout;//密码修改布局
    private EditText mOldPwdEt;//原密码
    private LinearLayout mUpadteBtn;//修改按钮
    private EditText mEmailEt;//邮箱
    private EditText mPhoneEt;//电话号码
    private EditText mNameEt;//呢称
    private EditText mRePwdEt;//确认密码
    private EditText mPwdEt;//密码
    private ImageView mHeadImg;//头像
    private LinearLayout mHeadLayout;//头像布局

    /**
     * Login type from the "type" extra; only "shouji" or "m2o" make the password section visible.
     */
    private String type = "";

    /**
     * Request codes let onActivityResult tell a gallery pick from a camera capture.
     */
    private static final int IMAGE_CODE = 23;// 相册
    private static final int IMAGE_CAPTURE_CODE = 12;// 相机

    /**
     * Target file for the camera capture, set just before the camera is launched and read back
     * when IMAGE_CAPTURE_CODE returns, because the camera writes to this file rather than
     * returning the image.
     */
    private String imgPath;

    /**
     * Kept as a field, but it lives only for one gallery lookup and is closed in that lookup's
     * finally block.
     */
    private Cursor cursor;
    /**
     * Cache directory from StorageUtils, created by changeFile during initView; MySavePic writes
     * its JPEGs here.
     */
    private String fileDir;
    /**
     * First holds the gallery or camera source path, then is overwritten by the saved JPEG path in
     * MySavePic.onPostExecute.
     */
    private String filepath;// 头像图片的本地路径
    /**
     * A single reference reused for both the profile save and the avatar upload; each new progress
     * dialog replaces the previous reference.
     */
    private ProgressDialog mDialog;//修改进度框
    /**
     * Menu id registered in initHeadView and matched in onMenuClick.
     */
    private final int MENU_SUBMIT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_update_info2);

        initHeadView();
        bean = (UserBean) getIntent().getBundleExtra("bean").getSerializable("bean");
        type = getIntent().getStringExtra("type");
        // Order matters: initView must find the views before setListener and setData use them.
        initView();
        setListener();
        setData();
    }

    private void initHeadView() {
        actionBar.setTitle("修改资料");
        actionBar.setActionView(R.drawable.back_selector);
        actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
        actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
        // Registers the confirm icon under MENU_SUBMIT, so a tap on it reaches onUpdateAction
        // through onMenuClick.
        actionBar.addMenu(MENU_SUBMIT, R.drawable.navbar_icon_sure_selector);
    }

    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            // -2 is handled as the back key and simply closes the screen without the goBack
            // confirmation.
            case -2:// 返回键
                finish();
                break;
            case MENU_SUBMIT:
                // Hides the keyboard first, so validation toasts and the progress dialog are not
                // covered by it.
                Util.hideSoftInput(v);
                onUpdateAction();//保存方法
                break;

            default:
                break;
        }
    }

    private void initView() {
        //获取控件句柄
        mHeadImg = (ImageView) findViewById(R.id.update_head_img);
        mNameEt = (EditText) findViewById(R.id.update_nick_et);
        mEmailEt = (EditText) findViewById(R.id.update_email_et);
        mPhoneEt = (EditText) findViewById(R.id.update_phone_et);
        mPwdEt = (EditText) findViewById(R.id.update_pwd_et);
        mRePwdEt = (EditText) findViewById(R.id.update_repwd_et);
        mOldPwdEt = (EditText) findViewById(R.id.update_old_pwd_et);
        mHeadLayout = (LinearLayout) findViewById(R.id.update_head_layout);

        mPwdLayout = (LinearLayout) findViewById(R.id.user_update_pwd_layout);

        // Any other type, including a missing extra (null), hides the old, new and confirm
        // password fields.
        if (!TextUtils.isEmpty(type) && ("shouji".equals(type) || "m2o".equals(type))) {
            mPwdLayout.setVisibility(View.VISIBLE);
        } else {
            mPwdLayout.setVisibility(View.GONE);
        }

        // Makes sure fileDir exists before any avatar can be saved into it.
        changeFile();

    }

    //设置值
    private void setData() {
        if (bean != null) {
            // Only non-empty values overwrite what the layout shows.
            if (!TextUtils.isEmpty(bean.getMember_name())) {
                mNameEt.setText(bean.getMember_name());
            }
            if (!TextUtils.isEmpty(bean.getEmail())) {
                mEmailEt.setText(bean.getEmail());
            }
            // Phone prefers the extension number and falls back to the "shouji" entry of the bind
            // map only when that number is empty and the map has entries.
            if (!TextUtils.isEmpty(bean.getExtensionTel())) {
                mPhoneEt.setText(bean.getExtensionTel());
            } else {
                if (bean.getBindMap() != null && bean.getBindMap().size() > 0) {
                    if (!TextUtils.isEmpty((CharSequence) bean.getBindMap().get("shouji"))) {
                        mPhoneEt.setText((CharSequence) bean.getBindMap().get("shouji"));
                    }
                }
            }
            if (!TextUtils.isEmpty(bean.getAvatar())) {
                // The avatar is requested at 60x60 through Util.getImageUrlByWidthHeight.
                loader.displayImage(
                        Util.getImageUrlByWidthHeight(bean.getAvatar(), 60, 60),
                        mHeadImg);
            }
        }
    }

    private boolean nameChanged = false;
    private boolean pwdChanged = false;
    private boolean otherChange = false;
    // 修改资料
    private void onUpdateAction() {
        // Returns before any field is read when there is no connection.
        if (!Util.isConnected()) {
            showToast(getResources().getString(R.string.no_connection));
            return;
        }

        final String newName = mNameEt.getText().toString().trim();//呢称
        final String newEmail = mEmailEt.getText().toString().trim();//邮箱
        String newPhone = mPhoneEt.getText().toString().trim();//电话
        final String newPwd = mPwdEt.getText().toString().trim();//密码
        final String newRepwd = mRePwdEt.getText().toString().trim();//重复密码
        final String oldPwd = mOldPwdEt.getText().toString().trim();//旧密码

        // Checks run in the order phone, nickname, email, password, and the first failure shows
        // its toast and returns; a non-empty phone must pass either checkPHONE or checkTEL, while
        // an empty one is allowed.
        if (!TextUtils.isEmpty(newPhone)) {
            if (!CheckUtil.checkPHONE(newPhone) && !CheckUtil.checkTEL(newPhone)) {
                otherChange = false;
                showToast("手机号格式不正确");
                return;
            }
        }
        // Nickname is the only required field.
        if (TextUtils.isEmpty(newName)) {
            showToast("昵称不可为空");
            return;
        }
        if (!TextUtils.isEmpty(newEmail)) {
            if (!CheckUtil.checkEMAIL(newEmail)) {
                otherChange = false;
                showToast("邮箱格式不正确");
                return;
            }
        }

        // Password checks run only when at least one of the three fields has text. For example,
        // typing only a new password prompts for the old one first. When all three are blank, the
        // password is left alone and empty strings are posted.
        if (!TextUtils.isEmpty(oldPwd) || !TextUtils.isEmpty(newPwd)
                || !TextUtils.isEmpty(newRepwd)) {
            if (TextUtils.isEmpty(oldPwd)) {
                showToast("请输入你的原密码");
                return;
            }
            if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(newRepwd)) {
                if (TextUtils.isEmpty(newPwd)) {
                    showToast("请输入要修改的密码");
                } else {
                    showToast("请再输入一次你要修改的密码");
                }
                return;
            }

            // The compared values are already trimmed, so "abc " and "abc" count as a match.
            if (!TextUtils.equals(newRepwd, newPwd)) {
                showToast("两次输入的密码不一致");
                return;
            }


        }
        // The dialog is shown before the request, and both changeUserInfo2 callbacks close it.
        mDialog = MMAlert.showProgressDlg(mContext, null,"正在修改...", false, true, null);
    changeUserInfo2(newName, newEmail, oldPwd, newPwd);

}

/**
 * Posts nick_name, email, password and old_password as form fields, with the token both in the
 * query string and in the body; the confirm value is used only for validation in onUpdateAction.
 */
private void changeUserInfo2(String nickName, String email,String oldPwd,String pwd) {

    String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_update_baseinfo", "");
    url += "&access_token=" + Variable.SETTING_USER_TOKEN;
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
            // Closes the progress dialog first, so the toast and finish below are not hidden
            // behind it.
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.cancel();
                mDialog.dismiss();
            }
            if (!TextUtils.isEmpty(t)) {
                try {
                    // Errors are detected by substring: a body containing both "ErrorCode" and
                    // "ErrorText" is parsed as an error object, and anything else is parsed as a
                    // user list.
                    if (t.contains("ErrorCode") && t.contains("ErrorText")) {//解析
                        JSONObject obj = new JSONObject(t);
                        String error = JsonUtil.parseJsonBykey(obj, "ErrorText");
                        // Falls back to ErrorCode when ErrorText is empty, starts with "0x" or is
                        // the literal "null"; for example {"ErrorCode":"x","ErrorText":"null"}
                        // shows "x".
                        if(TextUtils.isEmpty(error) || error.startsWith("0x") || error.equalsIgnoreCase("null")){
                            error = JsonUtil.parseJsonBykey(obj, "ErrorCode");
                        }
                        showToast(error);
                    } else {
                        // The first parsed element is taken as the updated user; parse failures or
                        // an empty list are caught below and only logged, which leaves the screen
                        // open.
                        UserBean bean = (UserBean) BaseJsonUtil.getSettingList(t).get(0);
                        if (bean != null) {
                            // The session globals, including the token, are replaced from the
                            // response, so later requests use the returned token.
                            Variable.SETTING_USER_NAME = bean.getMember_name();
                            Variable.SETTING_USER_TOKEN = bean.getAccess_token();
                            Variable.SETTING_USER_ID = bean.getMember_id();
                            //更新数据库
                            fdb.deleteByWhere(UserBean.class, null);
                            fdb.save(bean);
                            showToast("修改成功");
                        } else {
                            showToast("修改失败");
                        }
                        // The screen closes after either toast, and the slide animation is set
                        // right after finish.
                        finish();
                        overridePendingTransition(com.dingdone.lib.R.anim.slide_in_left, com.dingdone.lib.R.anim.slide_out_right);
                        // The credit animation plays only when copywriting_credit is non-empty and
                        // is neither "false" nor "0"; "5" shows it, "0" does not.
                        if (!TextUtils.isEmpty(bean.getCopywriting_credit()) && !"false".equals(bean.getCopywriting_credit()) && !"0".equals(bean.getCopywriting_credit())) {
                            ShareCallBack.showScoreAnimofCenterText(mContext, bean.getCopywriting_credit(), "", 0, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(Throwable t, String strMsg) {
            super.onFailure(t, strMsg);
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.cancel();
                mDialog.dismiss();
            }
            // Checks connectivity again to choose between the offline message and the generic
            // connection error.
            if (Util.isConnected()) {
                showToast(R.string.error_connection);
            } else {
                showToast(R.string.no_connection);
            }
        }
    });
}


private void setListener() {

    // A tap on the avatar row opens the camera or gallery chooser.
    mHeadLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            onChangePhotoAction();
        }
    });
}

    /**
     * 弹出修改头像
     **/
    private void onChangePhotoAction() {
        MMAlert.showAlert(this, "修改头像",
                new String[]{"打开相机拍照", "从相册中选择"}, null,
                new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        // The index follows the order of the item array: 0 is the camera, 1 is the
                        // gallery.
                        switch (whichButton) {
                            case 0:
                                Intent intent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // 根据系统时间生成图片的名称
                                java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat(
                                        "yyyyMMdd_HHmmss");
                                // The file is named after the capture time to the second and
                                // stored in imgPath so onActivityResult can find the photo.
                                imgPath = StorageUtils.getPath(
                                        MainApplication.getInstance())
                                        + dateFormat.format(new Date())
                                        + ".jpg";
                                // With EXTRA_OUTPUT the camera writes the image to this file,
                                // which is why the camera branch in onActivityResult reads imgPath
                                // rather than the result Intent.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(new File(imgPath)));
                                startActivityForResult(intent, IMAGE_CAPTURE_CODE);

                                break;
                            case 1:
                                Intent i = new Intent();
                                i.setAction(Intent.ACTION_GET_CONTENT);
                                i.setType("image/*");
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivityForResult(i, IMAGE_CODE);
                                break;

                            default:
                                break;
                        }
                    }
                });
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ContentResolver cr = mContext.getContentResolver();

        Bitmap bitmap = null;
        // Only RESULT_OK results go on; a cancelled pick changes nothing and shows no dialog.
        if (Activity.RESULT_OK == resultCode) {

            switch (requestCode) {
                case IMAGE_CODE:// 相册

                    if (data != null) {
                        // A content Uri is resolved to a file path through the MediaStore DATA
                        // column and then reduced by HandlerImage.getSmallBitmap; any exception is
                        // swallowed and leaves bitmap null.
                        if (data.getData() != null) {

                            try {

                                Uri uri = data.getData();

                                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                                cursor = cr.query(uri, filePathColumn, null, null, null);
                                cursor.moveToFirst();

                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                filepath = cursor.getString(columnIndex);

                                bitmap = HandlerImage.getSmallBitmap(filepath);

                            } catch (Exception e) {
                            } finally {
                                if (cursor != null)
                                    cursor.close();
                            }

                        } else {
                            // Without a Uri, the bitmap is taken from the "data" extra of the
                            // result.
                            Bundle extras = data.getExtras();
                            bitmap = (Bitmap) extras.get("data");
                        }
                    }

                    break;
                case IMAGE_CAPTURE_CODE:// 相机
                    // Uses the path chosen when the camera was launched.
                    filepath = imgPath;
                    bitmap = HandlerImage.getSmallBitmap(filepath);
                    break;
            }
            // Shown for every OK result before saving; MySavePic cancels it on failure, and the
            // changePhoto callbacks cancel it otherwise.
            mDialog = MMAlert.showProgressDlg(mContext, null,"正在上传新头像...", false, true,null);
            if (bitmap != null) {
                mHeadImg.setImageBitmap(bitmap);
            }

            // The JPEG is written on a background thread, and the upload starts from onPostExecute
            // on the UI thread.
            MySavePic mySavePic = new MySavePic();
            mySavePic.execute(bitmap);
        }

    }

    /**
     * 修改头像
     **/
    private void changePhoto(String path) {
        // With no connection it returns before building the upload.
        if (!Util.isConnected()) {
            showToast(getResources().getString(R.string.no_connection));
            return;
        }
        try {
            AjaxParams params = new AjaxParams();
            params.put("access_token", Variable.SETTING_USER_TOKEN);

            // Attaching the file sits inside the try, so a failure here cancels the dialog and
            // shows the upload-failed toast.
            params.put("avatar", new File(path));
            String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_update_avatar", "");
            fh.post(url, params, new AjaxCallBack<String>() {

                @Override
                public void onSuccess(String t) {
                    mDialog.cancel();

                    if (TextUtils.isEmpty(t)) {
                        showToast("上传失败");
                    } else {
                        try {
                            // Unlike the profile save, ErrorCode wins over ErrorText here; when
                            // both are empty, a generic failure toast is shown.
                            if (t.contains("ErrorCode") && t.contains("ErrorText")) {
                                JSONObject obj = new JSONObject(t);
                                if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "ErrorCode"))) {
                                    showToast(JsonUtil.parseJsonBykey(obj, "ErrorCode"));
                                } else if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "ErrorText"))) {
                                    showToast(JsonUtil.parseJsonBykey(obj, "ErrorText"));
                                } else {
                                    showToast("上传失败");
                                }
                            } else {
                                UserBean bean = (UserBean) BaseJsonUtil.getSettingList(t).get(0);
                                if (bean != null) {
                                    Variable.SETTING_USER_NAME = bean.getMember_name();
                                    Variable.SETTING_USER_TOKEN = bean.getAccess_token();
                                    Variable.SETTING_USER_ID = bean.getMember_id();
                                    // 更新数据库
                                    fdb.deleteByWhere(UserBean.class, null);
                                    fdb.save(bean);
                                    showToast("新头像已成功上传到服务器");
                                    if (!TextUtils.isEmpty(bean.getCopywriting_credit()) && !"false".equals(bean.getCopywriting_credit()) && !"0".equals(bean.getCopywriting_credit())) {
                                        ShareCallBack.showScoreAnimofCenterText(mContext, bean.getCopywriting_credit(), "", 0, true);
                                    }
                                }
                                // Runs for any non-error response and reloads the avatar from the
                                // server, replacing the local preview set in onActivityResult.
                                getUserInfo();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailure(Throwable t, String strMsg) {
                    // Any transport failure just closes the dialog and reports the upload as
                    // failed.
                    mDialog.cancel();
                    showToast("上传失败");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            mDialog.cancel();
            showToast("上传失败");
        }
    }


    // 获取头像
    private void getUserInfo() {

        // Fetches the current member with the token that changePhoto may have just updated, and
        // shows its avatar at 60x60, or the default drawable when there is none.
        String url = ConfigureUtils.getModuleDataUrl("userInfo", "m_member", "");
        url += "&access_token=" + Variable.SETTING_USER_TOKEN;

        fh.get(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t, String url) {

                try {
                    // A parse failure is only logged, so the preview from onActivityResult stays
                    // in place.
                    UserBean bean = (UserBean) BaseJsonUtil.getSettingList(t).get(0);
                    if (bean != null && !TextUtils.isEmpty(bean.getAvatar())) {
                        loader.displayImage(
                                Util.getImageUrlByWidthHeight(
                                        bean.getAvatar(), 60, 60), mHeadImg);
                    } else {
                        mHeadImg.setImageResource(R.drawable.info_user_avatar);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                if (!Util.isConnected()) {
                    showToast(getResources().getString(
                            R.string.no_connection));
                } else {
                    showToast(getResources().getString(
                            R.string.error_connection));
                }

            }
        });

    }

    /**
     * Creates the cache directory, including missing parents, when it does not exist; the mkdirs
     * result is not checked.
     */
    private void changeFile() {
        // 生成缓存文件夹
        fileDir = StorageUtils.getPath(MainApplication.getInstance());
        File file = new File(fileDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }


    /**
     * Asks before leaving: "继续编辑" only closes the dialog, while "放弃" finishes the screen with the
     * slide animation.
     */
    public void goBack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        builder.setMessage("放弃对资料的修改?");
        builder.setPositiveButton("继续编辑", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                overridePendingTransition(com.dingdone.lib.R.anim.slide_in_left, com.dingdone.lib.R.anim.slide_out_right);
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * Turns the picked Bitmap into a JPEG file under fileDir and then starts the avatar upload.
     */
    class MySavePic extends AsyncTask<Bitmap, String, String> {

        @Override
        protected String doInBackground(Bitmap... arg0) {
            // Only the first argument is used; execute is called with one bitmap.
            Bitmap bitmap = arg0[0];

            // The saved copy's path is handed to onPostExecute, which uploads it.
            String path = fileDir
                    + "/"
                    + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                    + ".jpg";
            FileOutputStream fout;
            File file = new File(path);
            String result = "";
            try {
                fout = new FileOutputStream(file.getPath());
                // Compresses at quality 80.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
                fout.flush();
                fout.close();
                // The path is returned only after the stream is closed; any exception, including
                // one from a null bitmap after a failed gallery decode, makes the result null.
                result = path;
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // null cancels the dialog and reports failure; otherwise filepath is updated to the
            // saved file and the upload starts.
            if (result != null) {
                filepath = result;
                changePhoto(result);
            } else {
                mDialog.cancel();
                showToast("上传失败");
            }
        }
    }
}
