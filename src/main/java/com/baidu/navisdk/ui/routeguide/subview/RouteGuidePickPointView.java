/*
 * Shows the route-guidance screen for picking a point on the map. The constructor inflates the
 * picker layout and a PickPointPanel into the given container and wires the back and confirm
 * buttons. onShow registers the map observer and switches the guide state to 4, and onHide
 * switches it to 3. A single tap turns the touch position into a geographic point and shows it on
 * the panel, labelled by RGCacheStatus.sPickPointType. Confirming passes that point to
 * PickPointManager as the end point (type 2) or a via point (type 1). destroy removes the inflated
 * view and unregisters the observer.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;
import com.baidu.navisdk.model.NaviDataEngine;
import com.baidu.navisdk.model.RoutePlanModel;
import com.baidu.navisdk.ui.routeguide.control.PickPointManager;
import com.baidu.navisdk.ui.routeguide.control.RouteGuideActionManager;
import com.baidu.navisdk.ui.routeguide.control.RouteGuideStateManager;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.navisdk.ui.routeguide.subview.widget.PickPointPanel;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.jar.JarUtils;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class RouteGuidePickPointView extends RouteGuideSubView implements
		View.OnClickListener {
	private Activity activity;
	private ViewGroup container;
	private View pickView;
	/**
	 * Set by handleSingleClick; checkPendingPick acts only once a tap has placed a point.
	 */
	private boolean pickRequested=false;
	
	private PickPointPanel pickPointPanel;
	private RelativeLayout titleLayout;
	private TextView titleText;
	private ImageButton backButton;
	private ImageButton confirmButton;

	/**
	 * Created once per view and passed this view, so the same instance is added in onShow and
	 * removed in destroy.
	 */
	private BNMapObserver mapObserver = new PickPointMapObserver(this);

	public RouteGuidePickPointView(Activity activity, ViewGroup container,
			SubViewListener listener) {
		this.activity = activity;
		this.listener = listener;
		this.container = container;
		pickView = JarUtils.inflate(activity,R.layout.nsdk_layout_rg_selectpt_view, null);
		container.addView(pickView);
		// 定点选择界面显示
		pickPointPanel = new PickPointPanel(activity);
		// Taps on the panel are disabled, so only the title-bar buttons act on the picked point.
		pickPointPanel.setClickEnabled(false);
		pickPointPanel.setMapController(BNMapController.getInstance().getMapController());
		container.addView(pickPointPanel.getView());
		// The title widgets are looked up in the container rather than in pickView, so they must
		// have unique ids within the whole container.
		titleLayout = (RelativeLayout) container.findViewById(R.id.pickpoint_title_layout);
		titleText = (TextView) container.findViewById(R.id.pickpoint_title_tv);
		backButton = (ImageButton) container.findViewById(R.id.btn_pickpoint_back);
		backButton.setOnClickListener(new BackClickListener(this));
		confirmButton = (ImageButton) container.findViewById(R.id.btn_confirm_pickpoint);
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
	}
	
	@Override
	protected void onShow() {
		super.onShow();
		BNMapController.getInstance().addObserver(mapObserver);
		if (pickView != null) {
			pickView.setVisibility(View.VISIBLE);
		}
		
		// The picker state (4) is entered only after the observer is registered, so map events in
		// that state reach this view.
		RouteGuideStateManager.getInstance().setState(4);
	}

	@Override
	protected void onHide() {
		super.onHide();
		if (pickView != null) {
			pickView.setVisibility(View.INVISIBLE);
		}
		// Hiding returns the guide state to 3; the map observer stays registered until destroy.
		RouteGuideStateManager.getInstance().setState(3);
	}

	/**
	 * Calling this more than once is harmless: the view is removed only while pickView is
	 * non-null, and the observer is removed by reference.
	 */
	public void destroy() {
		if (container != null && pickView != null) {
			container.removeView(pickView);
			pickView = null;
		}
		BNMapController.getInstance().deleteObserver(mapObserver);
	}

	@Override
	public void onClick(View v) {
		
	}

	/** 选前点昼夜样式，1：白天，0：黑夜 **/
	public void applyDayNightStyle(boolean vNightOrDay) {
		// Returns without changing anything if any title-bar widget was not found in the layout;
		// true selects the day colours and drawables, false the night ones.
		if(backButton==null||confirmButton==null){
			return;
		}
		if(titleLayout==null||titleText==null){
			return;
		}
		titleText.setTextColor(vNightOrDay?0xff333333:0xffb2bdc1);
		backButton.setBackgroundDrawable(
				JarUtils.getResources().getDrawable(vNightOrDay?R.drawable.nsdk_drawable_common_bg_prj_card_selector:R.drawable.nsdk_drawable_common_bg_prj_card_night));
		backButton.setImageDrawable(JarUtils.getResources().getDrawable(
				vNightOrDay?R.drawable.nsdk_drawable_common_ic_map_back:R.drawable.nsdk_drawable_common_ic_map_back_night));
		confirmButton.setBackgroundDrawable(
				JarUtils.getResources().getDrawable(vNightOrDay?R.drawable.nsdk_drawable_common_bg_prj_card_selector:R.drawable.nsdk_drawable_common_bg_prj_card_night));
		titleLayout.setBackgroundDrawable(
				JarUtils.getResources().getDrawable(vNightOrDay?R.drawable.nsdk_drawable_common_bg_prj_card_selector:R.drawable.nsdk_drawable_common_bg_prj_card_night));
		
	}

	/**
	 * Converts the tap's screen pixels to a map point, marks the route-plan select node as picked
	 * on the map (source 4), and shows the panel with a label for the pick type.
	 */
	private void handleSingleClick(MotionEvent vMotionEvent) {
		LogUtil.e("RouteGuide", "handleSingleClick START");
		float xtouch= vMotionEvent.getX();
		float ytouch= vMotionEvent.getY();
		GeoPoint geoP = BNMapController.getInstance().getGeoPosByScreenPos(
				(int)xtouch , (int)ytouch );
		RoutePlanModel rpModel = (RoutePlanModel) NaviDataEngine.getInstance().getModel(
				"RoutePlanModel");
		// 4: point picked on the map
		rpModel.getPointSelectNode().setFrom(4);
		// Defaults to the generic pick label; type 1 uses the via-point label, type 2 the
		// end-point label, and any other type keeps the default.
		String name = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_point);
		if (RGCacheStatus.sPickPointType == 1) {
			name = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_via_point);
		} else if (RGCacheStatus.sPickPointType == 2) {
			name = JarUtils.getResources().getString(R.string.nsdk_string_rg_pick_end_point);
		}
		if(pickPointPanel!=null){
			pickPointPanel.show(geoP, name, null, 0, true, null);
		}
		pickRequested=true;
	}

	final void handlePickResult(){
		LogUtil.e("RouteGuide", "BNPoiSearcherObserver");
		// Nothing happens unless the panel is visible, so a confirm with no tapped point is
		// ignored.
		if(pickPointPanel==null||!pickPointPanel.isShowing()){
			return;
		}
		pickPointPanel.hide();
		// The point is read from the panel after hide(), so hiding must not clear the panel's
		// stored point.
		GeoPoint geoP = pickPointPanel.getGeoPoint();
		// Only types 1 and 2 reach PickPointManager; any other type just hides the panel.
		switch (RGCacheStatus.sPickPointType) {
		case 2: //PICK_END_POINT
			PickPointManager.getInstance().pickEndPoint(geoP);
			LogUtil.e("RouteGuide", "PICK_END_POINT ");
			break;
		case 1: //PICK_VIA_POINT
			PickPointManager.getInstance().pickViaPoint(geoP);
			LogUtil.e("RouteGuide", "PICK_VIA_POINT");
			break;
		default:
			;
		}
	}
	/**
	 * Guards handlePickResult so it runs only after at least one tap has shown a point.
	 */
	final void checkPendingPick(){
		if(pickRequested){
			handlePickResult();
		}
	}

	/**
	 * Runs the back transition on the state machine first, then leaves pick mode, restores the
	 * guide view, and hides any open panel.
	 */
	public void onBackClick() {
		//返回
		RouteGuideFSM.getInstance().run("[返回]按钮点击");
		RouteGuideActionManager.getInstance().exitPickPointMode();
		RouteGuideActionManager.getInstance().restoreRouteGuideView();
		if(pickPointPanel!=null && pickPointPanel.isShowing()){
			pickPointPanel.hide();
		}
	}

}
