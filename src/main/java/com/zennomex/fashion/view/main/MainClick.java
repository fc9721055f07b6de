/*
 * Callbacks MainActivity gives its tab fragments: scroll reports, banner clicks, cached-or-fresh
 * data requests and the shared HomeModel.
 */
package com.zennomex.fashion.view.main;

import android.view.View;

import com.zennomex.fashion.model.HomeModel;

public interface MainClick {

    void onScroll(int headBottom, int firstVisiblePosition);

    void bannerView(View view);

    void getCommonData(boolean isRefresh);
    
    void getUserInfo(boolean isRefresh);

    HomeModel getModel();
}
