/*
 * Lets a member post a question. onCreate binds the views and asks for the categories, which fill
 * two parallel lists and then the spinner. The picture button replaces the current pick with the
 * photos chosen. submit checks the form, builds the fields and hands them, with the pictures, to
 * ImageUpLoadUtils. A success closes the screen; an error shows its message and leaves the form as
 * it is for another try.
 */
package com.norberen.jiayu.activity.question_and_answer;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norberen.jiayu.activity.application.MyApplication;
import com.norberen.jiayu.activity.select_photo.ImageItem;
import com.norberen.jiayu.asynctask.http.ImageUpLoadUtils;
import com.norberen.jiayu.asynctask.http.ImageUploadErrorResponse;
import com.norberen.jiayu.asynctask.http.ImageUploadSuccessResponse;
import com.norberen.jiayu.merchant.staticdata.MerchantHttpUrl;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.PhotoController;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A new question: its category, title, text and pictures go to /Answer/addQuestion in one
 * multipart form.
 */
public class AddQuestionActivity extends ActionBarActivity implements View.OnClickListener {
	MyApplication application;
	Spinner spCategory;
	EditText etTitle, etContent;
	TextView tvPictures;
	/**
	 * The same index in both lists is the same category: spinner position i is posted as
	 * categoryIds.get(i).
	 */
	List<String> categoryIds = new ArrayList<String>();
	List<String> categoryNames = new ArrayList<String>();
	/**
	 * Filled only by pickPictures and passed to startPost with the fields; when it is empty the
	 * question goes without pictures.
	 */
	List<ImageItem> pictures = new ArrayList<ImageItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_question);
		getSupportActionBar().hide();
		application = (MyApplication) getApplication();
		spCategory = (Spinner) findViewById(R.id.sp_question_category);
		etTitle = (EditText) findViewById(R.id.et_question_title);
		etContent = (EditText) findViewById(R.id.et_question_content);
		tvPictures = (TextView) findViewById(R.id.tv_question_pictures);
		findViewById(R.id.bt_add_question_back).setOnClickListener(this);
		findViewById(R.id.bt_add_question_submit).setOnClickListener(this);
		findViewById(R.id.bt_question_pictures).setOnClickListener(this);
		getCategories();
	}

	private void getCategories() {
		// The spinner gets its adapter only when the reply arrives. If the request fails, the
		// spinner stays empty and submit refuses.
		QuestionAndAnswerActivity.loadCategories(this, categoryIds, categoryNames, new Runnable() {
			@Override
			public void run() {
				spCategory.setAdapter(new ArrayAdapter<String>(AddQuestionActivity.this,
						android.R.layout.simple_spinner_dropdown_item, categoryNames));
			}
		});
	}

	private void pickPictures() {
		PhotoController.getInstance().startPicking(this, null, 9, new PhotoController.OnResultListener() {
			@Override
			public void onResult(List<SimplePhotoModel> photos) {
				// Each pick replaces the last one rather than adding to it, e.g. picking 3 photos
				// and then 2 leaves 2.
				pictures.clear();
				for (SimplePhotoModel photo : photos) {
					ImageItem item = new ImageItem();
					item.setImagePath(photo.path);
					item.setBitmap(BitmapFactory.decodeFile(photo.path));
					pictures.add(item);
				}
				tvPictures.setText(getString(R.string.jiayu_pictures_count, pictures.size()));
			}
		});
	}

	private void submit() {
		// getSelectedItemPosition is -1 while no category is selected, e.g. before the categories
		// load. Only the title is required; the content may be empty.
		if (etTitle.getText().toString().trim().isEmpty() || spCategory.getSelectedItemPosition() < 0) {
			Toast.makeText(this, R.string.jiayu_fill_title, Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("session_id", application.getMember_session_id());
		params.put("pid", categoryIds.get(spCategory.getSelectedItemPosition()));
		// The title is sent trimmed, the content exactly as typed.
		params.put("title", etTitle.getText().toString().trim());
		params.put("content", etContent.getText().toString());
		new ImageUpLoadUtils(this, new ImageUploadErrorResponse() {
			@Override
			public void errorResponse(int code, String msg) {
				Toast.makeText(AddQuestionActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}, new ImageUploadSuccessResponse() {
			@Override
			public void successResponse(int code, String msg, String imgId) {
				Toast.makeText(AddQuestionActivity.this, R.string.jiayu_question_posted, Toast.LENGTH_SHORT).show();
				finish();
			}
		}).startPost(MerchantHttpUrl.ADD_QUESTION, params, pictures);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_add_question_back:
			finish();
			break;
		case R.id.bt_question_pictures:
			pickPictures();
			break;
		case R.id.bt_add_question_submit:
			submit();
			break;
		default:
			break;
		}
	}
}
