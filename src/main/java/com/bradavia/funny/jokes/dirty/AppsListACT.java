/*
 * Shows a screen that lists other apps fetched in the background, each row with a name, a cached
 * icon and a button that opens the app if it is installed or its Google Play page if not. onCreate
 * builds the list view, registers a package-change receiver and then starts
 * SyncAppsDataFromRemote, which swaps the fetched list into mAppUnits and either refreshes the
 * adapter or shows the coming-soon image. MyAdapter reads mAppUnits on every bind and records each
 * row's installed state there. It downloads missing icons on new threads that write into a cache
 * directory and post a refresh through mHandler. Package add and remove broadcasts also refresh
 * the list, so the buttons follow installs and uninstalls.
 */
package com.bradavia.funny.jokes.dirty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class AppsListACT extends  BaseACT{
	/**
	 * Dialog id handled by onCreateDialog, which builds an exit confirmation for it.
	 */
	static final int ALERT_DIALOG = 3;
	ProgressDialog progressDialog;
	ListView mListView;
    /**
     * The list MyAdapter shows; onPostExecute replaces it as a whole, and getView rewrites its
     * installed flags each time a row binds.
     */
    List<AppUnit> mAppUnits;
    ImageView mComingsoonImageView;
    MyAdapter mAdapter;
    //标题
    ImageView btnReturn;
    TextView cateName;
    
    /**
     * Built during construction on the main thread, so refresh messages posted from icon download
     * threads run refreshList on the UI thread.
     */
    MyHandler mHandler = new MyHandler();
    /**
     * These match the values stored in AppUnit.installed: 0 means download and 1 means open.
     */
    static final int DOWNLOAD = 0;
    static final int OPEN = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	fullScreen();
    	setContentView(R.layout.appslist);
    	initData();
    	initView();
    	
    	// Registered here and unregistered in onDestroy; the two must stay paired, since
    	// unregistering a receiver that was never registered throws.
    	registerReceiver();
    	// Loading starts last, after the adapter and the coming-soon view exist, because
    	// onPostExecute touches both.
    	new SyncAppsDataFromRemote().execute();
    }
    
    void initData(){
    	mAppUnits = new ArrayList<AppUnit>();
    }
    
    /**
     * Rebinds the visible rows, and each getView call queries the package manager again, so this
     * also updates every shown row's installed flag and button.
     */
    void refreshList(){
    	mAdapter.notifyDataSetChanged();
    }
    
    void initView(){
    	mListView = (ListView) findViewById(R.id.appsList);
    	mAdapter = new MyAdapter();
    	mListView.setAdapter(mAdapter);
    	mListView.setOnItemClickListener(onItemClickListener);
    	
    	mComingsoonImageView = (ImageView) findViewById(R.id.comingsoon);
    	//标题
    	btnReturn = (ImageView) findViewById(R.id.btn_return);
    	btnReturn.setOnClickListener(onClickListener);
    	cateName = (TextView) findViewById(R.id.cate_name);
    	cateName.setText("More Apps");
    }
    
    OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_return:
				AppsListACT.this.finish();
				break;
			}
		}
	};
    
    OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	};
    
    /**
     * Fetches the app list off the UI thread and keeps it in appUnits until onPostExecute
     * publishes it on the UI thread, so the adapter never reads a list still being built.
     */
    class SyncAppsDataFromRemote extends AsyncTask<String, Integer, Boolean>{
		List<AppUnit> appUnits;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in the activity field so onPostExecute can dismiss it.
			progressDialog = ProgressDialog.show(AppsListACT.this, "Loading...", "Please wait...");
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			appUnits = getAllApps(AppsListACT.this);
			// Only a non-null, non-empty list counts as success; null and empty both return false.
			if(null != appUnits && appUnits.size() > 0){
    			return true;
    		}
			return false;
		}
    	
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(null != progressDialog && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// Assigned even on failure, so mAppUnits can become null or empty, and getCount treats
			// both as zero rows.
			mAppUnits = appUnits;
			if(result){
				mAdapter.notifyDataSetChanged();
				mComingsoonImageView.setVisibility(View.GONE);
			}else{
				mComingsoonImageView.setVisibility(View.VISIBLE);
			}
		}
    }
    
    class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Gives zero for a null list, which follows a failed fetch.
			return null != mAppUnits && mAppUnits.size() > 0 ? mAppUnits.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions yield null, and the click listener checks for null before
			// using the item.
			if( position >= 0 &&  position< mAppUnits.size()){
				return mAppUnits.get(position);
			}else{
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are recycled: a new row gets a fresh ViewHolder, and a reused one takes the
			// holder stored in its tag by the setTag call below.
			if(null == convertView){
				LayoutInflater inflater = LayoutInflater.from(AppsListACT.this);
				convertView = inflater.inflate(R.layout.adt_appslist, null);
				viewHolder = new ViewHolder();
				viewHolder.appNameTextView = (TextView) convertView.findViewById(R.id.appName);
				viewHolder.appIconImageView = (ImageView) convertView.findViewById(R.id.appIcon);
				viewHolder.installedButton = (ImageView) convertView.findViewById(R.id.installedButton);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			if(null != viewHolder){
    			// 复用的行也要绑定当前位置
    			viewHolder.installedButton.setOnClickListener(new ItemViewOnclickListener(position));
    			final AppUnit appUnit = mAppUnits.get(position);
    			viewHolder.appNameTextView.setText(appUnit.appName);
    			convertView.setTag(viewHolder);
    			
    			//判断应用是否已安装
    			PackageManager packageManager = getPackageManager();
    			PackageInfo packageInfo = null;
    			try {
    				// Flag 0 asks for no extra package details, because only whether the lookup
    				// succeeds matters here.
    				packageInfo = packageManager.getPackageInfo(appUnit.appPKGName, 0);    				
    			} catch (NameNotFoundException e) {
    				// 抛出找不到的异常，说明该程序未安装
    			}
    			
    			if(null == packageInfo){
    				// The flag is written back into the shared list so ItemViewOnclickListener can
    				// choose between open and download without asking the package manager again.
    				mAppUnits.get(position).installed = 0;//download
    				viewHolder.installedButton.setImageResource(R.drawable.download);
    				viewHolder.installedButton.setContentDescription(getString(R.string.download));
    			}else{
    				mAppUnits.get(position).installed = 1;//open
    				viewHolder.installedButton.setImageResource(R.drawable.open);
    				viewHolder.installedButton.setContentDescription(getString(R.string.open));
    			}
    			// 读取网络图标
    			String iconURL = appUnit.appIconURL;
    			// The cache file name is the last path segment of the icon value; for example
    			// /icons/foo.png gives foo.png, and a value with no slash is used whole.
    			String fileName = iconURL;
    			int pos = fileName.lastIndexOf("/");
    			if(pos != -1){
    				fileName = fileName.substring(pos + 1);
    			}
    			String filePath = getApplicationInfo().dataDir + "/appicons/";// 缓存路径
    			File dirFile = new File(filePath);
    			if(!dirFile.exists()){
    				// mkdir creates only the last directory level, which works because the app's
    				// data directory already exists.
    				dirFile.mkdir();
    			}
    			
    			// With fileName foo.png this gives .../appicons//foo.png; java.io.File collapses
    			// the repeated separator.
    			String fileDir = filePath+"/"+fileName;
    			final File file = new File(fileDir);
    			// Cleared first so a recycled row does not keep showing the previous app's icon
    			// while this one loads or if decoding fails.
    			viewHolder.appIconImageView.setImageDrawable(null);
    			// The file can exist yet be empty while another thread is still downloading into
    			// it; decodeFile then returns null and the icon stays blank until the posted
    			// refresh rebinds the row.
    			if (file.exists()) {
    				try {
						Bitmap bitmap = BitmapFactory.decodeFile(fileDir); // 通过路径得到图片
						if(bitmap != null){
							viewHolder.appIconImageView.setImageBitmap(bitmap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						// Creating the empty file right away sends later binds of this row into
						// the exists branch, so the same icon is not fetched twice while this
						// thread runs.
						file.createNewFile();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					// The stored icon value is a path, and it is appended to a fixed host to form
					// the download address.
					iconURL = "http://www.appsource.example" + iconURL;
					final String finalURL = iconURL;

					// One thread per missing icon writes straight into the cache file and, on
					// success, posts a refresh so rebound rows decode the finished file.
					Thread thread = new Thread() {
						public void run() {
							InputStream is = null;
							FileOutputStream fos = null;
							try {
								URL url = new URL(finalURL);
								URLConnection conn = url.openConnection();
								conn.connect();
								is = conn.getInputStream();
								fos = new FileOutputStream(file);
								byte[] buffer = new byte[1024];
								int k = -1;
								// Copies in 1024-byte chunks until read returns -1 at the end of
								// the stream.
								while ((k = is.read(buffer)) != -1) {
									fos.write(buffer, 0, k);
								}
								// Closing before the refresh is posted means the file is complete
								// when the UI thread decodes it; the finally block closes again,
								// which has no effect on streams that are already closed.
								is.close();
								fos.close();
								// 刷新适配器
								mHandler.refreshAppsList();
							} catch (Exception e) {
								e.printStackTrace();
								// 下载失败，删除空的缓存文件以便下次重新下载
								file.delete();
							} finally {
								try {
									if (is != null) is.close();
									if (fos != null) fos.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					};thread.start();
				}
    		}
			
			return convertView;
		}
		
		
		/**
		 * Holds the row position from bind time, and getView attaches a new listener on every
		 * bind, so a recycled row acts on the app it currently shows.
		 */
		class ItemViewOnclickListener implements OnClickListener{
			int pos = 0;
			public ItemViewOnclickListener(int pos){
				this.pos = pos;
			}
			
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.installedButton:
					AppUnit appUnit = (AppUnit) getItem(pos);
					// Relies on the installed flag last written by getView, so it reflects install
					// state as of the most recent bind.
					if(null != appUnit && appUnit.installed == 1){
						try{
							PackageManager pm = AppsListACT.this.getPackageManager();
							Intent intent = pm.getLaunchIntentForPackage(appUnit.appPKGName);
			        		// getLaunchIntentForPackage returns null for a package with no
			        		// launcher activity, and then the tap does nothing.
			        		if (intent != null) {
			        			startActivity(intent);
			        		}
						}catch(Exception e){
							e.printStackTrace();
						}
					}else if(null != appUnit && appUnit.installed == 0){
						//去GooglePlay下载
						AppsListACT.this.startActivity(new Intent("android.intent.action.VIEW", Uri
				                .parse("market://details?id=" + appUnit.appPKGName)));
					}
					break;
				default:
					break;
				}
			}
		}
		
		class ViewHolder{
			TextView appNameTextView;
			ImageView appIconImageView;
			ImageView installedButton;
		}
    }
    
    
    void registerReceiver(){
    	IntentFilter ift = new IntentFilter();
    	ift.addAction(Intent.ACTION_PACKAGE_ADDED);
    	ift.addAction(Intent.ACTION_PACKAGE_REMOVED);
    	// Package broadcasts carry the package name as a package: URI, so without this data scheme
    	// the filter matches no broadcasts.
    	ift.addDataScheme("package");
    	registerReceiver(receiver, ift);
    }
    
    void unRegisterReceiver(){
    	unregisterReceiver(receiver);
    }
    
    class InstallReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered on this activity, so context is the activity itself, and
			// any other context is ignored.
			if(null == intent || !(context instanceof AppsListACT)){
				return;
			}
			
			String action = intent.getAction();
			// Both actions only rebind rows, and getView then checks each package again and
			// switches its button between download and open.
			if(Intent.ACTION_PACKAGE_ADDED.equals(action)){
				refreshList();
			}else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)){
				refreshList();
			}
		}
    }
    
    InstallReceiver receiver = new InstallReceiver();

    class MyHandler extends Handler{

    	@Override
    	public void handleMessage(Message msg) {
    		switch(msg.what){
    		case MSG_REFRESH:
    			refreshList();
    			break;
    		}
    		super.handleMessage(msg);
    	}
    	
    	public void refreshAppsList(){
    		sendEmptyMessage(MSG_REFRESH);
    	}
    	
    	/**
    	 * Message code that refreshAppsList sends and handleMessage matches.
    	 */
    	static final int MSG_REFRESH = 0;
    }
    
    @Override
    protected void onDestroy() {
    	// Unregisters before super.onDestroy, pairing with the registration made in onCreate.
    	unRegisterReceiver();
    	super.onDestroy();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	switch(id){
    	case ALERT_DIALOG:
    		dialog = new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage("Do you want to exit "+getString(R.string.app_name)+"?")
			.setPositiveButton("YES", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// System.exit ends the whole process, not only this activity.
					System.exit(0);
				}
			}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).create();
    		break;
    	default:
    		// Other dialog ids fall back to the base implementation.
    		dialog = super.onCreateDialog(id);
    	}
    	return dialog;
    }
}
