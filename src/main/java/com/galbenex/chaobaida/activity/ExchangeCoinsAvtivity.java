/*
 * Shows the coin-exchange layout under a title bar that displays the chaobaida image and whose
 * left button, labelled 返回, gets a BackClickListener built on this activity.
 */
package com.galbenex.chaobaida.activity;

import android.app.Activity;
import android.os.Bundle;

import com.galbenex.chaobaida.R;
import com.galbenex.chaobaida.widget.TitleView;

public class ExchangeCoinsAvtivity extends Activity{
	
	private TitleView titleView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_exchangecoins);
		
		titleView = (TitleView) findViewById(R.id.title);
		titleView.setTitle(R.drawable.chaobaida);
		titleView.setLeftButton("返回", new BackClickListener(this));
	}
}
