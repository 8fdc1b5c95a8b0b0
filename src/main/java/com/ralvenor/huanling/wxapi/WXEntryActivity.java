/*
 * Inherits all behaviour from BrabevelWeixinOAuthActivity; only its package and class name are its
 * own.
 */
package com.ralvenor.huanling.wxapi;

import com.brabevel.sdk.weixin.BrabevelWeixinOAuthActivity;

public class WXEntryActivity extends BrabevelWeixinOAuthActivity {}
