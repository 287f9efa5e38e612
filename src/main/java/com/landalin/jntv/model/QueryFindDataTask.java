/*
 * An AsyncTask typed to yield a Gson JsonObject, whose background step returns null.
 */
package com.landalin.jntv.model;

import android.os.AsyncTask;

import com.google.gson.JsonObject;

public class QueryFindDataTask extends AsyncTask<Void,Void,JsonObject> {
    @Override
    protected JsonObject doInBackground(Void... voids) {
        return null;
    }
}
