package com.telsano.naerguang.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsano.naerguang.R;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.MessageListFragment;
import io.rong.imlib.model.Conversation;

import java.util.Locale;

/**
 * Shows a Rong IM conversation described by the intent's data URI.
 */
public class ChatActivity extends BaseSlidingActivity implements View.OnClickListener {
	private ImageView back;
	private String mTargetId, name = "聊天";
	private TextView tv_title;
	private Conversation.ConversationType mConversationType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		setSystemBarColor(ContextCompat.getColor(ChatActivity.this,R.color.red));
		// The views must exist before getIntentData sets the title.
		init();
		getIntentData(getIntent());
	}

	private void init(){
		back= (ImageView) findViewById(R.id.back);
		tv_title= (TextView) findViewById(R.id.tv_title);
		back.setOnClickListener(this);
	}

	/**
	 * 读取 Intent 参数并加载会话页面
	 */
	private void getIntentData(Intent intent) {
		// The intent must carry a data URI, which gives targetId and title as query parameters.
		mTargetId = intent.getData().getQueryParameter("targetId");
		name = intent.getData().getQueryParameter("title");
		tv_title.setText(name);
		// The last path segment, uppercased in English whatever the device language, must name a
		// ConversationType constant, e.g. "private" becomes PRIVATE. Any other name makes valueOf throw.
		mConversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.ENGLISH));
		enterFragment(mConversationType, mTargetId);
	}

	/**
	 * 加载会话页面
	 */
	private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
				.appendQueryParameter("targetId", mTargetId).build();
		// Group conversations use MessageListFragment. Every other type uses ConversationFragment.
		// Replacing drops the fragment restored after a configuration change.
		if (mConversationType.equals(Conversation.ConversationType.GROUP)) {
			MessageListFragment fragment = new MessageListFragment();
			fragment.setUri(uri);
			transaction.replace(R.id.rong_content, fragment);
		} else {
			ConversationFragment fragment = new ConversationFragment();
			fragment.setUri(uri);
			transaction.replace(R.id.rong_content, fragment);
		}
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		if (v==back){
			finish();
		}

	}
}
