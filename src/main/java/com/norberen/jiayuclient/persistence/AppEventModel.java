/*
 * Pairs a string key with an Android Bundle of event data.
 */
package com.norberen.jiayuclient.persistence;

import android.os.Bundle;

public class AppEventModel {
	public String key;
    public Bundle data;
}
