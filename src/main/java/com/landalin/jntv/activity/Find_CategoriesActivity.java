/*
 * Shows the type, style and scene category panels, each in its own fragment. The panels first get
 * the lists cached on storage, then a background task refreshes them from a server query. The task
 * sorts each returned category into one of three temporary lists by its SuperCategory code and
 * orders each list numerically by OrderNum. It writes each non-empty list back to the cache. It
 * then hands a fragment the new list only when listCompare finds that it differs from what was
 * loaded from the cache. The fragments and the three cached lists are shared activity state, so
 * the task must start after onCreate has set them.
 */
package com.landalin.jntv.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jialan.guangdian.view.R;
import com.landalin.jntv.bean.CategoryBean;
import com.landalin.jntv.fragment.CategorySceneFragment;
import com.landalin.jntv.fragment.CategoryStyleFragment;
import com.landalin.jntv.fragment.CategoryTypeFragment;
import com.landalin.jntv.interfaces.JNTV;
import com.landalin.jntv.task.AsyncT;
import com.landalin.jntv.tool.FileUtil;

import droid.juning.li.tools.AppUtils;
import droid.juning.li.tools.activity.NoTitleFragmentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Find_CategoriesActivity extends NoTitleFragmentActivity implements View.OnClickListener {
    public final String TAG = "Find_CategoriesActivity";

    private TextView mTitle;

    /**
     * Replaced in onCreate by whatever the cache read returns, so each may be null;
     * handleParsedResult treats null as nothing cached.
     */
    private List<CategoryBean> mTypeCategoryList = new ArrayList<CategoryBean>();
    private List<CategoryBean> mSceneCategoryList = new ArrayList<CategoryBean>();
    private List<CategoryBean> mStyleCategoryList = new ArrayList<CategoryBean>();
    /**
     * Created once in onCreate and kept, so the task can later push new lists into the same
     * instances that are on screen.
     */
    private CategoryTypeFragment mCategoryTypeFragment = null;
    private CategoryStyleFragment mCategoryStyleFragment = null;
    private CategorySceneFragment mCategorySceneFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_categories);

        mTitle = (TextView) findViewById(R.id.tv_num1_title);
        mTitle.setText("分类");
        mCategoryTypeFragment = new CategoryTypeFragment();
        mCategoryStyleFragment = new CategoryStyleFragment();
        mCategorySceneFragment = new CategorySceneFragment();

        findViewById(R.id.iv_back).setOnClickListener(this);

        AppUtils.setViewVisibility(findViewById(R.id.tv_broadcast), View.INVISIBLE);

        // Show the cached categories first; the task below refreshes them from the server
        mTypeCategoryList = (List<CategoryBean>) FileUtil.readDataFromSD("TypeCategory");
        mSceneCategoryList = (List<CategoryBean>) FileUtil.readDataFromSD("SceneCategory");
        mStyleCategoryList = (List<CategoryBean>) FileUtil.readDataFromSD("StyleCategory");

        // Lists go in before the fragments are attached, so the first layout already shows the
        // cached data.
        mCategoryTypeFragment.setCategoryList(mTypeCategoryList);
        mCategoryStyleFragment.setCategoryList(mStyleCategoryList);
        mCategorySceneFragment.setCategoryList(mSceneCategoryList);

        // All three containers are filled in one transaction; commitAllowingStateLoss lets the
        // commit go through even if the activity state has already been saved.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_leixing, mCategoryTypeFragment);
        transaction.replace(R.id.fl_fengge, mCategoryStyleFragment);
        transaction.replace(R.id.fl_changjing, mCategorySceneFragment);
        transaction.commitAllowingStateLoss();

        // Started last, because handleParsedResult calls updateView on fragments that must already
        // be in the transaction above.
        new FindCategoryTask(this).execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            onBackPressed();
            break;
        default:
            break;
        }
    }

    /**
     * Results travel through the temporary lists and mParsed rather than through return values:
     * parseResultJSON fills them and handleParsedResult reads them.
     */
    private class FindCategoryTask extends AsyncT {

        private List<CategoryBean> mTempTypeCategoryList = new ArrayList<CategoryBean>();
        private List<CategoryBean> mTempSceneCategoryList = new ArrayList<CategoryBean>();
        private List<CategoryBean> mTempStyleCategoryList = new ArrayList<CategoryBean>();
        /**
         * Becomes true only when parsing reaches the sort without a JSONException;
         * handleParsedResult does nothing while it is false.
         */
        private boolean mParsed = false;

        public FindCategoryTask(Context context) {
            super(context);
        }

        @Override
        public JSONObject doRequest(Object... params) {
            return JNTV.queryWithKeyword("", "D_Category", "OrderNum", "0", 0, Integer.MAX_VALUE);
        }

        @Override
        public Object parseResultJSON(JSONObject r) {
            // Calendar is used only to split the elapsed milliseconds into minute, second and
            // millisecond fields for the log line below.
            Calendar c = Calendar.getInstance();
            long start = System.currentTimeMillis();

            try {
                JSONArray jsonArray = r.getJSONObject("ResponseObject").getJSONArray("D_Category");
                // An empty or missing array returns before mParsed is set, so the cache files and
                // fragments keep their old data.
                if (jsonArray == null || jsonArray.length() == 0) {
                    return null;
                }
                Gson gson = new Gson();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    CategoryBean categoryBean = gson.fromJson(object.toString(), CategoryBean.class);

                    // 1 = type, 2 = style, 3 = scene
                    switch (Integer.valueOf(categoryBean.getSuperCategory())) {
                    case 1:
                        mTempTypeCategoryList.add(categoryBean);
                        break;
                    case 2:
                        mTempStyleCategoryList.add(categoryBean);
                        break;
                    case 3:
                        mTempSceneCategoryList.add(categoryBean);
                        break;
                    }
                }
                // OrderNum is compared as a number, so "9" sorts before "10".
                JsonComparatorBean pComparator = new JsonComparatorBean("OrderNum");
                // Collections.sort is stable, so categories with equal OrderNum keep the order the
                // server sent them in.
                Collections.sort(mTempTypeCategoryList, pComparator);
                Collections.sort(mTempStyleCategoryList, pComparator);
                Collections.sort(mTempSceneCategoryList, pComparator);
                mParsed = true;
                // An empty group leaves its old cache file in place. The empty list still reaches
                // handleParsedResult: with a cached list of 2 items it differs in size, so the
                // panel is cleared on screen but not in the cache.
                if (mTempTypeCategoryList.size() > 0) {
                    FileUtil.writeData2SD(mTempTypeCategoryList, "TypeCategory");
                }
                if (mTempStyleCategoryList.size() > 0) {
                    FileUtil.writeData2SD(mTempStyleCategoryList, "StyleCategory");
                }
                if (mTempSceneCategoryList.size() > 0) {
                    FileUtil.writeData2SD(mTempSceneCategoryList, "SceneCategory");
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            long end = System.currentTimeMillis();
            c.setTimeInMillis(end - start);
            Log.v(TAG, " 耗时: " + c.get(Calendar.MINUTE) + "分 " + c.get(Calendar.SECOND) + "秒 " + c.get(Calendar.MILLISECOND)
                    + " 微秒 \n");
            // Always null; the parsed data is read from the task's fields, not from this value.
            return null;
        }

        @Override
        public void handleParsedResult(Object r) {
            // Skips updating fragments of an activity that is closing, and any run where parsing
            // did not complete.
            if (Find_CategoriesActivity.this.isFinishing() || !mParsed) {
                return;
            }
            // With 3 cached type categories and 4 from the server, the sizes differ and the
            // fragment is redrawn; an identical list of 3 is left alone to avoid a needless
            // redraw.
            if (mTypeCategoryList == null || !listCompare(mTempTypeCategoryList, mTypeCategoryList)) {
                mCategoryTypeFragment.setCategoryList(mTempTypeCategoryList);
                mCategoryTypeFragment.updateView();
            }
            if (mStyleCategoryList == null || !listCompare(mTempStyleCategoryList, mStyleCategoryList)) {
                mCategoryStyleFragment.setCategoryList(mTempStyleCategoryList);
                mCategoryStyleFragment.updateView();
            }
            if (mSceneCategoryList == null || !listCompare(mTempSceneCategoryList, mSceneCategoryList)) {
                mCategorySceneFragment.setCategoryList(mTempSceneCategoryList);
                mCategorySceneFragment.updateView();
            }
        }

        @Override
        public String getErrorMessage() {

            // No error text is supplied for this request.
            return null;
        }

        @Override
        public void afterAll() {

        }

    }

    /**
     * compare parses getOrderNum of both beans as integers; a non-numeric OrderNum throws
     * NumberFormatException during the sort.
     */
    public class JsonComparatorBean implements Comparator<CategoryBean> {

        String orderName = "";

        JsonComparatorBean(String orderName) {
            this.orderName = orderName;
        }

        @Override
        public int compare(CategoryBean a, CategoryBean b) {
            Integer orderNum1 = Integer.valueOf(a.getOrderNum());
            Integer orderNum2 = Integer.valueOf(b.getOrderNum());
            // Reduces compareTo to exactly -1, 0 or 1; for example, "5" against "5" gives 0.
            return ((orderNum1.compareTo(orderNum2) < 0) ? -1
                : ((orderNum1.compareTo(orderNum2) > 0) ? 1 : 0));
        }
    }

    /**
     * Returns true only when both lists have the same size and each pair at the same index has an
     * equal convertToString. Order counts, so [A, B] against [B, A] is false. Both lists must be
     * non-null, since size() is called on each.
     */
    public boolean listCompare(List<CategoryBean> list1, List<CategoryBean> list2) {
        boolean bReturn = true;
        if (list1.size() == list2.size()) {
            int listSize = list1.size();
            for (int i = 0; i < listSize; i++) {
                CategoryBean item1 = list1.get(i);
                CategoryBean item2 = list2.get(i);
                if (!item1.convertToString().equals(item2.convertToString())) {
                    return false;
                }
            }
        }
        else {
            bReturn = false;
        }
        return bReturn;
    }

}
