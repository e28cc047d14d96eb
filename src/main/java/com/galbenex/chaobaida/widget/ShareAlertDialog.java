package com.galbenex.chaobaida.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbenex.chaobaida.R;

import net.tsz.afinal.FinalBitmap;

/**
 * Wraps an AlertDialog that the constructor creates, shows and fills with the share_custom_dialog
 * layout. The setters change views in that layout, so they take effect on a dialog that is already
 * visible. dismiss and setCancelable pass straight through to the wrapped dialog.
 */
public class ShareAlertDialog {
	private AlertDialog ad;
    private TextView title;
    private Button positiveButton;
    private LinearLayout ll_main;
    private ImageView img;
    
    public ShareAlertDialog(Context context) {
    	ad = new AlertDialog.Builder(context).create();
    	// The layout is set on the window after show(), so the AlertDialog's own layout, installed
    	// when it is first shown, doesn't replace it.
    	ad.show();
    	Window window = ad.getWindow();
    	window.setContentView(R.layout.share_custom_dialog);
    	
    	ll_main = (LinearLayout) window.findViewById(R.id.ll_main);
        positiveButton = (Button) window.findViewById(R.id.positiveButton);
        img = (ImageView) window.findViewById(R.id.img);
        title = (TextView) window.findViewById(R.id.title);
    }
    
    public void setPositiveButton(String text, View.OnClickListener onClickListener) {
    	positiveButton.setText(text);
    	positiveButton.setOnClickListener(onClickListener);
    }
    
    public void setImageView(String url, FinalBitmap fb) {
    	// Loading and displaying the image is left to the FinalBitmap instance passed in.
    	fb.display(img, url);
    }
    
    public void setImageBitmap(Bitmap bitmap) {
    	img.setImageBitmap(bitmap);
    }
    
    public void setBackgroundResource(int resid) {
    	ll_main.setBackgroundResource(resid);
    }
    
    public void setTextAndColor(String text, int color) {
    	title.setText(text);
    	title.setTextColor(color);
    }
    
    public void dismiss() {
    	ad.dismiss();
    }
    
    public void setCancelable(boolean bool) {
    	// Controls whether the back key can close the wrapped dialog.
    	ad.setCancelable(bool);
    }
}
