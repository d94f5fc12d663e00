/*
 * Takes all WeChat callback handling from WXCallbackActivity, adding nothing of its own.
 */
package com.jalvatro.httkindergarten.wxapi;

import com.umeng.socialize.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {


}
