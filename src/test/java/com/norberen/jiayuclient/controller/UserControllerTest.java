/*
 * Checks how UserController turns a located city name into a city id, once the supported cities
 * are saved, falling back to a default id otherwise.
 */
package com.norberen.jiayuclient.controller;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norberen.jiayuclient.AppTest;
import com.norberen.jiayuclient.persistence.CityModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class UserControllerTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final UserController users = UserController.getInstance();

    @Test
    public void theLocatedCityPicksASupportedCityOrTheDefault() {
        // Before any supported city is saved, the id reads "0".
        assertEquals("0", users.getCityId(context));
        List<CityModel> cities = new Gson().fromJson(HomeController.getInstance().getSupportCity().response,
                new TypeToken<List<CityModel>>() {}.getType());
        // The supported list is fetched from the stub backend, as the program receives it.
        users.saveSupportCity(cities, context);

        assertEquals("1200", users.modCityID("宁波市", context));
        assertEquals("1200", users.getCityId(context));
        assertEquals("1326", users.modCityID("杭州", context));
        // Ningbo is chosen again first, so the next line shows that an unsupported city yields
        // "1326" rather than the earlier choice.
        users.modCityID("宁波市", context);
        assertEquals("1326", users.modCityID("上海市", context));
    }
}
