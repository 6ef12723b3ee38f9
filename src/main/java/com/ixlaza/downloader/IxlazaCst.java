/*
 * Central table of server hosts, endpoint paths, result codes, image limits and shared flags for
 * the downloader client, all held as static members. Full URLs are built by string concatenation
 * when the class or nested class holding them is first initialized: GetData, QA and APP append
 * query strings to SERVICE_FORMAL or WEB_URL, UCenter and User append paths to SERVICE, and
 * ALLALIO appends to WEB_PAGE_HOST. The many bare paths such as "/post/like_post" carry no host of
 * their own. Because most hosts are non-final, a built URL reflects the host value at the moment
 * its class was initialized, not later reassignments.
 */
package com.ixlaza.downloader;

public class IxlazaCst {

    /**
     * The test and stable sandbox hosts differ only in the second label; SERVICE at the bottom of
     * this group picks one of them.
     */
    public static String SERVICE_LY_TEST = "http://api.sandbox.test.partner.example";
    public static String SERVICE_LY_STABLE = "http://api.sandbox.stable.partner.example";
    public static String SERVICE_S = "http://account.partner.example";

    public static String SERVICE_FORMAL = "http://test.game.example/cms/index.php?";
    public static String WEB_URL = "http://api.downloader.example";
    /**
     * Also ends with '?', ready for a query string to be appended.
     */
    public static String CONCEPT_S = "http://mall.jctest.partner.example?";

    public static String HOST = "http://api.bbs.downloader.example";
    public static String HOSTFACE = "http://face.tribe.example";
    public static String HOSTFILEUP = "http://upload.test.tribe.example";
    public static String HOSTLITEWEB = "http://web.tribe.example";
    public static String HOSTWEB = "http://web.tribe.example";

    public static String USER_HEAD="http://account.partner-web.example/uc/avatar.php?";
    /**
     * Copies the test sandbox host at class initialization; reassigning SERVICE_LY_TEST later does
     * not change SERVICE, and reassigning SERVICE only affects URLs built after that point.
     */
    public static String SERVICE = SERVICE_LY_TEST;

    /**
     * The four download result codes are the distinct values 1 to 4 (unknown size 1, no response
     * 2, connection 3, download failure 4), declared out of numeric order.
     */
    public static final int CONNECTION_TOURL_FILE = 3;

    public static final int FILE_DOWNLOAD_FAIL = 4;

    public static final int UNKOWN_FILE_SIZE = 1;

    public static final int SERVER_NO_RESPONSE = 2;

    public static final String CLIENT_ID = "YOUR_CLIENT_ID";

    //注册code
    public static final String URL_REGISTER_CODE="/register";
    //验证码code
    public static final String URL_CAPTCHA="/util/qrcode";
    public static final String SIGNRECORD = "/user/login_info";
    public static final String LOGIN_STATUS = "/user/login_status";


    /**
     * Kept as the String "2" rather than an int, so it must be compared with a string value, not a
     * number.
     */
    public static final String KEY_USER_FORBID = "2";

    public static final String ACTION_SIGN = "SIGN";
    public static final String ACTION_REFRESH = "REFRESH";
    /**
     * Non-final, so any code can change this shared limit at runtime.
     */
    public static int LIMIT_SIZE = 10;
    //是否是夜间模式
    public static boolean isNightMode =false;
    /**
     * Process-wide mutable flags shared through static state: firstSigin starts false and
     * isHomeFirst starts true.
     */
    public static boolean firstSigin=false;

    public static boolean isHomeFirst = true;

    /**
     * Version is final but not a compile-time constant, because SERVICE_FORMAL is non-final, so it
     * is computed when APP is first initialized.
     */
    public static class APP {
        //检查版本升级
        public final static String Version = SERVICE_FORMAL + "m=package&c=index&a=version";
    }


    //获取资讯信息
    public static class GetData {

        public static String LOGIN = SERVICE_FORMAL + "m=user&c=index&a=login";
        public static String NEWS = SERVICE_FORMAL + "m=article&c=index&a=init";
        public static String PACKAGE_DATA = SERVICE_FORMAL + "m=package&c=index&a=init";
        //搜索结果
        public static String SEARCH = SERVICE_FORMAL + "m=article&c=index&a=search";
        //获取公告
        public static String NOTICE = SERVICE_FORMAL + "m=notice&c=index&a=init";
        //获取游戏详情
        public static String GAME_DETAIL = SERVICE_FORMAL + "m=package&c=index&a=show";
        //下载次数
        public static String D_COUNT = SERVICE_FORMAL + "m=package&c=index&a=downloadCount";
    }

    //反馈
    public static class QA {
        //图片上传
        public static String pic_upload = SERVICE_FORMAL + "m=attachment&c=feedback&a=upload";
        //反馈内容提交
        public static String feedback = SERVICE_FORMAL + "m=feedback&c=index&a=add";
        //关于页面
        public static String about_ixlaza = WEB_URL + "/index.php?m=content&c=index&a=show&catid=18&id=1";

    }
    //常见问题
    public static final String exceptions = "http://api.downloader.example/index.php?m=content&c=index&a=show&catid=18&id=6";

    /**
     * Every URL here is derived from SERVICE when UCenter is first initialized, so SERVICE must
     * hold the wanted host before any UCenter field is read.
     */
    public static class UCenter {
        //修改用户信息
        public static String UCenter = SERVICE + "/V201601/profile";
        /**
         * The simple name UCenter resolves to the field above, not the class, since a variable
         * takes precedence; with the test host this gives SERVICE +
         * "/V201601/profile/setNickname".
         */
        public static String nickname_change = UCenter+"/setNickname";
        public static String pwd_change = UCenter+"/setPassword";
        public static String account_change = UCenter+"/setUsername";
        /**
         * These two password-reset URLs bypass the profile prefix and go directly under SERVICE
         * with an "/api/user" path.
         */
        public static String pwd_sms_send = SERVICE + "/api/user/send_repass_sms_code";
        public static String pwd_forget = SERVICE + "/api/user/repass";
        public static String bound_sms_send = SERVICE+"/V201601/sms/bind";
        public static String bound_phone = UCenter + "/bindPhone";
        public static String unbound_sms_send = SERVICE+"/V201601/sms/unbind";
        public static String unbound_phone = UCenter+"/unbindPhone";
    }

    //登录账号
    public static class User {
        /**
         * Api and Oauth are declared further down in the outer class, but User is initialized only
         * after the outer class is, so both are already set; the result is SERVICE +
         * "/Api/Oauth/sms_code_send".
         */
        public static String sms_code = SERVICE + Api + Oauth + "/sms_code_send";
        public static String sms_codeNew = SERVICE + "/V201601/Sms/register";
        //注册账号
        public static String register = SERVICE + Api + Oauth + "/register";
        public static String registerUserNew = SERVICE + "/V201601/Register/user";
        public static String registerPhoneNew = SERVICE + "/V201601/Register/phone";
        public static String login_getCode = SERVICE + Api + Oauth + "/quickLogin";
        /**
         * Unlike sms_code and register, this omits Api, giving SERVICE + "/Oauth/User/me".
         */
        public static String login_ly = SERVICE + Oauth + "/User/me";
        public static String access_detail = SERVICE+Oauth+"/User/detail";
        /**
         * Final, yet evaluated at User initialization from the non-final SERVICE, so it is not
         * inlined as a constant.
         */
        public static final String PAY_ORDER = SERVICE+"/V201601/Order/game";
    }

    /**
     * Private, but still readable by the nested User class, which is how it reaches the User URLs.
     */
    private static String Oauth = "/Oauth";

    private static String Api = "/Api";

    public static class ALLALIO{
        public static final String USER_CENTER = WEB_PAGE_HOST+"/app/user";
        //分享
        public static final String SHARE_GAME = WEB_PAGE_HOST+"/app/public/share";
        //设置二级密码
        public static final String SET_PAY_PWD = WEB_PAGE_HOST+"/app/user/setPin";
       /**
        * A literal absolute URL, so it does not follow changes to WEB_PAGE_HOST like its
        * neighbours do.
        */
       public static final String User_BBS = "http://bbs.partner-web.example";
        //动态
        public static final String USER_NEWS = WEB_PAGE_HOST + "/App/news/index";
        //活动
        public static final String USER_ACTIVE = WEB_PAGE_HOST + "/App/news/active";
        //礼包
        public static final String USER_GIFT = WEB_PAGE_HOST+"/app/gifts";
        //帮助
        public static final String USER_HELP = WEB_PAGE_HOST+"/app/faq";
     }


    /**
     * The fully qualified name is the same field as plain SERVICE; it is read during outer-class
     * initialization after SERVICE is set, so the channel id must be appended by the caller.
     */
    public static String NOTIFY_URL = com.ixlaza.downloader.IxlazaCst.SERVICE + "/V201601/Public/notify/channel/";

    public static final String HORN = "/horn/horn_ad_newest";

    public static final String ID_SHOP_PRODUCT = "SHOP_PRODUCT";
    /**
     * Width caps rise in steps 480, 560, 640, with 800 as the absolute limit for both width and
     * height.
     */
    public static final int IMG_WIDTH_SMALL = 480; // 小图的最大宽度(像素)
    public static final int IMG_WIDTH_NORMAL = 560; // 正常模式的最大宽度(像素)
    public static final int IMG_WIDTH_LARGE = 640; // 大图的最大宽度(像素)
    public static final int IMG_MAX_WIDTH = 800; // 图片的最大宽度(像素)
    public static final int IMG_MAX_HEIGHT = 800; // 图片的最大高度(像素)
    public static final int IMG_quality = 85; // 图片的文件质量(JPEG 85百分比)

    //点赞
    public static final String urlLikePost = "/post/like_post";
    //取消点赞
    public static final String urlUnLikePost = "/post/unlike_post";
    /**
     * Like the other url* fields, only a path; no host is attached here.
     */
    public static final String urlReply = "/post/reply";
    public static final String urlReward = "/coin/reward_post";
    public static final String urlReplied = "/post/replied";

    /**
     * Request codes 300 to 306 and 310 are distinct; CODE_REFRESH_LIST_RESPONSE is exactly 100
     * above CODE_REFRESH_LIST.
     */
    public static final int CODE_REFRESH_PAGE = 300;
    public static final int CODE_START_TOPIC = 301;
    public static final int CODE_REFRESH_PRAISE = 302;
    public static final int CODE_ACTIVATE_ACCOUNT = 303;
    public static final int CODE_REFRESH_FLOOR = 304;
    public static final int CODE_DELETE_TOPIC = 305;
    public static final int CODE_STICK_TOPIC = 306;
    public static final int CODE_REFRESH_LIST = 310;
    public static final int CODE_REFRESH_LIST_RESPONSE = 410;


    /**
     * Paths in this block are relative to whichever host the caller combines them with.
     */
    public static final String urlGoods = "/goods";
    //商店
    public static final String urlMall = "/mall";
    //商店新
    public static final String urlMallNew = "/apppage/mall";
    public static final String urlUpload = "/storage/upload";
    public static final String urlGroupCreate = "/topic/create";
    public static final String urlGroupEdit = "/group/edit";
    public static final String urlGroupInfo = "/group/info";
    public static final String urlImP2pReceive = "/im/p2p_receive";
    public static final String urlImP2pRecentReceive = "/im/p2p_recent_receive";
    /*获取分类接口*/
    public static final String urlCategory = "/group/category";

    public static final String urlTopicGcedit = "/topic/edit";


    //话题
    public static final String urlLike = "/topic/like";
    /**
     * Topic actions come in paired paths, like/unlike and favor/unfavor, under the "/topic"
     * prefix.
     */
    public static final String urlUnLike = "/topic/unlike";
    public static final String urlTopicLikes = "/topic/liked_users";
    public static final String urlTopicFavor = "/topic/favor";
    public static final String urlTopicUnFavor = "/topic/unfavor";
    public static final String urlTopicInfo = "/topic/info";
    public static final String urlTopicEssence = "/topic/set_essence";
    public static final String urlTopicHidden = "/topic/hidden";
    //话题列表接口
    public static final String urlGroupTopic = "/group/topics";
    public static final String urlTopicCreated = "/topic/created";
    public static final String urlTopicFavored = "/topic/favored";
    public static final String urlPosts = "/apppage/topic_posts";
    public static final String urlRecommend = "/recommend/list";
    public static final String urlTopicRecommend = "/recommend/add";
    public static final String urlDeleteTopic = "/topic/delete";

    /**
     * 收藏楼层
     */
    public static final String urlEditFavorFloor = "/topic/edit_favor_floor";
    public static final String urlMoveTopic = "/topic/move";
    //个人中心
    public static final String urlUserInfo = "/user/info";
    /**
     * urlUserEdit and urlEdit hold the same path, so either name reaches the same endpoint.
     */
    public static final String urlUserEdit = "/user/edit";
    public static final String urlEdit = "/user/edit";
    public static final String userTasks = "/user/user_tasks";
    public static final String urlStarTopics = "/star/topics";
    public static final String urlStarInfo = "/star/info";
    public static final String urlStarFavor = "/star/favor";
    public static final String urlStarUnFavor = "/star/unfavor";
    /*投稿*/
    public static final String urlWork = "/star/works";
    /*粉丝*/
    public static final String urlFollowers = "/user/followers";
    /*关注*/
    public static final String urlFollowings = "/user/followings";
    /*消息接口*/
    public static final String urlMessage = "/message/list";

    public static final String urlFollow = "/user/follow";
    public static final String urlUnFollow = "/user/unfollow";
    public static final String urlComputeDetails = "/compute_details";
    public static final String urlNewest = "/apppkg/newest";
    public static final String urlFace = "/face/recognize_star";
    public static final String urlResultScore = "/face/score_star_recognize";
    /*举报接口*/
    public static final String urlReport = "/report/report";
    public static final String urlDelete = "/post/delete";
    public static final String urlMute = "/user/mute";
    public static final String urlHonor = "/user/honor";
    public static final String urlDeleteMessage = "/message/delete";

    public static final String urlClearMessage = "/message/clear";
    //用户反馈接口
    public static final String urlFeedback = "/feedback/submit";
    public static final String urlPhotos = "/star/photos";

    public static final String urlClearStatus = "/message/set_status";
    public static final String urlSearch = "/search";

    public static final String urlBlack="/im/imshield_create";
    public static final String urlUnBlack="/im/imshield_delete";



    /**
     * In decimal these are 401, 402 and 419, which do not collide with the 300-range or 410 codes
     * above.
     */
    public static final int REQ_BLOCK=0x191;
    public static final int REP_BLOCK_OK=0x192;

    public static final int REQ_LETTER_SEND=0x1A3;



    public static final String SENDMSG = "/user/private_send_msg";
    public static final String PRIVATEMSG = "/user/privatemsg";
    public static final String PRIVATEMSGLIST = "/user/privatemsglist";
    /**
     * Same path as urlReport, so goods reports and general reports reach one endpoint.
     */
    public static final String URL_GOOD_REPORT = "/report/report";

    public static final String KEY_BLOCK_DATA="photoInfo";
    public static final String urlPostReward = "/coin/post_rewards";
    /**
     * 8888 sits well apart from the other request codes, so it cannot be confused with them.
     */
    public static final int PAY_RESULT = 8888;

    //////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////// 商城RESTful接口//////////////////////////////////////////
    ////////////////////////////
    public static final String URL_GOOD_INFO = "/mall/good_info";

    /**
     * Shop endpoints all sit under "/mall", except URL_COIN_EXCHANGE, which lives under "/coin".
     */
    public static final String URL_GOOD_FAVOR = "/mall/favor_good";

    public static final String URL_GOOD_UNFAVOR = "/mall/unfavor_goods";

    public static final String URL_GOOD_COMMENTS = "/mall/good_comments";

    public static final String URL_GOOD_TOPICS = "/mall/good_topics";

    public static final String URL_COMMENT_GOOD = "/mall/comment_good";

    public static final String URL_ADDRESS_LIST = "/mall/address_list";

    public static final String URL_ADDRESS_CREATE = "/mall/address_create";

    public static final String URL_ADDRESS_DELETE = "/mall/address_delete";

    public static final String URL_ADDRESS_EDIT = "/mall/address_edit";

    public static final String URL_DEFAULT_ADDRESS = "/mall/default_address";

    public static final String URL_COUPON_LIST = "/mall/coupon_list";

    public static final String URL_COUPON_CASH = "/mall/coupon_cash";

    public static final String URL_PRE_ORDER = "/mall/pre_innner_order";

    public static final String URL_INNER_ORDER_CREATE = "/mall/inner_order_create";

    public static final String URL_ORDER_EDIT = "/mall/inner_order_edit";

    public static final String URL_ORDER_REFUND = "/mall/inner_order_ask_reject_good";

    public static final String URL_ORDER_REFUND_AMOUNT="/mall/order_refund_amount";

    public static final String URL_ORDER_CANCEL = "/mall/order_cancel";

    public static final String URL_COIN_EXCHANGE = "/coin/exchange_coupon";

    public static final String URL_MALL_CLOUD_INFO = "/mall/cloud_info";

    public static final String URL_MALL_MYCLOUDS = "/mall/my_clouds";

    public static final String URL_MALL_USER_CLOUDS = "/mall/user_clouds";

    public static final String URL_MALL_CHOOSE_CLOUDS = "/mall/choose_clouds";

    public static final String URL_MALL_MY_CLOUD_INFO= "/mall/my_cloud_info";

    public static final String URL_USER_CLOUD_CREATE = "/mall/user_cloud_create";

    /**
     * Read by ALLALIO when that class first initializes; assigning a new host after that point
     * leaves the ALLALIO URLs unchanged.
     */
    public static String WEB_PAGE_HOST = "http://account.partner-web.example";

    /**
     * Non-final, so it can be replaced at runtime like the hosts.
     */
    public static String APPID = "YOUR_APP_ID";

    /**
     * Held as a non-final static string, so any code can replace it before use.
     */
    public static String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFK2EP+e1cdAwhdCHfsjlRi3jg2CYZxBgccZw0B2Bq/alkPsJZC259G20A4bkX33V19zBe9xKruo13tDi309Z8dNKsfSjjcu1mp1BGHnct9GY+kqjaaVhe7OS04J5wjJEgywsy9+Von8XvynTLawSHghMSg9pUoQPxdOFd6zhp9QIDAQAB";

    /**
     * Has no leading slash, so it is a relative path that must be resolved against some base
     * directory.
     */
    public static String CACHE_PATH = "downloader/Cache";

    /**
     * The array reference is final but its nine elements (indexes 0 to 8) can still be
     * overwritten, since Java arrays stay mutable.
     */
    public static  final String[] arrayStrText=new String[]{"投石车正在城管拆迁大队兼职，需要出战请提前预约！",
            "巨人宝宝尿床了，火焰法师被紧急抽调去烤床单，稍后就来！ ",
            "龙骑士网购的坐垫在江西被烧，现在拒绝出战，我们正在网购新的坐垫！ ",
            "冰霜巨龙已经吃了100根冰棒，冰霜能量爆满，随时可以出战！",
            "牛头人因违规砍伐树木制作图腾被通缉，请看到者及时报警！",
            "“我这肉质想必也是顶级，绝对不输什么雪花、神户”出兵前牛头人和程序员吹起牛来。",
            "“选我！”“选我！”食尸鬼小狗们争先恐后，还以为战争是场游戏。",
            "“我圣骑士只为荣誉而战！我要是战死了帮我照顾好我七舅、三姨、大姑、二伯……”",
            "“不要着急不要着急！补个妆就出发！”女法师又抹起了胭红。"};
}
