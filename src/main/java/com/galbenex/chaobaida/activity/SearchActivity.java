/*
 * Searches by a typed keyword or a tapped hot word, opening CategoryActivity with the URL-encoded
 * keyword as "word" and logging each search through MStatic.searchStat. Hot words come from the
 * "result" intent extra, parsed by JsonTools.getHotWord and shown in the grid through
 * HotGridAdapter. Without that extra the grid gets no adapter. The search button and the Enter key
 * both go through goSearch.
 */
package com.galbenex.chaobaida.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.galbenex.chaobaida.R;
import com.galbenex.chaobaida.util.JsonTools;
import com.galbenex.chaobaida.util.MStatic;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener, View.OnKeyListener {

	EditText et_search;
	GridView hot_word;
	/**
	 * Empty until initData replaces it with the parsed hot words; HotGridAdapter reads this list
	 * directly.
	 */
	List<String> words = new ArrayList<String>();
	/**
	 * Holds the encoded keyword of the latest typed search.
	 */
	String word = "";
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_search);
		hot_word = (GridView) findViewById(R.id.hot_word);
		et_search = (EditText) findViewById(R.id.et_search);
		titleBar = (TextView) findViewById(R.id.title_bar);
	}

	@Override
	protected void initData() {
		
		title = "搜索";
		
		titleBar.setText(title);
		
		et_search.setOnKeyListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		findViewById(R.id.rl_tb_title_back).setOnClickListener(this);
		String result = this.getIntent().getStringExtra("result");
		if (!TextUtils.isEmpty(result)) {
			words = JsonTools.getHotWord(result);
			hot_word.setAdapter(new HotGridAdapter());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			goSearch();
			break;
		case R.id.rl_tb_title_back:
			finish();
			break;	
		}
	}
	
	/*搜索关键字*/
	private void goSearch() {
		//收起键盘
		InputMethodManager manager= (InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard through the window token of whichever view currently has focus.
		manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),  InputMethodManager.HIDE_NOT_ALWAYS);
		
		Intent intent = new Intent(SearchActivity.this, CategoryActivity.class);
		// Empty input is still sent, as an empty keyword.
		word = getEncodeKeyword(et_search.getText().toString());
		intent.putExtra("word", word);
		startActivity(intent);
		
		//搜索统计
		MStatic.searchStat(myApp.did, word,"");
	}
	
	/*汉字编码*/
	private String getEncodeKeyword(String word) {
		try {
			// Form encoding turns a space into "+" and other characters into percent-escaped UTF-8
			// bytes, so "a b" becomes "a+b"; if encoding fails, the raw text is returned.
			word = URLEncoder.encode(word, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return word;
	}

	class HotGridAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return words.size();
		}

		@Override
		public Object getItem(int position) {
			return words.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Recycled rows are reused, and the click listener is replaced on every bind so a tap
			// uses the row's current word.
			if (convertView==null) {
				convertView = getLayoutInflater().inflate(R.layout.hot_search, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.tv_hot);
			tv.setText(words.get(position));
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The keyword is read from the tapped view's text, not from words, so it
					// matches what the row shows.
					TextView txt = (TextView) v;
					Intent intent = new Intent(SearchActivity.this, CategoryActivity.class);
					intent.putExtra("word", getEncodeKeyword(txt.getText().toString()));
					startActivity(intent);
					overridePendingTransition(R.anim.activity_fade_in,R.anim.activity_fade_out);
					//搜索统计
					MStatic.searchStat(myApp.did, getEncodeKeyword(txt.getText().toString()),"hot");
				}
			});
			return convertView;
		}
		
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean isDownEnter = false;
		// Only ACTION_DOWN triggers a search, so one press of Enter, which sends a down and an up
		// event, searches once; any other key returns false and reaches the EditText.
		if ( KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
			goSearch();
			isDownEnter = true;
		}
		return isDownEnter;
	}
	

}
