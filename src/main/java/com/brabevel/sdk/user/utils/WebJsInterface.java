/*
 * Bridge exposed to WebView JavaScript. Each annotated method posts a Message to the supplied
 * Handler, with the matching Action value as what, so the work runs on the Handler's thread rather
 * than the JavaScript bridge thread. showToast and payResult also attach their argument in a
 * Bundle, under tip and code.
 */
package com.brabevel.sdk.user.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

public class WebJsInterface {
	public Handler handler;
	/**
	 * Null when built with the handler-only constructor; no method here reads it.
	 */
	public Activity activity;
	 public  enum Action{
		 /**
		  * Only the numbers travel in Message.what, so a receiving handler must switch on these
		  * values, 0 to 7.
		  */
		 USEREXIT(0),EXITWEB(1),GETAPPKEY(2),BINDPHONE(3),REALNAME(4),WEIXINLOGIN(5),SHOWTOAST(6),PAYRESULT(7);
		 public int value;
		 Action(int value){
			 this.value=value;
		 }
		 public int getValue(){
			 return value;
		 }
	 };	
	 
	 public WebJsInterface(Activity activity,Handler handler){
		 this.handler=handler;
		 this.activity=activity;
	 }
	 
	 public WebJsInterface(Handler handler){
		 this.handler=handler;
		 activity=null;
	 }
	 
	 @JavascriptInterface
	 public void callExitAccount(){
	   // obtainMessage binds the message to this handler, so sendMessage queues it back on that
	   // same handler.
	   Message m=handler.obtainMessage();
	   m.what=Action.USEREXIT.getValue();
	   handler.sendMessage(m);
	 }
	 
	 @JavascriptInterface
	 public void callExitWeb(){
	   Message m=handler.obtainMessage();
	   m.what=Action.EXITWEB.getValue();
	   handler.sendMessage(m);
	 }
	 
	 @JavascriptInterface
	 public void callGetAppkey(){
	   Message m=handler.obtainMessage();
	   m.what=Action.GETAPPKEY.getValue();
	   handler.sendMessage(m);
	 }
	 
	 @JavascriptInterface
	 public void callBindPhone(){
	   Message m=handler.obtainMessage();
	   m.what=Action.BINDPHONE.getValue();
	   handler.sendMessage(m);
	 }
	 
	 @JavascriptInterface
	 public void callDoReal(){
	   Message m=handler.obtainMessage();
	   m.what=Action.REALNAME.getValue();
	   handler.sendMessage(m);
	 }
	 
	 @JavascriptInterface
	 public void callWeixinLogin(){
	   Message m=handler.obtainMessage();
	   m.what=Action.WEIXINLOGIN.getValue();
	   handler.sendMessage(m);
	 }
	 
	 @JavascriptInterface
	 public void showToast(String message){
	  Message m=handler.obtainMessage();
	  m.what=Action.SHOWTOAST.getValue();
	  Bundle bundle=new Bundle();
	  bundle.putString("tip", message);
	  m.setData(bundle);
	  handler.sendMessage(m);
	 }
	 
	 @JavascriptInterface
	 public void payResult(int code){
	  Message m=handler.obtainMessage();
	  m.what=Action.PAYRESULT.getValue();
	  Bundle bundle=new Bundle();
	  bundle.putInt("code", code);
	  m.setData(bundle);
	  handler.sendMessage(m);
	 }

}
