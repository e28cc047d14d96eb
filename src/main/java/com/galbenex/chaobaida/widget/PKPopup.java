/*
 * Shows a cancelable dialog whose one button opens PKActivity, then sets the "isPk" flag in the
 * "config" preferences to false and closes the dialog.
 */
package com.galbenex.chaobaida.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.galbenex.chaobaida.R;
import com.galbenex.chaobaida.activity.PKActivity;

/**
 * pk弹窗
 */
public class PKPopup extends Dialog {

	Button btn_gotoplay;
	SharedPreferences sp;
		
	public PKPopup(final Context context) {
		super(context, R.style.MyDialog);

		//允许取消弹窗
		this.setCancelable(true);
        this.setContentView(R.layout.pkpopup);
        // Opened once here and captured by the click handler below, so the button needs no further
        // lookup.
        sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        
        btn_gotoplay = (Button) this.findViewById(R.id.btn_gotoplay);
        
        
        //开始游戏按钮
        btn_gotoplay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PKActivity.class);
				context.startActivity(intent);
				// commit writes synchronously before the dismiss, so a later read of "isPk"
				// returns false once the button has been used.
				sp.edit().putBoolean("isPk", false).commit();
                PKPopup.this.dismiss();
			}
		});
        
	}
	
}
