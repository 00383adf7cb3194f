/*
 * Shows the user's shopping cart as a list of CartItemModel entries and lets the user delete
 * goods, pay for an entry or start navigation to a merchant. The view is built in a fixed order:
 * fields and the shared list are created, the adapter is bound to that same list, cart data is
 * read through CartController, and then the Baidu navigation engine is initialised. The adapter's
 * callbacks lead back into the fragment, and loadData runs again after a delete or when an event
 * bus string asks for it. Navigation works only after the engine reports success and a stored user
 * location exists.
 */
package com.norberen.jiayuclient.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.norberen.jiayuclient.R;
import com.norberen.jiayuclient.controller.CartController;
import com.norberen.jiayuclient.controller.UserController;
import com.norberen.jiayuclient.persistence.CartItemModel;
import com.norberen.jiayuclient.persistence.GoodsItemModel;
import com.norberen.jiayuclient.persistence.LocationModel;
import com.norberen.jiayuclient.persistence.MerchantModel;
import com.norberen.jiayuclient.ui.LoadingView;
import com.norberen.jiayuclient.ui.activity.BNavigatorActivity;
import com.norberen.jiayuclient.ui.activity.PaymentActivity;
import com.norberen.jiayuclient.ui.adapter.ShopCartListViewAdapter;
import com.norberen.jiayuclient.ui.view.dialog.CommonAlertDialog;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.StringUtils;
import com.norberen.jiayuclient.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ShopCartFragment extends BaseFragment {
    /**
     * This list is handed to the adapter by reference, and loadData refills it in place with clear
     * and addAll so the adapter keeps the same object; assigning a new list here would cut the
     * adapter off from later data.
     */
    private List<CartItemModel> mData;
    private ListView mListView;
    private ShopCartListViewAdapter mCommonAdapter;

    /**
     * Only the navigation engine's success callback sets this, and launchNavigator checks it; it
     * starts false, so a navigation tap before a successful init shows the unknown-error toast.
     */
    boolean isSuccess;

    private LoadingView mLoadingView;

    /**
     * Read once in initialize; a null value blocks navigation with the enable-GPS prompt.
     */
    private LocationModel mLocationModel;
    private BaiduNaviManager mBaiduNaviManager;
    private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here and unregistration in onDestroy span the whole fragment lifetime, so
        // events still reach onEventMainThread while the view is being recreated.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fg_shop_cart, container, false);

        mLoadingView = new LoadingView((RelativeLayout) v);

        // Order matters: initialize creates mData and mListView, which initAdapter uses, and
        // loadData calls notifyDataSetChanged on the adapter and updates mLoadingView, so neither
        // can run earlier.
        initialize(v);
        initAdapter();
        loadData();
        initBNaviEngineManager();
        return v;
    }

    private void initBNaviEngineManager() {
        mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {

            @Override
            public void engineInitStart() {

                DebugUtil.o("engineInitStart");

            }

            @Override
            public void engineInitSuccess() {
                DebugUtil.o("engineInitSuccess");
                isSuccess = true;
            }

            @Override
            public void engineInitFail() {
                DebugUtil.o("engineInitFail");
            }
        };
        mBaiduNaviManager = BaiduNaviManager.getInstance();
        // The root path from getSdcardDir is null when external storage is not mounted. The auth
        // callback only logs its message, so an auth result never changes isSuccess.
        mBaiduNaviManager.initEngine(getActivity(), getSdcardDir(), mNaviEngineInitListener, new LBSAuthManagerListener() {
            @Override
            public void onAuthResult(int status, String msg) {
                DebugUtil.o(msg);
            }
        });
    }

    private String getSdcardDir() {
        // Only a state equal to MEDIA_MOUNTED returns the external storage root, so a removed or
        // read-only card falls through to null.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            DebugUtil.o(Environment.getExternalStorageDirectory().toString());
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    private void initAdapter() {
        mCommonAdapter = new ShopCartListViewAdapter(mData, getActivity(), new ShopCartListViewAdapter.OnEventTriggerListener() {
            @Override
            public void onNaviClick(MerchantModel merchantModel) {
                launchNavigator(merchantModel);
            }

            @Override
            public void onDeleteItem(String mid, String gid) {
                // Deletion waits for the confirm dialog, and a negative choice does nothing. The
                // list is reloaded only when CartController reports success, so a failed delete
                // leaves the list as shown and gives no toast.
                CommonAlertDialog dialog = new CommonAlertDialog(getActivity(), R.string.delete, getString(R.string.tips_delete_from_cart), new CommonAlertDialog.OnChoisenListener() {
                    @Override
                    public void onResult(boolean isPositive) {
                        if (isPositive) {
                            boolean res = CartController.getInstance().deleteCartItem(getActivity(), mid, gid);
                            if (res) {
                                ToastUtil.showToast(getActivity(), R.string.delete_success);
                                loadData();
                            }
                        }
                    }
                });
                dialog.show();
            }

            @Override
            public void onPayClick(CartItemModel cartItemModel) {
                // A null entry or one with zero items shows the no-selection toast instead of
                // opening payment. Otherwise the whole CartItemModel travels as an intent extra,
                // which needs it to be Serializable or Parcelable.
                if (cartItemModel == null || cartItemModel.items.size() == 0) {
                    ToastUtil.showToast(getActivity(), R.string.promote_cart_no_selection);
                } else {
                    Intent i = new Intent(getActivity(), PaymentActivity.class);
                    i.putExtra("CartItemModel", cartItemModel);
                    startActivity(i);
                }
            }
        });
        mListView.setAdapter(mCommonAdapter);
    }

    private void initialize(View v) {
        mData = new ArrayList<CartItemModel>();
        mListView = (ListView) v.findViewById(R.id.listView);
        mLocationModel = UserController.getInstance().getUserLoc(getActivity());
    }

    public void loadData() {
        // Rereads the whole cart each time. A null or empty result clears the list and shows the
        // no-data status, while any data hides the loading view and replaces the contents; in both
        // cases the adapter is notified.
        List<CartItemModel> data = CartController.getInstance().getCartItems(getActivity());
        if (data != null && data.size() > 0) {
            DebugUtil.e("notifyDataSetChanged");
            mLoadingView.hide();
            mData.clear();
            mData.addAll(data);
        } else {
            mLoadingView.setStatus(R.string.promote_no_data, LoadingView.TYPE_NO_DATA);
            mData.clear();
        }
        mCommonAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Takes every posted event type, so it filters by runtime type; only the exact string
     * MODE_GOODS_ITEM reloads the cart.
     */
    public void onEventMainThread(Object model) {
        if (model instanceof String) {
            if ("MODE_GOODS_ITEM".equals(model)) {
                loadData();
            }
        } else if (model instanceof GoodsItemModel) {
        }

    }

    private void launchNavigator(MerchantModel merchantModel) {
        // Three guards run in order, each with its own toast: engine not ready, then no saved user
        // location, then a missing merchant longitude or latitude.
        if (!isSuccess) {
            ToastUtil.showToast(getActivity(), R.string.unkown_err);
            return;
        }
        if (mLocationModel == null) {
            ToastUtil.showToast(getActivity(), R.string.please_enable_gps);
            return;
        }
        if (StringUtils.isEmpty(merchantModel.longitude) || StringUtils.isEmpty(merchantModel.latitude)) {
            ToastUtil.showToast(getActivity(), R.string.unkown_err);
            return;
        }

        // Merchant coordinates are strings parsed here, and only emptiness is checked, so a
        // non-numeric value throws NumberFormatException. BNaviPoint takes longitude before
        // latitude, and both points are declared as BD09_MC.
        final BNaviPoint endPoint = new BNaviPoint(Double.parseDouble(merchantModel.longitude), Double.parseDouble(merchantModel.latitude), merchantModel.address, BNaviPoint.CoordinateType.BD09_MC);

        final BNaviPoint startPoint = new BNaviPoint(mLocationModel.lon, mLocationModel.lat, mLocationModel.address, BNaviPoint.CoordinateType.BD09_MC);

        mBaiduNaviManager.launchNavigator(getActivity(), startPoint, endPoint, 1, true, 1, new BaiduNaviManager.OnStartNavigationListener() {
            @Override
            public void onJumpToNavigator(Bundle bundle) {
                DebugUtil.o("onJumpToNavigator");
                // The bundle supplied by the navi manager is forwarded unchanged as extras to
                // BNavigatorActivity.
                Intent intent = new Intent(getActivity(), BNavigatorActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void onJumpToDownloader() {
            }
        });
    }
}
