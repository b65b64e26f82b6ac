/*
 * Shows a LoginFragment across the whole screen, passing it the "shopUserList" UI module, and adds
 * this activity to both login activity lists.
 */
package com.zenbefen.android.main.user.e;

import android.os.Bundle;

import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.user.LoginActivity;
import com.zenbefen.android.main.user.LoginActivity2;
import com.zenbefen.android.main.util.ConfigureUtils;

public class ELoginActivity extends BaseSimpleActivity {
    private LoginFragment mFragment;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Sets the shared static login UI key before the fragment is built.
        ConfigureUtils.loginUi = "shopUserList";
        LoginActivity.activities.add(this);
        LoginActivity2.activities.add(this);
        mFragment = new LoginFragment();
        Bundle b = new Bundle();
        b.putSerializable("module", ConfigureUtils.getUiData("shopUserList"));
        mFragment.setArguments(b);
        // The fragment replaces android.R.id.content, so no layout is inflated.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mFragment).commit();
    }
}
