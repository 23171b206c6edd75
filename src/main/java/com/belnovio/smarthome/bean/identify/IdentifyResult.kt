/*
 * Result of identify, grouping gateways, profile, membership and banners; only member_info may be
 * null.
 */
package com.belnovio.smarthome.bean.identify

/**
 * identify 的返回：用户的网关、用户资料、会员信息和首页横幅
 */
class IdentifyResult {
    var gw_info: List<GwInfoBean> = arrayListOf()
    var user_info: UserInfoBean = UserInfoBean()
    var member_info: MemberInfoBean? = null
    var banner: List<BannerBean> = arrayListOf()

    /**
     * Each gateway is identified by its sn alone.
     */
    class GwInfoBean {
        var sn: String = ""
    }

    class UserInfoBean {
        var pic: String = ""
        var user_name: String = ""
    }

    class MemberInfoBean {
        var levename: String = ""
        var promotion_name: String = ""
        /**
         * Points are strings defaulting to "0", so they need parsing before any numeric
         * comparison.
         */
        var points: String = "0"
        var max_points: String = "0"
        var min_points: String = "0"
    }

    class BannerBean {
        var pic: String = ""
        var url: String = ""
    }
}
