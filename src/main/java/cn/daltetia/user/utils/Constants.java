/*
 * Holds app-wide settings and string keys: the debug and service switches, identifiers, the
 * preference file and key names used by PrefHelper, the message codes MediaPlayerUtil sends to its
 * caller's Handler, relative request paths and complete web page addresses.
 */
package cn.daltetia.user.utils;

public class Constants {
	/**
	 * Not final, so LogHelper reads its current value on each call; switching it at run time turns
	 * debug, warn, error and verbose logging on or off, while info logging ignores it.
	 */
	public static boolean 				DEBUG 						= false;

	public static boolean 				SERVICE 					= false;
	
	/** 应用全局包名 */
	public static final String 			APPLICATION_PACKAGE_NAME 	= "com.garlero.xchell.user";
	
	/** 微信公众号平台标识 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	/**
	 * LogHelper passes this tag to android Log for every message and puts the caller's own tag in
	 * brackets inside the message text.
	 */
	public final static String TAG = "YYCProject";
	
	/**
	 * Keys in the one private preference file PREF_NAME; PrefHelper reads the string keys it
	 * handles with an empty default and IS_FIRST_INTO with a default of true.
	 */
	public static final class PreferencesName{
		
		/** Preference文件名称 */
		public static final String PREF_NAME 			= "yyc_user_project";
		
		/** 用于保存用户ID */
		public static final String USER_ID 				= "userId";
		
		/** 用于保存用户手机 */
		public static final String USER_PHONE 			= "userPhone";
		
		/** 用于保存用户验证码 */
		public static final String USER_CODE 			= "userCode";
		
		/** 用于保存用户会话信息 */
		public static final String USER_SESSION 		= "userSession";
		
		/** 用于保存程序是否第一次打开的标识 */
		public static final String IS_FIRST_INTO		= "isFirstInto";
		
		/** 用于保存个推标识*/
		public static final String USER_CLIENTID		= "userClientid";
		
		/** 用于保存用户是否是第一次下单的标识 */
		public static final String IS_FIRST_INDENT		= "isFirstIndent";
	}
	
	/**
	 * Values for Message.what that MediaPlayerUtil sends; with CURTIME and ALLTIME, arg1 carries
	 * milliseconds taken from the player, and with COMPLETE it is zero.
	 */
	public static final class SPEAK_MESSAGE_CONSTANT {
		/** 准备语音播放信息 */
		public static final int PREPARE_CONSTANT		= 1;
		/** 即时更新语音播放信息 */
		public static final int CURTIME_CONSTANT 		= 2;
		/** 总时长语音信息 */
		public static final int ALLTIME_CONSTANT 		= 3;
		/** 语音播放完成信息 */
		public static final int COMPLETE_CONSTANT 		= 4;
	}
	
	/**
	 * Request paths with no host; the part before the slash groups them by server module
	 * (consumer, indent, dict, rule, marketing, washCard), which does not always match the section
	 * comments above them.
	 */
	public static final class RequestMethos {
		/**
		 * consumer相关URL地址
		 */
		/** 消费者登陆 */
		public static final String CONSUMER_LOGIN = "consumer/login";
		/** 消费者登出 */
		public static final String CONSUMER_LOGOUT = "consumer/logout";
		/** 用户设置个推CID、终端类型 */
		public static final String CONSUMER_SETCLIENTID = "consumer/setClientId";
		/** 发送语音验证码 */
		public static final String CONSUMER_SENDSOUNDVERIFYCODE = "consumer/sendSoundVerifyCode";
		/** 发送短信验证码 */
		public static final String CONSUMER_VERIFYCODE = "consumer/verifyCode";
		/** 消费者添加车辆 */
		public static final String CONSUMER_CARADD = "consumer/carAdd";
		/** 消费者删除车辆 */
		public static final String CONSUMER_CARDELETE = "consumer/carDelete";
		/** 消费者车辆列表 */
		public static final String CONSUMER_CARLIST = "consumer/carList";
		/** 消费者设置默认车辆 */
		public static final String CONSUMER_SETDEFAULTCAR = "consumer/setDefaultCar";
		/** 消费者添加地址 */
		public static final String CONSUMER_ADDRESSADD = "consumer/addressAdd";
		/** 消费者删除地址 */
		public static final String CONSUMER_ADDRESSDELETE =  "consumer/addressDelete";
		/** 消费者地址列表 */
		public static final String consumer_addressList = "consumer/addressList";
		/** 消费者设置默认地址 */
		public static final String CONSUMER_SETDEFAULTADDRESS = "consumer/setDefaultAddress";
		/** 获取消费者最新版本应用 */
		public static final String CONSUMER_LASTAPPPACKET = "consumer/lastAppPacket";
		/** 消费者我的优惠劵 */
		public static final String CONSUMER_COUPONOBTAINLIST = "consumer/couponObtainList";
		/** 消费者收到的红包 */
		public static final String CONSUMER_REDPACKETOBTAINLIST = "consumer/redpacketObtainList";
		/** 消费者使用的红包  */
		public static final String CONSUMER_REDPACKETCONSUMELIST = "consumer/redpacketConsumeList";
		/**
		 * indent相关URL地址
		 */
		/** 待办订单   */
		public static final String INDENT_CONSUMERTODO =  "indent/consumerTodo";
		/** 历史订单    */
		public static final String INDENT_CONSUMERHISTORY =  "indent/consumerHistory";
		/** 我要洗车   */
		public static final String INDENT_CONSUMERADD =  "indent/consumerAdd";
		/** 订单详情   */
		public static final String INDENT_DETAIL =  "indent/detail";
		/** 取消订单   */
		public static final String INDENT_CANCLE =  "indent/cancel";
		/** 获取订单中部门的预约信息   */
		public static final String DICT_DEPTBESPEAKTIMELIST =  "dict/deptBespeakTimeList";
		/** 获取车辆类型   */
		public static final String DICT_CARCATEGORY =  "dict/carCategory";
		/** 获取订单中部门列表   */
		public static final String DICT_DEPTLIST =  "dict/deptList";
		/** 在线支付   */
		public static final String INDENT_ONLINEPAY =  "indent/onlinePay";
		/** 评价订单   */
		public static final String INDENT_SETPRAISE =  "indent/setPraise";
		/** 获取订单评价   */
		public static final String INDENT_GETPRAISE =  "indent/getPraise";
		/** 建议投诉改善   */
		public static final String INDENT_SETIMPROVEMENT = "indent/setImprovement";
		/** 获取订单建议投诉改善   */
		public static final String INDENT_GETIMPROVEMENT = "indent/getImprovement";
		/**
		 * dict相关URL地址
		 */
		
		/** 获取系统定义的建议、投诉、改善   */
		public static final String DICT_INDENTIDEATYPELIST = "dict/indentIdeaTypeList";
		/**
		 * rule相关URL地址
		 */
		/** 获取区域规则    */
		public static final String DICT_NEIGHBORHOODLIST =  "dict/neighborhoodList";
		/**
		 * Search form of the neighborhood list, under the same dict prefix as
		 * DICT_NEIGHBORHOODLIST.
		 */
		public static final String DICT_NEIGHBORHOODSEARCHLIST =  "dict/neighborhoodSearchList";
		/**
		 * The only path here under the rule prefix.
		 */
		public static final String RULE_CARLIMITBYCARNUM =  "rule/carLimitByCarNum";
		/**
		 * marketing相关URL地址
		 */
		/** 获取消费者广告列表   */
		public static final String MARKETING_CONSUMERADLIST = "marketing/consumerAdList";
		
		/**
		 * 洗车卡
		 */
		public static final String WASHCARD_CARDPROJECTLIST = "washCard/cardProjectList";
		/**
		 * Wash-card paths for the user's cards, their consumption history, activation and online
		 * payment; washCard/onlinePay differs from indent/onlinePay only in its module prefix.
		 */
		public static final String WASHCARD_MYCARDLIST = "washCard/myCardList";
		public static final String WASHCARD_CONSUMEHISTORY = "washCard/consumeHistory";
		public static final String WASHCARD_ACTIVECARD = "washCard/activeCard";
		public static final String WASHCARD_ONLINEPAY = "washCard/onlinePay";
		
	}
	/**
	 * Unlike RequestMethos, these are complete addresses with scheme and host, so they need no
	 * base.
	 */
	public static final class RequestUrls{
		/**
		 * 洗车流程链接
		 */
		public static final String SERVICE_AGREEMENT = "http://o2o.carwash.example/xChe-Terminal/consumer/serviceProtocol";
		/**
		 * The v query parameter is part of the fixed string, so changing it means editing this
		 * constant.
		 */
		public static final String SERVICE_INTRODUCE = "http://o2o.carwash.example/yycwx/apphtml/fwjs.html?v=0520";
		public static final String USER_GUIDE = "http://carwash.example/apphtml/shuoming.html";
		public static final String RESTRICTIONS_WASHING_INSTRUCTIONS = "http://carwash.example/apphtml/xianxing.html";

		/**
		 * Three of these addresses share one community path: two differ only in the /t/ suffix,
		 * and BASK_INSINGLE_EVALUATION is the bare community path.
		 */
		public static final String BASK_BEAUTIFUL_CAR = "http://m.wsq.qq.com/COMMUNITY_ID/t/104";
		public static final String BASK_INSINGLE_EVALUATION = "http://m.wsq.qq.com/COMMUNITY_ID";
		public static final String PAI_PAI = "http://m.wsq.qq.com/COMMUNITY_ID/t/105";
		public static final String BARGAIN_PRICE = "http://carwash.example/apphtml/huodong.html";
		
		/** 洗车卡介绍 */
		public static final String CARD_INTRODUCED = "http://www.carwash.example/apphtml/xckjs.html";
		
	}
}
