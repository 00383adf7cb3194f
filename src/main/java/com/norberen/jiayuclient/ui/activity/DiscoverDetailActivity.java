/*
 * Shows one event's detail, identified by an id passed in the intent under DATA_ID, and lets the
 * user comment on it. onCreate reads the stored location and session and leaves at once if no city
 * is known; otherwise it binds views, sets up the photo grid and listeners and calls loadData.
 * loadData fetches the event with the user's coordinates, stores it in mEventModel and calls
 * fillUi, which fills the header, the photo grid and one row per comment. Tapping a name in a
 * comment row sets pid, the reply target that sendComment sends along with the text; after a
 * successful send pid goes back to "0" and the event is reloaded.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.DiscoverController;
import com.norberen.jiayuclient.controller.PhotoController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.EventModel;
import com.norberen.jiayuclient.persistence.LocationModel;
import com.norberen.jiayuclient.persistence.PictureItemModel;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;
import com.norberen.jiayuclient.ui.TitleBar;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;
import com.norberen.jiayuclient.ui.view.UnscrollableGridview;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class DiscoverDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which the caller passes the event id.
     */
    public static String DATA_ID = "DATA_ID";

    private LocationModel mLocationModel;
    private String session_id;
    private String event_id;

    /**
     * Shared with the grid adapter and the photo preview, so fillUi changes its contents in place
     * rather than replacing it.
     */
    List<SimplePhotoModel> imgs;
    CommonAdapter mAdapter;

    private UnscrollableGridview ugvPhotos;
    private LinearLayout llContentArea;

    private ImageView ivAvatar;
    private TextView tvUserName;
    private TextView tvContent;
    private EventModel mEventModel;

    private TextView tvTime;
    private EditText et_comment;
    private TextView tv_send_comment;
    private LinearLayout ll_bottom;
    private LinearLayout ll_comment_content;
    private LayoutInflater mLayoutInflater;
    /**
     * Set while a comment request is under way, so a second tap on send is refused with a toast.
     */
    private boolean threadIsRunning;
    /**
     * Reply target sent with each comment; starts at "0", is changed by tapping names in comment
     * rows and is reset to "0" after a successful send.
     */
    String pid = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The report action does nothing until the event has loaded, since it needs the author's
        // system_user_id.
        getTitleBar().setTitle(R.string.discover_detail).setRightTextViewRes(R.string.report).setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mEventModel == null) {
                    return;
                }
                Intent intent = new Intent(DiscoverDetailActivity.this, ReportActivity.class);
                intent.putExtra("BUNDLE_KEY_TARGET_JID", mEventModel.system_user_id);
                startActivity(intent);
            }
        });

        mLocationModel = UserController.getInstance().getUserLoc(getApplicationContext());
        session_id = UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id;
        event_id = getIntent().getStringExtra(DATA_ID);

        // Without a city in the stored location the screen shows a GPS prompt and closes before
        // any view setup or request.
        if (StringUtils.isEmpty(mLocationModel.city)) {
            ToastUtil.showToast(getApplicationContext(), R.string.please_enable_gps);
            finish();
        } else {
            imgs = new ArrayList<>();
            initialize();
            initAdapter();
            initListener();
            loadData(true);
        }
    }

    private void initListener() {
        ugvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The preview gets the same imgs list the grid shows, so the tapped position is
                // also the index of the photo to open.
                PhotoController.getInstance().startPreview(DiscoverDetailActivity.this, imgs, position);
            }
        });
        tv_send_comment.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
    }

    private void initAdapter() {
        mAdapter = new CommonAdapter<SimplePhotoModel>(this, imgs, R.layout.item_iv) {
            @Override
            public void convert(ViewHolder helper, SimplePhotoModel item) {
                // Each thumbnail is loaded at a third of the grid's current width; a 900-pixel
                // grid gives 300.
                helper.setImageByUrl(R.id.iv_item, item.thumbnial, ugvPhotos.getWidth() / 3);
            }
        };
        ugvPhotos.setHorizontalSpacing(5);
        ugvPhotos.setVerticalSpacing(5);
        ugvPhotos.setAdapter(mAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_discover_detal;
    }

    private void loadData(boolean showLoading) {
        new BaseNetworkTask(getLoadingView(), this, showLoading) {
            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean isSuccess) {
                DebugUtil.o(response.response);
                // The detail is parsed straight from the response body, and fillUi then shows it.
                mEventModel = EventModel.fromJson(response.response);
                fillUi();
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                return DiscoverController.getInstance()
                        .getEventDetail(session_id, event_id, mLocationModel.lon, mLocationModel.lat);
            }
        }.execute();
    }

    private void fillUi() {
        // When the event has no pictures this block is skipped, so imgs keeps its earlier contents
        // and the grid's visibility is left as it was.
        if (mEventModel.pics != null && mEventModel.pics.size() > 0) {
            // The new photos are built in a temporary list and then copied into imgs, keeping the
            // list object the adapter and preview already hold. Both name and thumbnial take hs,
            // while path takes hb.
            List<SimplePhotoModel> temp = new ArrayList<>();
            ugvPhotos.setVisibility(View.VISIBLE);
            for (int i = 0; i < mEventModel.pics.size(); i++) {
                PictureItemModel item = mEventModel.pics.get(i);
                SimplePhotoModel simp = new SimplePhotoModel();
                simp.name = item.hs;
                simp.path = item.hb;
                simp.thumbnial = item.hs;

                temp.add(simp);
            }
            imgs.clear();
            imgs.addAll(temp);
        }

        mAdapter.notifyDataSetChanged();
        Glide.with(this).load(mEventModel.header).error(R.drawable.ic_place_holder).into(ivAvatar);

        tvTime.setText(mEventModel.addtime);
        tvUserName.setText(StringUtils.getSecPhoneNo(mEventModel.name));
        tvContent.setText(mEventModel.content);

        // Rows are rebuilt from scratch on each fill, so the reload after sending a comment does
        // not duplicate earlier rows.
        ll_comment_content.removeAllViews();
        if (mEventModel.child != null && mEventModel.child.size() > 0) {
            for (EventModel.EventComment item : mEventModel.child) {
                ll_comment_content.addView(initReachText(item));
            }
        }
        // The input hint defaults to answering the event's author: the replay string, the author's
        // name, then the maohao string.
        et_comment.setHint(getString(R.string.replay) + mEventModel.name + getString(R.string.maohao));

    }

    /**
     * Builds one row as "<fromName><comment label><toName><colon><text>". Each name is a link that
     * retargets the reply by setting pid and the input hint.
     */
    private View initReachText(final EventModel.EventComment item) {
        mLayoutInflater = getLayoutInflater();
        View view = mLayoutInflater.inflate(R.layout.item_comment, null);
        TextView comment = (TextView) view.findViewById(R.id.tv_comment_content);

        final String fromName;  //点击姓名
        final String from_id;   //点击对方是谁发的文字
        final String to_id; //点自己是对谁发的

        // Without a reply_name the comment is shown as coming from the event's author, and tapping
        // that name sets pid to "0".
        if (!StringUtils.isEmpty(item.reply_name)) {
            fromName = item.reply_name;
            from_id = item.id;
        } else {
            fromName = mEventModel.name;
            from_id = "0";
        }
        final String toName;
        // to_id takes whatever pid holds when the row is built; without a pidname the second name
        // is the event's author with id "0".
        if (!StringUtils.isEmpty(item.pidname)) {
            toName = item.pidname;
            to_id = pid;
        } else {
            to_id = "0";
            toName = mEventModel.name;
        }

        // With fromName "Al", a comment label L and toName "Bo", the text is "Al" + L + "Bo" + the
        // maohao string + reply_content, so the names sit at the start and right after L.
        String content = fromName + getString(R.string.comment) + toName + getString(R.string.maohao) + item.reply_content;
        SpannableString str = new SpannableString(content);
        // Tapping the first name retargets the reply to that commenter: the hint becomes the
        // comment label plus the name, and pid becomes from_id.
        ClickableSpan fromSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                et_comment.setHint(getString(R.string.comment) + fromName);
                pid = from_id;
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Both spans paint their text in the app's orange and drop the default link
                // underline.
                ds.setColor(getResources().getColor(R.color.jy_orange));
                ds.setUnderlineText(false);
            }
        };
        // Covers just the first name, from index 0 up to fromName.length().
        str.setSpan(fromSpan, 0, fromName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Tapping the second name targets the person that comment answered, setting pid to to_id
        // and updating the hint to match.
        ClickableSpan toSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                pid = to_id;
                et_comment.setHint(getString(R.string.comment) + toName);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.jy_orange));
                ds.setUnderlineText(false);
            }
        };
        // Covers the second name. With fromName of length 3 and a label of length L, it runs from
        // indexOf(label)+L to 3+L+toName.length(). indexOf finds the first occurrence of the label,
        // so that occurrence is expected to come right after fromName.
        str.setSpan(toSpan, content.indexOf(getString(R.string.comment)) + getString(R.string.comment).length(), fromName.length() + getString(R.string.comment).length() + toName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        comment.setText(str);
        // LinkMovementMethod makes the TextView pass taps to its ClickableSpans; without it the
        // names would not react.
        comment.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    private void initialize() {
        ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvContent = (TextView) findViewById(R.id.tvContent);
        ugvPhotos = (UnscrollableGridview) findViewById(R.id.ugvPhotos);
        llContentArea = (LinearLayout) findViewById(R.id.llContentArea);
        tvTime = (TextView) findViewById(R.id.tv_time);
        ll_comment_content = (LinearLayout) findViewById(R.id.ll_comment_content);
        et_comment = (EditText) findViewById(R.id.et_comment);
        tv_send_comment = (TextView) findViewById(R.id.tv_submit);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The avatar opens the author's profile only once the event has loaded, passing
            // system_user_id and the name as formatted by getSecPhoneNo.
            case R.id.ivAvatar:
                if (mEventModel == null) {
                    break;
                }
                Intent intent = new Intent(this, PersonalInfoActivity.class);
                intent.putExtra("BUNDLE_KEY_TARGET_JID", mEventModel.system_user_id);
                intent.putExtra("NICK_NAME", StringUtils.getSecPhoneNo(mEventModel.name));
                startActivity(intent);
                break;
            case R.id.tv_submit:
                // The send button posts the comment with the loading view shown.
                sendComment(true);
                break;
            default:
                break;
        }
    }

    private void sendComment(boolean showLoading) {
        // The flag is raised before the text is checked and lowered again on empty input or when
        // the request finishes, whether or not it succeeded.
        if (threadIsRunning) {
            ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);
            return;
        } else {
            threadIsRunning = true;
            final String comment = et_comment.getText().toString();
            if (StringUtils.isEmpty(comment)) {
                threadIsRunning = false;
                ToastUtil.showToast(getApplicationContext(), R.string.valid_replay_fail);
                return;
            } else {
                new BaseNetworkTask(getLoadingView(), this, showLoading) {
                    @Override
                    protected void onFinish(JiaYuHttpResponse response, boolean isSuccess) {
                        // Cleared before the success check so a failed send can be tried again.
                        threadIsRunning = false;
                        if (!isSuccess) {
                            return;
                        }
                        // On success the target goes back to "0", the event is reloaded without
                        // the loading view to show the new comment, and the input is emptied.
                        pid = "0";
                        loadData(false);
                        et_comment.setText("");
                        ll_bottom.clearFocus();
                    }

                    @Override
                    protected JiaYuHttpResponse onWorking() {
                        // Sends the pid held at this moment, so a name tapped before sending
                        // decides whom the comment answers.
                        return DiscoverController.getInstance()
                                .sentComment(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id, pid, event_id, comment);
                    }
                }.execute();
            }
        }

    }

}
