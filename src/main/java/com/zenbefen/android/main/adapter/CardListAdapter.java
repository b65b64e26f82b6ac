/*
 * Turns a list of CardBean objects into list rows, where each row is a vertical container rebuilt
 * on every bind. The container gets an optional header, then one sub-view per card item chosen by
 * the item's numeric cssid, then an optional footer. Rows are cached per position in a SparseArray
 * instead of recycled through convertView. Image and layout sizes are fixed once at construction
 * from Variable.WIDTH and Variable.DESITY. Tapping any item sub-view sends that item to geDetail,
 * which hands its content id, title, module id and outlink to ConfigureUtils.gotoDetail.
 */
package com.zenbefen.android.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.bean.ModuleBean;
import com.zenbefen.android.main.cardbean.CardBean;
import com.zenbefen.android.main.cardbean.CardItemBean;
import com.zenbefen.android.main.cardbean.PicBean;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.util.AnimateFirstDisplayListener;
import com.zenbefen.android.main.util.ConfigureUtils;
import com.zenbefen.android.main.util.ModuleUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.main.xlistview.DataListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class CardListAdapter extends DataListAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private AbsListView.LayoutParams mBigImageLayoutParams_1,mBigImageLayoutParams_6,mHeaderFooterLayoutParams;
	private DisplayImageOptions options_8x5 ,options_56 ,options_92;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader loader;
	/**
	 * Maps each list position to the row inflated for it, so a row is only ever reused for the
	 * same position; clearData does not empty this map.
	 */
	private SparseArray<View> sArray = null;
	/**
	 * Width in pixels used for the big image cards; it is fixed in initLayoutParams and also used
	 * to size image URL requests.
	 */
	private int cardWidth = 0;
	
	public CardListAdapter(Context mContext,ImageLoader loader){
		this.mContext = mContext;
		this.loader = loader;
		mInflater = LayoutInflater.from(mContext);
		sArray = new SparseArray<View>();
		initLayoutParams();
	}
	
	/**
	 * 初始化布局参数
	 */
	private void initLayoutParams() {
		// Screen width minus 26 dp of horizontal space; for example a 1080 px wide screen at
		// density 3 gives 1080 - 78 = 1002 px.
		cardWidth = (int)(Variable.WIDTH - 26*Variable.DESITY);
		// Header and footer rows span the list width and are 40 dp tall, which is 120 px at
		// density 3.
		mHeaderFooterLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(40*Variable.DESITY));
		// Height is the card width times 0.56896552; with a 1002 px card this is (int)570.1 = 570
		// px. The card 1 image request and the card 7 image use the same ratio, so the downloaded
		// picture matches the slot.
		mBigImageLayoutParams_1 = new AbsListView.LayoutParams(cardWidth,(int)(cardWidth * 0.56896552));
		// Taller slot for card 6: 1002 px wide gives (int)921.84 = 921 px high.
		mBigImageLayoutParams_6 = new AbsListView.LayoutParams(cardWidth,(int)(cardWidth * 0.92));
		// All three option sets cache in memory and on disk, scale to the exact target size and
		// decode as RGB_565. options_8x5 and options_92 use the small placeholder for stub, empty
		// URI and failure, while options_56 uses the larger loading placeholder.
		options_8x5 = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_logo_50).showImageForEmptyUri(R.drawable.default_logo_50).showImageOnFail(R.drawable.default_logo_50).cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		options_56 = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_logo_loading_400).showImageForEmptyUri(R.drawable.default_logo_loading_400).showImageOnFail(R.drawable.default_logo_loading_400).cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();//显示图片的配置  
		options_92 = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_logo_50).showImageForEmptyUri(R.drawable.default_logo_50).showImageOnFail(R.drawable.default_logo_50).cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	
	@Override
	public int getCount() {
		// The count and positions come from the items list inherited from DataListAdapter.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public void appendData(ArrayList data) {
		// Appends after the existing entries and refreshes the list at once.
		items.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public void clearData() {
		// Does not call notifyDataSetChanged, so the caller must trigger a refresh; rows cached in
		// sArray stay in place.
		items.clear();
	}
	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored. The row is taken from the per-position cache and is inflated
		// only the first time a position is shown.
		View row = sArray.get(position);
		CardViewHolder vh = null;
		if ( row == null ){
			vh = new CardViewHolder();
			row = mInflater.inflate(R.layout.card_content_layout, null);
			vh.cardContent = (LinearLayout) row.findViewById(R.id.card_content);
			// The holder is kept as the row's tag so that later calls for this position can reach
			// the card container without another lookup.
			row.setTag(vh);
			sArray.put(position, row);
		}else {
			vh = (CardViewHolder) row.getTag();
		}
		// Runs for cached rows too, so every getView call rebuilds the row's whole contents from
		// the current bean.
		bindView(vh,position);
		return row;
	}
	
	
	/**
	 * 绑定数据
	 * @param holder
	 * @param position
	 */
	private void bindView(CardViewHolder holder,int position) {
		// When the item at this position is null, the row keeps whatever children it already had.
		CardBean cBean = (CardBean) getItem(position);
		if ( cBean != null ) {
			// The cached row still holds the children from its previous bind; without clearing
			// them, header, items and footer would pile up on each call.
			holder.cardContent.removeAllViews();
			addHeaderLayout(holder,cBean);
			// Any exception while adding items is printed and stops the loop at that item, for
			// example a non-numeric cssid. Items added so far stay, and the footer is still added
			// afterwards.
			try {
				addItemLayout(holder,cBean);
			} catch (Exception e) {
				e.printStackTrace();
			}
			addFooterLayout(holder,cBean);
		}
		
		
	}
	/**
	 * 头部
	 * @param holder
	 * @param cBean
	 */
	private void addHeaderLayout(CardViewHolder holder,CardBean cBean) {
		// A fresh header view is inflated on each bind. It is attached to the container only when
		// the bean's is_title is "1"; otherwise the inflated view is marked GONE and simply
		// dropped.
		ContentViewHolder hv = new ContentViewHolder();
		View view = mInflater.inflate(R.layout.home_card_header, null);
		getHeaderViews(hv, view);
		String is_title = cBean.getIs_title();
		// TextUtils.isEmpty guards the equals call, so a null or empty is_title counts as "no
		// header".
		if ( !TextUtils.isEmpty(is_title) && is_title.equals("1")) {
			hv.headerLayout.setVisibility(View.VISIBLE);
			hv.header_text.setText(cBean.getTitle());
			holder.cardContent.addView(view);
		}else {
			hv.headerLayout.setVisibility(View.GONE);
		}
		
	}

	/**
	 * 底部
	 * @param holder
	 * @param cBean
	 */
	private void addFooterLayout(CardViewHolder holder,CardBean cBean) {
		if ( cBean != null ) {
			List<CardItemBean> itemBeans = cBean.getCardItems();
			ContentViewHolder hv = new ContentViewHolder();
			View view = mInflater.inflate(R.layout.home_card_footer, null);
			getFooterViews(hv,view);
			// The footer needs all of the following: contentnumber equal to "1", a non-null item
			// list holding exactly one item, and that item's module id accepted by
			// ModuleUtil.isFooter. For example, contentnumber "1" with two items gives no footer.
			if ( !TextUtils.isEmpty(cBean.getContentnumber()) && itemBeans != null && itemBeans.size()==1 && cBean.getContentnumber().equals("1")) {
				CardItemBean iBean = itemBeans.get(0);
				hv.footerLayout.setVisibility(View.VISIBLE);			
				String s = null;
				if ( iBean!= null) {
					s = iBean.getModule_id();
				}
				// If the single item or its module id fails this check, the footer stays
				// unattached even though it was marked visible above.
				if ( iBean != null && !TextUtils.isEmpty(s) && ModuleUtil.isFooter(s)) {
					hv.footer_lab_moudletext.setText(ModuleUtil.getModuleLabModuleText(s,true));
					hv.footer_lab_text.setText(ModuleUtil.getModuleLabText(s));
					// Overrides the layout's own size with the shared 40 dp match-parent params.
					hv.footerLayout.setLayoutParams(mHeaderFooterLayoutParams);
					holder.cardContent.addView(view);
				}
				
			}else {
				hv.footerLayout.setVisibility(View.GONE);
			}
		}
	}
	

	/**
	 * 添加每个子布局
	 * @param holder
	 * @param cBean
	 */
	private void addItemLayout(CardViewHolder holder,CardBean cBean) {
		// Items are added to the container in list order; a null list adds nothing between header
		// and footer.
		List<CardItemBean> ibs = cBean.getCardItems();
		if ( ibs != null ) {
			for( CardItemBean ib : ibs ) {
				// parseInt throws on a null or non-numeric cssid; bindView catches it. Values
				// outside 1 to 7 fall to the default branch and add no view.
				int cssid = Integer.parseInt(ib.getCssid());
				switch (cssid) {
				case 1:
					addCard_1_Layout(holder,ib);
					break;
				case 2:
					addCard_2_Layout(holder,ib);
					break;
				case 3:
					addCard_3_Layout(holder,ib);
					break;
				case 4:
					addCard_4_Layout(holder,ib);
					break;
				case 5:
					addCard_5_Layout(holder,ib);
					break;
				case 6:
					addCard_6_Layout(holder,ib);
					break;
				case 7:
					addCard_7_Layout(holder,ib);
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * 第一行大图
	 * @param bean
	 */
	private void addCard_1_Layout(CardViewHolder holder,final CardItemBean bean ) {
		ContentViewHolder hv = new ContentViewHolder();
		View view = mInflater.inflate(R.layout.home_card_1, null);
		getCard_1_Views(hv, view);
		String title = bean.getTitle();
		// An empty or null title hides the caption line, so the image fills the card alone.
		if ( TextUtils.isEmpty(title) ) {
			hv.card_1_text.setVisibility(View.GONE);
		}else {
			hv.card_1_text.setText(title);
			hv.card_1_text.setVisibility(View.VISIBLE);
		}
		String moudleId = bean.getModule_id();
		// The play icon appears only for the module ids "live" and "vod".
		if ( moudleId.equals("live") || moudleId.equals("vod")) {
			hv.card_1_playBtn.setVisibility(View.VISIBLE);
		}else {
			hv.card_1_playBtn.setVisibility(View.GONE);
		}
		// Requests the image at the exact slot size (cardWidth by cardWidth times 0.56896552) set
		// on the layout in the next line.
		loader.displayImage(Util.getImageUrlByWidthHeight(bean.getIndexpic().getUrl(), cardWidth, (int)(cardWidth*0.56896552)),hv.card_1_img,options_56,animateFirstListener);
		hv.card_1_layout.setLayoutParams(mBigImageLayoutParams_1);
		// The item is captured as final so the listener opens the item this view was built for.
		hv.card_1_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				geDetail(bean);
			}
		});
		holder.cardContent.addView(view);
	}
	
	
	/**
	 * 第二行图文左右结构，缩略图固定大小 8:5
	 * @param bean
	 */
	private void addCard_2_Layout(CardViewHolder holder,final CardItemBean bean ) {
		ContentViewHolder hv = new ContentViewHolder();
		View view = mInflater.inflate(R.layout.home_card_2, null);
		getCard_2_Views(hv, view);
		String moudleId = bean.getModule_id();
		String title = bean.getTitle();
		hv.card_2_text.setText(title);
		if ( moudleId.equals("live") || moudleId.equals("vod")) {
			hv.card_2_playBtn.setVisibility(View.VISIBLE);
		}else {
			hv.card_2_playBtn.setVisibility(View.GONE);
		}
		// The module label comes from ModuleUtil; an empty result hides the label view instead of
		// showing a blank one.
		String mm = ModuleUtil.getModuleLabModuleText(moudleId);
		if ( TextUtils.isEmpty(mm) ) {
			hv.card_2_module_lab_moduletext.setVisibility(View.GONE);
		}else {
			hv.card_2_module_lab_moduletext.setVisibility(View.VISIBLE);
			hv.card_2_module_lab_moduletext.setText(mm);
		}
		// Thumbnail requested at a fixed 80 by 50 dp, which is 240 by 150 px at density 3.
		loader.displayImage(Util.getImageUrlByWidthHeight(bean.getIndexpic().getUrl(), (int)(80 * Variable.DESITY), (int)(50* Variable.DESITY)),hv.card_2_img,options_8x5,animateFirstListener);
		ModuleBean wb = new ModuleBean();
		wb.setId(bean.getContent_id());
		wb.setModule_id(bean.getModule_id());
		wb.setOutlink(bean.getOutlink());
		hv.card_2_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				geDetail(bean);
			}
		});
		holder.cardContent.addView(view);
	}

	/**
	 * 显示左右图文结构，缩略图固定大小 8:5
	 * @param bean
	 */
	private void addCard_3_Layout(CardViewHolder holder,final CardItemBean bean){
		ContentViewHolder hv = new ContentViewHolder();
		View view = mInflater.inflate(R.layout.home_card_3, null);
		getCard_3_Views(hv, view);
		String moudleId = bean.getModule_id();
		hv.card_3_text.setText(bean.getTitle());
		if ( moudleId.equals("live") || moudleId.equals("vod")) {
			hv.card_3_playBtn.setVisibility(View.VISIBLE);
		}else {
			hv.card_3_playBtn.setVisibility(View.GONE);
		}
		// Same label rule as card 2: an empty module text hides the label.
		String mm = ModuleUtil.getModuleLabModuleText(moudleId);
		if ( TextUtils.isEmpty(mm) ) {
			hv.card_3_module_lab_moduletext.setVisibility(View.GONE);
		}else {
			hv.card_3_module_lab_moduletext.setVisibility(View.VISIBLE);
			hv.card_3_module_lab_moduletext.setText(mm);
		}
		// Same fixed 80 by 50 dp thumbnail request as card 2.
		loader.displayImage(Util.getImageUrlByWidthHeight(bean.getIndexpic().getUrl(), (int)(80 * Variable.DESITY), (int)(50* Variable.DESITY)),hv.card_3_img,options_8x5,animateFirstListener);
		ModuleBean wb = new ModuleBean();
		wb.setId(bean.getContent_id());
		wb.setModule_id(bean.getModule_id());
		wb.setOutlink(bean.getOutlink());
		hv.card_3_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				geDetail(bean);
			}
		});
		holder.cardContent.addView(view);
	}
	/**
	 * 显示三张小图，三张小图大小一样长，宽根据屏幕，
	 * @param bean
	 */
	private void addCard_4_Layout(CardViewHolder holder,final CardItemBean bean){
		ContentViewHolder hv = new ContentViewHolder();
		View view = mInflater.inflate(R.layout.home_card_4, null);
		getCard_4_Views(hv, view);
		String title = bean.getTitle();
		if ( TextUtils.isEmpty(title) ) {
			hv.card_4_text.setVisibility(View.GONE);
		}else {
			hv.card_4_text.setVisibility(View.VISIBLE);
			hv.card_4_text.setText(title);
		}
		// Up to three pictures from the item's child data fill the three image slots; extra
		// entries are not used.
		List<PicBean> pics = bean.getChilds_data();
		// Three equal slots share the screen width minus 100 dp. At 1080 px and density 3: (1080 -
		// 300) / 3 = 260 px wide, and (int)(260 times 0.666667) = 173 px high.
		int picWidth = (int)((Variable.WIDTH - 100*Variable.DESITY)/3f);
		int picHeight = (int)(picWidth * 0.666667);
		// Each picture has its own try block, so a list with fewer than three entries, or a null
		// list, only leaves the missing slots empty while the others still load.
		try {
			if ( pics.get(0) != null ) {
				loader.displayImage(Util.getImageUrlByWidthHeight(pics.get(0).getUrl(), picWidth, picHeight),hv.card_4_img1,options_8x5,animateFirstListener);
			}
		} catch (Exception e) {
		}
		
		try {
			if ( pics.get(1) != null ) {
				loader.displayImage(Util.getImageUrlByWidthHeight(pics.get(1).getUrl(), picWidth, picHeight),hv.card_4_img2,options_8x5,animateFirstListener);
			}
		} catch (Exception e) {
		}
		
		try {
			if ( pics.get(2) != null ) {
				loader.displayImage(Util.getImageUrlByWidthHeight(pics.get(2).getUrl(), picWidth, picHeight),hv.card_4_img3,options_8x5,animateFirstListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the middle image gets side margins. The cast applies to DESITY before the multiply,
		// so at density 1.5 each margin is 1 times 10 = 10 px.
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(picWidth, picHeight, 1);
		par.setMargins((int)Variable.DESITY*10, 0, (int)Variable.DESITY*10, 0);
		// The outer images get the same size and weight 1 but no margins.
		hv.card_4_img1.setLayoutParams(new LinearLayout.LayoutParams(picWidth, picHeight, 1));
		hv.card_4_img2.setLayoutParams(par);
		hv.card_4_img3.setLayoutParams(new LinearLayout.LayoutParams(picWidth, picHeight, 1));
		ModuleBean wb = new ModuleBean();
		wb.setId(bean.getContent_id());
		wb.setModule_id(bean.getModule_id());
		wb.setOutlink(bean.getOutlink());
		// The whole three-image block is a single click target leading to the item's detail.
		hv.card_4_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				geDetail(bean);
			}
		});
		holder.cardContent.addView(view);
	}

	/**
	 * 显示所有文本,两行title ，一行breif
	 * @param bean
	 */
	private void addCard_5_Layout(CardViewHolder holder,final CardItemBean bean){
		ContentViewHolder hv = new ContentViewHolder();
		View view = mInflater.inflate(R.layout.home_card_5, null);
		getCard_5_Views(hv, view);
		String title = bean.getTitle();
		// Text-only card: the title and the brief fill the two text views, and no image is loaded.
		hv.card_5_text1.setText(title);
		hv.card_5_text2.setText(bean.getBrief());
		ModuleBean wb = new ModuleBean();
		wb.setId(bean.getContent_id());
		wb.setModule_id(bean.getModule_id());
		wb.setOutlink(bean.getOutlink());
		hv.card_5_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				geDetail(bean);
			}
		});
		holder.cardContent.addView(view);
	}
	/**
	 * 第六行大图	0.92
	 * @param bean
	 */
	private void addCard_6_Layout(CardViewHolder holder,final CardItemBean bean ) {
		ContentViewHolder hv = new ContentViewHolder();
		View view = mInflater.inflate(R.layout.home_card_6, null);
		getCard_6_Views(hv, view);
		// Fixes the card to cardWidth by cardWidth times 0.92, and the image below is requested at
		// the same size.
		hv.card_6_layout.setLayoutParams(mBigImageLayoutParams_6);
		loader.displayImage(Util.getImageUrlByWidthHeight(bean.getIndexpic().getUrl(), cardWidth, (int)(cardWidth*0.92)),hv.card_6_img,options_92,animateFirstListener);
		ModuleBean wb = new ModuleBean();
		wb.setId(bean.getContent_id());
		wb.setModule_id(bean.getModule_id());
		wb.setOutlink(bean.getOutlink());
		hv.card_6_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				geDetail(bean);
			}
		});
		holder.cardContent.addView(view);
	}
	
	/**
	 * 第七行大图，文字
	 * @param bean
	 */
	private void addCard_7_Layout(CardViewHolder holder,final CardItemBean bean ) {
		ContentViewHolder hv = new ContentViewHolder();
		View view = mInflater.inflate(R.layout.home_card_7, null);
		getCard_7_Views(hv, view);
		hv.card_7_text1.setText(bean.getTitle());
		hv.card_7_text2.setText(bean.getBrief());
		// Uses the same 0.56896552 ratio and placeholder options as card 1.
		loader.displayImage(Util.getImageUrlByWidthHeight(bean.getIndexpic().getUrl(), cardWidth, (int)(cardWidth*0.56896552)),hv.card_7_img,options_56,animateFirstListener);
		// The image view itself is sized here rather than its container, using FrameLayout params
		// at the exact requested size.
		FrameLayout.LayoutParams vml = new FrameLayout.LayoutParams(cardWidth,(int)(cardWidth*0.56896552));
		hv.card_7_img.setLayoutParams(vml); 
		ModuleBean wb = new ModuleBean();
		wb.setId(bean.getContent_id());
		wb.setModule_id(bean.getModule_id());
		wb.setOutlink(bean.getOutlink());
		hv.card_7_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				geDetail(bean);
			}
		});
		holder.cardContent.addView(view);
	}
	
	/**
	 * Per-row holder, stored as the row's tag; its single field is the container that bindView
	 * clears and refills.
	 */
	class CardViewHolder {
		LinearLayout cardContent ;
	}
/****************************************************************************************/	
	class ContentViewHolder{
		//header
		LinearLayout headerLayout;
		TextView header_text;
		//footer
		RelativeLayout footerLayout;
		TextView footer_lab_text;
		TextView footer_lab_moudletext;    
		//card_1
		LinearLayout card_1_layout;
		TextView card_1_text;
		ImageView card_1_img;
		ImageView card_1_playBtn;
		//card_2
		LinearLayout card_2_layout;
		TextView card_2_text;
		ImageView card_2_img;
		TextView card_2_module_lab_moduletext;
		ImageView card_2_playBtn;
		//card_3
		LinearLayout card_3_layout;
		TextView card_3_text;
		ImageView card_3_img;
		TextView card_3_module_lab_moduletext;
		ImageView card_3_playBtn;
		//card_4
		LinearLayout card_4_layout;
		TextView card_4_text;
		ImageView card_4_img1,card_4_img2,card_4_img3;
		//card_5
		LinearLayout card_5_layout;
		TextView card_5_text1,card_5_text2;
		//card_6
		LinearLayout card_6_layout;
		ImageView card_6_img;
		//card_7
		LinearLayout card_7_layout;
		ImageView card_7_playBtn;
		ImageView card_7_img;
		TextView card_7_text1,card_7_text2;
	}
	
	
/***************************************下面是对子布局的操作************************************************************************/	

	private void getCard_1_Views(ContentViewHolder vh , View view) {
		// Each lookup reads from the view just inflated from home_card_1; the ids must exist in
		// that layout or the field is left null.
		vh.card_1_layout = (LinearLayout) view.findViewById(R.id.card_1_layout);
		vh.card_1_text = (TextView) view.findViewById(R.id.card_1_text);
		vh.card_1_img = (ImageView) view.findViewById(R.id.card_1_img);
		vh.card_1_playBtn = (ImageView) view.findViewById(R.id.card_1_video_playbtn);
	}
	
	private void getCard_2_Views(ContentViewHolder vh , View view) {
		// Binds the views of home_card_2, including the module label that addCard_2_Layout may
		// hide.
		vh.card_2_layout = (LinearLayout) view.findViewById(R.id.card_2_layout);
		vh.card_2_text = (TextView) view.findViewById(R.id.card_2_text);
		vh.card_2_img = (ImageView) view.findViewById(R.id.card_2_img);
		vh.card_2_module_lab_moduletext = (TextView) view.findViewById(R.id.card_2_module_lab_moduletext);
		vh.card_2_playBtn = (ImageView) view.findViewById(R.id.card_2_video_playbtn);
	}
	
	private void getCard_3_Views(ContentViewHolder vh , View view) {
		// Same set of fields as card 2, read from the home_card_3 layout.
		vh.card_3_layout = (LinearLayout) view.findViewById(R.id.card_3_layout);
		vh.card_3_text = (TextView) view.findViewById(R.id.card_3_text);
		vh.card_3_img = (ImageView) view.findViewById(R.id.card_3_img);
		vh.card_3_module_lab_moduletext = (TextView) view.findViewById(R.id.card_3_module_lab_moduletext);
		vh.card_3_playBtn = (ImageView) view.findViewById(R.id.card_3_video_playbtn);
	}
	
	private void getCard_4_Views(ContentViewHolder vh , View view) {
		// The three image ids match the slots filled from the first three child pictures in
		// addCard_4_Layout.
		vh.card_4_layout = (LinearLayout) view.findViewById(R.id.card_4_layout);
		vh.card_4_text = (TextView) view.findViewById(R.id.card_4_text);
		vh.card_4_img1 = (ImageView) view.findViewById(R.id.card_4_img1);
		vh.card_4_img2 = (ImageView) view.findViewById(R.id.card_4_img2);
		vh.card_4_img3 = (ImageView) view.findViewById(R.id.card_4_img3);
	}
	
	private void getCard_5_Views(ContentViewHolder vh , View view) {
		// The first text view receives the title and the second the brief.
		vh.card_5_layout = (LinearLayout) view.findViewById(R.id.card_5_layout);
		vh.card_5_text1 = (TextView) view.findViewById(R.id.card_5_text1);
		vh.card_5_text2 = (TextView) view.findViewById(R.id.card_5_text2);
	}
	
	private void getCard_6_Views(ContentViewHolder vh , View view) {
		// The layout found here gets the 0.92 size params and the click listener.
		vh.card_6_layout = (LinearLayout) view.findViewById(R.id.card_6_layout);
		vh.card_6_img = (ImageView) view.findViewById(R.id.card_6_img);
	}
	
	private void getCard_7_Views(ContentViewHolder vh , View view) {
		// The layout found here is the click target, and the image is the view resized with
		// FrameLayout params.
		vh.card_7_layout = (LinearLayout) view.findViewById(R.id.card_7_layout);
		vh.card_7_img = (ImageView) view.findViewById(R.id.card_7_img);
		vh.card_7_playBtn = (ImageView) view.findViewById(R.id.card_7_video_playbtn);
		vh.card_7_text1 = (TextView) view.findViewById(R.id.card_7_text1);
		vh.card_7_text2 = (TextView) view.findViewById(R.id.card_7_text2);
	}
	private void getHeaderViews(ContentViewHolder vh , View view) {
		// The header layout's visibility and the header text are set in addHeaderLayout.
		vh.headerLayout = (LinearLayout) view.findViewById(R.id.card_header_layout);
		vh.header_text = (TextView) view.findViewById(R.id.home_card_header_text);
	}
	private void getFooterViews(ContentViewHolder vh , View view) {
		// The footer layout receives the 40 dp params, and the two text views receive the module
		// label texts.
		vh.footerLayout = (RelativeLayout) view.findViewById(R.id.card_footer_layout);
		vh.footer_lab_text = (TextView) view.findViewById(R.id.home_card_footer_lab_text);
		vh.footer_lab_moudletext = (TextView) view.findViewById(R.id.home_card_footer_lab_moudletext);
	}
/***************************************下面是跳转*****************************************************************************/	
	/**
	 * 立刻跳转到详情页
	 * @param cbean
	 */
	private void geDetail( CardItemBean cbean ) {
		// Uses the adapter's construction context and passes the item's content id, title, module
		// id and outlink, in that order; every card type's click listener ends here.
		ConfigureUtils.gotoDetail(mContext, cbean.getContent_id(), cbean.getTitle(), cbean.getModule_id(), cbean.getOutlink());
	}
	
}
