/*
 * Wraps the car-related server calls. Each remote method packs its arguments into a string map of
 * form fields and posts it through JiaYuHttpClient.postHttp to a JiaYuServerUrl endpoint, passing
 * the member session id alongside, and returns the response as is. The default car is handled two
 * ways: the overloads taking a session id ask the server, while those taking a Context read or
 * write a locally saved CarModel through PrefUtil. Callers reach the class through its lazily
 * created single instance.
 */
package com.norberen.jiayuclient.controller;

import android.content.Context;

import com.norberen.jiayuclient.network.JiaYuHttpClient;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.network.JiaYuServerUrl;
import com.norberen.jiayuclient.persistence.CarModel;
import com.norberen.jiayuclient.utils.PrefUtil;
import com.norberen.jiayuclient.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class CarController {

	private static CarController mInstance;

	private CarController() {
	}

	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static CarController getInstance() {
		if (mInstance == null) {
			synchronized (CarController.class) {
				mInstance = new CarController();
			}
		}
		return mInstance;
	}
	
	public JiaYuHttpResponse getMyCar(String member_session_id){
		
		// Sends no fields; the server identifies the member by the session id alone.
		Map<String,String> params = new HashMap<String, String>();
		
		return JiaYuHttpClient.postHttp(
				JiaYuServerUrl.MY_CAR, params,
				member_session_id);
		
	}
	
	
	public JiaYuHttpResponse setDefaultCar(String member_session_id,String car_id){
		
		Map<String,String> params = new HashMap<String, String>();
		params.put("car_id", car_id);
		
		return JiaYuHttpClient.postHttp(
				JiaYuServerUrl.SET_DEFAULT_CAR, params,
				member_session_id);
		
	}
	
	public JiaYuHttpResponse getBrandList(String member_session_id,String pid){
		Map<String, String> params = new HashMap<String, String>();
		params.put("pid", pid);
		return JiaYuHttpClient.postHttp(
				JiaYuServerUrl.BRAND_LIST, params,
				member_session_id);
	}
	
	public JiaYuHttpResponse addCar(String member_session_id,String brand_id,String car_view,String model_id,String car_numbers){
		Map<String, String> params = new HashMap<String, String>();
		params.put("brand_id", brand_id);
		// The car_view argument is sent under the field name carsview_id.
		params.put("carsview_id", car_view);
		params.put("model_id", model_id);
		// The plate number is optional: when empty, the car_numbers field is left out of the
		// request rather than sent blank.
		if(!StringUtils.isEmpty(car_numbers)){
			params.put("car_numbers", car_numbers);
		}
		return JiaYuHttpClient.postHttp(
				JiaYuServerUrl.ADD_CAR, params,
				member_session_id);
		
	}
	
	/**
	 * Stores the car locally only and does not notify the server, unlike the session-id overload.
	 */
	public void setDefaultCar(CarModel car,Context context){
		PrefUtil.getInstance(context).saveDefaultCar(car);
	}
	
	public CarModel getDefaultCar(Context context){
		return PrefUtil.getInstance(context).getDefaultCar();
	}
	
	public JiaYuHttpResponse getDefaultCar(String sessionId){
		Map<String, String> params = new HashMap<String, String>();
		return JiaYuHttpClient.postHttp(
				JiaYuServerUrl.GET_DEFAULT_CAR, params,
				sessionId);
	}
	
	public JiaYuHttpResponse delCar(String member_session_id,String car_id){
		
	    Map<String, String> params = new HashMap<String, String>();
	    params.put("car_id", car_id);
	    
	    return JiaYuHttpClient.postHttp(
				JiaYuServerUrl.DEL_CAR, params,
				member_session_id);
	    
	}
	
	public JiaYuHttpResponse getCarDetail(String member_session_id,String car_id) {
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("car_id", car_id);
		
		return JiaYuHttpClient.postHttp(
				JiaYuServerUrl.GET_CAR, params,
				member_session_id);
	}
	
	public JiaYuHttpResponse modCar(String member_session_id,String car_id,String brand_id, 
			String carsview_id, String model_id,
			String car_number, String frame_number) {

		// Sends all six fields even when an argument is null or empty; the plate goes under
		// car_number here, not car_numbers as in addCar.
		Map<String, String> params = new HashMap<String, String>();
		params.put("car_id", car_id);
		params.put("brand_id", brand_id);
		params.put("carsview_id", carsview_id);
		params.put("model_id", model_id);
		params.put("car_number", car_number);
		params.put("frame_number", frame_number);

		return JiaYuHttpClient.postHttp(
				JiaYuServerUrl.MOD_CAR, params,
				member_session_id);

	}
	
}
