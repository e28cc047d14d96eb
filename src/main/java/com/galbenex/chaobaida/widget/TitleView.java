/*
 * A title bar that inflates R.layout.title_view into itself and controls three buttons (left,
 * message-left and right) plus an image title. The view registers itself as the click handler of
 * all three buttons, and onClick routes each click by view id to that button's own listener field,
 * doing nothing when the field is null. The setters show a button, set its text at 18sp and store
 * its listener. The remove methods clear the text, hide the button and drop the listener, while
 * the hide and show methods only change visibility. The button and title fields are found only in
 * the constructor, so no setter can run before it.
 */
package com.galbenex.chaobaida.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galbenex.chaobaida.R;

public class TitleView extends FrameLayout implements View.OnClickListener {

    private Button mLeftBtn;
    
    /**
     * Starts GONE rather than INVISIBLE, so unlike the other two buttons it takes no layout space
     * until it is shown.
     */
    private Button msgLeftBtn;

    private Button mRightBtn;

    private ImageView mTitle;

    public void setLeftButton(String text, OnLeftButtonClickListener listener) {
        mLeftBtn.setText(text);
        mLeftBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mLeftBtn.setVisibility(View.VISIBLE);
        mOnLeftButtonClickListener = listener;
    }

    /**
     * Changes only the text, background and size. Visibility and the listener are left alone, so
     * the button stays hidden unless it was made visible elsewhere.
     */
    public void setLeftMsgText(String text,int id){
        msgLeftBtn.setText(text);
        msgLeftBtn.setBackgroundResource(id);
        
        msgLeftBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    }
    
    public void setLeftButton(int stringID, OnLeftButtonClickListener listener) {
        mLeftBtn.setText(stringID);
        mLeftBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mLeftBtn.setVisibility(View.VISIBLE);
        mOnLeftButtonClickListener = listener;
    }

    /**
     * INVISIBLE keeps the button's layout space, unlike GONE, and the null listener makes later
     * clicks do nothing.
     */
    public void removeLeftButton() {
        mLeftBtn.setText("");
        mLeftBtn.setVisibility(View.INVISIBLE);
        mOnLeftButtonClickListener = null;
    }

    /**
     * Sets only the text. The size, visibility and listener stay as they were.
     */
    public void setRightButtonText(String text) {
        mRightBtn.setText(text);
    }

    /**
     * The listener is kept, so showLeftButton restores a working button.
     */
    public void hiddenLeftButton() {
        mLeftBtn.setVisibility(View.INVISIBLE);
    }

    public void showLeftButton() {
        mLeftBtn.setVisibility(View.VISIBLE);
    }

    public void setMsgLeftButton(String text, OnMsgLeftButtonClickListener listener) {
        msgLeftBtn.setText(text);
        msgLeftBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        msgLeftBtn.setVisibility(View.VISIBLE);
        mOnMsgLeftButtonClickListener = listener;
    }

    public void setMsgLeftButton(int stringID, OnMsgLeftButtonClickListener listener) {
        msgLeftBtn.setText(stringID);
        msgLeftBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        msgLeftBtn.setVisibility(View.VISIBLE);
        mOnMsgLeftButtonClickListener = listener;
    }

    /**
     * Leaves the button INVISIBLE, not GONE, so after removal it still takes space, which it did
     * not do when first built.
     */
    public void removeMsgLeftButton() {
        msgLeftBtn.setText("");
        msgLeftBtn.setVisibility(View.INVISIBLE);
        mOnMsgLeftButtonClickListener = null;
    }
    
    public void hiddenMsgLeftButton() {
        msgLeftBtn.setVisibility(View.INVISIBLE);
    }

    public void showMsgLeftButton() {
        msgLeftBtn.setVisibility(View.VISIBLE);
    }

    public void setRightButton(String text, OnRightButtonClickListener listener) {
        mRightBtn.setText(text);
        mRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mRightBtn.setVisibility(View.VISIBLE);
        mOnRightButtonClickListener = listener;
    }

    public void setRightButton(int stringID, OnRightButtonClickListener listener) {
        mRightBtn.setText(stringID);
        mRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mRightBtn.setVisibility(View.VISIBLE);
        mOnRightButtonClickListener = listener;
    }

    public void removeRightButton() {
        mRightBtn.setText("");
        mRightBtn.setVisibility(View.INVISIBLE);
        mOnRightButtonClickListener = null;
    }

    public void hiddenRightButton() {
        mRightBtn.setVisibility(View.INVISIBLE);
    }

    public void showRightButton() {
        mRightBtn.setVisibility(View.VISIBLE);
    }

    public TitleView(Context context) {
        this(context, null);
    }

    /**
     * A null attribute set and a default style of 0 are passed down to the full constructor.
     */
    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this FrameLayout puts the layout's children directly under it, which is
        // what lets the findViewById calls below find them.
        inflater.inflate(R.layout.title_view, this, true);

        mLeftBtn = (Button) findViewById(R.id.left_btn);
        mLeftBtn.setVisibility(View.INVISIBLE);
        mLeftBtn.setOnClickListener(this);
        
        msgLeftBtn = (Button) findViewById(R.id.left_btn_msg);
        msgLeftBtn.setVisibility(View.GONE);
        msgLeftBtn.setOnClickListener(this);
        
        mRightBtn = (Button) findViewById(R.id.right_btn);
        mRightBtn.setVisibility(View.INVISIBLE);
        mRightBtn.setOnClickListener(this);

        mTitle = (ImageView) findViewById(R.id.tv_theme_title_content);
        mTitle.setVisibility(View.INVISIBLE);
    }

    /**
     * The resource is applied as the image's background, not as text, and the title stays
     * invisible until this is first called.
     */
    public void setTitle(int resId) {
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setBackgroundResource(resId);
    }

    /**
     * The three listener interfaces share the same shape, but as separate types each setter
     * accepts only the listener meant for its own button.
     */
    public interface OnLeftButtonClickListener {
        public void onClick(View v);
    }
    
    private OnLeftButtonClickListener mOnLeftButtonClickListener;

    public interface OnMsgLeftButtonClickListener {
        public void onClick(View v);
    }
    
    private OnMsgLeftButtonClickListener mOnMsgLeftButtonClickListener;

    public interface OnRightButtonClickListener {
        public void onClick(View v);
    }
    
    private OnRightButtonClickListener mOnRightButtonClickListener;

    @Override
    public void onClick(View v) {
        // A click from any view whose id matches none of the three cases is ignored.
        switch (v.getId()) {
        case R.id.left_btn:
            if (mOnLeftButtonClickListener != null) {
                mOnLeftButtonClickListener.onClick(v);
            }
            break;
        case R.id.left_btn_msg:
            if (mOnMsgLeftButtonClickListener != null) {
                mOnMsgLeftButtonClickListener.onClick(v);
            }
            break;
        case R.id.right_btn:
            if (mOnRightButtonClickListener != null) {
                mOnRightButtonClickListener.onClick(v);
            }
            break;
        }
    }

}
