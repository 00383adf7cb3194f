/*
 * Sends member demand requests to the server through JiaYuHttpClient, each with the caller's
 * session id: list, detail, quote detail, create with attached files, confirm, cancel and delete,
 * plus a parameterless query. Every method builds its own parameter map, so calls share no state
 * beyond the single instance. saveQuoteMessage is the one local operation and hands the model to
 * PrefUtil.
 */
package com.norberen.jiayuclient.controller;

import android.content.Context;

import com.norberen.jiayuclient.network.JiaYuHttpClient;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.persistence.QuoteMessageModel;
import com.norberen.jiayuclient.utils.DebugUtil;
import com.norberen.jiayuclient.utils.PrefUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DemandsController {
    private static DemandsController mInstance;

    private DemandsController() {

    }

    public static DemandsController getInstance() {
        if (mInstance == null) {
            synchronized (DemandsController.class) {
                mInstance = new DemandsController();
            }
        }

        return mInstance;
    }

    /**
     * Posts to the MerDemand endpoint rather than the MemberDemand one used by every other request
     * here; the id goes out under the key demand_id.
     */
    public JiaYuHttpResponse delDemand(String mer_session_id, String id) {
        Map<String, String> params = new HashMap<>();
        params.put("demand_id", id);
        JiaYuHttpResponse response = JiaYuHttpClient.postHttp("http://www.carcare.example/index.php/App/MerDemand/delDemand",
                params, mer_session_id);
        return response;
    }

    /**
     * Uses the same demand_id key as delDemand but on the MemberDemand endpoint.
     */
    public JiaYuHttpResponse cancelDemand(String mer_session_id, String id) {
        Map<String, String> params = new HashMap<>();
        params.put("demand_id", id);
        JiaYuHttpResponse response = JiaYuHttpClient.postHttp("http://www.carcare.example/index.php/App/MemberDemand/cancel_demand",
                params, mer_session_id);
        return response;
    }

    /**
     * type is sent under the key style; coordinates go through String.valueOf, so 116.4 is sent as
     * 116.4 and 0 as 0.0.
     */
    public JiaYuHttpResponse getDemands(String member_session_id,
                                        int page, int num, String type, double longitude, double latitude) {
        Map<String, String> params = new HashMap<>();

        params.put("page", String.valueOf(page));
        params.put("num", String.valueOf(num));
        params.put("style", type);
        params.put("longitude", String.valueOf(longitude));
        params.put("latitude", String.valueOf(latitude));

        JiaYuHttpResponse response = JiaYuHttpClient.postHttp("http://www.carcare.example/index.php/App/MemberDemand/demand_list", params, member_session_id);
        return response;
    }


    public JiaYuHttpResponse getDemandDetail(String member_session_id, String id) {
        Map<String, String> params = new HashMap<>();
        // String.valueOf turns a null id into the text null rather than leaving the value null.
        params.put("id", String.valueOf(id));

        JiaYuHttpResponse response = JiaYuHttpClient.postHttp("http://www.carcare.example/index.php/App/MemberDemand/get_demand_info", params, member_session_id);
        return response;
    }

    /**
     * Identifies one quote by the demand id and the quoting merchant's id together.
     */
    public JiaYuHttpResponse getQuotePriceDetail(String member_session_id, String id, String merchant_id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("merchant_id", merchant_id);

        JiaYuHttpResponse response = JiaYuHttpClient.postHttp("http://www.carcare.example/index.php/App/MemberDemand/get_demand", params, member_session_id);
        return response;
    }

    /**
     * Fields and files go out in one request through postHttpWithFiles; the car id is sent under
     * the key cart_id.
     */
    public JiaYuHttpResponse releaseDeamnd(String member_session_id,
                                           String category_ids, String car_id, String reach_time,
                                           String desc, double longitude, double latitude,
                                           String voice, int voice_second, List<File> files) {
        Map<String, String> params = new HashMap<>();

        params.put("category_ids", category_ids);
        params.put("cart_id", car_id);
        params.put("reach_time", reach_time);
        params.put("desc", desc);
        params.put("longitude", String.valueOf(longitude));
        params.put("latitude", String.valueOf(latitude));
        // Voice fields are sent only when voice_second is nonzero; with 0 both voice and
        // voice_second are left out even if voice is set.
        if (voice_second != 0) {
            DebugUtil.e("voice_second="+voice_second);

            params.put("voice_second", String.valueOf(voice_second));
            params.put("voice", voice);
        }
        JiaYuHttpResponse response = JiaYuHttpClient.postHttpWithFiles("http://www.carcare.example/index.php/App/MemberDemand/add_demand", params, member_session_id, files);

        return response;
    }

    /**
     * The demand id is sent under the key id here, not demand_id.
     */
    public JiaYuHttpResponse confirmDemand(String member_session_id, String merchant_id, String demand_id) {
        Map<String, String> params = new HashMap<>();
        params.put("merchant_id", merchant_id);
        params.put("id", demand_id);
        JiaYuHttpResponse response = JiaYuHttpClient.postHttp("http://www.carcare.example/index.php/App/MemberDemand/confirm_demand", params, member_session_id);
        return response;
    }

    /**
     * Posts an empty parameter map, so only the session id identifies the member.
     */
    public JiaYuHttpResponse getUnique(String member_session_id) {
        Map<String, String> params = new HashMap<>();

        JiaYuHttpResponse response = JiaYuHttpClient.postHttp("http://www.carcare.example/index.php/App/MemberDemand/demand_unique", params, member_session_id);
        return response;
    }

    /**
     * Stores the model through PrefUtil with no network call.
     */
    public void saveQuoteMessage(QuoteMessageModel model, Context mContext) {
        PrefUtil prefUtil = PrefUtil.getInstance(mContext);
        prefUtil.saveQuoteMessage(model);
    }
}
