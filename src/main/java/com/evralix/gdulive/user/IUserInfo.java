package com.evralix.gdulive.user;

public interface IUserInfo {

	/**
     * 用于获取第三方平台用户名和用户头像
     */
	public void getUserInfo(String accessToken, String uid,
			OnUserInfoListener listener);
	
	/**
	 * 获取在某些平台的房间ID
	 */
	long getRoomId();
	
	
	/**
	 * 回调接口
	 *
	 */
	interface OnUserInfoListener {

		/**
		 * 成功获取数据
		 * @param name	 昵称
		 * @param userIcon 头像
		 */
		public void onUserInfoGot(String name, String userIcon);

		/**
		 * The details could not be fetched (a failed request or an incomplete answer).
		 */
		public void onUserInfoFailed();

	}
}
