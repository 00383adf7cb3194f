/*
 * Shows one existing demand read-only by reusing the release-demand layout. onCreate reads the
 * demand id from the intent, builds the views and adapters in initialize, then loadData fetches
 * the detail on a BaseNetworkTask. On success the title bar is set from the demand status, and
 * fillUi copies the model into the views, hiding each remark section that has no content and
 * starting a separate voice download. loadData and cancelDemand share the threadIsRunning flag, so
 * a second request is refused with a toast while one is running. A successful cancel posts events
 * that other screens listen for and then closes this screen.
 */
package com.norberen.jiayuclient.ui.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.DemandsController;
import com.norberen.jiayuclient.controller.OrdersController;
import com.norberen.jiayuclient.controller.PhotoController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.controller.VoiceController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.DemandDetailModel;
import com.norberen.jiayuclient.persistence.PictureItemModel;
import com.norberen.jiayuclient.persistence.QuoteMessageModel;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;
import com.norberen.jiayuclient.persistence.SubjectCategoryModel;
import com.norberen.jiayuclient.ui.TitleBar;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.DeviceUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DemandDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 需求ID KEY
     **/

    public static final String DEMAND_ID = "DEMAND_ID";
    /**
     * 需求ID
     **/
    public String id;
    /**
     * Not read or written anywhere in this class.
     */
    private SubjectCategoryModel.SubjectCategoryItemModel model;

    /**
     * Backing list for mSubjectAdapter. The adapter wraps this exact instance, so it is filled in
     * place by fillUi rather than reassigned.
     */
    private List<SubjectCategoryModel.SubjectCategoryItemModel> mDataSet;
    private CommonAdapter mSubjectAdapter;

    private TextView tvReleaseNow;
    private ImageView ivCustomerAvatar;
    private TextView tvCarType;
    private TextView tvCarDetail;
    private ImageView ivSelectCar;

    private TextView tvlblAdditionalSubject;
    private TextView tvOrderRemark;
    private GridView mSubject;

    private TextView tvSelectReachTime;

    private ImageView ivVoice;
    private AnimationDrawable mAnimationDrawable;
    private TextView tvVoiceSecond;
    private LinearLayout llVoiceSecond;
    private LinearLayout llRecordVice;

    private CheckBox cbRecord;
    private ImageView ivDeleteVoice;

    private TextView tvremark;
    private EditText etTextRemark;
    private LinearLayout llTextRemark;

    private TextView tvAddPic;
    private GridView gv;
    private LinearLayout llPicRemark;

    /**
     * 请求提交需求线程状态
     **/
    private boolean threadIsRunning;
    /**
     * Set in loadData's onFinish and read by fillUi and cancelDemand. The cancel button is
     * attached only after this is set, so cancelDemand never runs before a successful load.
     */
    private DemandDetailModel mModel;
    /** 显示的语音文件 **/
    private String voiceFile;
    /**
     * 当前加载的所有下载下来的图片
     **/
    private List<SimplePhotoModel> mPics;
    /**
     * Renders mPics into the gv grid; it must be notified after mPics changes.
     */
    private CommonAdapter picAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.ac_release_demand;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key is DEMAND_ID, which DemandsActivity fills from the tapped row's id. This value
        // is sent to the server by loadData.
        id = getIntent().getStringExtra(DEMAND_ID);
        // Both lists are created before initialize because the adapters built there keep
        // references to these same list objects.
        mDataSet = new ArrayList<SubjectCategoryModel.SubjectCategoryItemModel>();
        mPics = new ArrayList<SimplePhotoModel>();
        initialize();
        loadData(true);
    }


    /**
     * Loads the demand detail once. On success it sets mModel, chooses the title bar from the
     * status, and calls fillUi.
     */
    private void loadData(boolean showLoading) {
        // Refuses to start a second request while loadData or cancelDemand is still running.
        if (threadIsRunning) {
            ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);
        } else {
            threadIsRunning = true;
            new BaseNetworkTask(getLoadingView(), this, showLoading) {

                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean success) {
                    // The flag is cleared whether or not the call succeeded, so a failed load does
                    // not block later requests.
                    threadIsRunning = false;
                    if (success) {
                        DebugUtil.o(response.response);
                        mModel = DemandDetailModel.fromJson(response.response);

                        // "1": 已完成, "2": 已取消, 其他: 可取消
                        int demandStatus;
                        // Maps the status string to an index for the title switch below. For
                        // example, "1" gives 0 (finished title), "2" gives 1 (cancelled title),
                        // and any other value, such as "0", gives -1.
                        switch (mModel.demand_status) {
                            case "1":
                                demandStatus = 0;
                                break;
                            case "2":
                                demandStatus = 1;
                                break;
                            default:
                                demandStatus = -1;
                                break;
                        }
                        switch (demandStatus) {
                            case 0:
                                getTitleBar().setTitle(R.string.demand_status_finished);
                                break;
                            case 1:
                                getTitleBar().setTitle(R.string.demand_status_cancel);
                                break;
                            default:
                                // Only a demand that is neither finished nor cancelled gets the
                                // right-hand cancel action.
                                getTitleBar().setTitle(R.string.demand_detail).setRightTextViewRes(R.string.cancel_the_demand).setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        cancelDemand(true);
                                    }
                                });
                                break;
                        }

                        // Runs only on success; on failure the views keep the state that
                        // initialize gave them.
                        fillUi();

                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    // Authenticates with the session id of the stored user info.
                    return DemandsController.getInstance().getDemandDetail(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id, id);
                }
            }.execute();
        }
    }

    /** 取消需求 **/
    private void cancelDemand(boolean showLoading) {
        if (threadIsRunning)
            ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);
        else {
            threadIsRunning = true;
            new BaseNetworkTask(getLoadingView(), this, showLoading) {
                @Override
                protected JiaYuHttpResponse onWorking() {
                    // Cancels by the id the server returned in mModel, not by the id from the
                    // intent.
                    return DemandsController.getInstance().cancelDemand(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id, mModel.id);
                }

                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean success) {
                    threadIsRunning = false;
                    if (success) {
                        ToastUtil.showToast(getApplicationContext(), R.string.cancel_the_demand_success);
                        // DemandsActivity listens for this string and reloads its first page.
                        EventBus.getDefault().post("CANCEL_DEMAND_SUCCESS");
                        // A second event of type QuoteMessageModel, with bidCount set to 0, is
                        // posted for any subscribers of that type.
                        QuoteMessageModel model = new QuoteMessageModel();
                        model.bidCount = 0;
                        EventBus.getDefault().post(model);
                        // Closes the screen only on success; after a failed cancel the user stays
                        // here and can retry.
                        finish();
                    }
                }
            }.execute();

        }
    }

    /**
     * Copies mModel into the views. Each remark block (voice, text, pictures) is either filled or
     * set to GONE, and those visibilities decide whether the remarks heading is shown.
     */
    private void fillUi() {
        // The car picker icon is hidden because the car cannot be changed on this screen.
        ivSelectCar.setVisibility(View.GONE);
        tvCarType.setText(mModel.car_brand);
        tvCarDetail.setText(mModel.car_model);

        /* 额外服务 */
        DebugUtil.o(mModel.list.size() + "");
        // Appends to the list rather than replacing it. That is enough here because loadData is
        // called only from onCreate.
        mDataSet.addAll(mModel.list);
        mSubjectAdapter.notifyDataSetChanged();

        tvSelectReachTime.setText(mModel.reach_time);

        // 录音
        if (mModel.voice_second.equals("0")) {
            // A voice_second of "0" means there is no recording, so the whole recording row is
            // removed.
            llRecordVice.setVisibility(View.GONE);
        } else {
            ivVoice.setVisibility(View.VISIBLE);
            // The download is asynchronous. Until it finishes, voiceFile stays null and onClick
            // ignores taps on the voice row.
            getVoice(mModel.id);
            // Set to INVISIBLE rather than GONE, so the delete icon keeps its space but cannot be
            // seen.
            ivDeleteVoice.setVisibility(View.INVISIBLE);
            // For example, voice_second "12" produces "12''" followed by the replay label.
            tvVoiceSecond.setText(mModel.voice_second + "''" + getString(R.string.lbl_press_to_replay));
            llVoiceSecond.setOnClickListener(this);
        }

        //文字
        if (mModel.description.equals("")) {
            llTextRemark.setVisibility(View.GONE);
        } else {
            // The description is shown in the read-only TextView instead of the editable field.
            etTextRemark.setVisibility(View.GONE);
            tvremark.setVisibility(View.VISIBLE);
            tvremark.setText(mModel.description);
        }

        //图片
        if (mModel.pics == null || mModel.pics.size() == 0) {
            llPicRemark.setVisibility(View.GONE);
        } else {
            // Cleared before rebuilding so that the preview positions match the grid positions.
            mPics.clear();
            for (PictureItemModel item : mModel.pics) {
                SimplePhotoModel simplePhotoModel = new SimplePhotoModel();
                // path takes hb and thumbnial takes hs. The grid shows thumbnial, and the preview
                // receives the whole mPics list.
                simplePhotoModel.path = item.hb;
                simplePhotoModel.thumbnial = item.hs;
                simplePhotoModel.name = item.toString();
                simplePhotoModel.id = 1;
                mPics.add(simplePhotoModel);
            }
            picAdapter.notifyDataSetChanged();
        }

        // When all three remark blocks are hidden, their shared heading is hidden too.
        if (llPicRemark.getVisibility() == View.GONE && llRecordVice.getVisibility() == View.GONE && llTextRemark.getVisibility() == View.GONE) {
            tvOrderRemark.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads the recording for the demand and stores the saved file path in voiceFile. This
     * task does not use threadIsRunning or the loading view, so it can run alongside other
     * requests.
     */
    private void getVoice(final String demand_id) {
        if (demand_id != null) {
            new BaseNetworkTask(this, false) {

                @Override
                protected void onFinish(JiaYuHttpResponse response, boolean success) {
                    if (success) {
                        DebugUtil.o(response.response);
                        // Prefixes the response body with a marker string before saving; the
                        // returned path is what onClick plays.
                        voiceFile = VoiceController.saveStreamAsFile("[--voice--]" + response.response);
                    }
                }

                @Override
                protected JiaYuHttpResponse onWorking() {
                    return OrdersController.getInstance().getVoiceSource(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id, demand_id);
                }
            }.execute();
        }
    }

    /**
     * Looks up all views, hides every editing control of the release layout, and attaches the two
     * grid adapters. It must run before loadData, because fillUi uses these fields.
     */
    private void initialize() {

        // title
        tvReleaseNow = (TextView) findViewById(R.id.tvReleaseNow);
        // The release button is hidden because nothing is submitted from this screen.
        tvReleaseNow.setVisibility(View.GONE);
        // 车型
        ivCustomerAvatar = (ImageView) findViewById(R.id.ivCustomerAvatar);
        tvCarType = (TextView) findViewById(R.id.tvCarType);
        tvCarDetail = (TextView) findViewById(R.id.tvCarDetail);
        ivSelectCar = (ImageView) findViewById(R.id.ivSelectCar);

        // 服务项目
        tvlblAdditionalSubject = (TextView) findViewById(R.id.tvlblAdditionalSubject);
        tvlblAdditionalSubject.setVisibility(View.GONE);
        tvOrderRemark = (TextView) findViewById(R.id.tvOrderRemark);
        mSubject = (GridView) findViewById(R.id.gvGift);
        cbRecord = (CheckBox) findViewById(R.id.chRecord);
        // The record checkbox is hidden, so no new recording can be made.
        cbRecord.setVisibility(View.GONE);

        mSubject.setHorizontalSpacing(5);
        mSubject.setVerticalSpacing(5);
        mSubject.setVisibility(View.VISIBLE);
        mSubjectAdapter = new CommonAdapter<SubjectCategoryModel.SubjectCategoryItemModel>(this, mDataSet,
                R.layout.item_additional) {
            @Override
            public void convert(ViewHolder helper, SubjectCategoryModel.SubjectCategoryItemModel item) {
                helper.setText(R.id.tvAddSubject, item.name);
                helper.setVisibility(R.id.ivDelGift, View.GONE);
                // Each item is set to one third of the grid's current width. GridView.getWidth
                // returns 0 until the grid has been laid out.
                helper.setWidth(R.id.llVoice, mSubject.getWidth() / 3);
                // 跑马灯的速Marquee效果
                helper.getView(R.id.tvAddSubject).setSelected(true);
            }
        };
        mSubject.setAdapter(mSubjectAdapter);

        // Date Time
        tvSelectReachTime = (TextView) findViewById(R.id.tvSelectReachTime);

        //录音
        ivVoice = (ImageView) findViewById(R.id.ivVoiceSecond);
        // The voice icon's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        mAnimationDrawable = (AnimationDrawable) ivVoice.getBackground();
        tvVoiceSecond = (TextView) findViewById(R.id.tvVoiceSecond);
        llVoiceSecond = (LinearLayout) findViewById(R.id.llVoiceSecond);
        llVoiceSecond.setVisibility(View.VISIBLE);
        ivDeleteVoice = (ImageView) findViewById(R.id.ivDeleteVoice);
        llRecordVice = (LinearLayout) findViewById(R.id.llRecordVice);

        // 文字
        tvremark = (TextView) findViewById(R.id.tv_remark);
        etTextRemark = (EditText) findViewById(R.id.etTextRemark);
        llTextRemark = (LinearLayout) findViewById(R.id.llTextRemark);

        // 图片

        //添加图片
        tvAddPic = (TextView) findViewById(R.id.tvAddPhoto);
        // Adding photos is disabled in the read-only view.
        tvAddPic.setVisibility(View.GONE);
        gv = (GridView) findViewById(R.id.gv);
        gv.setHorizontalSpacing(5);
        gv.setVerticalSpacing(5);
        llPicRemark = (LinearLayout) findViewById(R.id.llPicRemark);

        picAdapter = new CommonAdapter<SimplePhotoModel>(this, mPics, R.layout.item_iv_no_padding) {
            @Override
            public void convert(ViewHolder helper, SimplePhotoModel item) {
                // The image size is computed from the measured width of etTextRemark, not from the
                // grid's own width.
                helper.setImageByUrl(R.id.iv_item, item.thumbnial, DeviceUtil.getQuoterWithOfScreen(etTextRemark.getWidth()));
            }
        };
        gv.setAdapter(picAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the preview at the tapped index over the full mPics list.
                PhotoController.getInstance().startPreview(DemandDetailActivity.this, mPics, position);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // This local variable shadows the demand id field.
        int id = v.getId();
        switch (id) {
            case R.id.llVoiceSecond: // 播放音频
                // Plays only when a file has been downloaded and no playback animation is running,
                // so repeated taps do not overlap playback.
                if (!StringUtils.isEmpty(voiceFile) && !mAnimationDrawable.isRunning()) {
                    // The value returned by playFile is used as the postDelayed delay in
                    // milliseconds, which ends the animation when playback ends.
                    int length = VoiceController.getInstance(getApplicationContext()).playFile(new File(voiceFile));
                    mAnimationDrawable.start();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAnimationDrawable.stop();
                            // Resets the animation to its first frame so the icon returns to its
                            // idle look.
                            mAnimationDrawable.selectDrawable(0);
                        }
                    }, length);
                }
                break;
            default:
                break;
        }

    }
}
