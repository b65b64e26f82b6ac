/*
 * Collects a correction note for one item and posts it to the comment module. The item's "name"
 * and "id" come from the starting intent. onCreate sets up the action bar with a submit menu
 * entry, reads the extras and calls initView, which shows the name. The submit entry goes through
 * onMenuClick to onSubmitAction, which checks the input, opens a progress dialog and posts the
 * form. mDialog is shared between onSubmitAction and the request callbacks, which dismiss it, and
 * the screen closes only when the response passes MobileListActivity.isValidData.
 */
package com.zenbefen.android.main.detail;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.home.MobileFragment;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.widget.uikit.MMAlert;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MobileCorrectActivity extends BaseSimpleActivity {
    private TextView mNameTv;
    private EditText mEditText;
    private String name;
    private String id;
    /**
     * Menu id 0 is both registered with addMenu and matched in onMenuClick, so it must stay
     * different from the -2 id also handled there.
     */
    private final int SUBMIT_ACTION = 0;

    ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setActionView(R.drawable.back_selector);
        actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
        actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
        actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);
        actionBar.addMenu(SUBMIT_ACTION, R.drawable.navbar_icon_sure_selector);

        setContentView(R.layout.mobile_detail);

        // Either extra may be missing; a null name shows as empty text in initView but is still
        // sent as content_title.
        name = getIntent().getStringExtra("name");
        id = getIntent().getStringExtra("id");
        actionBar.setTitle("\u7ea0\u9519");
        initView();
    }

    private void initView() {
        mNameTv = (TextView) findViewById(R.id.mobile_correct_name);
        mEditText = (EditText) findViewById(R.id.mobile_correct_edit);

        mNameTv.setText(TextUtils.isEmpty(name) ? "" : name);
    }

    /**
     * 提交纠错
     */
    private void onSubmitAction() {
        String content = mEditText.getText().toString();
        // Blank input stops here with a toast, before any dialog or request is created.
        if (TextUtils.isEmpty(content)) {
            showToast("\u8bf7\u8f93\u5165\u7ea0\u9519\u5185\u5bb9");
        } else {
            AjaxParams params = new AjaxParams();
            // Both unique-id parameters take the same static MobileFragment.module_id value.
            params.put("mod_uniqueid", MobileFragment.module_id);
            params.put("app_uniqueid", MobileFragment.module_id);
            params.put("contentid", id);
            params.put("content_title", name);
            params.put("content", content);

            // The dialog is created before the post so both callbacks can dismiss it; each submit
            // replaces the previous reference.
            mDialog = MMAlert.showProgressDlg(mContext, null, "\u6b63\u5728\u63d0\u4ea4...", false, true, null);
            String url = ConfigureUtils.getModuleDataUrl("comment", "addComment_url", "");
            fh.post(url, params, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t, String url) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    // The activity closes only when isValidData accepts the body; otherwise it
                    // stays open and keeps the typed text so the user can resend it.
                    if (MobileListActivity.isValidData(mContext, t, "\u7ea0\u9519\u5931\u8d25")) {
                        showToast("\u63d0\u4ea4\u6210\u529f\uff0c\u611f\u8c22\u60a8\u7684\u5efa\u8bae\n" +
                                "\u6211\u4eec\u5c06\u5728\u6838\u5b9e\u540e\u66f4\u6b63\u4fe1\u606f");
                        finish();
                    }
                }

                @Override
                public void onFailure(Throwable t, String strMsg, String url) {
                    super.onFailure(t, strMsg, url);
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    // The no-connection toast appears only when offline; other failures just close
                    // the dialog.
                    if (!Util.isConnected()) {
                        showToast(R.string.no_connection);
                    }
                }
            });
        }
    }

    @Override
    public void onMenuClick(int mid, View itemView) {
        switch (mid) {
            case -2:
                finish();
                break;
            case SUBMIT_ACTION:
                onSubmitAction();
                break;
            default:
                break;
        }
    }
}
