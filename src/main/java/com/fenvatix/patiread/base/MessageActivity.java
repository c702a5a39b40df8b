/*
 * Relay activity: on creation and on each new intent, it copies the intent's extras into a table.
 * If an "action" value is present, it URL-decodes it and passes it to
 * ParserActivityAction.gotoHrefLinkAction, then finishes at once. Its initViews and initData hooks
 * are empty.
 */
package com.fenvatix.patiread.base;

import android.content.Intent;
import android.os.Bundle;

import com.fenvatix.patiread.base.set.ParserActivityAction;

import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * 消息
 */
public class MessageActivity extends MybaseActivity {
	public final String TAG = "com.fenvatix.patiread.base.MessageActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 处理intent
		treatIntent(this.getIntent());

		// 销毁activity
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		treatIntent(intent);

		// 销毁activity
		finish();
	}

	private void treatIntent(Intent intent) {

		Bundle test = intent.getExtras();
		// An intent without extras does nothing, but the activity still finishes.
		if (test == null)
			return;
		Set<String> keys = test.keySet();

		Hashtable<String, String> param = new Hashtable<String, String>();

		Iterator<String> iterator = keys.iterator();

		String key = null;
		while (iterator.hasNext()) {

			key = iterator.next();
			param.put(key, test.getString(key));

		}

		if (param.containsKey("action")) {
			String action = URLDecoder.decode(param.get("action"));
			ParserActivityAction.gotoHrefLinkAction(MessageActivity.this, action);
		}
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initData() {

	}

}
