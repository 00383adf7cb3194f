/*
 * Lets the signed-in user edit their profile and photo album, then saves it to the server.
 * onCreate wires the title bar save action, binds views and resource arrays, builds the photo grid
 * adapter and starts loadData, which fetches the profile in a background task and hands it to
 * fillUI. Two lists are kept in step: mSelectedPhotos backs the grid and holds both server photos
 * (http paths) and newly picked local files, while pics holds the server album entries that are
 * sent back as JSON. modUserInfo uploads only local files plus that JSON, and threadIsRunning
 * keeps it to one save at a time.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.PhotoController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.PersonalInfoModel;
import com.norberen.jiayuclient.persistence.PictureItemModel;
import com.norberen.jiayuclient.persistence.SimplePhotoModel;
import com.norberen.jiayuclient.ui.TitleBar;
import com.norberen.jiayuclient.ui.adapter.ImagePickingGridViewAdapter;
import com.norberen.jiayuclient.ui.view.UnscrollableGridview;
import com.norberen.jiayuclient.ui.view.dialog.CommonWheelDialog;
import com.norberen.jiayuclient.ui.view.dialog.PhotoActionDialog;
import com.norberen.jiayuclient.ui.view.dialog.PickingPhotoDialog;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PersonalInfoEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Loaded from string-array resources in initialize, which must run before onClick or fillUI
     * index these arrays.
     */
    private String[] arrVehicleType;
    /* 男 女 */
    private String[] arrSex;
    private String[] arrDriveAge;

    private UnscrollableGridview ugvPhotos;
    private ImagePickingGridViewAdapter mAdapter;

    /**
     * Photo cap used by the add-item check and passed to PickingPhotoDialog; also the initial
     * capacity of mSelectedPhotos.
     */
    private int maxSelect = 8;
    /**
     * Backing list of the grid adapter. Entries from the server album carry http paths, while
     * picked or taken photos carry local file paths. The adapter and the dialogs get this same
     * list instance, so it is changed in place and never reassigned.
     */
    private List<SimplePhotoModel> mSelectedPhotos = new ArrayList<>(maxSelect);
    /**
     * Server album entries kept for the save request. fillUI replaces this list with the fetched
     * albums, and deleting a grid photo drops entries whose hb equals that photo's path.
     */
    private List<PictureItemModel> pics = new ArrayList<>();

    private EditText etPersonalStatus;
    private EditText etNickname;
    private TextView tvSex;
    private TextView tvDriveAge;
    private EditText etPersonalDesc;
    private EditText etHobbits;
    private EditText etFrequentLocations;

    private String system_user_id;
    /**
     * True from the start of a save until its onFinish runs, whether or not the save succeeds; a
     * second save tap in the meantime only shows a busy toast.
     */
    private boolean threadIsRunning;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // jid from the stored user info; used as the target id when fetching the profile.
        system_user_id = UserController.getInstance().getUserInfo(getApplicationContext()).jid;

        getTitleBar().setTitle(R.string.edit_profile).setRightTextViewRes(R.string.save)
                .setOnClickListener(TitleBar.TITLEBAR_RIGHT_TEXTVIEW, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        modUserInfo();
                    }
                });
        // Order matters: initialize binds ugvPhotos before initAdapter attaches the adapter to it,
        // and mAdapter must exist before fillUI, reached from loadData, calls
        // notifyDataSetChanged.
        initialize();
        initAdapter();
        loadData();
    }

    private void initAdapter() {
        mAdapter = new ImagePickingGridViewAdapter(getApplicationContext(), mSelectedPhotos,
                new ImagePickingGridViewAdapter.OnItemClickListener() {
                    @Override public void onAddItemClick() {
                        // With maxSelect 8, seven selected photos still open the picker and eight
                        // show the limit toast.
                        if (mSelectedPhotos.size() + 1 <= maxSelect) {
                            PickingPhotoDialog dialog =
                                    new PickingPhotoDialog(PersonalInfoEditActivity.this,
                                            mSelectedPhotos, maxSelect);
                            dialog.show();
                        } else {
                            ToastUtil.showToast(getApplicationContext(),
                                    "最多只能选择" + maxSelect + "张");
                        }
                    }

                    @Override public void onNormalItemClick(
                            final SimplePhotoModel simplePhotoModel, final int index) {
                        PhotoActionDialog dialog =
                                new PhotoActionDialog(PersonalInfoEditActivity.this,
                                        new PhotoActionDialog.OnResultListener() {
                                            @Override public void onResult(int status) {
                                                switch (status) {
                                                    case 0:// preview this photo
                                                        PhotoController.getInstance()
                                                                .startPreview(
                                                                        PersonalInfoEditActivity.this,
                                                                        mSelectedPhotos, index);
                                                        break;
                                                    // Removes the matching server album entry first,
                                                    // while index still points at the tapped photo, and
                                                    // then removes the grid entry. A local photo has no
                                                    // match in pics, so only the grid changes.
                                                    case 1: {// delete this photo
                                                        for (int i = 0; i < pics.size(); i++) {
                                                            if (pics.get(i).hb.equals(
                                                                    mSelectedPhotos.get(index).path)) {
                                                                pics.remove(i);
                                                            }
                                                        }
                                                        mSelectedPhotos.remove(index);
                                                        mAdapter.notifyDataSetChanged();
                                                        break;
                                                    }
                                                }
                                            }
                                        });
                        dialog.show();
                    }
                }, 4);
        ugvPhotos.setHorizontalSpacing(5);
        ugvPhotos.setVerticalSpacing(5);
        ugvPhotos.setAdapter(mAdapter);
    }

    @Override public int getLayoutId() {
        return R.layout.ac_personal_info_edit;
    }

    private void initialize() {
        ugvPhotos = (UnscrollableGridview) findViewById(R.id.ugvPhotos);
        etPersonalStatus = (EditText) findViewById(R.id.etPersonalStatus);
        etNickname = (EditText) findViewById(R.id.etNickname);
        etFrequentLocations = (EditText) findViewById(R.id.etFrequentLocations);
        etPersonalDesc = (EditText) findViewById(R.id.etPersonalDesc);
        etHobbits = (EditText) findViewById(R.id.etHobbits);

        tvSex = (TextView) findViewById(R.id.etSex);
        tvDriveAge = (TextView) findViewById(R.id.etDriveAge);

        arrSex = getResources().getStringArray(R.array.array_sex);
        arrDriveAge = getResources().getStringArray(R.array.array_drive_age);
        arrVehicleType = getResources().getStringArray(R.array.array_vehicle_type);

        tvSex.setOnClickListener(this);
        tvDriveAge.setOnClickListener(this);
    }

    /**
     * Each field opens a one-column wheel built from its resource array; the first value the wheel
     * returns becomes the field text.
     */
    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.etSex: {
                new CommonWheelDialog(this, R.string.hint_sex, new CommonWheelDialog.OnSelectedListener() {
                    @Override public void onSelected(String[] values) {
                        tvSex.setText(values[0]);
                    }
                }, null, new String[][] { arrSex }).show();
                break;
            }
            case R.id.etDriveAge: {
                new CommonWheelDialog(this, R.string.hint_drive_age, new CommonWheelDialog.OnSelectedListener() {
                    @Override public void onSelected(String[] values) {
                        tvDriveAge.setText(values[0]);
                    }
                }, null, new String[][] { arrDriveAge }).show();
                break;
            }
        }
    }

    /**
     * The session id is read before the task starts. The background step fetches the profile for
     * system_user_id, and onFinish parses the body as a JSON object. A failed request or a null
     * model leaves the form empty.
     */
    private void loadData() {
        final String sessionId =
                UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id;
        new BaseNetworkTask(getLoadingView(), true) {
            @Override protected void onFinish(JiaYuHttpResponse response, boolean isOk) {
                if (isOk) {
                    JsonParser mJsonParser = new JsonParser();
                    JsonObject mJsonObject = mJsonParser.parse(response.response).getAsJsonObject();
                    PersonalInfoModel pim = PersonalInfoModel.fromJson(mJsonObject);
                    if (pim != null) {
                        fillUI(pim);
                    }
                }
            }

            @Override protected JiaYuHttpResponse onWorking() {
                return UserController.getInstance()
                        .getPersonalInfo(sessionId, system_user_id);
            }
        }.execute();
    }

    /**
     * Collects the form, checks the required fields, then sends everything in one background
     * request. On success it shows a toast, posts the MOD_USER_INFO_SUCCESS string on EventBus and
     * closes the activity.
     */
    private void modUserInfo() {
        if (threadIsRunning) {
            ToastUtil.showToast(getApplicationContext(), R.string.promote_network_busy_please_wait);
            return;
        }
        String nick_name = etNickname.getText().toString();
        String driving_exp = tvDriveAge.getText().toString();
        String signature = etPersonalStatus.getText().toString();
        // Gender is "1" only when the sex text equals this literal and "0" otherwise, so it is
        // never empty, even when no sex was chosen.
        final String gender = (tvSex.getText().toString().equals("男") ? "1" : "0");

        // When StringUtils.isEmpty returns true for the nickname, drive age, signature and gender,
        // the save stops with a toast before any request is made.
        boolean complete = StringUtils.isEmpty(nick_name, driving_exp, signature, gender);
        if (complete) {
            ToastUtil.showToast(getApplicationContext(), R.string.valid_necessary_null);
            return;
        }
        String interests = etHobbits.getText().toString();
        String haunts = etFrequentLocations.getText().toString();
        String personal_descript = etPersonalDesc.getText().toString();

        // Paths starting with http are photos already on the server and are not uploaded again.
        // For example, two album photos plus one new camera shot give a single File.
        final List<File> files = new ArrayList<>();
        if (mSelectedPhotos.size() != 0) {
            for (int i = 0; i < mSelectedPhotos.size(); i++) {
                if (!mSelectedPhotos.get(i).path.startsWith("http")) {
                    files.add(new File(mSelectedPhotos.get(i).path));
                }
            }
        }

        // The remote photos that are still kept are described by pics, serialized with Gson; when
        // there are no album entries an empty string is sent.
        String json = "";
        if (pics.size() != 0) {
            json = new Gson().toJson(pics);
        }

        // Set only after validation passes, so a rejected form does not block later taps.
        threadIsRunning = true;
        final String finalJson = json;
        new BaseNetworkTask(getLoadingView(), this, true) {
            @Override protected void onFinish(JiaYuHttpResponse response, boolean isOk) {
                if (isOk) {
                    ToastUtil.showToast(getApplicationContext(), R.string.toast_mod_personal_info_success);
                    EventBus.getDefault().post("MOD_USER_INFO_SUCCESS");
                    finish();
                }
                threadIsRunning = false;
            }

            @Override protected JiaYuHttpResponse onWorking() {
                return UserController.getInstance()
                        .modPersonalInfo(UserController.getInstance().getUserInfo(
                                getApplicationContext()).member_session_id, nick_name, driving_exp,
                                signature, gender, interests, haunts, personal_descript, files, finalJson);
            }
        }.execute();
    }

    /**
     * Copies the fetched profile into the form. Each album entry becomes a grid item with hb as
     * its path and hs as its name and thumbnail, so the http path check in modUserInfo treats it
     * as remote and the delete match on hb finds it. pics becomes the same list object as
     * pim.albums.
     */
    private void fillUI(PersonalInfoModel pim) {
        etPersonalDesc.setText(pim.personal_description);
        etNickname.setText(pim.nick_name);
        tvSex.setText(pim.gender.equals("1") ? arrSex[0] : arrSex[1]);
        tvDriveAge.setText(pim.driving_exp);
        etHobbits.setText(pim.interests);
        etFrequentLocations.setText(pim.haunts);
        etPersonalStatus.setText(pim.signature);
        if (pim.albums != null) {
            pics = pim.albums;
            for (PictureItemModel pim1 : pim.albums) {
                SimplePhotoModel spm = new SimplePhotoModel();
                spm.name = pim1.hs;
                spm.path = pim1.hb;
                spm.thumbnial = pim1.hs;
                mSelectedPhotos.add(spm);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Request code 2 replaces the whole selection with PhotoController's selected list. Request
     * code 1 with RESULT_OK is a camera capture: the taken file is announced to the system gallery
     * and added to both PhotoController's selection and the grid.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        DebugUtil.o("requestCode" + requestCode + "|" + "resultCode" + resultCode + " data " + (data
                == null));

        if (requestCode == 2) {
            this.mSelectedPhotos.clear();
            this.mSelectedPhotos.addAll(PhotoController.getInstance().getSelectedModel());
            mAdapter.notifyDataSetChanged();
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            File f = new File(PhotoController.getInstance().getTakenFileName());
            PhotoController.getInstance().notifySystemGalleryUpdate(getApplicationContext());
            SimplePhotoModel spm = new SimplePhotoModel();
            spm.name = f.getName();
            spm.path = f.getPath();
            PhotoController.getInstance().addSelected(spm);
            this.mSelectedPhotos.add(spm);
            mAdapter.notifyDataSetChanged();
        }
    }

}
