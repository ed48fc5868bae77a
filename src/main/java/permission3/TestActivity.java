/*
 * Activity that shows one full-screen text view with a default label; when launched with extras,
 * the label is replaced by the push alert text read from the JPush extras.
 */
package permission3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

public class TestActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setText("用户自定义打开的Activity");
		Intent intent = getIntent();
		// Extras may be null even when the intent exists; then the default text stays.
		if (null != intent && null != intent.getExtras()) {
			Bundle bundle = getIntent().getExtras();
			bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			// Bundle.getString gives null when the alert key is absent, and the concatenation then
			// shows the word null.
			String content = bundle.getString(JPushInterface.EXTRA_ALERT);
			tv.setText("\n    " + content);
		}
		addContentView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

}
