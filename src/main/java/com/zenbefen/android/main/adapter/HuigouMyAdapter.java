/*
 * Lists purchase entries, each row showing a preview image, title, discount price, a status label
 * whose background colour follows the entry's state, and a count-type text. Rows are recycled
 * through the inner ItemView, which binds the entry at a position and sets a click handler that
 * opens HuigouDetailActivity with the entry's id. Data arrives through appendData, which refreshes
 * the view, and is removed through clearData.
 */
package com.zenbefen.android.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.bean.BuyProductBean;
import com.zenbefen.android.main.detail.huigou.HuigouDetailActivity;
import com.zenbefen.android.main.util.ImageOption;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 *我的惠购
 **/
public class HuigouMyAdapter extends DataListAdapter {
    private Context mContext;
    /**
     * Filled only through appendData; ItemView reads it directly by position.
     */
    private List<BuyProductBean> items=new ArrayList<BuyProductBean>();
    
    public HuigouMyAdapter() {}
    
    /**
     * Only this constructor sets mContext, which the row click handler needs to start the detail
     * screen.
     */
    public HuigouMyAdapter(Context context) {
    	this.mContext = context;
    }
	public HuigouMyAdapter(DataListAdapter.ItemViewCallBack itemViewCallBack) {
		super(itemViewCallBack);
	}
    /** 添加数据 **/
	@Override
	public void appendData(ArrayList itemList) {
		 items.addAll(itemList);
         notifyDataSetChanged();
    }

	 /** 清除数据 ***/
	@Override
    public void clearData() {
         items.clear();
    }
	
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
        ItemView itemView=null;
        if (convertView==null) {
            // Inflated with the application context from MainApplication rather than mContext, so
            // inflation does not depend on which constructor was used.
            convertView=LayoutInflater.from(
                    MainApplication.getInstance().getApplicationContext()).
            		inflate(R.layout.huigou_mycheap_list_item, null);
            itemView=new ItemView(convertView);
            convertView.setTag(itemView);
        }
        else
            itemView=(ItemView) convertView.getTag();
        // Binding happens on every call, whether the row is new or recycled.
        itemView.setData(position);
        return convertView;
    }
    
    private class ItemView {
        private ImageLoader loader;
        private View holder;
        private ImageView mPreview;
        private TextView mTitle;
    	private TextView mCheapText;
    	private TextView mStatus;
    	private TextView mListPriceNum;
        
        public ItemView(View holder) {
            this.holder=holder;
            // Takes the ImageLoader singleton instead of a loader passed in.
            this.loader=ImageLoader.getInstance();
    		this.mPreview = (ImageView) holder.findViewById(R.id.item_preview);
    		this.mTitle = (TextView) holder.findViewById(R.id.item_title);
    		this.mCheapText = (TextView) holder.findViewById(R.id.item_price);
    		this.mStatus = (TextView) holder.findViewById(R.id.item_state);
    		this.mListPriceNum = (TextView)holder.findViewById(R.id.item_time);
        }
        
        public void setData(int position){
        	final BuyProductBean bean=items.get(position);
        	loader.displayImage(bean.getIndex_pic(), this.mPreview,ImageOption.def_50);
        	this.mTitle.setText(bean.getTitle());	
        	this.mStatus.setText(bean.getCheap_status());
        	this.mCheapText.setText("优惠价："+bean.getYouhui_price());
    		this.mListPriceNum.setText(bean.getCount_type());
    		
    		// States 1 and 2 select two fixed colours and any other value gets a third;
    		// getCheap_state must not return null, since equals is called on its result.
    		if(bean.getCheap_state().equals("1")){
    			this.mStatus.setBackgroundColor(Color.parseColor("#3BC697"));
    		}else if(bean.getCheap_state().equals("2")){
    			this.mStatus.setBackgroundColor(Color.parseColor("#999999"));
    		}else{
    			this.mStatus.setBackgroundColor(Color.parseColor("#FF5728"));
    		}
    		
        	
        	// Set on every bind so a recycled row opens the entry it now shows; the detail screen
        	// receives the entry id and a state extra fixed at 1.
        	holder.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, HuigouDetailActivity.class);
					intent.putExtra("id", bean.getDataId());
					intent.putExtra("state", "1");
					mContext.startActivity(intent);
				}
			});
        }
    }
}
