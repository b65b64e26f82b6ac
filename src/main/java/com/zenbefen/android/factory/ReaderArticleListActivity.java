/*
 * Shows the articles of one magazine issue, read from the local database, as an expandable list
 * grouped by section name under a header that describes the issue. onCreate sets up image options,
 * views and the child click listener, reads issue_id from the bundle, then posts a message so the
 * handler runs getData on the main thread. getData reads the issue record, fills the header,
 * collects the distinct sort names and queries each section's articles into the parallel groups
 * and childs lists, which the inner adapter reads directly. Tapping a child opens the article
 * detail page, passing the child's id with the issue fields that getData stored.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.bean.ReadArticleListBean;
import com.zenbefen.android.main.bean.ReadMagazineBean;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ConvertUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.common.Variable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示文章列表的Activity
 *
 */
public class ReaderArticleListActivity extends BaseSimpleActivity {

    /**
     * One map per section, holding only the key group_label; groups.get(i) is the header for the
     * rows in childs.get(i), so both lists must be appended in step.
     */
    private List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
    private MyListAdapter mListAdapter;
    /**
     * Rows per section, each a map with child_id, child_title, child_brief and child_path, indexed
     * in parallel with groups.
     */
    private List<List<Map<String, String>>> childs = new ArrayList<List<Map<String, String>>>();
    /**
     * mExpandableListView--可展开列表
     */
    private ExpandableListView mExpandableListView;
    /**
     * Header views, filled by getData from the issue record.
     */
    private ImageView mPreview;
    private TextView mCoverText;
    private TextView mDate;
    private TextView mIssue;
    private TextView mTotalIssue;
    /**
     * Preview size in pixels, set in getViews and reused to request a cover image of the same
     * size.
     */
    private int width;
    private int height;
    private DisplayImageOptions options;
    /**
     * Key of the issue being shown, used in every database query and forwarded on child click.
     */
    private String issueId;
    /**
     * Null until getData finds the issue record; the click listener forwards whatever is set at
     * tap time.
     */
    private String name, year, issue;
    /**
     * Distinct sort names in the order they first appear among the issue's articles; one group is
     * built per entry.
     */
    private List<String> sortNums = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_article_list);
        // Loading, empty-URI and failed images all show the default logo; images are cached in
        // memory and on disk, decoded as RGB_565 at 2 bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_logo_50)
                .showImageForEmptyUri(R.drawable.default_logo_50)
                .showImageOnFail(R.drawable.default_logo_50)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // getViews must run first because setListeners attaches to the list view it looks up.
        getViews();
        setListeners();
        actionBar.setTitle("杂志");
        // The issue key arrives in the launch bundle; the posted message below defers loading
        // until the handler runs.
        issueId = bundle.getString("issue_id");
        // 打开Activity,即获取文章列表数据
        handler.sendEmptyMessage(0);
    }

    @SuppressLint("InflateParams")
    private void getViews() {
        findViewById(R.id.root_layout).setBackgroundColor(ConvertUtils.toInt(ConfigureUtils.template_map.get("globalBackground")));
        // Values are truncated to int; a 1080 by 1920 screen gives 421 (from 421.2) by 556 (from
        // 556.8).
        width = (int) (Variable.WIDTH * 0.39);
        height = (int) (Variable.HEIGHT * 0.29);

        // Inflated with a null parent because the view is handed to the list as a header.
        View header = getLayoutInflater().inflate(R.layout.read_article_list_header, null);
        mPreview = (ImageView) header.findViewById(R.id.read_header_img);
        mCoverText = (TextView) header.findViewById(R.id.read_header_cover_text);
        mDate = (TextView) header.findViewById(R.id.read_header_date);
        mIssue = (TextView) header.findViewById(R.id.read_header_issue);
        mTotalIssue = (TextView) header.findViewById(R.id.read_header_total);

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(width, height);
        mPreview.setLayoutParams(lParams);
        // The same spacer layout serves as a top gap above the issue header and as the list
        // footer.
        View headerTop = getLayoutInflater().inflate(R.layout.list_footer_14dip, null);
        View footer = getLayoutInflater().inflate(R.layout.list_footer_14dip, null);
        mExpandableListView = (ExpandableListView) findViewById(R.id.read_article_list_elist);
        // Headers and the footer are added here, before getData calls setAdapter, so the spacer
        // always sits above the issue header.
        mExpandableListView.addHeaderView(headerTop);
        mExpandableListView.addHeaderView(header);
        mExpandableListView.addFooterView(footer);
    }

    @Override
    public void onMenuClick(int mid, View v) {
        // Only menu id -2 has an action; any other id is ignored.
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
                Map<String, String> map = new HashMap<String, String>();
                // ExpandableListView passes the adapter's getChildId here, so id is the article's
                // dataId parsed to a long and turned back into a string.
                map.put("id", id + "");
                map.put("issue_id", issueId);
                map.put("name", name);
                map.put("year", year);
                map.put("issue", issue);
                // The target comes from Go2Util.join with sign, the detail page key and the
                // parameter map.
                Go2Util.goTo(mContext, Go2Util.join(sign, "ReaderArticleDetail",
                        map), "", "", null);
                // Returning true reports the click as handled.
                return true;
            }
        });
    }

    /**
     * Turns a dash-separated date into Chinese year/month/day form; a null value or fewer than
     * three parts throws inside the try and yields the empty string.
     */
    private String trans(String dateStr) {
        String temp = "";
        try {
            String[] ss = dateStr.split("-");
            // For "a-b-c" the result is a年b月c日; parts after the third are dropped.
            temp = ss[0] + "年" + ss[1] + "月" + ss[2] + "日";
        } catch (Exception e) {

        }
        return temp;
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        // Doubling each single quote lets the value sit inside a quoted SQL literal, so a'b
        // becomes a''b; a null stays null and concatenates as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    private void getData() {
        // Looks up the issue record by its key; with no match nothing is loaded and the list keeps
        // no adapter.
        List<ReadMagazineBean> issues = fdb.findAllByWhere(ReadMagazineBean.class, "dataId='" + escapeSql(issueId) + "'");

        if (issues != null && !issues.isEmpty()) {
            // Only the first matching record is used.
            ReadMagazineBean bean =issues.get(0);
            name =bean.getName();
            year =bean.getYear();
            issue =bean.getIssue();

            actionBar.setTitle(name);
            mCoverText.setText(bean.getTitle());
            mDate.setText(trans(bean.getPubDate()));
            mIssue.setText("年度期号：" + bean.getIssue());
            mTotalIssue.setText("总第" + bean.getTotalIssue() + "期");
            // The cover is requested only when an index picture exists, sized to the preview's
            // width and height.
            if (bean.getIndexPic() != null) {
                ConfigureUtils.loadingImg(Util.getImageUrlByWidthHeight(bean.getIndexPic(), width, height), mPreview, options);
            }
            // 数据本地化,加载数据
            List<String> sortNames = new ArrayList<String>();
            // All articles of the issue, read once just to collect their sort names.
            List<ReadArticleListBean> articles =  fdb.findAllByWhere(ReadArticleListBean.class, "issueId='"+escapeSql(issueId)+"'");
            ReadArticleListBean article;
            for(int i=0;i<articles.size();i++) {
                article =articles.get(i);
                sortNames.add(article.getSortName());
            }
            // Keeps first-seen order and drops repeats: sort names A, B, A, C give sortNums A, B,
            // C and thus three groups.
            for (String s : sortNames) {
                if (!sortNums.contains(s))
                    sortNums.add(s);
            }
            List<ReadArticleListBean> list=new ArrayList<>();
            // Each pass adds one group label and its matching child list at the same index.
            for (int i = 0; i < sortNums.size(); i++) {
                Map<String, String> group = new HashMap<String, String>();
                group.put("group_label", sortNums.get(i));
                groups.add(group);
                List<Map<String, String>> child = new ArrayList<Map<String, String>>();
                list.clear();
                // Re-queries the articles of one section; the list keeps the database order.
                list = fdb.findAllByWhere(ReadArticleListBean.class, "issueId='" + escapeSql(issueId) + "' and sortName='" + escapeSql(sortNums.get(i)) + "'");
                for (ReadArticleListBean article2 : list) {
                    Map<String, String> childdata = new HashMap<String, String>();
                    childdata.put("child_id", article2.getDataId());
                    childdata.put("child_title", article2.getTitle());
                    childdata.put("child_brief", article2.getBrief());
                    childdata.put("child_path",article2.getIndexPic());
                    child.add(childdata);
                }
                childs.add(child);
            }
            // The adapter is built only after both lists are complete, since it reads them by
            // reference.
            mListAdapter = new MyListAdapter(this, groups, childs);
            mExpandableListView.setAdapter(mListAdapter);
            // Every group starts expanded so all articles show without tapping a section.
            for (int i = 0; i < mListAdapter.getGroupCount(); i++) {
                mExpandableListView.expandGroup(i);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getData();
        }
    };

    /**
     * Serves groups and childs by index; it keeps the same list objects the activity fills, and
     * uses the activity's image options and module settings.
     */
    private class MyListAdapter extends BaseExpandableListAdapter {

        private Context context;
        private List<Map<String, String>> groups;
        private List<List<Map<String, String>>> childs;
        private LayoutInflater mInflater;

        public MyListAdapter(Context context, List<Map<String, String>> groupData,
                             List<List<Map<String, String>>> childData) {
            this.context = context;
            this.groups = groupData;
            this.childs = childData;
            mInflater = getLayoutInflater();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Parses child_id as a long; a non-numeric dataId throws NumberFormatException while
            // the list lays out or is tapped.
            return Long.parseLong(childs.get(groupPosition).get(childPosition).get("child_id"));
        }

        @SuppressLint("InflateParams")
        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses recycled rows through the ViewHolder tag, so every field below is reset on
            // each call rather than only on first inflation.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.read_article_list_child_item, null);
                holder.topLine = convertView.findViewById(R.id.item_line_top);
                holder.bottomLine = convertView.findViewById(R.id.h_line_cb);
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
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // The brief is shown only when the module's showViews attribute contains brief;
            // otherwise the view is removed from layout.
            if (!TextUtils.isEmpty(module_data.get("attrs/showViews")) && module_data.get("attrs/showViews").contains("brief")) {
                holder.brief.setVisibility(View.VISIBLE);
                try {
                    holder.brief.setText(childMap.get("child_brief"));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                holder.brief.setVisibility(View.GONE);
            }
            String url = null;
            try {
                url = childMap.get("child_path");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Rows without a picture path hide the image so the text takes its space.
            if (Util.isEmpty(url)) {
                holder.preview.setVisibility(View.GONE);
            } else {
                holder.preview.setVisibility(View.VISIBLE);
                ConfigureUtils.loadingImg(url, holder.preview, options);
            }

            // The top divider is hidden for the first row and the bottom one shown only for the
            // last, so a group's rows are separated by single lines and closed by one at the end.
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
            // Must match the list size getChildView indexes into.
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
            // Every group reports id 0, consistent with hasStableIds returning false.
            return 0;
        }

        @SuppressLint({"NewApi", "InflateParams"})
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            // The group layout is inflated only when no recycled view is supplied.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.read_article_list_group_item, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.item_name);
            tv.setText(groups.get(groupPosition).get("group_label"));
            String default_color = "#ffffff";
            // Background color falls back from the module's button color to the template's main
            // color, then to white.
            tv.setBackgroundColor(ConfigureUtils.getMultiColor(module_data, "attrs/button_backgroundcolor", ConfigureUtils.getMultiColor(ConfigureUtils.template_map, "colorScheme/main", default_color) + ""));

            // A positive spacing is scaled with Util.parseSize320 and applied as a top margin;
            // zero or less leaves the layout's own spacing.
            int space = ConvertUtils.toInt(module_data.get("attrs/card_vertical_space"));
            if (space > 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, Util.parseSize320(space), 0, 0);
                tv.setLayoutParams(lp);
            }
            // A clickable group view takes the tap itself, so tapping a section header does not
            // pass to the list's collapse handling.
            convertView.setClickable(true);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable or the list would not deliver taps to the child click
            // listener.
            return true;
        }

    }

    /**
     * Caches the row's subviews on the row via setTag so getChildView skips findViewById on
     * recycled rows.
     */
    static class ViewHolder {
        View topLine;
        View bottomLine;
        TextView title;
        TextView brief;
        ImageView preview;
    }
}
