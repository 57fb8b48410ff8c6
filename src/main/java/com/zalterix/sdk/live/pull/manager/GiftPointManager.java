/*
 * Singleton that tallies send results for the currently selected gift so that a combo's count can
 * be corrected. setGiftId selects a gift and zeroes both tallies, and results for other gifts are
 * ignored.
 */
package com.zalterix.sdk.live.pull.manager;

import com.zalterix.sdk.live.chat.model.GiftModel;

/**
 * 计算连击送出多少个礼物时的辅助类
 */


public class GiftPointManager {

    private int successCount;
    private int failCount;
    private String currentGiftId;

    private GiftPointManager() {

    }

    public static GiftPointManager getInstance() {
        return HOLDER.INSTANCE;
    }

    private static class HOLDER {
        private static final GiftPointManager INSTANCE = new GiftPointManager();
    }


    public void addSuccessMessage(GiftModel giftModel) {
        // Results whose pid differs, including any that arrive while no gift is selected, are not
        // counted.
        if (giftModel.getPid().equals(currentGiftId)) {
            successCount++;
        }
    }

    public void addErrorMessage(GiftModel giftModel) {
        if (giftModel.getPid().equals(currentGiftId)) {
            failCount++;
        }
    }


    /**
     * Example: a total of 10 with 6 successes and 4 failures, all results in, gives 6; with 5
     * successes, 2 failures and three still pending, it gives 10 - 2 = 8. A different gift id
     * returns the total unchanged, and giftId must be non-null.
     */
    public int getRealCount(String giftId, int totalCount) {
        boolean isSameGift = checkGift(giftId);
        if (isSameGift) {
            if (totalCount == successCount + failCount) {
                totalCount = successCount;
            } else {
                totalCount = totalCount - failCount;
            }
        }
        return totalCount;
    }

    private boolean checkGift(String giftId) {
        return giftId.equals(currentGiftId);
    }


    public void setGiftId(String giftId) {
        this.currentGiftId = giftId;
        //清除点击礼物时之前的数量
        this.successCount = 0;
        this.failCount = 0;
    }

    public void clear() {
        successCount = 0;
        failCount = 0;
        currentGiftId = null;
    }
}
