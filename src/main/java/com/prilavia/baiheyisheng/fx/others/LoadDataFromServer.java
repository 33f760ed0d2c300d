/*
 * Wraps one xUtils POST request. The constructor stores the URL and parameters; getData sends each
 * map entry as a body parameter and passes the parsed JSON response to the DataCallBack. Network
 * failures become {"response":"error","error":{"text":message}}, so callers handle them in the
 * same branch as server errors.
 */
package com.prilavia.baiheyisheng.fx.others;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

/**
 * 向服务器 POST 参数，把返回的 JSON（网络错误时为 "error" 及其 text）在主线程交给回调
 */
public class LoadDataFromServer {
	private String url;
	private Map<String, String> map;

	public LoadDataFromServer(Context context, String url, Map<String, String> map) {
		this.url = url;
		this.map = map;
	}

	public void getData(final DataCallBack dataCallBack) {
		RequestParams params = new RequestParams(url);
		for (Map.Entry<String, String> entry : map.entrySet()) {
			params.addBodyParameter(entry.getKey(), entry.getValue());
		}
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				dataCallBack.onDataCallBack(JSON.parseObject(result));
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// 网络错误也交给回调，按 "error" 处理（关闭进度框并提示）
				JSONObject error = new JSONObject();
				// String.valueOf turns a null exception message into the text "null", so the
				// "text" field is never null.
				error.put("text", String.valueOf(ex.getMessage()));
				JSONObject data = new JSONObject();
				data.put("response", "error");
				data.put("error", error);
				dataCallBack.onDataCallBack(data);
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	public interface DataCallBack {
		void onDataCallBack(JSONObject data);
	}
}
