/*
 * Lets the user compose and submit a service request: choose subjects, a reach time, a car,
 * photos, an optional text remark and an optional voice clip of up to about 30 seconds, then post
 * it to the server. The onClick method, the record-button touch listener and onActivityResult
 * drive the flow; they fill shared state such as gift, mSelectedPhotos, mCarModel and
 * voice_content, which releaseDemand validates and sends in a single network task. Voice capture
 * runs a MediaRecorder on the UI thread while runnable, on a worker thread, counts mFileDuration
 * and posts ticks to handler, which redraws the volume overlay. Both sides take the activity's
 * monitor while changing the duration and recording flag.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.CarController;
import com.norberen.jiayuclient.controller.DemandsController;
import com.norberen.jiayuclient.controller.PhotoController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.controller.VoiceController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.CarModel;
import com.norberen.jiayuclient.persistence.LocationModel;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;
import com.norberen.jiayuclient.persistence.SubjectCategoryModel;
import com.norberen.jiayuclient.ui.adapter.ImagePickingGridViewAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.CommonAdapter;
import com.norberen.jiayuclient.ui.adapter.commonadapter.ViewHolder;
import com.norberen.jiayuclient.ui.view.UnscrollableGridview;
import com.norberen.jiayuclient.ui.view.dialog.CommonWheelDialog;
import com.norberen.jiayuclient.ui.view.dialog.PhotoActionDialog;
import com.norberen.jiayuclient.ui.view.dialog.PickingPhotoDialog;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.TimeFormatUtils;
import com.norberen.jiayuclient.utils.ToastUtil;
import com.norberen.jiayuclient.utils.encode.Base64;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 活动介绍:发布需求界面
 */
public class ReleaseDemandsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvSelectReachTime;
    private GridView gridView;
    private TextView tvAddPhoto;
    private EditText etTextRemark;
    private ImageView ivCalendar;
    private TextView tvReleaseNow;
    /**
     * Car the request is for: loaded from the cached default in onCreate, or fetched from the
     * server by getDefaultCar; releaseDemand refuses to submit while it is null or has an empty
     * id.
     */
    private CarModel mCarModel;
    private ImageView ivCustomerAvatar;
    private TextView tvCarType;
    private TextView tvCarDetail;
    private ImageView ivSelectCar;
    private TextView tvlblAdditionalSubject;
    private TextView tvPromote;
    private TextView tvDuration;
    private TextView tvSelectCar;
    private LinearLayout lbl_ll_chose_subject;


    private ImagePickingGridViewAdapter mAdapter;
    /**
     * Selected subjects plus any hidden padding items added in onActivityResult to fill the last
     * three-column row; hidden items have no id, so releaseDemand skips them.
     */
    private List<SubjectCategoryModel.SubjectCategoryItemModel> gift = new ArrayList<>();
    private CheckBox chRecord;
    private TextView tvVoice;
    /**
     * True once a recording of at least 2 seconds has been kept; the delete-voice click only acts
     * while it is set.
     */
    private boolean hasVoice;
    private ImageView ivVoice;
    private AnimationDrawable mAnimationDrawable;
    private ImageView ivDeleteVoice;
    /**
     * Path of the most recent recording, reused for playback and deletion.
     */
    private String mLastVoiceFile;
    private TextView tvVoiceSecond;
    private LinearLayout llVoiceTime;
    private RelativeLayout mRlRecordStatus, rlSubject, rl_car_info;
    private ImageView mIvRecordStatus;
    private MediaRecorder mRecorder;
    /**
     * Written on the UI thread and read by the counting thread, hence volatile; it also ends the
     * counting loop in runnable when cleared.
     */
    private volatile boolean mRecording;
    /**
     * Elapsed recording time in milliseconds, grown in 100 ms steps by runnable and sent to the
     * server in whole seconds.
     */
    private volatile int mFileDuration = 0;
    private UnscrollableGridview gvGift;

    /**
     * Upper bound on attached photos, checked before the picking dialog opens.
     */
    private int maxSelect = 8;

    /**
     * Set while the finger has slid far enough above the record button that releasing it discards
     * the recording instead of keeping it.
     */
    private boolean mCallOffFlag = false;

    /**
     * Guards against a second submission while a release request is in flight; cleared in the
     * task's onFinish whether or not it succeeded.
     */
    private boolean mThreadRunning = false;

    private List<SimplePhotoModel> mSelectedPhotos = new ArrayList<>();
    private LocationModel mLocationModel;
    /**
     * Same string that jumpToSelectActivity sets as the intent action.
     */
    public final static String ACTION = "requestForAdd";
    /**
     * Base64 text of the kept recording's file bytes, or null when there is no voice; passed
     * unchanged to the release request.
     */
    private String voice_content;
    /**
     * Request code for CarListActivity; any result under this code triggers a fresh default-car
     * fetch.
     */
    private static int GET_DEFAULT_CAR = 10086;

    /**
     * Receives the 100 ms ticks from runnable (what == 0) and repaints the recording overlay on
     * the UI thread.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Enforces the 30 second cap: at 30000 ms the recording is stopped and kept,
                    // which clears mRecording so the counting loop ends.
                    if (mFileDuration >= 30000) {
                        stopRecording();
                    }
                    if (!mCallOffFlag) {

                        if (mRecorder != null && mRecording) {
                            // Normalises the peak amplitude since the last call into 0..1; e.g.
                            // 16000 / 32767 ≈ 0.49, which falls in the 0.4–0.6 band and shows
                            // volume level three.
                            float max = mRecorder.getMaxAmplitude() / 32767f;
                            if (max < 0.2) {
                                mIvRecordStatus.setImageResource(R.drawable.ic_voice_volume_one);
                            } else if (max >= 0.2 && max < 0.4) {
                                mIvRecordStatus.setImageResource(R.drawable.ic_voice_volume_two);
                            } else if (max >= 0.4 && max < 0.6) {
                                mIvRecordStatus.setImageResource(R.drawable.ic_voice_volume_three);
                            } else if (max >= 0.6 && max < 0.8) {
                                mIvRecordStatus.setImageResource(R.drawable.ic_voice_volume_four);
                            } else if (max >= 0.8) {
                                mIvRecordStatus.setImageResource(R.drawable.ic_voice_volume_five);
                            }
                        }
                        mRlRecordStatus.setBackgroundResource(R.drawable.bg_voice_volume);
                        tvPromote.setVisibility(View.VISIBLE);
                        tvDuration.setVisibility(View.VISIBLE);
                        mIvRecordStatus.setVisibility(View.VISIBLE);
                        // Shows minutes:seconds without zero padding, e.g. 65000 ms gives 1 and 5,
                        // shown as "1:5".
                        tvDuration.setText((mFileDuration / 1000) / 60 + ":" + (mFileDuration / 1000) % 60);
                    } else {
                        // In cancel mode the overlay switches to the release-to-cancel image on
                        // every tick, so the slide-away state set in the touch listener stays
                        // visible.
                        mRlRecordStatus.setBackgroundResource(R.drawable.ic_voice_release_to_cancel);
                        mIvRecordStatus.setVisibility(View.INVISIBLE);
                        tvPromote.setVisibility(View.INVISIBLE);
                        tvDuration.setVisibility(View.INVISIBLE);
                        tvDuration.setText("");
                    }
                    break;
            }
        }
    };

    /**
     * Counting loop started by startRecording on its own thread; each pass sleeps about 100 ms,
     * posts a tick, then adds 100 ms, so the duration approximates wall time from sleep steps.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Locks the activity, the same monitor stopRecording and callOffRecord use, so
            // resetting the counter cannot interleave with their updates.
            synchronized (ReleaseDemandsActivity.this) {
                if (mRecording) {
                    mFileDuration = 0;
                }
            }
            while (mRecording) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);

                synchronized (ReleaseDemandsActivity.this) {
                    // Rechecked under the lock so no time is added after a stop or cancel has
                    // already cleared the flag.
                    if (mRecording) {
                        mFileDuration += 100;
                    }
                }

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getTitleBar().setTitle(R.string.title_release_demands);

        // Views must be looked up before initCarInfo and initListener touch them.
        initialize();

        mCarModel = CarController.getInstance().getDefaultCar(getApplicationContext());
        mLocationModel = UserController.getInstance().getUserLoc(getApplicationContext());
        // Without a cached default car that has an id, the default is requested from the server;
        // otherwise the cached one is shown straight away.
        if (mCarModel == null || StringUtils.isEmpty(mCarModel.id)) {
            //获取默认车辆
            getDefaultCar();
        } else {
            initCarInfo();
        }

        initListener();


    }

    /**
     * Shows brand and model when both are present; otherwise hides those labels and shows the
     * prompt to pick a car.
     */
    private void initCarInfo() {
        if (mCarModel != null) {
            if (StringUtils.isEmpty(mCarModel.car_brand) || StringUtils.isEmpty(mCarModel.car_model)) {
                tvCarType.setVisibility(View.GONE);
                tvCarDetail.setVisibility(View.GONE);
                tvSelectCar.setVisibility(View.VISIBLE);
            } else {
                tvCarType.setText(mCarModel.car_brand);
                tvCarDetail.setText(mCarModel.car_model);
                tvSelectCar.setVisibility(View.GONE);
            }
        } else {
            tvCarType.setVisibility(View.GONE);
            tvCarDetail.setVisibility(View.GONE);
            tvSelectCar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onWorking requests the user's default car with the stored session id; onFinish, on success,
     * parses the response, shows it and caches it as the new default. Failures leave mCarModel
     * unchanged.
     */
    private void getDefaultCar() {

        new BaseNetworkTask(false) {
            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                if (success) {
                    DebugUtil.o(response.response);
                    mCarModel = CarModel.fromJson(response.response);
                    initCarInfo();
                    CarController.getInstance().setDefaultCar(mCarModel, getApplicationContext());
                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {

                return CarController.getInstance().getDefaultCar(UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id);
            }
        }.execute();
    }

    private void initListener() {
        ivSelectCar.setOnClickListener(this);
        ivCustomerAvatar.setOnClickListener(this);
        tvReleaseNow.setOnClickListener(this);
        lbl_ll_chose_subject.setOnClickListener(this);
        tvSelectReachTime.setOnClickListener(this);
        ivCalendar.setOnClickListener(this);
        rl_car_info.setOnClickListener(this);
        ivDeleteVoice.setOnClickListener(this);
        llVoiceTime.setOnClickListener(this);
        rlSubject.setOnClickListener(this);
        // Tapping any subject cell, hidden padding included, reopens subject selection rather than
        // acting on that single item.
        gvGift.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                jumpToSelectActivity();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_release_demand;
    }

    private void initialize() {
        tvPromote = (TextView) findViewById(R.id.tvPromote);
        tvDuration = (TextView) findViewById(R.id.tvDuration);
        tvAddPhoto = (TextView) findViewById(R.id.tvAddPhoto);
        tvAddPhoto.setOnClickListener(this);
        tvAddPhoto.setVisibility(View.VISIBLE);
        mIvRecordStatus = (ImageView) findViewById(R.id.ivRecordStatus);
        mRlRecordStatus = (RelativeLayout) findViewById(R.id.llRecordStatus);
        tvSelectReachTime = (TextView) findViewById(R.id.tvSelectReachTime);
        ivCalendar = (ImageView) findViewById(R.id.ivCalendar);
        tvReleaseNow = (TextView) findViewById(R.id.tvReleaseNow);
        gridView = (GridView) findViewById(R.id.gv);
        ivCustomerAvatar = (ImageView) findViewById(R.id.ivCustomerAvatar);
        tvCarType = (TextView) findViewById(R.id.tvCarType);
        tvCarDetail = (TextView) findViewById(R.id.tvCarDetail);
        ivSelectCar = (ImageView) findViewById(R.id.ivSelectCar);
        tvlblAdditionalSubject = (TextView) findViewById(R.id.tvlblAdditionalSubject);
        gvGift = (UnscrollableGridview) findViewById(R.id.gvGift);
        lbl_ll_chose_subject = (LinearLayout) findViewById(R.id.lbl_ll_chose_subject);
        rl_car_info = (RelativeLayout) findViewById(R.id.rl_car_info);
        rlSubject = (RelativeLayout) findViewById(R.id.rlSubject);

        // Photo grid adapter over mSelectedPhotos, the same list instance the dialogs and
        // onActivityResult change, so notifyDataSetChanged shows their edits.
        mAdapter = new ImagePickingGridViewAdapter(getApplicationContext(), mSelectedPhotos, new ImagePickingGridViewAdapter.OnItemClickListener() {
            @Override
            public void onAddItemClick() {

                // Opens the picker only if one more photo still fits: with 8 already chosen, 9 > 8
                // and a toast is shown instead.
                if (mSelectedPhotos.size() + 1 <= maxSelect) {
                    PickingPhotoDialog dialog = new PickingPhotoDialog(ReleaseDemandsActivity.this, mSelectedPhotos, maxSelect);
                    dialog.show();

                } else {

                    ToastUtil.showToast(getApplicationContext(), "最多只能选择" + maxSelect + "张");
                }
            }

            @Override
            public void onNormalItemClick(final SimplePhotoModel simplePhotoModel, final int index) {
                new PhotoActionDialog(ReleaseDemandsActivity.this, new PhotoActionDialog.OnResultListener() {
                    @Override
                    public void onResult(int what) {
                        // Result 0 previews the tapped photo; result 1 removes it and, once none
                        // are left, swaps the grid back to the add-photo label.
                        switch (what) {

                            case 0:
                                PhotoController.getInstance().startPreview(ReleaseDemandsActivity.this, mSelectedPhotos, index);
                                break;
                            case 1:
                                mSelectedPhotos.remove(index);
                                mAdapter.notifyDataSetChanged();
                                if (mSelectedPhotos.size() == 0) {
                                    tvAddPhoto.setVisibility(View.VISIBLE);
                                    gridView.setVisibility(View.GONE);
                                }
                                break;
                        }
                    }
                }).show();
            }
        }, 4);
        gridView.setHorizontalSpacing(15);
        gridView.setVerticalSpacing(15);
        gridView.setAdapter(mAdapter);


        tvVoice = (TextView) findViewById(R.id.tvVoice);
        chRecord = (CheckBox) findViewById(R.id.chRecord);
        // Press-and-hold recording: down starts it, up keeps or discards it, and moving more than
        // 200 px above the button's top arms cancellation.
        chRecord.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops parent views from taking over the gesture (e.g. to scroll), so MOVE and UP
                // keep reaching this button while recording.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (v.getId()) {
                    case R.id.chRecord:
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                mCallOffFlag = false;
                                chRecord.setChecked(true);
                                chRecord.setText(R.string.release_to_end);

                                if (mRlRecordStatus.getVisibility() == View.GONE) {
                                    mRlRecordStatus.setVisibility(View.VISIBLE);
                                    mIvRecordStatus.setImageResource(R.drawable.ic_voice_volume_one);
                                }

                                startRecording();
                                break;
                            case MotionEvent.ACTION_UP:
                                chRecord.setText(R.string.press_to_record);
                                //撤销录去撤销文件
                                if (mCallOffFlag) {
                                    callOffRecord();
                                } else {
                                    stopRecording();
                                }
                                chRecord.setChecked(false);
                                mRlRecordStatus.setVisibility(View.GONE);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // event.getY() is relative to the button, so a negative value
                                // means the finger is above it; below -200 the release will
                                // cancel.
                                if (event.getY() < -200) {
                                    mCallOffFlag = true;
                                    mRlRecordStatus.setBackgroundResource(R.drawable.ic_voice_release_to_cancel);

                                } else {
                                    mCallOffFlag = false;
                                    mIvRecordStatus.setImageResource(R.drawable.ic_voice_volume_one);
                                    mRlRecordStatus.setBackgroundResource(R.drawable.bg_voice_volume);
                                }
                                break;
                        }
                        break;

                }
                // Consuming every event keeps the CheckBox from toggling itself and guarantees the
                // following MOVE and UP events come here.
                return true;


            }
        });

        ivVoice = (ImageView) findViewById(R.id.ivVoiceSecond);
        //语音播放动画
        mAnimationDrawable = (AnimationDrawable) ivVoice.getBackground();
        ivDeleteVoice = (ImageView) findViewById(R.id.ivDeleteVoice);
        llVoiceTime = (LinearLayout) findViewById(R.id.llVoiceSecond);
        tvVoiceSecond = (TextView) findViewById(R.id.tvVoiceSecond);
        etTextRemark = (EditText) findViewById(R.id.etTextRemark);

        tvSelectCar = (TextView) findViewById(R.id.tvSelectCarTip);


    }

    /**
     * 处理返回信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        DebugUtil.o("requestCode" + requestCode + "|" + "resultCode" + resultCode + " data " + (data == null));
        // Code 2 replaces the local photo list with PhotoController's current selection, so
        // removals made elsewhere are applied too.
        if (requestCode == 2) {
            mSelectedPhotos.clear();
            mSelectedPhotos.addAll(PhotoController.getInstance().getSelectedModel());
            mAdapter.notifyDataSetChanged();
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                File file = new File(PhotoController.getInstance().getTakenFileName());

                PhotoController.getInstance().notifySystemGalleryUpdate(getApplicationContext());
                SimplePhotoModel imageModel = new SimplePhotoModel();
                imageModel.name = file.getName();
                imageModel.path = file.getPath();
                PhotoController.getInstance().addSelected(imageModel);
                mSelectedPhotos.add(imageModel);
                mAdapter.notifyDataSetChanged();
            }

        } else if (requestCode == 4097) {
            if (null != data) {
                // Code 4097 returns the chosen subjects as a JSON array under
                // SELECT_CATEGORY_ITEM, parsed back into item models with Gson.
                Type listType = new TypeToken<ArrayList<SubjectCategoryModel.SubjectCategoryItemModel>>() {}.getType();
                String result = data.getStringExtra("SELECT_CATEGORY_ITEM");
                List<SubjectCategoryModel.SubjectCategoryItemModel> fromJson = new Gson().fromJson(result, listType);

                // The "add subject" label is hidden only when something was chosen.
                if (fromJson.size() != 0) {
                    tvlblAdditionalSubject.setVisibility(View.GONE);
                }
                gift.clear();
                gift.addAll(fromJson);

            /*
            *  每行显示3个
            * 如果不是3的倍数则需要用隐藏的空对象补齐一行
             */
                if (fromJson.size() % 3 != 0) {
                    // Pads to a full row; e.g. 4 items give 4 % 3 = 1, so 2 hidden items are added
                    // for 6 cells. fromJson itself is not changed, so the bound stays fixed during
                    // the loop.
                    for (int i = 0; i < 3 - (fromJson.size() % 3 ); i++) {
                        SubjectCategoryModel category = new SubjectCategoryModel();
                        SubjectCategoryModel.SubjectCategoryItemModel hiddenItem = category.new SubjectCategoryItemModel();
                        hiddenItem.hide = true;
                        gift.add(hiddenItem);
                    }
                }

                initGifts(gift);
            }

        } else if (requestCode == GET_DEFAULT_CAR) {
            getDefaultCar();
        }

        // Runs after every result, so any returned photos replace the add-photo label with the
        // grid.
        if (mSelectedPhotos.size() > 0) {
            tvAddPhoto.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the three-column subject grid with a new adapter over the given list; returns early
     * on null or empty and leaves the grid's current state as it is.
     */
    private void initGifts(final List<SubjectCategoryModel.SubjectCategoryItemModel> gift) {
        if (null == gift || gift.size() == 0) {
            return;
        }
        gvGift.setVisibility(View.VISIBLE);
        gvGift.setNumColumns(3);
        gvGift.setHorizontalSpacing(10);
        gvGift.setVerticalSpacing(10);
        gvGift.setAdapter(new CommonAdapter<SubjectCategoryModel.SubjectCategoryItemModel>(this, gift, R.layout.item_additional) {
            @Override
            public void convert(ViewHolder helper, final SubjectCategoryModel.SubjectCategoryItemModel item) {
                helper.setText(R.id.tvAddSubject, item.name);
                helper.getView(R.id.tvAddSubject).setSelected(true);
                helper.getView(R.id.tvAddSubject).setSelected(true);
                // Each cell is sized to a third of the grid's current width, so the grid must
                // already be laid out for the cells to get a non-zero width.
                helper.setWidth(R.id.llVoice,gvGift.getWidth()  /3);
                helper.getView(R.id.llVoice).setVisibility(View.VISIBLE);
                helper.setVisibility(R.id.ivDelGift, View.VISIBLE);
                helper.getView(R.id.ivDelGift).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the tapped item from the shared gift list; when only padding
                        // items remain, the label returns and the grid is hidden.
                        gift.remove(item);
                        boolean onlyHidden = true;
                        for (SubjectCategoryModel.SubjectCategoryItemModel left : gift) {
                            if (!left.hide) {
                                onlyHidden = false;
                            }
                        }
                        if (onlyHidden) {
                            tvlblAdditionalSubject.setVisibility(View.VISIBLE);
                            gvGift.setVisibility(View.GONE);
                        }
                        notifyDataSetInvalidated();
                    }
                });

                /*
                *  用于补齐一行的空对象不显示
                */
                if (item.hide) {
                    helper.getView(R.id.llVoice).setVisibility(View.INVISIBLE);
                    helper.setVisibility(R.id.ivDelGift, View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tvReleaseNow:
                // Always submits with the loading indicator shown.
                releaseDemand(true);
                break;
            case R.id.ivSelectCar:
            case R.id.rl_car_info:
                startActivityForResult(new Intent(this, CarListActivity.class), GET_DEFAULT_CAR);
                break;
            case R.id.rlSubject: {
                jumpToSelectActivity();
            }
            break;
            case R.id.lbl_ll_chose_subject:
            case R.id.tvlblAdditionalSubject: {
                jumpToSelectActivity();
            }
            break;
            case R.id.ivCalendar:
            case R.id.tvSelectReachTime:
                showCommonDialog();
                break;
            case R.id.llVoiceSecond:
                DebugUtil.e(mLastVoiceFile);
                // Plays only when a recording path exists and the animation is idle, which keeps
                // taps from starting overlapping playbacks.
                if (!StringUtils.isEmpty(mLastVoiceFile) && !mAnimationDrawable.isRunning()) {
                    int voiceLength = VoiceController.getInstance(getApplicationContext()).playFile(new File(mLastVoiceFile));
                    mAnimationDrawable.start();
                    // playFile's return value is used as a millisecond delay, after which the
                    // animation stops and resets to its first frame.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAnimationDrawable.stop();
                            mAnimationDrawable.selectDrawable(0);
                        }
                    }, voiceLength);
                }
                break;
            case R.id.ivDeleteVoice:
                // Discards the kept recording: resets duration and encoded content, deletes the
                // file, stops any playback and shows the record button again.
                if (hasVoice) {
                    mFileDuration = 0;
                    llVoiceTime.setVisibility(View.GONE);
                    chRecord.setVisibility(View.VISIBLE);
                    hasVoice = false;
                    voice_content = null;
                    File file = new File(mLastVoiceFile);
                    if (file.exists()) {
                        file.delete();
                    }
                    VoiceController.getInstance(getApplicationContext()).stopPlay();
                    mAnimationDrawable.stop();
                    mAnimationDrawable.selectDrawable(0);
                }
                break;
            case R.id.tvAddPhoto:
                new PickingPhotoDialog(ReleaseDemandsActivity.this, mSelectedPhotos, maxSelect).show();
                break;
            default:
                break;

        }
    }

    /**
     * jump to add additional activity
     */
    private void jumpToSelectActivity() {
        // Strips hidden padding items so that only real selections are sent as SELECTED_ITEM; the
        // padding is rebuilt when the result comes back under 4097.
        Iterator<SubjectCategoryModel.SubjectCategoryItemModel> iter = gift.iterator();
        while (iter.hasNext()) {
            SubjectCategoryModel.SubjectCategoryItemModel del = iter.next();
            if (del.hide) {
                iter.remove();
            }
        }

        Intent intent = new Intent();
        intent.setAction("requestForAdd");
        Gson gson = new Gson();
        String s = gson.toJson(gift);
        intent.putExtra("SELECTED_ITEM", s);
        intent.setClass(getApplicationContext(), SelectSubjectsActivity.class);
        startActivityForResult(intent, 4097);

    }

    /**
     * Validates in a fixed order (no request in flight, location, subjects, reach time, car) and
     * stops with a toast at the first failure before starting the upload task.
     */
    private void releaseDemand(final boolean showLoading) {
        //基本检查

        if (mThreadRunning) {
            ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);
            return;
        }

        if (mLocationModel == null) {
            ToastUtil.showToast(getApplicationContext(), R.string.please_enable_gps);

            return;
        }
        if (null == gift || gift.size() == 0) {
            ToastUtil.showToast(getApplicationContext(), R.string.toast_please_select_subject);
            return;
        }
        final StringBuffer category_ids = new StringBuffer();
        // Joins non-empty ids with commas and then removes the trailing comma, e.g. ids 3 and 7
        // give "3,7," and then "3,7"; if every id is empty nothing is sent.
        for (SubjectCategoryModel.SubjectCategoryItemModel item : gift) {
            if (!StringUtils.isEmpty(item.id)) {
                category_ids.append(item.id).append(",");
            }
        }
        if (StringUtils.isEmpty(category_ids.toString())) {
            ToastUtil.showToast(getApplicationContext(), R.string.toast_please_select_subject);
            return;
        }
        category_ids.delete(category_ids.length() - 1, category_ids.length());

        DebugUtil.e(category_ids.toString());


        // Reach time is taken from the label text that showCommonDialog fills in, so an empty
        // label means none was chosen.
        final String reach_time = tvSelectReachTime.getText().toString();
        if (StringUtils.isEmpty(reach_time)) {
            ToastUtil.showToast(getApplicationContext(), R.string.valid_reach_time_not_null);
            return;
        }

        final String desc = etTextRemark.getText().toString();

        final List<File> files = new ArrayList<>();
        for (int i = 0; i < mSelectedPhotos.size(); i++) {
            // Paths starting with "http" are remote images and are not uploaded; only local paths
            // become files.
            if (!mSelectedPhotos.get(i).path.startsWith("http")) {
                files.add(new File(mSelectedPhotos.get(i).path));
            }
        }
        if (mCarModel == null || StringUtils.isEmpty(mCarModel.id)) {
            ToastUtil.showToast(getApplicationContext(), R.string.vaild_car_id_fail);
            //提示车辆失败
            return;
        }

        // Set before the task starts and cleared in onFinish, so a second tap in between only
        // shows the busy toast.
        mThreadRunning = true;
        new BaseNetworkTask(getLoadingView(), this, showLoading) {

            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean success) {
                mThreadRunning = false;
                if (success) {
                    ToastUtil.showToast(getApplicationContext(), R.string.release_new_demand_success);
                    // On success a string event is posted on the default EventBus and this screen
                    // closes.
                    EventBus.getDefault().post("RELEASE_NEW_DEMAND_SUCCESS");
                    ReleaseDemandsActivity.this.finish();
                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                String member_session_id = UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id;
                JiaYuHttpResponse releaseDeamnd = DemandsController.getInstance().releaseDeamnd(
                        UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id,
                        category_ids.toString(),
                        mCarModel.id,
                        reach_time,
                        desc,
                        mLocationModel.lon,
                        mLocationModel.lat,
                        voice_content,
                        mFileDuration / 1000,
                        files
                );
                return releaseDeamnd;
            }
        }.execute();

    }

    /**
     * Opens a date/hour/minute wheel; the choice must be at least 30 minutes after the moment the
     * dialog opened and between 08:00 and 19:59, otherwise a toast is shown and the dialog
     * reopens.
     */
    private void showCommonDialog() {
        final long current = System.currentTimeMillis();
        CommonWheelDialog dialog = new CommonWheelDialog(this, R.string.dg_select_reach_time, new CommonWheelDialog.OnSelectedListener() {
            @Override
            public void onSelected(String[] selection) {
                // Builds a digit string by prefixing "20" to the date column, then the hour and
                // minute, plus "00" for seconds; dashes and spaces are stripped before
                // TimeFormatUtils parses it.
                String time = "20" + selection[0] + " " + selection[1] + selection[2] + "00";
                DebugUtil.o(time.replaceAll("-", "").trim());
                long reach_time = TimeFormatUtils.getMillionSeconds(time.replaceAll("-", "").replace(" ", "").trim());
                DebugUtil.o(reach_time - current + "");
                // 30 * 60 * 1000 = 1,800,000 ms; current is fixed when the dialog opens, and each
                // reopen takes a new value.
                if (reach_time - current < 30 * 60 * 1000) {
                    ToastUtil.showToast(ReleaseDemandsActivity.this.getApplicationContext(), R.string.reach_time_valid);
                    showCommonDialog();
                } else if (Integer.parseInt(selection[1]) < 8 || Integer.parseInt(selection[1]) >= 20) {
                    ToastUtil.showToast(ReleaseDemandsActivity.this.getApplicationContext(), R.string.reach_time_outof_shop_hour);
                    showCommonDialog();
                } else {
                    // Stored as "date HH:mm" text, which releaseDemand sends as is.
                    tvSelectReachTime.setText(selection[0] + " " + selection[1] + ":" + selection[2]);
                }
            }
        }, null, TimeFormatUtils.get7DaysLater(current), CommonWheelDialog.get24HoursData(), CommonWheelDialog.get59MinuteData());
        dialog.show();
    }

    /**
     * start voice recording
     */
    private void startRecording() {
        //判断当前是否为录音状态,是不是在录音
        if (!mRecording) {
            // The flag is set before the recorder is built, so repeated ACTION_DOWN events cannot
            // start a second recorder.
            mRecording = true;
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setMaxDuration(30000000);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            //收听即可消息录音文件存库位置
            mLastVoiceFile = VoiceController.getVoiceMessageCacheDir() + "/VM-" + System.currentTimeMillis() + ".AMR";
            mRecorder.setOutputFile(mLastVoiceFile);
            try {
                mRecorder.prepare();
                mRecorder.start();
                // Counting starts only after start() succeeds; if prepare or start throws, no
                // counting thread runs.
                new Thread(runnable).start();
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Stop recording
     * <p/>
     * 重要，结束录音，如果时间小于2秒删除文件
     */
    private void stopRecording() {
        // Both the cap in handler and ACTION_UP can call this; the null check makes the second
        // call do nothing.
        if (mRecording && mRecorder != null) {
            try {
                // MediaRecorder.stop throws RuntimeException when no valid audio was captured,
                // e.g. on a very short press; it is ignored so the recorder is still released.
                mRecorder.stop();
            } catch (RuntimeException e) {
            }
            mRecorder.release();
            mRecorder = null;
            // Clears the flag under the activity's monitor so the counting thread's update and
            // this stop cannot interleave.
            synchronized (this) {
                mRecording = false;
            }
            File file = new File(mLastVoiceFile);
            if (file.exists()) {
                // Recordings under 2 seconds are deleted and the duration reset, e.g. 1900 ms is
                // dropped while 2000 ms is kept.
                if (mFileDuration < 2000) {
                    mFileDuration = 0;    //将总的时间设为0
                    Toast.makeText(getApplicationContext(), R.string.voice_too_short, Toast.LENGTH_LONG).show();
                    file.delete();
                } else {
                    // The whole file is read and Base64-encoded up front, so releaseDemand can
                    // send voice_content without touching the file again.
                    byte[] data = Base64.getFileBytes(file);
                    String s = Base64.encode(data);
                    voice_content = s;
                    // Shows whole seconds followed by two apostrophes, e.g. 5400 ms shows as 5''.
                    tvVoiceSecond.setText((mFileDuration / 1000) + "''" + getString(R.string.lbl_press_to_replay));
                    llVoiceTime.setVisibility(View.VISIBLE);
                    chRecord.setVisibility(View.GONE);
                    hasVoice = true;
                }
            }
        }
    }

    /**
     * 撤销录取的语音
     */
    private void callOffRecord() {
        // Does the same teardown as stopRecording, but also resets the duration under the lock and
        // always deletes the file, leaving any earlier voice_content as it was.
        if (mRecording && mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
            }
            mRecorder.release();
            mRecorder = null;
            synchronized (this) {
                mRecording = false;
                mFileDuration = 0;
            }
            File file = new File(mLastVoiceFile);
            if (file.exists()) {
                file.delete();
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
