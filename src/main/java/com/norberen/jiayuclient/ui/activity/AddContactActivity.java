/*
 * Lets the user find another user by cellphone number and open a chat with them. Each edit to the
 * search bar either clears the result list, when the text is not a valid cellphone number, or
 * starts doSearch. Tapping the search label runs the same check but shows a toast instead of
 * clearing. doSearch refills the shared mDataSet list in place, and notifyDataSetChanged redraws
 * the adapter built on it. Picking a result opens the chat and closes this screen.
 */
package com.norberen.jiayuclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.ChatController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.network.BaseNetworkTask;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.ContactInfoModel;
import com.norberen.jiayuclient.ui.adapter.AddContactListviewAdapter;
import com.norberen.jiayuclient.ui.view.pulltorefresh.PullToRefreshListView;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AddContactActivity extends BaseActivity implements View.OnClickListener {

    private EditText etSearchBar;
    private PullToRefreshListView mRlv;
    private TextView tvSearch;
    /**
     * Same list instance the adapter was built with. It is cleared and refilled, never replaced,
     * so the adapter always reads the current results.
     */
    private List<ContactInfoModel> mDataSet;

    private AddContactListviewAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleBar().setTitle(R.string.add_new_contact);
        initialize();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_add_contact;
    }

    private void initialize() {
        etSearchBar = (EditText) findViewById(R.id.etSearchBar);
        tvSearch = (TextView) findViewById(R.id.tvSearch);
        mRlv = (PullToRefreshListView) findViewById(R.id.rlv);
        tvSearch.setOnClickListener(this);
        mDataSet = new ArrayList<>();
        mAdapter = new AddContactListviewAdapter(getApplicationContext(),mDataSet);
        mRlv.setAdapter(mAdapter);
        etSearchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A search starts only once the whole text passes the cellphone check. While the
                // number is still being typed, the list is emptied rather than left showing stale
                // results.
                if (s == null || !StringUtils.isValidCellphone(s.toString())) {
                    mDataSet.clear();
                    mAdapter.notifyDataSetChanged();
                } else {
                    doSearch(s.toString());
                }
            }
        });
        mRlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // List positions run one ahead of mDataSet indexes, so position 1 reads
                // mDataSet.get(0). For example, a jid of "1001@server/res" splits to "1001" and is
                // sent as the integer 1001.
                Intent intent = new Intent(AddContactActivity.this, ChatActivity.class);
                // strip the chat domain and resource to get the numeric user id
                intent.putExtra("BUNDLE_KEY_TARGET_JID",Integer.valueOf(mDataSet.get(position-1).jid.split("@")[0]));
                startActivity(intent);
                // Finishing removes the search screen from the back stack, so leaving the chat
                // does not return here.
                finish();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSearch:
                // Reads the bar's text at click time, so the check covers whatever is typed now.
                Editable s = etSearchBar.getEditableText();
                if (s == null || !StringUtils.isValidCellphone(s.toString())) {
                    ToastUtil.showToast(getApplicationContext(), R.string.valid_cellphone_fail);
                } else {
                    doSearch(s.toString());
                }
                break;
        }
    }

    /**
     * phoneNumber is final so the anonymous task can use it in onWorking. onWorking sends it with
     * the logged-in user's member_session_id through ChatController.searchContact, and onFinish
     * handles the response that comes back.
     */
    private void doSearch(final String phoneNumber) {

        new BaseNetworkTask(getLoadingView(),false){

            @Override
            protected void onFinish(JiaYuHttpResponse response, boolean isSuccess) {
                // On failure the previous results stay on screen unchanged.
                if (isSuccess) {
                    JsonParser parser = new JsonParser();
                    // The body must be a top-level JSON array of contact objects. For example, an
                    // array of two objects becomes a two-element list that replaces everything
                    // shown.
                    JsonArray jsonArray = parser.parse(response.response).getAsJsonArray();
                    Type listType = new TypeToken<ArrayList<ContactInfoModel>>() {
                    }.getType();
                    Gson gson = new Gson();
                    ArrayList<ContactInfoModel> listData = gson.fromJson(jsonArray, listType);
                    mDataSet.clear();
                    mDataSet.addAll(listData);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            protected JiaYuHttpResponse onWorking() {
                return ChatController.getInstance().searchContact(phoneNumber,UserController.getInstance().getUserInfo(getApplicationContext()).member_session_id);
            }
        }.execute();

    }
}
