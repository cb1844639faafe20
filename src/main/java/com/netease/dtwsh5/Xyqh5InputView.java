/*
 * Shows a floating text-input dialog over the activity and relays its events to script code
 * through the plugin fetched under the key "Egret". Public setters store each setting in a field
 * and, only while the dialog is showing, post a UI-thread runnable that applies it; show(true)
 * applies every stored setting at once after displaying the dialog. Every way of ending input (IME
 * done, back key, cancel, show(false)) goes through inputFinish, whose m_input_finished guard lets
 * only the first call per show send an event and cancel the dialog. Cancelling also schedules a
 * delayed hide of the soft keyboard.
 */
package com.netease.dtwsh5;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import io.sentry.Sentry;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Xyqh5InputView {
    private Activity m_activity = null;
    private View m_view = null;
    private EditText m_editText = null;
    /**
     * Starts true so inputFinish does nothing until show(true) clears it; it is set back to true
     * by the first inputFinish call after each show.
     */
    private boolean m_input_finished = true;
    private boolean m_borderless = false;

    private Dialog m_dialog = null;
    private String m_text = null;
    private String m_hint = null;
    /**
     * Holds only the base input class; the multi-line flag is ORed in when the type is applied, so
     * switching multi-line never changes this value.
     */
    private  int m_type = InputType.TYPE_CLASS_TEXT;
    private boolean m_multiline = false;
    /**
     * Window rectangle for the dialog; a zero width or height means match-parent or wrap-content
     * in updateLocation, and null means top-left at full width.
     */
    private Rect m_location = null;
    /**
     * Baseline set only by initLocation, so resetLocation can undo the upward shifts made by
     * adjustLocation.
     */
    private Rect m_initLocation = null;
    private int m_fontColor = 0; 
    private float m_fontSize = 0; 
    
    private int m_defaultFontColor = 0;
    private float m_defaultFontSize = 0;
    
    private Drawable m_oldEditTextBg = null;
    
    private int m_paddingLeft = 0; 
    private int m_paddingRight = 0; 
    private int m_paddingTop = 0; 
    private int m_paddingBottom = 0; 
    private int m_leftOf = 0;
    private int m_maxLength = 0;
    
    public Xyqh5InputView(Activity activity) {
        m_activity = activity;
        LayoutInflater inflater=LayoutInflater.from(activity);
        DisplayMetrics dm = new DisplayMetrics();
        m_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        m_view=inflater.inflate(R.layout.xyqh5inputview,null);

        m_editText = m_view.findViewById(R.id.edit_text);
        // Original padding, the LEFT_OF anchor and, below, the background are captured before any
        // change so the bordered branch of updateBorderless can restore them.
        m_paddingLeft = m_editText.getPaddingLeft();
        m_paddingRight = m_editText.getPaddingRight();
        m_paddingTop = m_editText.getPaddingTop();
        m_paddingBottom = m_editText.getPaddingBottom();
        // getRule returns the id of the view the field is anchored left of, or 0 when the layout
        // sets no such rule.
        m_leftOf = ((RelativeLayout.LayoutParams) m_editText.getLayoutParams()).getRule(RelativeLayout.LEFT_OF);
        
        m_editText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME done action is consumed; it ends input with ok=true, which sends
				// "inputOnKeySend".
				if(actionId == EditorInfo.IME_ACTION_DONE){
					inputFinish(true);
					return true;
				}
				return false;
			}
		});
        
        m_editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The whole current text is sent on every change as {"text": ...}; typed text is
				// not written back to m_text, so getText keeps returning the last value passed to
				// setText.
				String text = m_editText.getText().toString();
				PluginEgret pe = ((PluginEgret)((Client)m_activity).getPlugin("Egret"));

				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("text", text);
					pe.sendToJS("onInputTextChanged", jsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					Sentry.captureException(e);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}

		});
        
        m_oldEditTextBg = m_editText.getBackground();
        m_defaultFontColor = m_fontColor = m_editText.getCurrentTextColor();
        m_defaultFontSize = m_fontSize = m_editText.getTextSize();
        
        m_dialog = new Dialog(m_activity);
        m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				// inputFinish calls m_dialog.cancel(), which leads back here; the m_input_finished
				// guard makes this second call a no-op, so only one event is sent.
				inputFinish(false);
                
                // A new Timer is created on each cancel and ended by its one task, which runs on
                // the timer's thread rather than the UI thread.
                final Timer timer = new Timer();  
                TimerTask task = new TimerTask() {   
                    @Override  
                    public void run() {  
                      View currentFocus = m_activity.getWindow().peekDecorView();  
                      InputMethodManager imm = (InputMethodManager) m_activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                      imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),0);  
                      timer.cancel();
                    }  
                };  
                // The hide runs 10 ms later on the timer thread, using the activity's decor window
                // token.
                timer.schedule(task, 10);  // 延时收起软键盘
			}
		});
        m_dialog.setOnShowListener(new DialogInterface.OnShowListener(){
            @Override
            public void onShow(DialogInterface arg0) {
            	InputMethodManager im = (InputMethodManager) m_activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            	// The field is asked to show the keyboard and a forced toggle is also sent for the
            	// dialog's window.
            	im.showSoftInput(m_editText, 0);
            	im.toggleSoftInputFromWindow(m_view.getWindowToken(), InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });
        m_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {  
	            @Override  
	            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	        		boolean result = false;
	            	// 如果是点击手机返回键，则退出键盘  
	                if (keyCode == KeyEvent.KEYCODE_BACK) {   
	            		// Back ends input with ok=false ("inputOnKeyDone"), and returning true
	            		// stops the dialog's own back handling.
	            		inputFinish(false);
	            		result = true;
	                }
	                return result;  
	            }  
        });
        m_dialog.setContentView(m_view);
        m_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        m_dialog.getWindow().setFlags(LayoutParams.FLAG_NOT_TOUCH_MODAL, LayoutParams.FLAG_NOT_TOUCH_MODAL); // 点击可以穿透
        m_dialog.getWindow().getAttributes().windowAnimations = 0; // 没有动画 
        // Resize mode lets the dialog window shrink when the keyboard opens.
        m_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        m_dialog.setCanceledOnTouchOutside(true); // touch外部也能消失. Sets whether this dialog is canceled when touched outside the window's bounds. If setting to true, the dialog is set to be cancelable if not already set.
        m_view.setOnSystemUiVisibilityChangeListener(new android.view.View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// When the system bars become visible again, the immersive flags are applied
					// again on the dialog's view.
					if(visibility == View.SYSTEM_UI_FLAG_VISIBLE){
						setSystemUIVisilityMode2();
					}
				}
			});
    }
    
    /**
     * Applies the flags to the dialog's content view, not the activity's decor view; devices below
     * KitKat get a single raw flag value instead.
     */
    public void setSystemUIVisilityMode2(){
       		View decorView = m_view;
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    			decorView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    		} else {//低于4.4的版本
    			decorView.setSystemUiVisibility(8);
    		}
    }
	
    public void setType(String type){
    	// "tel" gives a numeric keyboard, "password" a masked text field, and any other string
    	// plain text; a null type throws NullPointerException.
    	if(type.equals("tel"))
    		m_type = InputType.TYPE_CLASS_NUMBER;
    	else if(type.equals("password"))
    		m_type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    	else
    		m_type = InputType.TYPE_CLASS_TEXT;
        // When hidden, the type is only stored and show(true) applies it later.
        if(isVisible()){
		    m_activity.runOnUiThread(new Runnable() {
				public void run() {
		            if(m_multiline)
		            	m_editText.setInputType((m_type |InputType.TYPE_TEXT_FLAG_MULTI_LINE));
		            else
		            	m_editText.setInputType(m_type);
				}
			});
        }
    }

    public void setMultiLine(boolean b){
    	// An unchanged value returns early, so no runnable is posted.
    	if(m_multiline == b)
    		return;
    	m_multiline = b;
        if(isVisible()){
		    m_activity.runOnUiThread(new Runnable() {
				public void run() {
		            if(m_multiline)
		            	m_editText.setInputType((m_type |InputType.TYPE_TEXT_FLAG_MULTI_LINE));
		            else
		            	m_editText.setInputType(m_type);
				}
			});
        }
    }
    
    public void setText(String text) {
        m_text = text;
        
        // While visible, the text is replaced and the caret moved to its end; otherwise m_text is
        // used on the next show.
        if(isVisible()){
		    m_activity.runOnUiThread(new Runnable() {
				public void run() {
					m_editText.setText(m_text);
			        Editable editable = m_editText.getText(); //获取EditText的文字
			        if (editable != null) 
			            m_editText.setSelection(editable.length());
				}
			});
        }
    }
    
    public String getText() {
    	return m_text;
    }
    
    public void show(boolean bShow){
    	// Compares with the dialog's current state, so showing while shown or hiding while hidden
    	// does nothing.
    	if(bShow == m_dialog.isShowing())
    		return;
        if(bShow) {
        	// Cleared before the runnable is posted so an inputFinish call that follows has an
        	// event to send.
        	m_input_finished = false;
        	
		    m_activity.runOnUiThread(new Runnable() {
				public void run() {
			        Window window = m_dialog.getWindow();
			        // Set before the dialog appears so the keyboard opens with it.
			        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			        if(m_multiline)
		            	m_editText.setInputType((m_type |InputType.TYPE_TEXT_FLAG_MULTI_LINE));
		            else
		            	m_editText.setInputType(m_type);
			        m_dialog.show();
			        
			        // All stored settings are applied here, so setters called while hidden take
			        // effect on this show.
			        updateLocation();
			        updateBorderless();
			        updateFont();
		        	updateMaxLength();
		        	
		        	if(m_text != null && m_text.length()>0){
		        		m_editText.setText(m_text);
				        Editable editable = m_editText.getText(); //获取EditText的文字
				        if (editable != null) 
				            m_editText.setSelection(editable.length());
		        	}
			        else
			        	m_editText.setText("");
		        	m_editText.setFocusable(true);
		        	m_editText.setEnabled(true);
					//force focus
		        	m_editText.requestFocus();
					// isInLayout exists only from API 18; the relayout is requested only when the
					// root is not already in a layout pass.
					if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ){
						View decorView = window.getDecorView();
						View decorRootView = decorView.getRootView();
						if( !decorRootView.isInLayout() )
						{
							decorRootView.requestLayout();
						}
					}
				}
			});
		    
        }else{
		    m_activity.runOnUiThread(new Runnable() {
				public void run() {
					// Hiding goes through inputFinish, so it sends "inputOnKeyDone" unless input
					// already finished.
					inputFinish(false);
				}
			});
        }
    }
    
    public boolean isVisible(){
    	return m_dialog.isShowing();
    }
    
    public void inputFinish(boolean ok){
    	if( !m_input_finished ) {
    		m_input_finished = true;
            PluginEgret pe = ((PluginEgret)((Client)m_activity).getPlugin("Egret"));
			// ok is true only for the IME done action; back, cancel and show(false) pass false.
			String name = ok ? "inputOnKeySend" : "inputOnKeyDone";
            pe.sendToJS(name, "{}");
            
            m_dialog.cancel();
    	}
    }
    
    public void initLocation(int x, int y, int width, int height){
    	// Right and bottom are derived from width and height, so initLocation(10, 20, 100, 40)
    	// stores (10, 20, 110, 60).
    	m_initLocation = new Rect(x, y, x+width, y+height);
    	setLocation(x, y, width, height);
    }
    
    public void setLocation(int x, int y, int width, int height){
    	m_location = new Rect(x, y, width+x, height+y);
    	if(isVisible()){
		    m_activity.runOnUiThread(new Runnable() {
				public void run() {
					updateLocation();
				}
			});
    	}
    }
    
    private void updateLocation(){
        Window window = m_dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Lets the dialog window extend under the status bar and past screen limits so the given
        // coordinates are screen positions.
        lp.flags |= LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        if(m_location == null){
            lp.x = 0; // 新位置X坐标
            lp.y = 0; // 新位置Y坐标
            lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT; // 宽度
            lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        }else{
            lp.x = m_location.left; // 新位置X坐标
            lp.y = m_location.top; // 新位置Y坐标
            // Example: setLocation(20, 300, 0, 40) gives x=20, y=300, width MATCH_PARENT and
            // height 40.
            lp.width = m_location.width()!=0?m_location.width():android.view.WindowManager.LayoutParams.MATCH_PARENT; // 宽度
            lp.height = m_location.height()!=0?m_location.height():android.view.WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        }
        window.setAttributes(lp);
    }
    
    /**
     * Moves the box up when its bottom passes sh and returns the shift in pixels, or 0 when it
     * fits or no location is set; it never moves the box down.
     */
    public int adjustLocation(int sh){
    	int dy = 0;
    	if(m_location == null){
    		return dy;
    	}
    	if(m_location.bottom > sh){
    		// Example: top 900, bottom 1000, sh 950 gives dy = 1000 - 950 + 10 = 60, so the box
    		// becomes 840 to 940 with its height of 100 kept.
    		dy = m_location.bottom - sh + 10;
    		m_location.bottom = sh - 10;
    		m_location.top -= dy;
    		setLocation(m_location.left, m_location.top, m_location.width(), m_location.height());
    	}
    	return dy;
    }
    
    public void resetLocation(){
    	if(m_initLocation == null)
    		return;
    	// Restores the rectangle from initLocation; without an initLocation call this does
    	// nothing.
    	setLocation(m_initLocation.left, m_initLocation.top, m_initLocation.width(), m_initLocation.height());
    }
    
    public void setFontSize(float fontSize){
    	// The size is in pixels, matching the unit of getTextSize read in the constructor.
    	m_fontSize = fontSize;
    	if(isVisible()){
		    m_activity.runOnUiThread(new Runnable() {
				public void run() {
		        	updateFont();
				}
			});
    	}
    }
    public float getFontSize(){
    	return m_fontSize;
    }
    
    public void setFontColor(String fontColor){
    	// Color.parseColor throws IllegalArgumentException for a string it cannot parse, before
    	// any state changes.
    	setFontColor(Color.parseColor(fontColor));
    }
    public void setFontColor(int fontColor){
    	m_fontColor = fontColor;
    	if(isVisible()){
		    m_activity.runOnUiThread(new Runnable() {
				public void run() {
		        	updateFont();
				}
			});
    	}
    }
    public int getFontColor(){
    	return m_fontColor;
    }
    private void updateFont(){
        // COMPLEX_UNIT_PX keeps the value unscaled, so a size read from getTextSize can be passed
        // back unchanged.
        m_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,m_fontSize);
        m_editText.setTextColor(m_fontColor);
    }
    
    public void setBorderless(boolean b){
    	// An unchanged value returns early; otherwise the change applies now if visible or on the
    	// next show.
    	if(m_borderless == b)
    		return;
    	m_borderless = b;
    	if(isVisible()){
		    m_activity.runOnUiThread(new Runnable() {
				public void run() {
					updateBorderless();
				}
			});
    	}
    }
    public boolean isBorderless(){
    	return m_borderless;
    }
    /**
     * Both branches clear the dim flag. Borderless mode fills the height, drops the LEFT_OF rule
     * and removes the background and padding. The bordered branch restores the LEFT_OF rule,
     * background and padding captured in the constructor.
     */
    private void updateBorderless(){
        WindowManager.LayoutParams lp = m_dialog.getWindow().getAttributes();
        if(m_borderless){
            lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND; // 后面的窗口不变暗

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_editText.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.FILL_PARENT;
            // removeRule exists only from API 17; on older versions the rule is set to 0, which
            // also means no anchor.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 )
            	params.removeRule(RelativeLayout.LEFT_OF);
            else
            	params.addRule(RelativeLayout.LEFT_OF, 0);
            m_editText.setLayoutParams(params);
            m_editText.setBackgroundColor(Color.TRANSPARENT);
            m_editText.setPadding(0, 0, 0, 0);
            m_editText.setIncludeFontPadding(false);
        }else{
            lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND; // 后面的窗口不变暗

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) m_editText.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            // Restores the anchor id read in the constructor, which may be 0 if the layout had
            // none.
            params.addRule(RelativeLayout.LEFT_OF, m_leftOf);
            m_editText.setLayoutParams(params);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            	m_editText.setBackground(m_oldEditTextBg);
            else
            	m_editText.setBackgroundDrawable(m_oldEditTextBg);
            m_editText.setPadding(m_paddingLeft,m_paddingTop,m_paddingRight,m_paddingBottom);
            m_editText.setIncludeFontPadding(true);
        }
        // The attributes object is changed in place, and setAttributes is what makes the window
        // apply the cleared dim flag.
        m_dialog.getWindow().setAttributes(lp);
    }
    
	//设置编辑控件的最大输入长度
    public void setMaxLength(int length){
    	// Unchanged values return early; the limit is applied now if visible or on the next show.
    	if(m_maxLength == length)
    		return;
    	m_maxLength = length;
    	if(isVisible()){
		    m_activity.runOnUiThread(new Runnable() {
				public void run() {
					updateMaxLength();
				}
			});
    	}
    }
    public int getMaxLength(){
    	return m_maxLength;
    }
    private void updateMaxLength(){
    	// A length of zero or less removes any earlier limit.
    	if(m_maxLength <= 0){
    		m_editText.setFilters(new InputFilter[0]);
    		return;
    	}
        // Replaces the whole filter array, so any other input filters on the field are dropped.
        m_editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(m_maxLength)});
    }
}
