/*
 * Custom centered toast that shows a message in the brabevel_verifytip_toast layout. The
 * constructor inflates the layout and sets the text, and setDuration attaches the view, so call it
 * before show.
 */
package com.brabevel.sdk.user.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brabevel.sdk.util.ResUtil;

public class VerifyToast {
	public Toast toast;	
	public View view;
	public TextView messageView;
	public VerifyToast(Context context,String message) {
		toast=new Toast(context);
		view=LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "brabevel_verifytip_toast"), null);
		messageView=(TextView)view.findViewById(ResUtil.getViewId(context, "brabevel_toast_message"));
		messageView.setText(message);
	}
	
	public VerifyToast setDuration(int duration){
		toast.setView(view);
		toast.setGravity(android.view.Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		return this;
		
	}
	
	public void show(){
		toast.show();
	}
	

}
