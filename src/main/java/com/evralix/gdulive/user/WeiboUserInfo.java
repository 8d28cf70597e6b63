/*
 * Looks up a Weibo user's screen name and avatar URL from the users/show endpoint via
 * GetSinaUserInfo, using the caller's token and uid.
 */
package com.evralix.gdulive.user;

import com.evralix.gduclient.handler.ActionHandler;
import com.evralix.gduclient.third.GetSinaUserInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboUserInfo implements IUserInfo {
	private static final String GET_USER_INFO = "https://api.weibo.com/2/users/show.json";

	@Override
	public void getUserInfo(String accessToken, String uid,
			final OnUserInfoListener listener) {
		new GetSinaUserInfo(GET_USER_INFO, accessToken, uid).execute(true,
				new ActionHandler.ActionAdapter() {

					@Override
					public void doActionResponse(int action,
							Serializable response) {
						// Only action 0 with a non-null response counts as success; any other
						// action code or a null body reports failure.
						if (0 == action && null != response) {
							try {
								JSONObject jsonUserInfo = new JSONObject(response.toString());

								// String.valueOf turns a JSON null into the text "null", so only
								// an absent key raises JSONException and reaches onUserInfoFailed.
								String name = String.valueOf(jsonUserInfo.get("name"));
								String userIcon = String.valueOf(jsonUserInfo.get("profile_image_url"));
								
								listener.onUserInfoGot(name, userIcon);
								
							} catch (JSONException e) {
								e.printStackTrace();
								listener.onUserInfoFailed();
							}
						}else{
							listener.onUserInfoFailed();
						}

					}
				});
	}

	@Override
	public long getRoomId() {
		// No room id exists for this platform, so 0 is returned.
		return 0;
	}
}
