/*
 * Shows the friends passed in the "friends" extra and narrows them as text is typed. onCreate
 * copies the whole list into shown, and every keystroke rebuilds shown from friends. The adapter
 * and the click handler both read shown, so a tapped row's position always matches what is on
 * screen. The extra must be present, because addAll on a null list throws.
 */
package com.norberen.jiayu.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.norberen.jiayu.activity.data_model.FriendsInfo;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds among the member's friends (the "friends" extra) those whose name holds the typed text;
 * a tap opens the chat with that friend.
 */
public class SeachFriendsActivity extends ActionBarActivity {
	/**
	 * friends keeps the full list and is never changed after onCreate; shown holds the rows
	 * currently displayed.
	 */
	List<FriendsInfo> friends;
	List<FriendsInfo> shown = new ArrayList<FriendsInfo>();
	FriendsAdapter adapter = new FriendsAdapter();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seach_friends);
		getSupportActionBar().hide();
		friends = (List<FriendsInfo>) getIntent().getSerializableExtra("friends");
		// Every friend is shown before anything is typed, so the list is full on opening.
		shown.addAll(friends);
		ListView listView = (ListView) findViewById(R.id.lv_seach_friends);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SeachFriendsActivity.this, ChatActivity.class);
				// The friend is read from shown, not friends, so the position refers to the
				// filtered row.
				intent.putExtra("jid", shown.get(position).getJid());
				intent.putExtra("name", shown.get(position).getName());
				intent.putExtra("header", shown.get(position).getHeader());
				startActivity(intent);
			}
		});
		((EditText) findViewById(R.id.et_seach_friends)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				shown.clear();
				for (FriendsInfo friend : friends) {
					// A friend matches when their name contains the trimmed text,
					// case-sensitively; for example "ab" matches "xaby". Empty text matches every
					// friend who has a name, and friends with a null name are never shown.
					if (friend.getName() != null && friend.getName().contains(s.toString().trim())) {
						shown.add(friend);
					}
				}
				// Tells the ListView to read getCount and getView again from the rebuilt shown.
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.bt_seach_friends_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	class FriendsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shown.size();
		}

		@Override
		public Object getItem(int position) {
			return shown.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is only the position, so it refers to a different friend once the filter
			// changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and a new row is inflated only when none is handed in.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.chat_friendslist_listview, parent, false);
			}
			NetworkImageView header = (NetworkImageView) convertView.findViewById(R.id.civ_FriendsHeader);
			// The default image shows while the header loads, and the error image shows if loading
			// fails.
			header.setDefaultImageResId(R.drawable.default_image);
			header.setErrorImageResId(R.drawable.error_image);
			header.setImageUrl(shown.get(position).getHeader(),
					RequestQueueSingleton.getInstance(SeachFriendsActivity.this).getImageLoader());
			((TextView) convertView.findViewById(R.id.tv_FriendsName)).setText(shown.get(position).getName());
			return convertView;
		}
	}
}
