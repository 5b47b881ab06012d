/*
 * Drives the main shopping screen: a right-side sliding menu with account and navigation entries,
 * a tab strip of categories loaded from the server, and a pull-to-refresh list of goods. onCreate
 * requests the categories, logs in with the name and password kept in the application object,
 * reports the launch and checks for updates. The category response builds the tabs and starts the
 * first goods load. Tab changes, pulls, load-more and phone shakes go through a GoodTask whose
 * type code decides how the parsed goods are merged into the adapter. Every task reads a
 * code/message/result envelope into a BasePackage and treats code "10000" as success; login and
 * logout write session values back into the application object, and onPause syncs that object.
 */
package com.mm.guessyoulike.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dodowaterfall.widget.ScaleImageView;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.example.waterfall.R;
import com.haitong.addition.ExitDialog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.mm.guessyoulike.model.BasePackage;
import com.mm.guessyoulike.model.Category;
import com.mm.guessyoulike.model.Good;
import com.mm.guessyoulike.model.User;
import com.mm.guessyoulike.util.Constants;
import com.mm.guessyoulike.util.NetworkHelper;
import com.mm.guessyoulike.util.PictureUtil;
import com.mm.guessyoulike.util.UpdateManager;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import me.maxwin.view.XListView;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MainInterfaceActivity
 * @Description: 
 * 
 * 用户承载主界面加载和界面的更新
 */
 
public class MainInterfaceActivity extends FragmentActivity implements
		XListView.IXListViewListener,
		View.OnClickListener,
		TabHost.TabContentFactory {
	
	/**
	 * FirstOpenTask declares its own TAG, which hides this one inside that class.
	 */
	private static final String TAG = MainInterfaceActivity.class.getSimpleName();
	
	private TextView mMenu = null;
	private TabHost mTabHost = null;
	private XListView mAdapterView = null;
	
	/**
	 * Timestamp shown in the list header. It is set in onCreate and set again after each type 1
	 * (refresh) load.
	 */
	private String mRefreshTime = null;
	
	private StaggeredAdapter mAdapter = null;
	
	/**
	 * Page index sent with goods requests. Tab changes and shakes reset it to 1; onRefresh and
	 * onLoadMore increment it before they send a request.
	 */
	private int currentPage = 1;
	/**
	 * Stays -1 until categories arrive. updateCategory then sets it to the first category's id,
	 * and each tab change sets it to that tab's tag parsed as an int.
	 */
	private int currentCategory = -1;
	
	/**
	 * Instances created with the activity. addCategoryToUI and the goods loaders check the status
	 * of these instances before they start a new request.
	 */
	private CategoryTask mCategoryTask = new CategoryTask(this);
	private GoodTask task = new GoodTask(this, 2);
	
	/**
	 * 获取商品
	 * @param category
	 * @param pageindex
	 * @param type 1 刷新，2 加载更多，3 分类切换
	 */
	private void addGoodToContainer(int category,int pageindex,int type){
		// The URL ends in '?'. Category and page are passed as strings in the order that
		// doInBackground forwards to parseGoodsJSON. Besides the documented types 1–3, the shake
		// handler uses type 4.
		if(task.getStatus() != AsyncTask.Status.RUNNING){
			String url = Constants.URL_BASE + "/good/goodList?";
			Log.d(TAG, "current url:"+url);
			GoodTask task = new GoodTask(MainInterfaceActivity.this,type);
			task.execute(url,String.valueOf(category),String.valueOf(pageindex));
		}
	}
	
	/**
	 * 获取商品
	 * @param category
	 * @param pageindex
	 * @param type
	 */
	private void addGoodToContainerByCategory(int pageindex,int type,int category){
		// Does the same request as addGoodToContainer, but takes its arguments as (page, type,
		// category). Only the tab-change listener calls it, with type 3.
		if(task.getStatus() != AsyncTask.Status.RUNNING){
			String url = Constants.URL_BASE + "/good/goodList?";
			Log.d(TAG, "current url:"+url);
			GoodTask task = new GoodTask(MainInterfaceActivity.this,type);
			task.execute(url,String.valueOf(category),String.valueOf(pageindex));
		}
	}
	
	private void addCategoryToUI(){
		// Runs once from onCreate. CategoryTask.onPostExecute turns the response into tabs through
		// updateCategory, and that in turn starts the first goods load.
		if(mCategoryTask.getStatus() != AsyncTask.Status.RUNNING){
			String url = Constants.URL_BASE + "/category/categorylist";
			Log.d(TAG, "current url:"+url);
			CategoryTask task = new CategoryTask(MainInterfaceActivity.this);
			task.execute(url);
		}
	}
	
	private void addGoodToContainerByShake(int pageindex,int type,int category){
		if(task.getStatus() != AsyncTask.Status.RUNNING){
			// The session sid from the application object goes into the query string, followed by
			// '&'. Type 4 makes parseGoodsJSON call getRandomGoodList, which receives only the URL
			// and the category, and read the "goodList" array.
			String url = Constants.URL_BASE + "/good/goodrandom?sid="+((GuessYouLikeApplication)getApplication()).get("sid")+"&";
			Log.d(TAG, "current url:"+url);
			GoodTask task = new GoodTask(MainInterfaceActivity.this,type);
			task.execute(url,String.valueOf(category),String.valueOf(pageindex));
		}
	}
	
	/**
	 * Created in onCreate with size 240, the same width getView gives each image. getView uses it
	 * to load every cell's picture.
	 */
	private ImageFetcher mImageFetcher;
	
	public String getRefreshTime() {
		// Formats the current local time as two-digit year-month-day plus 24-hour time, for the
		// list header.
		DateFormat df = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		Date today = calendar.getTime();
		String refreshTime = df.format(today);
		return refreshTime;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The order matters here. onPostExecute callbacks run on the main thread after onCreate
		// returns, so the adapter and views set up further down exist before any category or goods
		// response is handled.
		setContentView(R.layout.act_pull_to_refresh_sample);
		
		mMenu = (TextView) findViewById(R.id.menu);
		mMenu.setOnClickListener(this);
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		// A TabHost that is not hosted by a TabActivity needs setup() before addTab.
		// updateCategory relies on this call having run.
		mTabHost.setup();

		
		addCategoryToUI();
		
		
		mAdapterView = (XListView) findViewById(R.id.list);
		// Enables the footer that makes XListView call onLoadMore.
		mAdapterView.setPullLoadEnable(true);
		mAdapterView.setXListViewListener(MainInterfaceActivity.this);
		
		mRefreshTime = getRefreshTime();
		mAdapterView.setRefreshTime(mRefreshTime);
		
		mAdapter = new StaggeredAdapter(this,mAdapterView);
	    mImageFetcher = new ImageFetcher(this, 240);
	    
	    initSlidingMenu();
	    
		mLogin = (TextView)findViewById(R.id.login);
		mLogout = (TextView) findViewById(R.id.logout);
		mCollect = (LinearLayout)findViewById(R.id.collect);
		mViewHistory = (TextView)findViewById(R.id.view_history);
		mScore = (TextView)findViewById(R.id.score);
		mScoreExchange = (TextView) findViewById(R.id.score_exchange);
		mMore = (TextView)findViewById(R.id.more);
		mLogin.setOnClickListener(this);
		mLogout.setOnClickListener(this);
		mCollect.setOnClickListener(this);
		mViewHistory.setOnClickListener(this);
		mScore.setOnClickListener(this);
		mScoreExchange.setOnClickListener(this);
		mMenu.setOnClickListener(this);
		mMore.setOnClickListener(this);
		
		//初始化振动效果
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		//摇动手机监听器
		mShakeListener = new ShakeListener(this);
		// lastUpdateTime starts at 0, so the first shake is accepted. After that, shakes less than
		// 2000 ms after the last accepted one are dropped. Example: shakes at 10000, 11500 and
		// 12100 ms give accepted, dropped, accepted, because 12100 − 10000 = 2100.
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			
			long lastUpdateTime;
			
			@Override
			public void onShake() {
				Log.d(TAG, "You Shake!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				long currentUpdateTime = System.currentTimeMillis();
				if(currentUpdateTime - lastUpdateTime < 2000){
					return;
				}
				lastUpdateTime = currentUpdateTime;
				// Vibrates for 250 ms as feedback, then restarts at page 1 with type 4. That type
				// replaces the list with random goods and scrolls back to the top.
				mVibrator.vibrate(250);
				currentPage = 1;
				addGoodToContainerByShake(currentPage,4,currentCategory);
			}
		});
		
		// Logs in with the name and password that a previous successful LoginTask stored in the
		// application object.
		GuessYouLikeApplication app = (GuessYouLikeApplication)getApplication();
		String name = (String)app.get("name");
		String password = (String)app.get("password");
		login(name,password);
		
		mImageFetcher.setExitTasksEarly(false);
		mAdapterView.setAdapter(mAdapter);
		
		//记录用户启动
		open();
		
		//检查版本更新
		mUpdateManager = new UpdateManager(this);
		// The launch report and the update check both run on every creation of this activity,
		// including the restart done after logout.
		mUpdateManager.checkUpdateInfo();
	}
	
	private void login(String name,String password){
		// Stores the new task in mLoginTask, so later login and logout calls can see whether this
		// request is still running. The arguments reach parseLoginJSON as url, name, password.
		if(mLoginTask.getStatus() != AsyncTask.Status.RUNNING){
			String url = Constants.URL_BASE + "/index/login";
			Log.d(TAG, "current url:"+url);
			LoginTask task = new LoginTask(MainInterfaceActivity.this);
			mLoginTask = task;
			task.execute(url,name,password);
		}
	}
	
	// 注销
	private void logout(){
		// Checks the login task's status, so a logout is not sent while a login request is in
		// flight. The current sid is put into the logout URL.
		if(mLoginTask.getStatus() != AsyncTask.Status.RUNNING){
			String sid = (String)((GuessYouLikeApplication)getApplication()).get("sid");
			String url = Constants.URL_BASE + "/index/logout?sid="+sid+"&";
			Log.d(TAG, "current url:"+url);
			LogoutTask task = new LogoutTask(MainInterfaceActivity.this);
			task.execute(url);
		}
	}
	
	/**
	 * @Title: updateTab
	 * @Description: 更新定制tab样式
	 * @param @param tabHost    
	 * @return void
	 */
	private void updateTab(TabHost tabHost) {
		// Restyles every tab. The current one gets the indicator background and white text; the
		// others get the unselected background and black text. It runs after the tabs are built
		// and again on each tab change.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
			tv.setTextSize(16);
			tv.setTypeface(Typeface.SERIF,Typeface.ITALIC);
			if(tabHost.getCurrentTab() == i){
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.index_tab_indicator_bg));
				tv.setTextColor(this.getResources().getColorStateList(android.R.color.white));
			}else{
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_not_select));
				tv.setTextColor(this.getResources().getColorStateList(android.R.color.black));
			}
		}
	}
	
	private Dialog exitDialog;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted only while the sliding menu is closed. With the menu open,
		// super.onKeyDown leads to onBackPressed, which closes the menu. The positive button
		// carries the cancel label and only dismisses. The negative button carries the confirm
		// label and finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && !menu.isMenuShowing()) {
			ExitDialog.Builder builder = new ExitDialog.Builder(this);
			builder.setMessage("亲，您确认退出吗？");
			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
			exitDialog = builder.create();
			exitDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Account and navigation entries. onCreate wires each one to onClick; onResume shows either
	 * mLogin or mLogout, depending on the login flag.
	 */
	private TextView mLogin = null;
	private TextView mLogout = null;
	private LinearLayout mCollect = null;
	private TextView mViewHistory = null;
	private TextView mScore = null;
	private TextView mScoreExchange = null;
	private TextView mMore = null;
	
	/**
	 * Built in initSlidingMenu during onCreate. onKeyDown, onBackPressed and onClick all read it.
	 */
	private SlidingMenu menu;
	/**
	 * @Title: initSlidingMenu
	 * @Description: 初始化菜单
	 * @param     
	 * @return void
	 */
	private void initSlidingMenu() {
        menu = new SlidingMenu(this);
        menu.setTouchModeAbove(0);
        // The menu slides in from the right. SLIDING_CONTENT attaches the menu so that only the
        // activity's content area slides aside to reveal menu_frame.
        menu.setMode(SlidingMenu.RIGHT);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(.35f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.menu_frame);
    }
	
	@Override
	public void onBackPressed() {
		// An open menu takes the back press and is closed; the activity only handles back when the
		// menu is shut.
		if(menu.isMenuShowing()){
			menu.showContent();
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Consumes every options-item selection without acting on it.
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		GuessYouLikeApplication app = (GuessYouLikeApplication)getApplication();
		// Runs each time the screen returns, so the entries reflect any login flag that LoginTask
		// set while the activity was in the background.
		Boolean login = (Boolean)app.get("login");
		if(login){
			mLogin.setVisibility(View.GONE);
			mLogout.setVisibility(View.VISIBLE);
		}else{
			mLogin.setVisibility(View.VISIBLE);
			mLogout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onPause() {
		GuessYouLikeApplication app = (GuessYouLikeApplication)getApplication();
		// Sync runs before super.onPause, so session values written by the tasks are passed to
		// GuessYouLikeApplication.sync whenever the screen is left.
		app.sync();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		//界面停止的时候，将振动关掉
		mVibrator.cancel();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops shake detection together with the activity.
		mShakeListener.stop();
	}
	@Override
	public void onRefresh() {
		// Pre-increments the page. From page 1, a pull requests page 2, and GoodTask type 1 puts
		// those goods at the front of the list.
		addGoodToContainer(currentCategory,++currentPage,1);
	}

	@Override
	public void onLoadMore() {
		// Also pre-increments the shared page counter; type 2 appends the results at the end of
		// the list.
		addGoodToContainer(currentCategory,++currentPage,2);
	}
	
	
	/**
	 * Feeds XListView from a linked list of Good. It supports prepend, append and replace. The
	 * caller must call notifyDataSetChanged afterwards, which GoodTask.onPostExecute does after
	 * each merge.
	 */
	public class StaggeredAdapter extends BaseAdapter {

		private Context mContext;

		private LinkedList<Good> mInfos;
		private XListView mListView;

		public StaggeredAdapter(Context context, XListView xListView) {
			mContext = context;
			mInfos = new LinkedList<Good>();
			mListView = xListView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Good good = mInfos.get(position);
			// A row is inflated only when no recycled view is given. Its ViewHolder is stored as
			// the tag, so recycled rows skip the findViewById lookups and are just rebound.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.infos_list2, null);
				ViewHolder holder = new ViewHolder();
				
				holder.imageView = (ScaleImageView) convertView
						.findViewById(R.id.news_pic);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.news_title);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.news_time);
				
				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			// The image view is sized before the bitmap arrives. Width 240, and height from
			// PictureUtil.getHeight for the same URL at width 240, so the cell keeps its space
			// while ImageFetcher loads the picture.
			holder.imageView.setImageWidth(240);
			
			int height = PictureUtil.getHeight(good.getImgUrl(), 240);
			holder.imageView.setImageHeight(height);
			// The price, prefixed with a yuan sign, goes into timeView; contentView is not set
			// here.
			holder.timeView.setText("¥"+good.getPrice());
			mImageFetcher.loadImage(good.getImgUrl(), holder.imageView);
			// A new listener is attached on each bind, capturing this row's Good. It passes the
			// Good as a Serializable extra under "good" to GoodDetailActivity.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainInterfaceActivity.this,GoodDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("good", good);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ScaleImageView imageView;
			TextView contentView;
			TextView timeView;
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns 0 as the id of every row.
			return 0;
		}
		
		public void addItemLast(List<Good> datas) {
			mInfos.addAll(datas);
		}
		
		public void clearAndAddItemTop(List<Good> datas){
			mInfos.clear();
			mInfos.addAll(datas);
		}
		
		/**
		 * Calls addFirst once per item, so a batch ends up reversed at the front. Adding [a, b, c]
		 * to [x] gives [c, b, a, x].
		 */
		public void addItemTop(List<Good> datas) {
			for (Good info : datas) {
				mInfos.addFirst(info);
			}
		}
	}
	
	/**
	 * Fetches one page of goods off the main thread. The parameters are url, category and page;
	 * mType selects both the endpoint and how onPostExecute merges the results.
	 */
	private class GoodTask extends AsyncTask<String,Integer,List<Good>> {
		
		private Context mContext;
		private int mType = 1; //默认为刷新
		
		public GoodTask(Context context,int type){
			this.mContext = context;
			this.mType = type;
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected List<Good> doInBackground(String... params) {
			List<Good> bp = null;
			try {
				// parseGoodsJSON catches its own network and JSON errors, so a failed or unusable
				// response comes back as an empty list.
				bp = parseGoodsJSON(params[0], params[1], params[2]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bp;
		}
		
		@Override
		protected void onPostExecute(List<Good> result) {
			// Type 1 prepends and updates the header time. Type 2 ends the load-more state and
			// appends. Types 3 and 4 replace the whole list, and type 4 also scrolls to the top.
			// Any other type changes nothing.
			if(mType == 1){
				mAdapter.addItemTop(result);
				mAdapter.notifyDataSetChanged();
				mAdapterView.stopRefresh();
				//获取当前时间刷新当前时间
				mRefreshTime = getRefreshTime();
				mAdapterView.setRefreshTime(mRefreshTime);
			}else if(mType == 2){
				mAdapterView.stopLoadMore();
				mAdapter.addItemLast(result);
				mAdapter.notifyDataSetChanged();
			}else if(mType == 3){
				mAdapterView.stopRefresh();
				mAdapter.clearAndAddItemTop(result);
				mAdapter.notifyDataSetChanged();
			}else if(mType == 4){
				mAdapterView.stopRefresh();
				mAdapter.clearAndAddItemTop(result);
				mAdapter.notifyDataSetChanged();
				mAdapterView.smoothScrollToPosition(0);
			}
			
		}
		
		/**
		 * Returns an empty list when there is no connection, the request fails, or the code is not
		 * "10000". If parsing fails partway through the array, the goods already parsed stay in
		 * the list.
		 */
		public List<Good> parseGoodsJSON(String url,String category,String page) throws IOException {

			List<Good> list = new ArrayList<Good>();
			String response = null;
			if (NetworkHelper.checkConnection(mContext)) {
				try {
					if(mType == 4){ //摇一摇随机获取
						response = NetworkHelper.getRandomGoodList(url, category);
					}else{
						response = NetworkHelper.getGoodList(url,category,page);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (response != null) {
				Log.d(TAG, response);
				try {
					JSONObject base = new JSONObject(response);
					BasePackage obj = new BasePackage();
					// The envelope's result is read as a string and parsed again below as its own
					// JSON object. Absent or null fields become "".
					obj.setCode(base.isNull("code") ? "" : base.getString("code"));
					obj.setMessage(base.isNull("message") ? "": base.getString("message"));
					obj.setResult(base.isNull("result") ? "" : base.getString("result"));
					if(!TextUtils.isEmpty(obj.getCode())){
						if("10000".equals(obj.getCode())){
							JSONArray goodList;
							try {
								// The two endpoints name their arrays differently: "goodList" for
								// random goods, "Good.list" for the normal list.
								if(mType == 4){
									JSONObject objs = new JSONObject(obj.getResult());
									goodList = objs.getJSONArray("goodList");
								}else{
									JSONObject objs = new JSONObject(obj.getResult());
									goodList = objs.getJSONArray("Good.list");
								}
								for(int i=0;i<goodList.length();i++){
									JSONObject json = goodList.getJSONObject(i);
									Good good = new Good(); 
									good.setId(json.isNull("id") ? "" : json.getString("id"));
									good.setImgUrl(json.isNull("picUrl") ? "" : json.getString("picUrl"));
									good.setPrice(json.isNull("price") ? "" : json.getString("price"));
									good.setWebsite(json.isNull("website") ? "" : json.getString("website"));
									good.setName(json.isNull("goodName") ? "" : json.getString("goodName"));
									// Gives each good a random height from 300 to 449. For
									// example, Math.random() = 0.5 gives 0.5×150+300 = 375.
									good.setHeight((int)(Math.random()*150+300));
									Log.d(TAG, good.toString());
									list.add(good);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return list;
		}
	}
	
	
	
	
	/**
	 * Handles clicks on the sliding-menu entries and the menu button. Collect and score open
	 * LoginAcitivity instead of their own screen while the login flag is false. Logout starts the
	 * server call, and the menu button toggles the sliding menu.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.view_history:
			Log.d(TAG, "history");
			Intent intent = new Intent(this,ViewHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.login: {
			Log.d(TAG, "login");
			Intent loginIntent = new Intent(this,LoginAcitivity.class);
			startActivity(loginIntent);
			break;
		}
		case R.id.collect: {
			Log.d(TAG, "collect");
			Boolean login = (Boolean)((GuessYouLikeApplication)getApplication()).get("login");
			if(login){
				Intent collectIntent = new Intent(this,CollectActivity.class);
				startActivity(collectIntent);
			}else{
				Intent loginIntent = new Intent(this,LoginAcitivity.class);
				startActivity(loginIntent);
			}
			break;
		}
		
		case R.id.score:
			Log.d(TAG, "score");
			Boolean login = (Boolean)((GuessYouLikeApplication)getApplication()).get("login");
			if(login){
				Intent scoreIntent = new Intent(this,ScoreActivity.class);
				startActivity(scoreIntent);
			}else{
				Intent scoreLoginIntent = new Intent(this,LoginAcitivity.class);
				startActivity(scoreLoginIntent);
			}
			break;
		case R.id.score_exchange:
			Log.d(TAG, "score_exchange");
			Intent scoreExchangeIntent = new Intent(this,ScoreExchangeActivity.class);
			startActivity(scoreExchangeIntent);
			break;
		case R.id.menu:
			Log.d(TAG, "menu");
			menu.toggle();
			break;
		case R.id.logout:
			Log.d(TAG, "logout");
			logout();
			break;
		case R.id.more:
			Log.d(TAG, "更多淘宝");
			Intent moreIntent = new Intent(this,MoreTaoBaoActivity.class);
			startActivity(moreIntent);
			break;
		default:
			break;
		}
		
	}
	
	
	
	/**
	 * 和XListView相交互，对其进行摇动手机的状态监听
	 */
	private ShakeListener mShakeListener = null;
	/**
	 * Used by the shake handler for feedback; onStop cancels it.
	 */
	private Vibrator mVibrator = null;
			
	/**
	 * @ClassName: LoginTask
	 * @Description: 
	 * 
	 * 登录
	 */
	private class LoginTask extends AsyncTask<String,Integer,BasePackage> {
		
		private Context mContext;
		
		public LoginTask(Context context){
			this.mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected BasePackage doInBackground(String... params) {
			BasePackage bp = null;
			try {
				bp = parseLoginJSON(params[0], params[1], params[2]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bp;
		}
		
		@Override
		protected void onPostExecute(BasePackage result) {
			// On code "10000", the result's "User" object is copied into the application object:
			// login and active flags, user id, sid, score, tel, and the name and password that the
			// next onCreate logs in with. Any other code leaves the session untouched.
			if(!TextUtils.isEmpty(result.getCode())){
				if("10000".equals(result.getCode())){
					try {
						JSONObject user = new JSONObject(result.getResult());
						JSONObject u = user.getJSONObject("User");
						User use = new User();
						use.setId(u.isNull("id") ? "" : u.getString("id"));
						use.setUsername(u.isNull("userName") ? "" : u.getString("userName"));
						use.setPassword(u.isNull("password") ? "" : u.getString("password"));
						use.setTel(u.isNull("tel") ? "" : u.getString("tel"));
						use.setAddress(u.isNull("address") ? "" : u.getString("address"));
						use.setScore(u.isNull("score") ? "" : u.getString("score"));
						use.setFlag(u.isNull("flag") ? "" : u.getString("flag"));
						use.setDay(u.isNull("day") ? "" : u.getString("day"));
						use.setInTime(u.isNull("inTime") ? "" : u.getString("inTime"));
						use.setSid(u.isNull("sid") ? "" : u.getString("sid"));
						use.setEmail(u.isNull("email") ? "" : u.getString("email"));
						use.setIsActive(u.isNull("isActive") ? "" : u.getString("isActive"));
						Log.d(TAG, use.toString());
						GuessYouLikeApplication app = (GuessYouLikeApplication)getApplication();
						//登录成功
						app.put("login", true);
						//用户激活
						app.put("active", true);
						//记录用户id
						app.put("userId", use.getId());
						//记录动态sid
						app.put("sid", use.getSid());
						//记录上次登录的用户名，用于程序以后自动登录
						app.put("name", use.getUsername());
						//记录上次登录的密码，用于程序以后自动登录
						app.put("password", use.getPassword());
						//积分
						app.put("score", use.getScore());
						//设备标志
						app.put("tel", use.getTel());
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * Starts from an empty BasePackage. An IOException returns it unchanged. With no
		 * connection, response stays "", new JSONObject("") throws, and the caught JSONException
		 * again leaves the package empty, which onPostExecute treats as failure.
		 */
		public BasePackage parseLoginJSON(String url,String name,String password) throws IOException {
			BasePackage obj = new BasePackage();
			String response = "";
			if (NetworkHelper.checkConnection(mContext)) {
				try {
					response = NetworkHelper.login(url, name, password);
				} catch (IOException e) {
					Log.e("IOException is : ", e.toString());
					e.printStackTrace();
					return obj;
				}
			}
			if (response != null) {
				try {
					JSONObject base = new JSONObject(response);
					obj.setCode(base.isNull("code") ? "" : base.getString("code"));
					obj.setMessage(base.isNull("message") ? "": base.getString("message"));
					obj.setResult(base.isNull("result") ? "" : base.getString("result"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return obj;
		}
	}
	
	/**
	 * Starts as an instance that is never executed, so its status is not RUNNING until login()
	 * replaces it.
	 */
	private LoginTask mLoginTask = new LoginTask(this);
	/**
	 * @ClassName: LogoutTask
	 * @Description: 
	 * 
	 * 进行注销
	 */
	private class LogoutTask extends AsyncTask<String,Integer,BasePackage> {
		
		private Context mContext;
		
		public LogoutTask(Context context){
			this.mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected BasePackage doInBackground(String... params) {
			BasePackage bp = null;
			try {
				bp = parseLogoutJSON(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bp;
		}
		
		@Override
		protected void onPostExecute(BasePackage result) {
			// On success, clears the login flag and the stored password but keeps the name.
			// finish() followed by startActivity(getIntent()) recreates this screen, so onCreate
			// and onResume run again against the cleared state.
			if(!TextUtils.isEmpty(result.getCode())){
				if("10000".equals(result.getCode())){
					GuessYouLikeApplication app = (GuessYouLikeApplication)getApplication();
					//注销成功false
					app.put("login", false);
					app.put("password", "");
					//当注销的时候需要把上次使用的密码置为空
					Log.d(TAG, "login="+(Boolean) app.get("login"));
					//重新启动本activity进行界面更新
					Intent intent = getIntent();
					finish();
					startActivity(intent);
				}
			}
		}
		
		/**
		 * Makes the same envelope read as parseLoginJSON, for a logout URL that already carries
		 * the sid.
		 */
		public BasePackage parseLogoutJSON(String url) throws IOException {
			BasePackage obj = new BasePackage();
			String response = "";
			if (NetworkHelper.checkConnection(mContext)) {
				try {
					response = NetworkHelper.logout(url);
				} catch (IOException e) {
					Log.e("IOException is : ", e.toString());
					e.printStackTrace();
					return obj;
				}
			}
			if (response != null) {
				try {
					Log.d(TAG, response);
					JSONObject base = new JSONObject(response);
					
					obj.setCode(base.isNull("code") ? "" : base.getString("code"));
					obj.setMessage(base.isNull("message") ? "": base.getString("message"));
					obj.setResult(base.isNull("result") ? "" : base.getString("result"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return obj;
		}
	}
	
	/**
	 * Supplies each tab's content view as a placeholder TextView holding the tag. The goods list
	 * is a separate view, and the tabs only select a category.
	 */
	@Override
	public View createTabContent(String tag) {
        final TextView tv = new TextView(this);
        tv.setText("Content for tab with tag " + tag);
        return tv;
    }
	
	private void updateCategory(final List<Category> category){
		// Each category id must be an integer string, because Integer.parseInt here and in
		// onTabChanged throws on anything else.
		if(category.size()>=1){
			currentCategory = Integer.parseInt(category.get(0).getId());
		}
		
		for(int i = 0;i < category.size();i++){
			String tabId = category.get(i).getId();
			// The tab tag is the category id, which onTabChanged parses back into currentCategory;
			// the indicator shows the category name.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabId);
			tabSpec.setIndicator(category.get(i).getName());
			tabSpec.setContent(this);
			mTabHost.addTab(tabSpec);
		}
		
		final TabWidget tabWidget = mTabHost.getTabWidget();
		final int count = tabWidget.getChildCount();
		
		final int w;
		final int h;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.d(TAG, dm.toString());
		// Tabs are sized at 85×40 dp converted to pixels. At density 2.0 that gives w = 170 and h
		// = 80.
		w = (int)(85*dm.density);
		h = (int)(40*dm.density);
		Log.d(TAG,"w="+w+"#h="+h);
		for (int i = 0; i < count; i++) {
			//设置标签大小
			tabWidget.getChildAt(i).getLayoutParams().width = w;
			tabWidget.getChildAt(i).getLayoutParams().height = h;
			
			TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
			
			// The cast expects the tab indicator's title to sit in a RelativeLayout. Clearing
			// ALIGN_PARENT_BOTTOM and adding CENTER_IN_PARENT centres the label.
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) tv.getLayoutParams();
			param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
			param.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		}
		updateTab(mTabHost);
		//默认第一个标签
		mTabHost.setCurrentTab(0);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				Log.d(TAG, "tabId="+tabId);
				currentCategory = Integer.parseInt(tabId);
				// Switching category starts again from page 1, and type 3 replaces the current
				// list with the new category's goods.
				currentPage = 1;
				mTabHost.setCurrentTabByTag(tabId);
				updateTab(mTabHost);
				
				addGoodToContainerByCategory(currentPage,3,currentCategory);
			}
		});
		
		// Loads page 1 of the first category with type 3. If the server sent no categories,
		// currentCategory is still -1 and that value is sent.
		addGoodToContainer(currentCategory,currentPage,3);
	}
	private UpdateManager mUpdateManager = null;
	/**
	 * 每次启动APP时候都向服务器提交启动记录
	 */
	private void open(){
		// Reports the launch with the current sid, a state of "0" and a phone identifier. The
		// identifier is the stored tel, or else TelephonyManager.getLine1Number(), which may be
		// null or empty on devices without a readable number.
		GuessYouLikeApplication app = (GuessYouLikeApplication)getApplication();
		String sid = (String)app.get("sid");
		String url = Constants.URL_BASE + "/first/firstView?sid="+sid+"&";
		Log.d(TAG, "current url:"+url);
		FirstOpenTask task = new FirstOpenTask(MainInterfaceActivity.this);
		String tel = (String)app.get("tel");
		if(TextUtils.isEmpty(tel)){
			TelephonyManager tm = (TelephonyManager)this.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			tel = tm.getLine1Number();
		}
		Log.d(TAG, "phoneId="+tel);
		task.execute(url,"0",tel);
	}
	
	/**
	 * @ClassName: FirstOpenTask
	 * @Description: 
	 * 
	 * 记录用户进入程序
	 */
	private class FirstOpenTask extends AsyncTask<String,Integer,BasePackage> {
		private final String TAG = FirstOpenTask.class.getSimpleName();
		private Context mContext;
		
		public FirstOpenTask(Context context){
			this.mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected BasePackage doInBackground(String... params) {
			BasePackage bp = null;
			try {
				bp = parseOpenJSON(params[0], params[1], params[2]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bp;
		}
		
		@Override
		protected void onPostExecute(BasePackage result) {
			// A successful report needs no further action; any other result is ignored.
			if(!TextUtils.isEmpty(result.getCode())){
				if("10000".equals(result.getCode())){
					//已经记录完成
				}
				
			}
		}
		
		/**
		 * Returns an empty BasePackage on an IOException. Otherwise it reads the same
		 * code/message/result envelope as the other tasks.
		 */
		public BasePackage parseOpenJSON(String url,String state,String phoneId) throws IOException {
			BasePackage obj = new BasePackage();
			String response = "";
			if (NetworkHelper.checkConnection(mContext)) {
				try {
					response = NetworkHelper.open(url,state,phoneId);
				} catch (IOException e) {
					e.printStackTrace();
					return obj;
				}
			}
			if (response != null) {
				try {
					Log.d(TAG, response);
					JSONObject base = new JSONObject(response);
					obj.setCode(base.isNull("code") ? "" : base.getString("code"));
					obj.setMessage(base.isNull("message") ? "": base.getString("message"));
					obj.setResult(base.isNull("result") ? "" : base.getString("result"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return obj;
		}
	}
	
	/**
	 * @ClassName: CategoryTask
	 * @Description:
	 * 
	 * 加载标签
	 */
	private class CategoryTask extends AsyncTask<String,Integer,BasePackage> {
		
		private Context mContext;
		
		public CategoryTask(Context context){
			this.mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected BasePackage doInBackground(String... params) {
			BasePackage bp = null;
			try {
				bp = parseCategoryJSON(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bp;
		}
		
		@Override
		protected void onPostExecute(BasePackage result) {
			// Tabs are built only when the code is "10000" and the whole "category.list" array
			// parses. Any JSONException skips updateCategory, so no tabs appear and no goods load
			// is started.
			List<Category> list = new ArrayList<Category>();
			if(!TextUtils.isEmpty(result.getCode())){
				if("10000".equals(result.getCode())){
					try {
						JSONObject object = new JSONObject(result.getResult());
						JSONArray array = object.getJSONArray("category.list");
						for(int i=0;i<array.length();i++){
							JSONObject o = array.getJSONObject(i);
							Category category = new Category();
							category.setId(o.isNull("id") ? "" : o.getString("id"));
							category.setName(o.isNull("name") ? "" : o.getString("name"));
							list.add(category);
						}
						updateCategory(list);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * Fetches the category list with a plain getStringFromUrl request, then reads the same
		 * envelope as the other tasks; an IOException returns an empty package.
		 */
		public BasePackage parseCategoryJSON(String url) throws IOException {
			BasePackage obj = new BasePackage();
			String response = "";
			if (NetworkHelper.checkConnection(mContext)) {
				try {
					response = NetworkHelper.getStringFromUrl(url);
				} catch (IOException e) {
					Log.e("IOException is : ", e.toString());
					e.printStackTrace();
					return obj;
				}
			}
			if (response != null) {
				try {
					Log.d(TAG, response);
					JSONObject base = new JSONObject(response);
					obj.setCode(base.isNull("code") ? "" : base.getString("code"));
					obj.setMessage(base.isNull("message") ? "": base.getString("message"));
					obj.setResult(base.isNull("result") ? "" : base.getString("result"));   
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return obj;
		}
	}
}
