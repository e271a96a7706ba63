/*
 * Shows the user's favorite jokes one at a time and pages through them in blocks of loadNums rows
 * read from the database by LoadJokesTask. The navigation buttons move pageIndex: crossing a block
 * boundary starts a reload that refills jokes and totalNums, while any other step redraws straight
 * from the cached block through updateView. Toggling a favorite writes the flag to the database,
 * drops the joke from the list, reduces totalNums and reloads. Once an ad has loaded, each page
 * change hides the banner container and MyHandler shows it again after a random delay.
 */
package com.bradavia.funny.jokes.dirty;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class FavoriteJokeACT extends BaseACT {

	private AdView adView;

	ImageView btn_return, btn_next, btn_prev, btn_search, btn_share, btn_favorite;

	TextView content, pageInfo, cateName;

	ImageView imgBg;
	
	FrameLayout contentLayout;

	EditText dialogEDT;

	RelativeLayout rLayout;

	JokeUnit currentJoke;

	/**
	 * Zero-based position across all favorites, not within the block; updateView maps it into
	 * jokes with pageIndex % loadNums.
	 */
	int pageIndex = 0;

	/**
	 * Block size; for example pageIndex 27 gives block 1, firstIndex 25 and list slot 2.
	 */
	int loadNums = 25;
	
	int firstIndex = 0;

	/**
	 * Stays at -1 until the first load sets it from the cursor count, so the favorite and next
	 * buttons do nothing before that.
	 */
	int totalNums = JOKE_SHOW_ALL;

	public static final int JOKE_SHOW_ALL = -1;

	List<JokeUnit> jokes;

	public FavoriteJokeACT() {
		jokes = new ArrayList<JokeUnit>();
	}

	/**
	 * Set by the ad listener; page changes only hide and re-show the ad container when this is
	 * true.
	 */
	boolean adRequestSuccess = false;

	AdListener adListener = new AdListener() {
		@Override
		public void onAdLoaded() {
			adRequestSuccess = true;
			// update UI
			rLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			adRequestSuccess = false;
			// update UI

			rLayout.setVisibility(View.GONE);
		}
	};

	ProgressDialog progressDialog;

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_return:
				finish();
				break;
			case R.id.btn_prev:
				pageIndex--;
				if (pageIndex >= 0) {
					if (adRequestSuccess) {
						rLayout.setVisibility(View.GONE);
						mHandler.msg_showAd();
					}
					// True only when stepping from the first item of a block to the last item of
					// the one before, e.g. 25 to 24, so that earlier block must be loaded.
					if((pageIndex + 1) % loadNums == 0){
						new LoadJokesTask().execute();
					} else {
						updateView();
					}
					randomBg();
				}
				break;
			case R.id.btn_search:
				onSearch();
				break;
			case R.id.btn_favorite:
				// Needs a shown joke and at least one favorite, which also keeps this branch from
				// running before the first load.
				if (currentJoke != null && totalNums > 0) {
					if (currentJoke.favorite == 1) {
						currentJoke.favorite = 0;
						btn_favorite.setImageResource(R.drawable.btn_favorite);
					} else {
						currentJoke.favorite = 1;
						btn_favorite.setImageResource(R.drawable.btn_favorite_s);
					}
					currentJoke.favorTime = System.currentTimeMillis();
					jokes.remove(currentJoke);
					
					// When the last joke is removed, step back so pageIndex stays inside the
					// smaller count; with 5 favorites at index 4, the page becomes 3 of 4. With a
					// single favorite, pageIndex stays 0 and totalNums becomes 0.
					if (pageIndex == totalNums - 1) {
						if (pageIndex > 0) {
							pageIndex--;
						}
					}

					totalNums--;

					// Written synchronously before the reload starts, so the new query already
					// sees the changed flag.
					setJokeFavorite(currentJoke);
					new LoadJokesTask().execute();
				}
				break;
			case R.id.btn_share:
				if(currentJoke != null){
					shareTo(Integer.toString(currentJoke.id), currentJoke.joke);							
				}
				break;
			case R.id.btn_next:
				pageIndex++;

				if (pageIndex < totalNums) {
					if (adRequestSuccess) {
						rLayout.setVisibility(View.GONE);
						mHandler.msg_showAd();
					}
					// True only when entering a new block, e.g. from 24 to 25, whose rows are not
					// yet in jokes.
					if (pageIndex % loadNums == 0) {
						new LoadJokesTask().execute();
					} else {
						updateView();
					}
					randomBg();
				}
				break;
			default:
				break;
			}
		}
	};

	MyHandler mHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		setContentView(R.layout.joke);
		initData();
		initView();
		initAD();

		// The first load fills the first block and sets totalNums.
		new LoadJokesTask().execute();

	}

	public void initData() {

	}

	public void initView() {

		btn_return = (ImageView) findViewById(R.id.btn_return);
		btn_return.setOnClickListener(onClickListener);

		btn_prev = (ImageView) findViewById(R.id.btn_prev);
		btn_prev.setOnClickListener(onClickListener);

		btn_next = (ImageView) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(onClickListener);

		btn_search = (ImageView) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(onClickListener);

		btn_favorite = (ImageView) findViewById(R.id.btn_favorite);
		btn_favorite.setOnClickListener(onClickListener);

		btn_share = (ImageView) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(onClickListener);

		content = (TextView) findViewById(R.id.text_content);

		pageInfo = (TextView) findViewById(R.id.page_info);

		cateName = (TextView) findViewById(R.id.cate_name);
		cateName.setText("Favorite Jokes");

		imgBg = (ImageView) findViewById(R.id.paper_bg);
		// This alpha takes 0 to 255, so 150 leaves the paper image partly transparent.
		imgBg.setAlpha(150);
		imgBg.setImageResource(R.drawable.paper_bg);
		imgBg.invalidate();

		contentLayout = (FrameLayout) findViewById(R.id.content_layout);

		rLayout = (RelativeLayout) findViewById(R.id.show);

		// Kept hidden until onAdLoaded makes it visible.
		rLayout.setVisibility(View.GONE);
	}

	void initAD() {
		adView = new AdView(this);

		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdListener(adListener);

		LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);

		layout.addView(adView);

		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

		adView.loadAd(adRequest);
	}

	public void randomBg() {
		int size = bgs.length;
		// Math.random is below 1, so i runs from 0 to size - 1; with an empty array size is 0 and
		// the check skips the call.
		int i = (int) (Math.random() * size);
		if(i < size){
			contentLayout.setBackgroundResource(bgs[i]);	
		}
	}

	public void updateView() {

		// One-based position over the total, e.g. "26/40".
		pageInfo.setText(new StringBuilder().append(pageIndex + 1).append("/")
				.append(totalNums));

		if (pageIndex <= 0) {
			btn_prev.setVisibility(View.GONE);
		} else {
			btn_prev.setVisibility(View.VISIBLE);
		}

		// With totalNums 0, pageIndex 0 is at least -1, so next is hidden.
		if (pageIndex >= totalNums - 1) {
			btn_next.setVisibility(View.GONE);
		} else {
			btn_next.setVisibility(View.VISIBLE);
		}

		int index = pageIndex % loadNums;

		// An empty list, as when there are no favorites, falls through to the placeholder text.
		if (index < jokes.size()) {
			currentJoke = jokes.get(index);

			if (currentJoke != null) {
				String txtContent = currentJoke.joke;

				if (txtContent != null) {
					// Stored joke text is HTML; it is turned into plain text before display.
					txtContent = Html.fromHtml(txtContent).toString();
					content.setText(txtContent);
				}
				if (currentJoke.favorite != 0) {
					btn_favorite.setImageResource(R.drawable.btn_favorite_s);
				} else {
					btn_favorite.setImageResource(R.drawable.btn_favorite);
				}
			}
		} else {
			content.setText("Sorry,no favorite joke added.");
		}
	}

	public void setJokeFavorite(JokeUnit joke) {

		MyDatabase mDBM = new MyDatabase(this);

		mDBM.createDBM();

		mDBM.setAJokeFavorite(joke);

		mDBM.closeDBM();

		BaseACT.UPDATE_FAVORITE = true;
	}

	/**
	 * doInBackground reads pageIndex and loadNums and writes firstIndex, totalNums and jokes off
	 * the UI thread; onPostExecute then redraws on the UI thread.
	 */
	class LoadJokesTask extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected void onPreExecute() {

			progressDialog = ProgressDialog.show(FavoriteJokeACT.this,
					"Loading", "Please wait...");

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {

			MyDatabase mDBM = new MyDatabase(FavoriteJokeACT.this);

			mDBM.createDBM();

			// Integer division picks the block that holds pageIndex.
			int page = pageIndex / loadNums;
			firstIndex = loadNums * page;
			Cursor cursor = null;
			totalNums = 0;

			cursor = mDBM.queryFavoriteJokes();
			
			totalNums = cursor.getCount();
			jokes.clear();

			// Stops at the end of the favorites or after loadNums rows; with totalNums 30 and
			// firstIndex 25, it reads 5 rows.
			for (int index = 0; index+firstIndex < totalNums && index < loadNums; index++) {

				// rows of the current page start at firstIndex
				cursor.moveToPosition(firstIndex + index);

				JokeUnit joke = new JokeUnit();
				joke.id = cursor.getInt(MyDatabase.ROW_JOKE_ID_INDEX);
				joke.joke = cursor.getString(MyDatabase.ROW_JOKE_JOKES_INDEX);
				joke.favorite = cursor.getInt(MyDatabase.ROW_JOKE_FAVOR_INDEX);
				jokes.add(joke);
			}

			if (cursor != null) {
				cursor.close();
			}

			mDBM.closeDBM();

			// onPostExecute ignores this result and always calls updateView.
			return jokes.size() > 0;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is closed before the view is redrawn.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			updateView();

			super.onPostExecute(result);
		}

	}

	/**
	 * The search button reads dialogEDT when clicked, so onSearch must create that field before it
	 * shows this dialog.
	 */
	public AlertDialog createAlertDialog() {

		return new AlertDialog.Builder(this)
				.setTitle("Search")
				.setPositiveButton("Search", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String keyword = dialogEDT.getText().toString();
						Intent intent = new Intent(FavoriteJokeACT.this,
								SearchJokeACT.class);

						intent.putExtra("keyword", keyword);
						startActivity(intent);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
	}

	/**
	 * Sends the joke id as the subject and the joke's HTML turned into plain text as the body,
	 * through the system chooser.
	 */
	public void shareTo(String title, String content) {

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, title);
		String mContent = Html.fromHtml(content).toString();

		i.putExtra(Intent.EXTRA_TEXT, mContent);
		startActivity(Intent.createChooser(i, "Share"));
	}

	public void onSearch() {
		dialogEDT = new EditText(this);
		dialogEDT.setHint("Input search keyword");
		LinearLayout ly = new LinearLayout(this);

		ly.addView(dialogEDT, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		AlertDialog alertDialog = createAlertDialog();
		alertDialog.setView(ly);
		alertDialog.show();
	}

	/**
	 * Created as a field while the activity is built on the main thread, so its messages are
	 * handled on the UI thread.
	 */
	class MyHandler extends Handler {

		static final int MSG_UPDATEVIEW = 1;
		static final int MSG_SHOWAD = 2;
		static final int MSG_SHOWTOAST = 3;

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MSG_UPDATEVIEW:
				updateView();
				break;

			case MSG_SHOWAD:
				rLayout.setVisibility(View.VISIBLE);
				break;
			case MSG_SHOWTOAST:
				Bundle data = msg.getData();
				if (data != null) {
					String txt = data.getString("text");
					Toast.makeText(FavoriteJokeACT.this, txt,
							Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}

		void msg_updateView() {
			sendEmptyMessage(MSG_UPDATEVIEW);
		}

		void msg_showAd() {
			// The delay runs from 500 to 3499 ms: the cast gives 0 to 2999, and then 500 is added.
			sendEmptyMessageDelayed(MSG_SHOWAD,
					(int) (Math.random() * 3000) + 500);
		}

		/**
		 * The text travels in the message's Bundle under the "text" key, which handleMessage reads
		 * back.
		 */
		void msg_showToast(String txt) {
			Message msg = new Message();
			msg.what = MSG_SHOWTOAST;
			Bundle data = new Bundle();
			data.putString("text", txt);
			msg.setData(data);
			sendMessage(msg);
		}
	}
}
