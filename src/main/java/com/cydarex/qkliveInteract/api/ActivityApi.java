/*
 * Builds the server requests for live activities (create, list, update, delete, logo, live code,
 * live-time check, earlier comments, latest live data), plus OSS info and video upload records.
 * Each activity call starts from token parameters, adds its fields, and enqueues a path with an
 * event name and a type token. The reply is parsed by a RequestTask and published on MessageBus
 * under that exact event string. The last two calls instead post JSON to absolute URLs through
 * postJson, block the calling thread, and return the parsed Code directly.
 */
package com.cydarex.qkliveInteract.api;

import com.alibaba.fastjson.JSONObject;
import com.cydarex.qkliveInteract.bean.ActivityRequest;
import com.cydarex.qkliveInteract.bean.FileInfoStatus;
import com.cydarex.qkliveInteract.bean.common.Code;
import com.cydarex.qkliveInteract.bean.oss.OssRes;
import com.cydarex.qkliveInteract.net.http.RequestParams;
import com.cydarex.qkliveInteract.upload.OssClient;

import java.io.File;

public class ActivityApi extends BaseApi {
	/**
	 * 创建直播活动
	 */
	public static void createActivity(final ActivityRequest request){
		RequestParams params = tokenParams();
        params.put("name", request.getName());
        params.put("startTime", request.getStartTime());
        params.put("endTime", request.getEndTime());
        params.put("expireTime", request.getExpireTime());
        params.put("memberName", request.getMemberName());
		// Subscribers must match this exact string. The event names here are not uniformly
		// prefixed; for example, EVT_ACTIVITY_LIVE_CODE has no service prefix.
		enqueue("/services/activity/create", params, "ActivityService.EVT_ACTIVITY_CREATE", new ActivityCreateReference());
	}

	/**
	 * 查询直播活动列表(分页接口)
	 */
	public static void listActivities(int pageId) {
		RequestParams params = tokenParams();
		// The page number is passed through as given. The reply is parsed as a Page of
		// ActivityResponse entries.
		params.put("clientType", "android");
		params.put("page", pageId);
		enqueue("/services/activity/readyList", params, "ActivityService.EVT_ACTIVITY_LIST", new ActivityPageReference());
	}
	/**
	 * 查询用户启用的台标
	 */
	public static void fetchLogo() {
		enqueue("/services/function/logo", tokenParams(), "ActivityService.EVT_ACTIVITY_LOGO", new LogoReference());
	}

	public static void queryLiveCode(String code) {
		RequestParams params = tokenParams();
		params.put("code", code);
		enqueue("/services/activity/code/query", params, "EVT_ACTIVITY_LIVE_CODE", new LiveCodeReference());
	}


	/**
	 * 删除直播活动
	 */
	public static void deleteActivity(long id){
		RequestParams params = tokenParams();
		params.put("id", id);
		enqueue("/services/activity/delete", params, "ActivityService.EVT_ACTIVITY_DELETE", new ActivityDeleteReference());
	}

	/**
	 * 更新直播活动信息
	 */
	public static void updateActivity(final ActivityRequest request){
		RequestParams params = tokenParams();
		// Unlike create, update identifies the activity by its id and sends no memberName.
		params.put("id", request.getId());
        params.put("name", request.getName());
        params.put("startTime", request.getStartTime());
        params.put("endTime", request.getEndTime());
        params.put("expireTime", request.getExpireTime());
		enqueue("/services/activity/update", params, "ActivityService.EVT_ACTIVITY_UPDATE", new ActivityUpdateReference());
	}

	public static void checkLiveTime(final long id) {
		RequestParams params = tokenParams();
		params.put("id", id);
		enqueue("/services/activity/checkLiveTime", params, "EVT_ACTIVITY_CHECK_LIVE_TIME", new CheckLiveTimeReference());
	}

	/**
	 * 根据活动ID查询此commentId之前的评论列表
	 */
	public static void getCommentsBefore(final long activityId, final long commentId, final int count) {
        RequestParams params = tokenParams();
        params.put("liveId", activityId);
        params.put("commentId", commentId);
        params.put("count", count);
		enqueue("/services/client/liveData/getCommentsBefore", params, "EVT_ACTIVITY_COMMENTS_BEFORE", new CommentsReference());
	}
	
	/**
	 * 获取活动最新信息
	 */
	public static void getLatestLiveData(final long activityId, final long commentId, final int count) {
		RequestParams params = tokenParams();
        params.put("liveId", activityId);
        params.put("commentId", commentId);
        params.put("count", count);
		// Setting each show flag to 1 asks for that section. The four sections come back together
		// in one ActivityInfoBean.
		params.put("showComment", 1);
		params.put("showPraise", 1);
		params.put("showReward", 1);
		params.put("showOnline", 1);
		enqueue("/services/client/liveData/getLatest", params, "EVT_ACTIVITY_ACTIVITY_INFO", new ActivityInfoReference());
	}

	/**
	 * This call blocks until the reply arrives, so run it off the Android main thread. On the main
	 * thread the network call throws, and the result comes back as a Code tagged
	 * RESULT_NET_FAILED.
	 */
	public static Code<OssRes> getOssInfo(String key) {
		JSONObject params = new JSONObject();
		params.put("appKey", key);
		return postJson("https://cloud.livehost.example/cloud/services/upload/getOssInfoByAppKey", params, new OssResCodeReference());
	}

	public static Code<String> uploadVideo(String appKey, FileInfoStatus fileInfoStatus) {
		File file = new File(fileInfoStatus.getFilePath());
		// A missing path or a directory returns null rather than a Code. Callers must check for
		// null before reading the result code.
		if (!file.isFile()) {
			return null;
		}
		// The size is the length in bytes as read from disk; for example, a 5 MB file reports
		// 5242880.
		long fileSize = file.length();
		JSONObject params = new JSONObject();
		params.put("appKey", appKey);
		params.put("fileName", fileInfoStatus.getUploadName());
		params.put("fileSize", fileSize);
		params.put("uploadPath", fileInfoStatus.getUploadPath());
		params.put("type", fileInfoStatus.getFileType());
		// The member name comes from the OssClient user id, not from fileInfoStatus.
		params.put("memberName", OssClient.getInstance().getUserId());
		return postJson("https://cloud.livehost.example/cloud/services/upload/videoUploadedByAppKey", params, new StringCodeReference());
	}
}
