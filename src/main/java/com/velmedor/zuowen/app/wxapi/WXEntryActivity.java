package com.velmedor.zuowen.app.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

/**
 * 微信授权回调
 */
public class WXEntryActivity extends AbsWXCallbackActivity {
}
