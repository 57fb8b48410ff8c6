/*
 * Bean holding one page of live-room details together with its paging info, filled through plain
 * setters and read through getters.
 */
package com.zalterix.sdk.live.pull.bean.jsonBean;

import com.zalterix.sdk.live.pull.bean.LiveRoomDetail;
import com.zalterix.sdk.live.pull.bean.PageInfo;

import java.util.List;

/**
 * 过滤列表的数据结构
 */
public class LiveSession {
    /**
     * Room entries for this page; null until set.
     */
    List<LiveRoomDetail> datas;
    PageInfo paging;

    public List<LiveRoomDetail> getDatas() {
        return datas;
    }

    public void setDatas(List<LiveRoomDetail> datas) {
        this.datas = datas;
    }

    public PageInfo getPaging() {
        return paging;
    }

    public void setPaging(PageInfo paging) {
        this.paging = paging;
    }
}
