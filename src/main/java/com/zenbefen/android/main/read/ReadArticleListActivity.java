/*
 * Lists the articles of one magazine issue in an ExpandableListView, grouped by sort name, under a
 * header showing the cover, title, date and issue numbers. onCreate builds the image options,
 * views and listeners, reads issue_id and posts a handler message so getData runs. getData reads
 * the issue row into the header and the name, year and issue fields, collects the distinct sort
 * names in first-seen order, queries the articles of each one into groups and childs, attaches
 * MyListAdapter and expands every group. Tapping a child opens ReadArticleDetailActivity with that
 * child's id plus the issue fields, which the detail screen uses for its neighbour buttons and
 * share text.
 */
package com.zenbefen.android.main.read;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.ReadArticleListBean;
import com.zenbefen.android.main.bean.ReadMagazineBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadArticleListActivity extends BaseSimpleActivity {

    private ExpandableListView mExpandableListView;
    private MyListAdapter mListAdapter;
    /**
     * groups, childs and sortNums share indexes: entry i of each describes the same sort name, its
     * group label and its article maps.
     */
    private List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
    private List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
    private List<String> sortNums = new ArrayList<String>();
    /**
     * Preview size in pixels, derived from the screen size in getViews.
     */
    private int width, height;
    private TextView mCoverText, mDate, mIssue, mTotalIssue;
    private ImageView mPreview;
    private DisplayImageOptions options;
    private String issueId, name, year, issue;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_article_list);
        // Thumbnails show the default logo while loading, for an empty uri and on failure, are
        // cached in memory and on disc, and are decoded as RGB_565, which uses two bytes per pixel
        // instead of four.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_logo_50)          // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.default_logo_50)  // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_logo_50)       // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)                          // 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY)     // 设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565)        // 设置图片的解码类型
                .build();
        getViews();
        setListeners();
        initActionBar();
        Intent intent = getIntent();
        issueId = intent.getStringExtra("issue_id");
        handler.sendEmptyMessage(0);

    }

    private void getViews() {
        // With a 720 by 1280 screen the preview is 280 by 371, since 280.8 and 371.2 are truncated
        // by the int casts.
        width = (int) (Variable.WIDTH * 0.39);
        height = (int) (Variable.HEIGHT * 0.29);
        View header = getLayoutInflater().inflate(R.layout.read_article_list_header, null);
        mPreview = (ImageView) header.findViewById(R.id.read_header_img);
        mCoverText = (TextView) header.findViewById(R.id.read_header_cover_text);
        mDate = (TextView) header.findViewById(R.id.read_header_date);
        mIssue = (TextView) header.findViewById(R.id.read_header_issue);
        mTotalIssue = (TextView) header.findViewById(R.id.read_header_total);
        mPreview.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        // header1 reuses the footer layout as a spacer above the real header; the headers and the
        // footer are added here, before getData calls setAdapter.
        View header1 = getLayoutInflater().inflate(R.layout.list_footer_14dip, null);
        View footer = getLayoutInflater().inflate(R.layout.list_footer_14dip, null);
        mExpandableListView = (ExpandableListView) findViewById(R.id.read_article_list_elist);
        mExpandableListView.addHeaderView(header1);
        mExpandableListView.addHeaderView(header);
        mExpandableListView.addFooterView(footer);
    }

    protected void initActionBar() {
        actionBar.setActionView(R.drawable.back_selector);
        actionBar.setBackgroundColor(ConfigureUtils.navBarBackground);
        actionBar.setTitle("\u6742\u5fd7");
        actionBar.getBackground().setAlpha(Variable.ACTIONBAR_ALPHA);
        actionBar.setTitleColor(ConfigureUtils.moduleNavTitleColor);

    }

    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            case -2:
                left2Right();
                break;
            default:
                break;
        }
    }

    private void setListeners() {
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(ReadArticleListActivity.this, ReadArticleDetailActivity.class);
                intent.putExtra("id", id + "");
                intent.putExtra("issue_id", issueId);
                // name, year and issue are set by getData and passed on for the detail screen's
                // share text.
                intent.putExtra("name",name);
                intent.putExtra("year",year);
                intent.putExtra("issue",issue);
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * Holds references to the activity's own groups and childs lists, so it shows whatever getData
     * put into them.
     */
    private class MyListAdapter extends BaseExpandableListAdapter {

        private Context context;
        private List<Map<String, String>> groups;
        private List<List<Map<String, String>>> childs;
        private LayoutInflater mInflater;
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        public MyListAdapter(Context context,
                             List<Map<String, String>> groupData,
                             List<List<Map<String, String>>> childData) {
            this.context = context;
            this.groups = groupData;
            this.childs = childData;
            this.mInflater = getLayoutInflater();
        }

        /**
         * getChild and getGroup return null; the view methods read the maps directly by position.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Parses child_id, which is the article's dataId; a value that is not a whole number
            // throws NumberFormatException here.
            return Long.parseLong(childs.get(groupPosition).get(childPosition).get("child_id"));
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.read_article_list_child_item, null);
                holder.topLine = convertView.findViewById(R.id.item_line_top);
                holder.bottomLine = convertView.findViewById(R.id.line1px_cb);
                holder.title = (TextView) convertView.findViewById(R.id.item_title);
                holder.brief = (TextView) convertView.findViewById(R.id.item_brief);
                holder.preview = (ImageView) convertView.findViewById(R.id.item_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Map<String, String> childMap = childs.get(groupPosition).get(childPosition);
            try {
                holder.title.setText(childMap.get("child_title"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                holder.brief.setText(childMap.get("child_brief"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = null;
            try {
                url = childMap.get("child_path");
            } catch (Exception e) {
                e.printStackTrace();
            }
            loader.displayImage("file://" + url, holder.preview, options, animateFirstListener);
            // Separators: the top line is hidden on a group's first child and the bottom line
            // shows only on its last, so rows are divided once and each group is closed below.
            if (childPosition == 0) {
                holder.topLine.setVisibility(View.GONE);
            } else {
                holder.topLine.setVisibility(View.VISIBLE);
            }
            if (isLastChild) {
                holder.bottomLine.setVisibility(View.VISIBLE);
            } else {
                holder.bottomLine.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childs.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.read_article_list_group_item, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.item_name);
            tv.setText(groups.get(groupPosition).get("group_label"));
            tv.setBackgroundColor(ConfigureUtils.colorScheme_main);
            // A positive card spacing from ReadFragment.moduleData becomes a top margin scaled by
            // Util.parseSize320; at zero or below the label keeps the layout's own parameters.
            int space = ReadFragment.moduleData.getCard_vertical_space();
            if (space > 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, Util.parseSize320(space), 0, 0);
                tv.setLayoutParams(lp);
            }
            // A clickable group view takes the tap itself, so tapping a label does not collapse
            // the group that getData expanded.
            convertView.setClickable(true);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * Splits a dash-separated date and joins the first three parts with the year, month and day
     * characters; null input or fewer than three parts is caught and gives an empty string, and
     * extra parts are dropped.
     */
    private String trans(String s) {
        String temp = "";
        try {
            String ss[] = s.split("-");
            temp = ss[0] + "\u5e74" + ss[1] + "\u6708" + ss[2] + "\u65e5";
        } catch (Exception e) {
        }
        return temp;
    }

    private void getData() {
        // Uses the first magazine row whose dataId matches the issue id.
        List<ReadMagazineBean> issues = fdb.findAllByWhere(ReadMagazineBean.class, "dataId=" + sqlLiteral(issueId));
        ReadMagazineBean bean = issues.get(0);
        name = bean.getName();
        year = bean.getYear();
        issue = bean.getIssue();
        actionBar.setTitle(name);
        mCoverText.setText(bean.getTitle());
        mDate.setText(trans(bean.getPubDate()));
        mIssue.setText("\u5e74\u5ea6\u671f\u53f7\uff1a" + bean.getIssue());
        mTotalIssue.setText("\u603b\u7b2c" + bean.getTotalIssue() + "\u671f");
        try {
            // decodeFile reads the cover from local storage; OutOfMemoryError is caught so a large
            // cover leaves the preview empty instead of ending the activity.
            mPreview.setImageBitmap(BitmapFactory.decodeFile(bean.getPicPath()));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // sortNums keeps each sort name once in first-seen order, so names A, B, A, C give the
        // groups A, B, C.
        List<String> sortNames = new ArrayList<String>();
        List<ReadArticleListBean> articles = fdb.findAllByWhere(ReadArticleListBean.class, "issueId=" + sqlLiteral(issueId));
        for (int i = 0; i < articles.size(); i++) {
            sortNames.add(articles.get(i).getSortName());
        }
        for (String s : sortNames) {
            if (!sortNums.contains(s)) {
                sortNums.add(s);
            }
        }
        // Each group runs its own query by issue id and sort name, so children keep the order in
        // which the database returns them.
        List<ReadArticleListBean> list = new ArrayList<ReadArticleListBean>();
        for (int i = 0; i < sortNums.size(); i++) {
            Map<String, String> group = new HashMap<String, String>();
            group.put("group_label", sortNums.get(i));
            groups.add(group);
            List<Map<String, String>> child = new ArrayList<Map<String, String>>();
            list.clear();
            list = fdb.findAllByWhere(ReadArticleListBean.class, "issueId=" + sqlLiteral(issueId) + " and sortName=" + sqlLiteral(sortNums.get(i)));
            for (ReadArticleListBean article : list) {
                Map<String, String> childdata = new HashMap<String, String>();
                childdata.put("child_id", article.getDataId());
                childdata.put("child_title", article.getTitle());
                childdata.put("child_brief", article.getBrief());
                childdata.put("child_path", article.getPicPath());
                child.add(childdata);
            }
            childs.add(child);
        }
        mListAdapter = new MyListAdapter(this, groups, childs);
        mExpandableListView.setAdapter(mListAdapter);
        int groupCount = mListAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) { // 展开所有的节点
            mExpandableListView.expandGroup(i);
        }
    }

    /**
     * Same quoting as in the detail screen: null becomes the text "null", and inner single quotes
     * are doubled inside the quoted literal.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    static class ViewHolder {
        View topLine;
        View bottomLine;
        TextView title;
        TextView brief;
        ImageView preview;
    }

    /**
     * Runs getData on the main thread once the message posted in onCreate is handled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getData();
        }
    };
}
