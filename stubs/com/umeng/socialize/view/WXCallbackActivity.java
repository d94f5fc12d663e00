// Stand-in for the share SDK's WeChat callback activity (a sign-in and share service, not rebuilt):
// a plain Activity that the SDK's callbacks would run in.
package com.umeng.socialize.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity
{
}
