/*
 * Loads one album record by id and hands it to the launching AlbumActivity once the request
 * finishes. mFlag is raised in onPreExecute and checked in afterAll, so calling cancleTask before
 * completion suppresses the update. The context must be an AlbumActivity, or the cast in afterAll
 * fails.
 */
package com.landalin.jntv.task;

import android.content.Context;

import com.landalin.jntv.activity.AlbumActivity;
import com.landalin.jntv.interfaces.JNTV;

import org.json.JSONObject;

public class GetAlbumCreatorT extends AsyncT {

    private JSONObject mAlbumObject;

    private String mAlbumId = null;
    private boolean mFlag = false;
    private Context mContext;

    public GetAlbumCreatorT(Context context, String albumID) {
        super(context);
        this.mContext = context;
        this.mAlbumId = albumID;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mFlag = true;
    }

    @Override
    public JSONObject doRequest(Object... params) {
        return JNTV.queryByPrimarykey("D_Album", mAlbumId);
    }

    @Override
    public void handleParsedResult(Object result) {

        if (result != null && result instanceof JSONObject) {
            try {
                JSONObject albumObj = (JSONObject) result;
                this.mAlbumObject = albumObj;
            } catch (Exception e) {

            }
        }
    }

    @Override
    public Object parseResultJSON(JSONObject resJson) {
        // Returns ResponseObject.D_Album, or null if either level is missing.
        return resJson.optJSONObject("ResponseObject") != null ? resJson
                .optJSONObject("ResponseObject").optJSONObject("D_Album") : null;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public void afterAll() {

        // afterAll runs after success and failure alike, so a failed request still calls
        // updateAlbumInfo, passing null when no album was stored.
        if (mFlag)
            ((AlbumActivity) mContext).updateAlbumInfo(mAlbumObject);
        mFlag = false;
    }

    public void cancleTask() {
        this.mFlag = false;
    }

    /**
     * True from onPreExecute until afterAll or cancleTask clears the flag.
     */
    public boolean isRunning() {
        return mFlag;
    }

}
