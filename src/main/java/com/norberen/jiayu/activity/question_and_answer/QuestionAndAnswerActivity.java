/*
 * The main question-and-answer screen. onCreate binds the pager and the tab strip. getCategories
 * then loads the category list through loadCategories and, once it arrives, builds one
 * QuestionInfoFragment page per category, with the category's name as its tab. loadCategories is
 * shared with AddQuestionActivity, so both screens read the categories into the same kind of
 * parallel id and name lists. The top buttons go back, open the search, or open the new-question
 * form, which needs a session.
 */
package com.norberen.jiayu.activity.question_and_answer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.fragment.QuestionInfoFragment;
import com.norberen.jiayu.merchant.staticdata.MerchantHttpUrl;
import com.norberen.jiayu.volley.http.DataRequestVolley;
import com.norberen.jiayu.volley.http.RequestQueueSingleton;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.ui.activity.LoginActivity;
import com.norberen.jiayuclient.ui.view.SlidingTabLayout;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions and answers: one tab of questions per category, a search and a new question.
 */
public class QuestionAndAnswerActivity extends ActionBarActivity implements View.OnClickListener {
	MyApplication application;
	ViewPager viewPager;
	SlidingTabLayout tabLayout;
	/**
	 * Parallel to categoryNames: index i of each is the same category, and both lists feed the
	 * pager.
	 */
	List<String> categoryIds = new ArrayList<String>();
	List<String> categoryNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_and_answer);
		getSupportActionBar().hide();
		application = (MyApplication) getApplication();
		viewPager = (ViewPager) findViewById(R.id.vp_qa);
		tabLayout = (SlidingTabLayout) findViewById(R.id.stl_qa_category);
		tabLayout.setCustomTabView(R.layout.cp_stl_textview, R.id.tvTab);
		findViewById(R.id.bt_qa_back).setOnClickListener(this);
		findViewById(R.id.bt_qa_search).setOnClickListener(this);
		findViewById(R.id.bt_qa_ask).setOnClickListener(this);
		getCategories();
	}

	/**
	 * Asks for the question categories, [{id, name}], into ids and names, then runs done on the
	 * main thread; a failure is toasted.
	 */
	static void loadCategories(final Activity activity, final List<String> ids, final List<String> names,
			final Runnable done) {
		DataRequestVolley request = new DataRequestVolley(Request.Method.POST, MerchantHttpUrl.GET_ANSWER_CATEGORY,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// Rows are appended, not cleared, so a second call on the same lists
							// would repeat every category.
							JSONArray categories = new JSONArray(response);
							for (int i = 0; i < categories.length(); i++) {
								// A row without an id or a name throws, which ends the loop. The
								// rows read before it stay, and done still runs with them.
								ids.add(categories.getJSONObject(i).getString("id"));
								names.add(categories.getJSONObject(i).getString("name"));
							}
						} catch (JSONException e) {
							Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
						}
						// Runs whether or not the parsing failed, but not on a network error,
						// where only the toast shows.
						done.run();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
		RequestQueueSingleton.getInstance(activity).addToRequestQueue(request);
	}

	/** The categories; each becomes a tab whose questions are those with that pid. */
	private void getCategories() {
		loadCategories(this, categoryIds, categoryNames, new Runnable() {
					@Override
					public void run() {
						viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
							@Override
							public Fragment getItem(int position) {
								Bundle args = new Bundle();
								// Each page gets the id of its own category, so page i matches tab
								// i.
								args.putString("text", categoryIds.get(position));
								QuestionInfoFragment fragment = new QuestionInfoFragment();
								fragment.setArguments(args);
								return fragment;
							}

							@Override
							public int getCount() {
								// The page count and the tab titles both come from lists filled
								// before this adapter exists, so they match.
								return categoryIds.size();
							}

							@Override
							public CharSequence getPageTitle(int position) {
								return categoryNames.get(position);
							}
						});
						// Set after the adapter, so the tab strip attaches to a pager that already
						// has its pages.
						tabLayout.setViewPager(viewPager);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_qa_back:
			finish();
			break;
		case R.id.bt_qa_search:
			startActivity(new Intent(this, QAndASearchActivity.class));
			break;
		case R.id.bt_qa_ask:
			// An empty session id means no member is logged in, so asking sends them to the login
			// screen instead.
			if (!"".equals(application.getMember_session_id())) {
				startActivity(new Intent(this, AddQuestionActivity.class));
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			break;
		default:
			break;
		}
	}
}
