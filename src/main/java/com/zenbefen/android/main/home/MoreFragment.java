/*
 * Lists every configured module after the first four in ConfigureUtils.module_list, with its icon
 * and name, and opens the tapped one through the host activity's HomeEvent.gotoChild. The action
 * bar shows a fixed title and a right menu whose icon depends on whether a user center exists.
 */
package com.zenbefen.android.main.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleFragment;
import com.zenbefen.android.main.HomeEvent;
import com.zenbefen.android.main.ModuleData;
import com.zenbefen.android.main.util.ConfigureUtils;

import java.util.List;

public class MoreFragment extends BaseSimpleFragment {
    private ListView listView;
    private List<ModuleData> items;
    private final int MENU_INFO = 1;

    @Override
    protected View getContentView(LayoutInflater inflater) {
        View mContentView = inflater.inflate(R.layout.subcription_layout, null);
        mContentView.setBackgroundColor(ConfigureUtils.globalBackground);
        this.listView = ((ListView) mContentView.findViewById(R.id.listview));
        // modules after the first four are listed here
        this.items = ConfigureUtils.module_list.subList(4,ConfigureUtils.module_list.size());
        this.listView.setAdapter(new DataAdapter());
        return mContentView;
    }

    @Override
    protected void initActionBar()
    {
        actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
        actionBar.setTitle("更多");
        if(ConfigureUtils.isHasUserCenter()){
            actionBar.addMenu(MENU_INFO,R.drawable.navbar_icon_info_selector);
        }else{
            actionBar.addMenu(MENU_INFO,R.drawable.navbar_icon_settingselector);
        }
    }

    @Override
    public void onMenuClick(int mid,View v) {
        // Only the right menu is handled, and any other id is ignored.
        switch (mid) {
            case MENU_INFO:
                ((HomeEvent) this.mActivity).rightClick();
                break;
        }

    }

    private class DataAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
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
            ItemView itemView;
            // The module is fetched before the view is reused, so a recycled holder gets the
            // current position's module.
            ModuleData modualData = items.get(position);
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(
                        R.layout.more_item_layout, null);
                itemView = new ItemView();
                itemView.iv_icon = (ImageView) convertView
                        .findViewById(R.id.iv_icon);
                itemView.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_name);
                itemView.modualData = modualData;
                convertView.setTag(itemView);
            } else {
                itemView = (ItemView) convertView.getTag();
                itemView.modualData = modualData;
            }

            itemView.iv_icon.setImageDrawable(ConfigureUtils.getModuleIconSelector(modualData.getModule_id()));
            itemView.tv_name.setText(modualData.getName());
            // The click reads the module from the row's tag when it happens, so it follows the
            // holder's latest binding.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ItemView data = (ItemView) v.getTag();
                    ModuleData m = data.modualData;
                    ((HomeEvent) MoreFragment.this.getActivity()).gotoChild(m);
                }
            });

            return convertView;
        }

    }

    /**
     * View holder that also carries the bound module for the click handler.
     */
    private class ItemView {
        public ImageView iv_icon;
        public TextView tv_name;
        public ModuleData modualData;
    }
}
