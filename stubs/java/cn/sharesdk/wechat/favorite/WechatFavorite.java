/*
 * Stand-in for cn.sharesdk.wechat.favorite.WechatFavorite (a ShareSDK platform), which no
 * reachable registry serves. Only NAME, the platform name given to OnekeyShare.addHiddenPlatform.
 */
package cn.sharesdk.wechat.favorite;

public class WechatFavorite {

	public static final String NAME = WechatFavorite.class.getSimpleName();
}
