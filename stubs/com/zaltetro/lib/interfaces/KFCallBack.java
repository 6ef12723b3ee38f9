// Stand-in for the customer-service (KF) SDK, which no registry serves: written from the app's callers.
package com.zaltetro.lib.interfaces;

/**
 * 聊天界面上的点击回调。
 */
public interface KFCallBack {

    void OnChatActivityTopRightButtonClicked();

    void OnECGoodsTitleDetailClicked(String goodsTitle);

    void OnECGoodsPriceClicked(String goodsPrice);

    void OnECGoodsImageViewClicked(String goodsImageUrl);
}
