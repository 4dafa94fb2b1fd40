/*
 * Wraps a push-notification backend behind one shared instance: initPush asks the server which
 * push channel to use, the handler then starts the JPushInterface or PushManager service, and
 * bindPush registers the device's registration id, alias and tags under a user name. The tag,
 * alias, push, query and unbind calls each build a JSON body on a MyThreadPoolManager worker, post
 * it through MyHttpManager to a ContentIntence URL, and report the outcome as a text line through
 * showMsg. The appCode, user name and channel are state shared across these calls, so initPush and
 * bindPush must run before the rest, and most of the other calls refuse to run while appCode is
 * empty. JSON errors are caught and ignored, so a response that fails to parse produces no message
 * at all.
 */
package com.example.mysdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.android.pushservice.PushManager;
import com.example.mysdk.requestBean.AliasPushBean;
import com.example.mysdk.requestBean.PlaPushBean;
import com.example.mysdk.requestBean.SearchReq;
import com.example.mysdk.requestBean.SetTagBean;
import com.example.mysdk.requestBean.TagPushBean;
import com.example.mysdk.requestBean.UpdateAliasBean;
import com.example.mysdk.requestBean.bindBean;
import com.example.mysdk.utils.ContentIntence;
import com.example.mysdk.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public class MyPushImp {
	/**
	 * Single shared instance, created lazily by getInstance and never cleared.
	 */
	private static MyPushImp mInstance;
	/**
	 * Static and overwritten by every getInstance call, so all later requests, handler work and
	 * broadcasts use the most recently passed Context.
	 */
	private static Context mContext;
	/**
	 * Empty until bindPush reads it from the MyPushKey meta-data; unBind empties it again after a
	 * server success. The guards in the other calls test only this field, so they pass as soon as
	 * bindPush has run, even if the bind itself then fails.
	 */
	private String appCode = "";
	/**
	 * Channel chosen by the server response in initPush: 1 selects JPushInterface, 2 selects
	 * PushManager, and any other value makes bindPush send an empty registId. Stays 1 until an
	 * init response says otherwise.
	 */
	private static int PushType = 1;
	/**
	 * bind and user keep the last bindPush arguments so the handler's message 100 can replay the
	 * bind without the caller.
	 */
	private bindBean bind;
	private String user = "";
	public ReturnListener listener;
	/**
	 * Bind attempt counter, reset to 1 on success or after giving up; bindPush increments it
	 * before comparing with 3, so starting from 1 there are two delayed retries and the third
	 * failure sends the failure broadcast.
	 */
	public static int ReTry = 1;
	/**
	 * Registration id read only when PushType is 2; while it is empty, bindPush takes the retry
	 * path.
	 */
	public static String registId = "";
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * first creates the instance. Message 1 starts the chosen push service after init; message 100
	 * replays bindPush with the stored bind and user.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				startWork();
				break;
			case 100:
				bindPush(bind, user);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Synchronized so two threads cannot each create an instance; the context argument replaces
	 * the stored one on every call, even when the instance already exists.
	 */
	public static synchronized MyPushImp getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MyPushImp();
		}
		mContext = context;
		return mInstance;
	}

	/**
	 * Reads the app key from meta-data, posts it to the init URL, and on a result of 1 stores the
	 * returned channel and sends message 1 so startWork runs on the handler thread rather than the
	 * pool thread. It does not set appCode; bindPush does that.
	 */
	public void initPush() {
		showMsg("正在初始化。。");
		MyThreadPoolManager.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				JSONObject maps = new JSONObject();
				try {
					maps.put("appCode",
							getMetaValue(mContext, "MyPushKey"));
				} catch (JSONException e) {
				}
				MyHttpManager.getInstance(mContext).request(maps.toString(),
						ContentIntence.initUrl, new HttpHandler() {
							@Override
							public void success(String jsonString) {
								try {
									if (jsonString != null) {
										JSONObject jsonObject = new JSONObject(
												jsonString);
										if (jsonObject.getString("result")
												.equals("1")) {
											showMsg("初始化成功:"
													+ jsonString);
											// If channel is missing, getInt throws and the empty
											// catch swallows it, so PushType keeps its old value
											// and startWork is not triggered even though success
											// was already reported.
											PushType = jsonObject
													.getInt("channel");
											Message msg = new Message();
											msg.what = 1;
											handler.sendMessage(msg);

										} else {
											showMsg("初始化失败:"
													+ jsonObject
															.getString("msg"));
										}
									}
								} catch (JSONException e) {
								}
							}

							@Override
							public void failure(String jsonString) {
								showMsg("连接服务器失败。。");
							}

						});
			}
		});
	}

	/**
	 * Stores its arguments and appCode first so a handler retry can call it again unchanged, then
	 * on a pool thread builds the bind body and posts it with the user name as the last path
	 * segment. An empty registration id, a server result other than 1 and a connection failure all
	 * count against ReTry; success resets it.
	 */
	public void bindPush(final bindBean bean, String userName) {
		appCode = getMetaValue(mContext, "MyPushKey");
		user = userName;
		bind = bean;
		MyThreadPoolManager.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("appCode", appCode);
					if (PushType == 1) {
						jsonObject.put("registId",
								JPushInterface.getRegistrationID(mContext));
					} else if (PushType == 2) {
						jsonObject.put("registId", registId);
					} else {
						// Channels other than 1 and 2 have no registration id, so the bind always
						// takes the retry path and ends in the failure broadcast.
						jsonObject.put("registId", "");
					}

					// An empty id never reaches the server. Example: ReTry 1 becomes 2 and message
					// 100 is queued 2000 ms later; on the third empty id ReTry becomes 4, is reset
					// to 1, and the failure broadcast goes out.
					if (TextUtils.isEmpty(jsonObject.getString("registId"))) {
						ReTry++;
						if (ReTry > 3) {
							ReTry = 1;
							sendBroad();
							showMsg("绑定失败:registerID不能为null");
						} else {
							Message msg = new Message();
							msg.what = 100;
							handler.sendMessageDelayed(msg, 2000);
							showMsg("bind..tryAgain");
						}
						return;
					}
					// On a null alias, concatenation with an empty string stores the text null
					// rather than leaving the key out.
					jsonObject.put("alias", bean.getAlias() + "");
					// A null or empty tag list is sent as an empty array, so tagArray is present
					// in the body either way.
					if (bean.getTags() == null || bean.getTags().size() <= 0) {
						jsonObject.put("tagArray", new JSONArray());
					} else {
						JSONArray jsonArray = new JSONArray();
						for (String string : bean.getTags()) {
							jsonArray.put(string);
						}
						jsonObject.put("tagArray", jsonArray);
					}
				} catch (JSONException e) {
				}
				MyHttpManager.getInstance(mContext).request(
						jsonObject.toString(), ContentIntence.bindUrl + "/"
								+ user, new HttpHandler() {
							@Override
							public void success(String jsonString) {
								try {
									if (jsonString != null) {
										JSONObject jsonObject = new JSONObject(
												jsonString);
										if (jsonObject.getString("result")
												.equals("1")) {
											// Reset so the next bind, including one started by a
											// later call, begins with the full set of retries.
											ReTry = 1;
											if (PushType == 1) {
												showMsg("极光推送绑定成功");
											} else if (PushType == 2) {
												showMsg("百度推送绑定成功");
											}
										} else {
											ReTry++;
											if (ReTry > 3) {
												ReTry = 1;
												sendBroad();
												showMsg("绑定失败:"
														+ jsonObject
																.getString("msg"));
											} else {
												Message msg = new Message();
												msg.what = 100;
												handler.sendMessageDelayed(msg,
														2000);
												showMsg("bind..tryAgain");
											}

										}
									}
								} catch (JSONException e) {
								}
							}

							@Override
							public void failure(String jsonString) {
								ReTry++;
								if (ReTry > 3) {
									ReTry = 1;
									sendBroad();
									showMsg("连接服务器失败。。或者用户名为空!");
								} else {
									Message msg = new Message();
									msg.what = 100;
									// Connection failures retry after 1000 ms, half the 2000 ms
									// delay used for an empty id or a rejected bind.
									handler.sendMessageDelayed(msg, 1000);
									showMsg("bind..tryAgain");
								}
							}

						});
			}
		});

	}

	/**
	 * Sends the new alias for the current user to the update URL; the worker reads appCode and
	 * user when it runs, not when this method is called.
	 */
	public void SetAlias(final UpdateAliasBean aliasBean) {
		if (TextUtils.isEmpty(appCode)) {
			showMsg("appCode不能为空，请确定您已绑定成功");
			return;
		}
		showMsg("设置alias值中。。。。" + aliasBean.getAlias());
		MyThreadPoolManager.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("appCode", appCode);
					jsonObject.put("alias", aliasBean.getAlias());
				} catch (JSONException e) {
				}
				MyHttpManager.getInstance(mContext).request(
						jsonObject.toString(), ContentIntence.updateAliasUrl
								+ "/" + user, new HttpHandler() {
							@Override
							public void success(String jsonString) {
								try {
									if (jsonString != null) {
										JSONObject jsonObject = new JSONObject(
												jsonString);
										if (jsonObject.getString("result")
												.equals("1")) {
											showMsg("设置Alias值成功:"
													+ aliasBean.getAlias());
										} else {
											showMsg("设置Alias值失败:"
													+ jsonObject
															.getString("msg"));
										}
									}
								} catch (JSONException e) {
								}
							}

							@Override
							public void failure(String jsonString) {
								showMsg("连接服务器失败。。");
							}

						});
			}
		});
	}

	/**
	 * Sends the whole tag list in one request to the add-tag URL for the current user; a null or
	 * empty list goes out as an empty tagArray.
	 */
	public void SetTag(final SetTagBean bean) {
		if (TextUtils.isEmpty(appCode)) {
			showMsg("appCode不能为空，请确定您已绑定成功");
			return;
		}
		MyThreadPoolManager.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("appCode", appCode);
					if (bean.getTags() == null || bean.getTags().size() <= 0) {
						jsonObject.put("tagArray", new JSONArray());
					} else {
						JSONArray jsonArray = new JSONArray();
						for (String string : bean.getTags()) {
							jsonArray.put(string);
						}
						jsonObject.put("tagArray", jsonArray);
					}
				} catch (JSONException e) {
				}
				showMsg("设置tag值中。。" + jsonObject.toString());
				MyHttpManager.getInstance(mContext).request(
						jsonObject.toString(), ContentIntence.addTagUrl + "/"
								+ user, new HttpHandler() {
							@Override
							public void success(String jsonString) {
								try {
									if (jsonString != null) {
										JSONObject jsonObject = new JSONObject(
												jsonString);
										if (jsonObject.getString("result")
												.equals("1")) {
											showMsg("设置Tag值成功:"
													+ bean.getTags());
										} else {
											showMsg("设置Tag值失败:"
													+ jsonObject
															.getString("msg"));
										}
									}
								} catch (JSONException e) {
								}
							}

							@Override
							public void failure(String jsonString) {
								showMsg("连接服务器失败。。");
							}

						});
			}
		});
	}

	/**
	 * Unlike SetTag, the delete URL carries no user segment; only appCode and one tagName go to
	 * the server, and a null or empty list sends an empty tagName.
	 */
	public void deleteTag(final SetTagBean bean) {
		if (TextUtils.isEmpty(appCode)) {
			showMsg("appCode不能为空，请确定您已绑定成功");
			return;
		}
		if (bean.getTags() != null && bean.getTags().size() > 1) { // the gateway deletes one tagName a request
			// Each nested call gets a one-element list, so it skips this branch and sends a single
			// request. Example: tags a, b and c become three separate requests with tagName a, b
			// and c, each reporting its own result.
			for (String tag : bean.getTags()) {
				SetTagBean one = new SetTagBean();
				one.setTags(Collections.singletonList(tag));
				deleteTag(one);
			}
			return;
		}
		MyThreadPoolManager.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("appCode", appCode);
					if (bean.getTags() == null || bean.getTags().size() <= 0) {
						jsonObject.put("tagName", "");
					} else {
						// By this point the list holds exactly one element, so the loop puts a
						// single tagName.
						for (String string : bean.getTags()) {
							jsonObject.put("tagName", string);
						}
					}
				} catch (JSONException e) {
				}
				showMsg("请求删除tag值中。。" + jsonObject.toString());
				MyHttpManager.getInstance(mContext).request(
						jsonObject.toString(), ContentIntence.deleteTagUrl,
						new HttpHandler() {
							@Override
							public void success(String jsonString) {
								try {
									if (jsonString != null) {
										JSONObject jsonObject = new JSONObject(
												jsonString);
										if (jsonObject.getString("result")
												.equals("1")) {
											showMsg("删除Tag成功:" + bean.getTags());
										} else {
											showMsg("删除Tag失败:"
													+ jsonObject
															.getString("msg"));
										}
									}
								} catch (JSONException e) {
								}
							}

							@Override
							public void failure(String jsonString) {
								showMsg("连接服务器失败。。");
							}

						});
			}
		});
	}

	/**
	 * Lists every tag stored for appCode; the body holds nothing else.
	 */
	public void searchTag() {
		if (TextUtils.isEmpty(appCode)) {
			showMsg("appCode不能为空，请确定您已绑定成功");
			return;
		}
		showMsg("正在查询所有的tag值");
		MyThreadPoolManager.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("appCode", appCode);
				} catch (JSONException e) {
				}
				MyHttpManager.getInstance(mContext).request(
						jsonObject.toString(), ContentIntence.searchTagUrl,
						new HttpHandler() {
							@Override
							public void success(String jsonString) {
								try {
									if (jsonString != null) {
										JSONObject jsonObject = new JSONObject(
												jsonString);
										// Success is judged by a non-empty tagArray field instead
										// of result; if the field is absent getString throws and
										// the empty catch leaves no message.
										String result = jsonObject
												.getString("tagArray");
										if (TextUtils.isEmpty(result)) {
											showMsg("查询Tag失败:"
													+ jsonObject
															.getString("msg"));
										} else {
											showMsg(result);
										}
									}
								} catch (JSONException e) {
								}
							}

							@Override
							public void failure(String jsonString) {
								showMsg("连接服务器失败。。");
							}

						});
			}
		});
	}

	/**
	 * Stops both local push services before the request goes out, so they stay stopped even if the
	 * server rejects the unbind. appCode is emptied only on a result of 1, which makes the guards
	 * in the other calls refuse again.
	 */
	public void unBind() {
		if (TextUtils.isEmpty(appCode)) {
			showMsg("appCode不能为空，请确定您已绑定成功");
			return;
		}
		showMsg("解绑请求中。。。");
		stopPush();
		MyThreadPoolManager.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("appCode", appCode);
				} catch (JSONException e) {
				}
				MyHttpManager.getInstance(mContext).request(
						jsonObject.toString(), ContentIntence.unbindUrl + "/"
								+ user, new HttpHandler() {
							@Override
							public void success(String jsonString) {
								try {
									if (jsonString != null) {
										JSONObject jsonObject = new JSONObject(
												jsonString);
										if (jsonObject.getString("result")
												.equals("1")) {
											showMsg("解绑成功");
											appCode = "";
										} else {
											showMsg("解绑失败:"
													+ jsonObject
															.getString("msg"));
										}
									}
								} catch (JSONException e) {
								}
							}

							@Override
							public void failure(String jsonString) {
								showMsg("连接服务器失败。。");
							}

						});
			}
		});
	}

	/**
	 * Pushes a message to the one tag named in the bean; the body matches ALLTagPush except that
	 * it sends tagName instead of selectorType and tagArray.
	 */
	public void TagPush(final TagPushBean tagPushBean) {
		if (TextUtils.isEmpty(appCode)) {
			showMsg("appCode不能为空，请确定您已绑定成功");
			return;
		}
		MyThreadPoolManager.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("appCode", appCode);
					jsonObject.put("accountCode", tagPushBean.getAccountCode());
					jsonObject.put("encryptFlag", tagPushBean.getEncryptFlag());
					jsonObject.put("priority", tagPushBean.getPriority());
					jsonObject.put("msgType", tagPushBean.getMsgType());
					jsonObject.put("title", tagPushBean.getTitle());
					jsonObject.put("msgContent", tagPushBean.getMsgContent());
					jsonObject.put("platform", tagPushBean.getPlatform());
					jsonObject.put("sendTime", tagPushBean.getSendTime());
					jsonObject.put("msgExpires", tagPushBean.getMsgExpires());
					jsonObject.put("tagName", tagPushBean.getTagName());
				} catch (JSONException e) {
				}
				showMsg("Tag推送请求中。" + jsonObject.toString());
				MyHttpManager.getInstance(mContext).request(
						jsonObject.toString(), ContentIntence.TagPushUrl,
						new HttpHandler() {
							@Override
							public void success(String jsonString) {
								try {
									if (jsonString != null) {
										JSONObject jsonObject = new JSONObject(
												jsonString);
										// mppMsgId is read only on success; if it is missing the
										// exception is swallowed and no message is shown.
										if (jsonObject.getString("result")
												.equals("1")) {
											showMsg("推送成功，可能会有一点延迟,MsgId:"
													+ jsonObject
															.getString("mppMsgId"));
										} else {
											showMsg("推送失败"
													+ jsonObject
															.getString("msg"));
										}
									}
								} catch (JSONException e) {
								}
							}

							@Override
							public void failure(String jsonString) {
								showMsg("连接服务器失败。。");
							}

						});
			}
		});
	}

	/**
	 * Pushes to several tags in one request, passing the bean's selectorType along with a tagArray
	 * built from its comma-separated tag name.
	 */
	public void ALLTagPush(final TagPushBean tagPushBean) {
		if (TextUtils.isEmpty(appCode)) {
			showMsg("appCode不能为空，请确定您已绑定成功");
			return;
		}
		 // Split on the caller's thread, so getTagName must not be null. Example: a,b gives two
		 // tags; an empty string gives one empty tag; a string of only commas gives none, which
		 // takes the empty-array branch.
		 final String[] tags = tagPushBean.getTagName().split(",");
		MyThreadPoolManager.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("appCode", appCode);
					jsonObject.put("accountCode", tagPushBean.getAccountCode());
					jsonObject.put("encryptFlag", tagPushBean.getEncryptFlag());
					jsonObject.put("priority", tagPushBean.getPriority());
					jsonObject.put("msgType", tagPushBean.getMsgType());
					jsonObject.put("title", tagPushBean.getTitle());
					jsonObject.put("msgContent", tagPushBean.getMsgContent());
					jsonObject.put("platform", tagPushBean.getPlatform());
					jsonObject.put("sendTime", tagPushBean.getSendTime());
					jsonObject.put("msgExpires", tagPushBean.getMsgExpires());
					jsonObject.put("selectorType", tagPushBean.getSelectorType());
					if (tags.length > 0) {
						JSONArray jsonArray = new JSONArray();
						for(int i=0;i<tags.length;i++){
							jsonArray.put(tags[i]);
						}
						jsonObject.put("tagArray", jsonArray);
					}else{
						jsonObject.put("tagArray", new JSONArray());
					}
				} catch (JSONException e) {
				}
				showMsg("多标签推送请求中。" + jsonObject.toString());
				MyHttpManager.getInstance(mContext).request(
						jsonObject.toString(), ContentIntence.SmartTagPushUrl,
						new HttpHandler() {
							@Override
							public void success(String jsonString) {
								try {
									if (jsonString != null) {
										JSONObject jsonObject = new JSONObject(
												jsonString);
										if (jsonObject.getString("result")
												.equals("1")) {
											showMsg("推送成功，可能会有一点延迟,MsgId:"
													+ jsonObject
															.getString("mppMsgId"));
										} else {
											showMsg("推送失败"
													+ jsonObject
															.getString("msg"));
										}
									}
								} catch (JSONException e) {
								}
							}

							@Override
							public void failure(String jsonString) {
								showMsg("连接服务器失败。。");
							}

						});
			}
		});
	}
	
	/**
	 * Pushes to users by alias; unlike the tag and platform pushes it also sends receiptFlag.
	 */
	public void AliasPush(final AliasPushBean aliasPushBean) {
		if (TextUtils.isEmpty(appCode)) {
			showMsg("appCode不能为空，请确定您已绑定成功");
			return;
		}
		MyThreadPoolManager.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("appCode", appCode);
					jsonObject.put("accountCode",
							aliasPushBean.getAccountCode());
					jsonObject.put("encryptFlag",
							aliasPushBean.getEncryptFlag());
					jsonObject.put("receiptFlag",
							aliasPushBean.getReceiptFlag());
					jsonObject.put("priority", aliasPushBean.getPriority());
					jsonObject.put("msgType", aliasPushBean.getMsgType());
					jsonObject.put("title", aliasPushBean.getTitle());
					jsonObject.put("msgContent", aliasPushBean.getMsgContent());
					jsonObject.put("platform", aliasPushBean.getPlatform());
					jsonObject.put("sendTime", aliasPushBean.getSendTime());
					jsonObject.put("msgExpires", aliasPushBean.getMsgExpires());
					// The getUsers value is added as one element of a new array rather than spread
					// into it.
					jsonObject.put("userArray", new JSONArray()
							.put(aliasPushBean.getUsers()));
				} catch (JSONException e) {
				}
				showMsg("Alias推送请求中。" + jsonObject.toString());
				MyHttpManager.getInstance(mContext).request(
						jsonObject.toString(), ContentIntence.AliasPushUrl,
						new HttpHandler() {
							@Override
							public void success(String jsonString) {
								try {
									if (jsonString != null) {
										JSONObject jsonObject = new JSONObject(
												jsonString);
										if (jsonObject.getString("result")
												.equals("1")) {
											showMsg("推送成功，可能会有一点延迟,MsgId:"
													+ jsonObject
															.getString("mppMsgId"));
										} else {
											showMsg("推送失败"
													+ jsonObject
															.getString("msg"));
										}
									}
								} catch (JSONException e) {
								}
							}

							@Override
							public void failure(String jsonString) {
								showMsg("连接服务器失败。。");
							}

						});
			}
		});
	}

	/**
	 * Platform-wide push: the same message fields as the tag pushes but with no tag or user
	 * target, posted to the platform URL.
	 */
	public void PlaPush(final PlaPushBean plaPushBean) {
		if (TextUtils.isEmpty(appCode)) {
			showMsg("appCode不能为空，请确定您已绑定成功");
			return;
		}
		MyThreadPoolManager.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("appCode", appCode);
					jsonObject.put("accountCode",
							plaPushBean.getAccountCode());
					jsonObject.put("encryptFlag",
							plaPushBean.getEncryptFlag());
					jsonObject.put("priority", plaPushBean.getPriority());
					jsonObject.put("msgType", plaPushBean.getMsgType());
					jsonObject.put("title", plaPushBean.getTitle());
					jsonObject.put("msgContent", plaPushBean.getMsgContent());
					jsonObject.put("platform", plaPushBean.getPlatform());
					jsonObject.put("sendTime", plaPushBean.getSendTime());
					jsonObject.put("msgExpires", plaPushBean.getMsgExpires());
				} catch (JSONException e) {
				}
				showMsg("广播推送请求中。" + jsonObject.toString());
				MyHttpManager.getInstance(mContext).request(
						jsonObject.toString(),
						ContentIntence.PlatformPushUrl, new HttpHandler() {
							@Override
							public void success(String jsonString) {
								try {
									if (jsonString != null) {
										JSONObject jsonObject = new JSONObject(
												jsonString);
										if (jsonObject.getString("result")
												.equals("1")) {
											showMsg("推送成功，可能会有一点延迟,MsgId:"
													+ jsonObject
															.getString("mppMsgId"));
										} else {
											showMsg("推送失败"
													+ jsonObject
															.getString("msg"));
										}
									}
								} catch (JSONException e) {
								}
							}

							@Override
							public void failure(String jsonString) {
								showMsg("连接服务器失败。。");
							}

						});
			}
		});
	}

	/**
	 * Acknowledges a receipt id by putting it in the URL path with an empty body; unlike the other
	 * requests after bindPush it has no appCode guard, so it runs before binding too.
	 */
	public void receiptReq(final String receiptId) {
		showMsg("回执请求中..");
		MyThreadPoolManager.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				MyHttpManager.getInstance(mContext).request("",
						ContentIntence.ReceiptUrl + "/" + receiptId,
						new HttpHandler() {
							@Override
							public void success(String jsonString) {
								try {
									if (jsonString != null) {
										JSONObject jsonObject = new JSONObject(
												jsonString);
										if (jsonObject.getString("result")
												.equals("1")) {
											showMsg("回执成功,receiptId:" + receiptId);
										} else {
											showMsg("回执失败"
													+ jsonObject
															.getString("msg"));
										}
									}
								} catch (JSONException e) {
								}
							}

							@Override
							public void failure(String jsonString) {
								showMsg("连接服务器失败。。");
							}

						});
			}
		});
	}

	/**
	 * Queries sent messages with the paging and date filters from the request bean; the raw
	 * response text goes straight to showMsg and a connection failure reports nothing.
	 */
	public void SearchMsg(final SearchReq req) {
		if (TextUtils.isEmpty(appCode)) {
			showMsg("appCode不能为空，请确定您已绑定成功");
			return;
		}
		MyThreadPoolManager.getThreadPool().submit(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("isReceipt", req.getIsReceipt());
					jsonObject.put("startDate", req.getStartDate());
					jsonObject.put("pushobj", req.getPushobj());
					jsonObject.put("pageSize", req.getPageSize());
					jsonObject.put("appCode", appCode);
					jsonObject.put("msgType", req.getMsgType());
					jsonObject.put("endDate", req.getEndDate());
					jsonObject.put("pageIndex", req.getPageIndex());
				} catch (JSONException e) {
				}
				showMsg("正在查询推送消息。。");
				MyHttpManager.getInstance(mContext).request(
						jsonObject.toString(), ContentIntence.QueryMsgUrl,
						new HttpHandler() {
							@Override
							public void success(String jsonString) {
								showMsg(jsonString);
							}

							@Override
							public void failure(String jsonString) {
							}

						});
			}
		});

	}

	/**
	 * Returns the string stored under metaKey in the application's manifest meta-data, or null
	 * when either argument is null, the package has no meta-data, the key is absent, or the
	 * package lookup fails.
	 */
	private String getMetaValue(Context context, String metaKey) {
		Bundle metaData = null;
		String apiKey = null;
		if (context == null || metaKey == null) {
			return apiKey;
		}
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				apiKey = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(" error ", "error " + e.getMessage());
		}
		return apiKey;
	}

	/**
	 * Replaces any earlier listener; with none set, showMsg only writes the log.
	 */
	public void setReturnListener(ReturnListener listener) {
		this.listener = listener;
	}

	/**
	 * Stops both services whichever channel is active; startWork and unBind both call it first.
	 */
	public void stopPush() {
		JPushInterface.stopPush(mContext);
		PushManager.stopWork(mContext);
	}

	/**
	 * Stopping both services first leaves only the chosen channel running; for channel 2
	 * PushManager is started with the api_key meta-data value, and any other PushType leaves both
	 * stopped.
	 */
	private void startWork() {
		stopPush();
		if (PushType == 1) {
			JPushInterface.init(mContext);
			JPushInterface.resumePush(mContext);
		} else if (PushType == 2) {
			PushManager.startWork(mContext, 0,
					getMetaValue(mContext, "api_key"));
			PushManager.resumeWork(mContext);
		}
	}

	/**
	 * Writes a timestamped log line and forwards the same text to the listener. Several callers
	 * reach it from pool threads, so the listener must not assume it runs on the main thread.
	 */
	private void showMsg(String msg) {
		LogUtil.writeLog(LogUtil.FormatData(System.currentTimeMillis()) + " / "
				+ msg);
		if (listener != null) {
			listener.PushMsg(msg);
		}
	}

	// Limits push delivery to the hours from startHour to endHour.
	public void setPushTime(int startHour, int endHour) {
		// Hours must lie in 0 to 24 with endHour strictly greater. Example: 9 and 18 pass; 18 and
		// 9, or 12 and 12, fail and only show a toast; 0 and 24 pass, and (24 + 1) % 24 makes the
		// no-disturb start hour 1.
		if (startHour < 0 || startHour > 24 || endHour < 0 || endHour > 24
				|| endHour <= startHour) {
			Toast.makeText(mContext, "pushtime set fail", Toast.LENGTH_SHORT)
					.show();
		} else {
			// no-disturb outside the window: from the hour after endHour to startHour (0 to 23 gives 00:00-00:00, none)
			PushManager.setNoDisturbMode(mContext, (endHour + 1) % 24, 0, startHour, 0);
			// every weekday: a null set means any time, with no hour limit
			JPushInterface.setPushTime(mContext, new HashSet<Integer>(Arrays.asList(0, 1, 2, 3, 4, 5, 6)), startHour, endHour);
		}
	}
	
	/**
	 * Broadcasts the failure action to this app's own package only; bindPush calls it when it
	 * gives up after the third failed attempt.
	 */
	protected void sendBroad(){
		Intent intent =new Intent();
		intent.setAction(ContentIntence.FailureAction);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}
}
