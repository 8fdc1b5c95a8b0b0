/*
 * Static checks for the account form fields. Each returns the shared SUCCESS marker when the input
 * passes, or a localized error string looked up by name through ResUtil, so callers can toast the
 * result directly.
 */
package com.brabevel.sdk.user.utils;

import android.content.Context;

import com.brabevel.sdk.util.ResUtil;
import android.text.TextUtils;

public class InputValidator {
	public static String SUCCESS="1";
	
	public static String validateNonEmpty(String s,Context context){
		if(TextUtils.isEmpty(s))
		    return ResUtil.getStringValue(context, "brabevel_account_reg_error");		
		return SUCCESS;
	}
	
	public static String validateVerifyCode(String code,Context context){
		if(code==null||code.equals("")){
			return ResUtil.getStringValue(context, "brabevel_input_vcode_error");		
			}
		return SUCCESS;
	}
	
	public static String validateRegName(String s,Context context){
		if(TextUtils.isEmpty(s))
			return ResUtil.getStringValue(context, "brabevel_account_reg_error");
		return SUCCESS;			
		}
	
	public static String validateIdCard(String code,Context context){
		// Matches exactly 18 characters: a nonzero digit, five digits, a four-digit year not
		// starting with 0, a month 00 to 12, a day 00 to 31, three digits, then a digit, x or X.
		String reg="^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([012]\\d)|3[0-1])\\d{3}([\\dxX]{1})$";
	
		if(TextUtils.isEmpty(code))
			return ResUtil.getStringValue(context, "brabevel_input_card_error");
		if(code.matches(reg))
		return SUCCESS;
		return ResUtil.getStringValue(context, "brabevel_input_card_error");		
		}
	
	public static String validatePhone(String phoneNumber,Context context){	
		// Eleven digits starting with 1, so 13800000000 passes and a ten-digit number fails.
		String reg="^(1[0-9][0-9])\\d{8}$";
		
		if(TextUtils.isEmpty(phoneNumber))
			return ResUtil.getStringValue(context, "brabevel_input_phone_error");
		
		if(phoneNumber.matches(reg))
		  return SUCCESS;
		return ResUtil.getStringValue(context, "brabevel_input_phone_error");
		}
	}
