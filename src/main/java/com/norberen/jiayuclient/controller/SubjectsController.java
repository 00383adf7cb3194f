/*
 * Builds form requests for a merchant's services, categories and comments, sends them through
 * JiaYuHttpClient and returns its response unchanged. Each method fills a string map of form
 * fields and posts it with a session id. Merchant calls pass mer_session_id, the merchant listing
 * and comment calls pass null, and the two category lists send no fields. Only one instance
 * exists, and getInstance creates it on first use.
 */
package com.norberen.jiayuclient.controller;

import com.norberen.jiayuclient.network.JiaYuHttpClient;
import com.norberen.jiayuclient.network.JiaYuHttpResponse;
import com.norberen.jiayuclient.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubjectsController {
    private static SubjectsController mInstance;

    private SubjectsController() {}

    public static SubjectsController getInstance() {
        if (mInstance == null)
            mInstance = new SubjectsController();
        return mInstance;
    }

    /**
     * Paged list of the merchant's services. page and num are sent as decimal strings; for
     * example, page 2 and num 10 become "2" and "10".
     */
    public JiaYuHttpResponse getSubjects(String mer_session_id, int page, int num, String classid) {
        Map<String, String> data = new HashMap<>();
        data.put("page", String.valueOf(page));
        data.put("num", String.valueOf(num));
        data.put("classid", classid);
        return JiaYuHttpClient.postHttp("http://www.appserver.example/index.php/App/MerService/service_list", data, mer_session_id);
    }

    public JiaYuHttpResponse getSimpleSubject(String mechatid, String classid) {
        Map<String, String> data = new HashMap<>();
        data.put("merchant_id", mechatid);
        data.put("classid", classid);
        // Posted with a null session id, unlike the merchant-side calls.
        return JiaYuHttpClient.postHttp("http://www.appserver.example/index.php/App/Home/merchant_service_list", data, null);
    }

    public JiaYuHttpResponse getSubjectCategories(String mer_session_id) {
        return JiaYuHttpClient.postHttp("http://www.appserver.example/index.php/App/MemberDemand/merServiceSelectList", null, mer_session_id);
    }

    public JiaYuHttpResponse getCategories(String mer_session_id) {
        return JiaYuHttpClient.postHttp("http://www.appserver.example/index.php/App/Category/category_list", null, mer_session_id);
    }

    /**
     * One method serves both create and edit. isUpdate chooses the endpoint and which fields go
     * out, and postHttpWithFiles sends the files along with the form.
     */
    public JiaYuHttpResponse addOrUpdateSubjects(String service_id, String intro, String sub_id, String price, String timeOut, boolean isUpdate, String mer_session_id, List<File> files) {
        Map<String, String> data = new HashMap<>();
        data.put("intro", intro);
        // sub_id is always sent on create, even when empty, but on update only when non-empty. For
        // example, create with sub_id "" sends it and update with "" leaves it out.
        if (!isUpdate || !StringUtils.isEmpty(sub_id))
            data.put("sub_id", sub_id);
        data.put("price", price);
        // An empty timeout is left out in both modes.
        if (!StringUtils.isEmpty(timeOut))
            data.put("timeout", timeOut);
        // service_id names the record to edit and is sent only on update.
        if (isUpdate)
            data.put("service_id", service_id);

        return JiaYuHttpClient.postHttpWithFiles(isUpdate ? "http://www.appserver.example/index.php/App/MerService/mod_service" : "http://www.appserver.example/index.php/App/MerService/add_service", data, mer_session_id, files);
    }

    public JiaYuHttpResponse loadDetail(String service_id, String mer_session_id) {
        Map<String, String> detail = new HashMap<>();
        detail.put("service_id", service_id);
        return JiaYuHttpClient.postHttp("http://www.appserver.example/index.php/App/MerService/get_service", detail, mer_session_id);
    }

    /**
     * Paging values arrive as strings and are sent as given.
     */
    public JiaYuHttpResponse getSubjectComments(String merchant_id, String category_id, String page, String num) {
        Map<String, String> data = new HashMap<>();
        data.put("merchant_id", merchant_id);
        data.put("category_id", category_id);
        data.put("page", page);
        data.put("num", num);
        return JiaYuHttpClient.postHttp("http://www.appserver.example/index.php/App/Home/get_mer_simpleComment/", data, null);
    }

    public JiaYuHttpResponse deleteSubject(String service_id, String mer_session_id) {
        Map<String, String> detail = new HashMap<>();
        detail.put("service_id", service_id);
        return JiaYuHttpClient.postHttp("http://www.appserver.example/index.php/App/MerService/del_service", detail, mer_session_id);
    }

    /**
     * Sends service_id and merchant_id with the member session rather than a merchant session.
     */
    public JiaYuHttpResponse getSubjectDetail(String member_session_id,String id, String merchant_id) {
        Map<String, String> data = new HashMap<>();
        data.put("service_id", id);
        data.put("merchant_id", merchant_id);
        return JiaYuHttpClient.postHttp("http://www.appserver.example/index.php/App/Home/get_mer_simpleComment/", data, member_session_id);
    }
}
