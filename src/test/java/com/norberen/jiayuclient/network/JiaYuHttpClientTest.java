/*
 * Calls GoodsController directly against the stub server, without AppTest's setup. It checks that
 * JiaYuHttpResponse keeps the HTTP status and the body's own code apart, and that the payload
 * arrives as a JSON string.
 */
package com.norberen.jiayuclient.network;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.norberen.jiayuclient.TestServer;
import com.norberen.jiayuclient.controller.GoodsController;
import com.norberen.jiayuclient.persistence.ShopCategoryModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JiaYuHttpClientTest {

    @BeforeClass
    public static void server() throws Exception {
        // The stub server is started once for the whole class.
        TestServer.start();
    }

    @Test
    public void shopCategoriesComeFromTheServerSetting() {
        JiaYuHttpResponse response = GoodsController.getInstance().getShopCategory();

        assertEquals(200, response.httpCode);
        assertEquals(0, response.code);
        // The response field holds the raw JSON array, which is parsed here into four categories.
        ShopCategoryModel[] categories = new Gson().fromJson(response.response, ShopCategoryModel[].class);
        assertEquals(4, categories.length);
        assertEquals("洗车", categories[0].name);
    }

    @Test
    public void anUnknownSessionComesBackAsCode2() {
        JiaYuHttpResponse response = GoodsController.getInstance().carWashList("no-such-session", "1326", null, 1, 10, 120.1, 30.2);

        assertEquals(200, response.httpCode);
        // An unknown session is still HTTP 200, and the failure shows only in the body's code.
        assertEquals(2, response.code);
    }
}
