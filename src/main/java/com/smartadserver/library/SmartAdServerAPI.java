/*
 * Fetches ad descriptions from a remote ad server, downloads creative images and reports
 * click-count URLs, each on its own background thread. One shared instance is built from an
 * Activity and captures the device id, an encoded user agent, the display metrics and the
 * connectivity service. The static site id and location apply to every request. A download thread
 * builds a path-style request URL and POSTs a JSON of device details. It then parses the JSON
 * reply into setters on the ad object and reports success or failure through that object's
 * callbacks. Click-count URLs stay in a list, mirrored to a private file, until the server answers
 * 200; the constructor reloads and resends them.
 */
package com.smartadserver.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartAdServerAPI {
	/**
	 * Each ad request appends slash-separated segments to this base: site, page, format, master,
	 * timestamp, target, device id and user agent.
	 */
	private static final String API_BASE_URL = "http://mobile.smartadserver.com/call2/pubmj";
	/**
	 * When true, URLs, JSON bodies, response codes and stack traces are written to the log.
	 */
	private static final boolean DEBUG = true;
	private static final String VERSION = "1.0";

	/**
	 * Shared by every request; when null, the request JSON carries no latitude or longitude.
	 */
	private static Location mLocation;
	/**
	 * When set, this takes precedence over the site id passed to downloadAd.
	 */
	private static String mSiteId;
	private static SmartAdServerAPI mInstance;

	/**
	 * Read once in the constructor and sent as a path segment of each ad request.
	 */
	private String mDeviceId;
	private WebView mWebView;
	/**
	 * This is the WebView user agent, already URL-encoded with spaces as %20, so it can be placed
	 * directly into the request path.
	 */
	private String mUserAgent;
	private ConnectivityManager mConnectivityManager;
	private DisplayMetrics mDisplayMetrics;
	private Context mContext;
	/**
	 * Click-count URLs that have not yet received a 200 response. Every access is synchronized on
	 * this instance, and after each send attempt the list is written back to pendingrequests.txt.
	 */
	private ArrayList<String> mPendingCountClickRequests;

	private SmartAdServerAPI(Activity activity) {
		// The application context is kept rather than the activity, and later file writes from
		// background threads use it.
		mContext = activity.getApplicationContext();
		mWebView = new WebView(mContext);

		String encodedUserAgent = mWebView.getSettings().getUserAgentString();
		// URLEncoder turns spaces into "+" and a literal "+" into "%2B". Replacing "+" afterwards
		// therefore changes only the spaces, so "Mozilla/5.0 (Linux" becomes
		// "Mozilla%2F5.0%20%28Linux".
		encodedUserAgent = URLEncoder.encode(encodedUserAgent);
		encodedUserAgent = encodedUserAgent.replace("+", "%20");

		mUserAgent = encodedUserAgent;

		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		mDeviceId = telephonyManager.getDeviceId();

		mConnectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

		mDisplayMetrics = new DisplayMetrics();
		// Captured once here; densityDpi is read from these metrics later to pick the
		// density-specific creative and to scale sizes.
		activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

		mPendingCountClickRequests = new ArrayList<String>();
		FileInputStream fis = null;
		InputStreamReader isr = null;

		try {
			// Each line of the file is one click-count URL left over from an earlier run. If the
			// file is missing, the exception is swallowed and the list stays empty.
			fis = activity.openFileInput("pendingrequests.txt");
			isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);

			String line = br.readLine();

			while(line != null){
				if (DEBUG) Log.i("SmartAdServer", "Adding a pending request");
				mPendingCountClickRequests.add(line);
				line = br.readLine();
			}

		} catch (Exception e) {
			// Do nothing
		} finally {
			try {
				fis.close();
				isr.close();
			} catch (Exception e) {
				// Do nothing
			}
		}

		// URLs that are reloaded get one fresh attempt each. They stay in the list until a 200
		// response removes them.
		if (!mPendingCountClickRequests.isEmpty()) sendPendingCountClickRequests();
	}

	/**
	 * Only the first call builds the instance; later calls ignore the activity and return the same
	 * object.
	 */
	public static SmartAdServerAPI getInstance(Activity activity) {
		if (mInstance == null) mInstance = new SmartAdServerAPI(activity);
		return mInstance;
	}

	/**
	 * Returns null until getInstance(Activity) has run at least once.
	 */
	public static SmartAdServerAPI getInstance() {
		return mInstance;
	}

	public static void setSiteId(String siteId) {
		mSiteId = siteId;
	}

	public static void setLocation(Location location) {
		mLocation = location;
	}

	public void downloadAd(SmartAdServerAd ad, String siteId, String pageId, String formatId, String masterId, String targeting, SmartAdServerAd defaultAd) {
		// The static site id wins whenever it is set. Otherwise the caller's site id is used, and
		// the thread's own constructor falls back again if that is null.
		new DownloadAdThread(ad, (mSiteId != null) ? mSiteId : siteId, pageId, formatId, masterId, targeting, defaultAd).start();
	}

	public void downloadAdImage(SmartAdServerAd ad, String creativeUrl, boolean portrait) {
		// A null or empty URL fails at once on the caller's thread, and no thread is started.
		if (creativeUrl != null && creativeUrl.length() > 0) { 
			new DownloadAdImageThread(ad, creativeUrl, portrait).start();
		} else {
			ad.onAdImageDownloadFailed(portrait);
		}
	}

	/**
	 * Starts one thread per entry. Each thread later takes this same lock to remove its URL, so
	 * removals wait until this loop has finished.
	 */
	private synchronized void sendPendingCountClickRequests() {
		int size = mPendingCountClickRequests.size();
		for (int i = 0; i < size; i++) {
			new SendCountClickRequestThread(mPendingCountClickRequests.get(i)).start();
		}
	}

	/**
	 * Rewrites the whole file from the current list, one URL per line, replacing the previous
	 * contents. When the list is empty the file is deleted instead, so the next constructor finds
	 * nothing to resend.
	 */
	private synchronized void storePendingCountClickRequests() {
		if (!mPendingCountClickRequests.isEmpty()) {
			FileOutputStream fos = null;
			OutputStreamWriter osw = null;

			try {
				fos = mContext.openFileOutput("pendingrequests.txt", Context.MODE_PRIVATE);
				osw = new OutputStreamWriter(fos);

				int size = mPendingCountClickRequests.size();

				for (int i = 0; i < size; i++) {
					osw.write(mPendingCountClickRequests.get(i) + "\n");
				}
				osw.flush();
			} catch (Exception e) {
				// Do nothing
			} finally {
				try {
					fos.close();
					osw.close();
				} catch (Exception e) {
					// Do nothing
				}
			}
		} else {
			mContext.deleteFile("pendingrequests.txt");
		}
	}

	public synchronized void sendCountClickRequest(String countclickURL) { 
		if (countclickURL != null && countclickURL.length() > 0) {
			// The URL is recorded before the send starts, so a failed or non-200 attempt leaves it
			// in the list to be persisted and retried. Adding the same URL twice stores two
			// entries.
			mPendingCountClickRequests.add(countclickURL);
			new SendCountClickRequestThread(countclickURL).start();
		}
	}

	/**
	 * Downloads one creative bitmap and reports it through the ad's image callbacks, tagged with
	 * the portrait flag the caller passed in.
	 */
	private class DownloadAdImageThread extends Thread {
		private SmartAdServerAd mAd; 
		private String mUrl; 
		private boolean mPortrait;

		public DownloadAdImageThread(SmartAdServerAd ad, String url, boolean portrait) {
			mAd = ad; 
			mUrl = url; 
			mPortrait = portrait;
		}

		@Override
		public void run() {
			try {
				if (DEBUG) Log.i("DownloadAdImageThread", mUrl);

				URLConnection connection = new URL(mUrl).openConnection();
				connection.connect();

				InputStream input = connection.getInputStream();
				Bitmap bmp = null;
				try {
					// If decoding runs out of memory, bmp stays null and the ad receives the
					// failure callback instead of the thread crashing.
					bmp = BitmapFactory.decodeStream(input);
				} catch (OutOfMemoryError e) {
					// Do nothing
				}
				input.close();

				if (bmp != null) {
					// Both callbacks run on this background thread, not on the UI thread.
					mAd.onAdImageDownloadComplete(bmp, mPortrait);
				} else {
					mAd.onAdImageDownloadFailed(mPortrait);
				}
			} catch (MalformedURLException e) {
				if (DEBUG) e.printStackTrace();
				mAd.onAdImageDownloadFailed(mPortrait);
			} catch (IOException e) {
				if (DEBUG) e.printStackTrace();
				mAd.onAdImageDownloadFailed(mPortrait);
			}
		}
	}

	/**
	 * Requests one ad and fills the given ad object from the server's JSON. Every failure path
	 * hands defaultAd back through onAdDownloadFailed.
	 */
	private class DownloadAdThread extends Thread {
		private SmartAdServerAd mAd; 
		private SmartAdServerAd mDefaultAd;
		private String mSiteId;
		private String mPageId;
		private String mFormatId;
		private String mMaster;
		private String mTarget;

		public DownloadAdThread(SmartAdServerAd ad, String siteId, String pageId, String formatId, String master, String target, SmartAdServerAd defaultAd) {
			// A null site id falls back to the static one, which may itself be null and would then
			// appear in the URL as the text "null".
			mSiteId = (siteId == null) ? SmartAdServerAPI.mSiteId : siteId;
			mPageId = pageId;
			mFormatId = formatId;
			mMaster = master;
			mTarget = target;
			mAd = ad;
			mDefaultAd = defaultAd;
		}

		@Override
		public void run() {
			try {
				// The current time in milliseconds makes each request URL distinct. A null target
				// becomes an empty segment, producing "//" in the path.
				String url = API_BASE_URL +
						"/" + mSiteId +
						"/" + mPageId +
						"/" + mFormatId +
						"/" + mMaster +
						"/" + System.currentTimeMillis() + 
						"/" + ((mTarget == null) ? "" : URLEncoder.encode(mTarget).replace("+", "%20")) +
						"/" + mDeviceId +
						"/" + mUserAgent +
						"/";

				if (DEBUG) Log.i("DownloadAdThread", url);

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);

				JSONObject json = new JSONObject();

				if (mLocation != null) {
					json.put("latitude", Double.toString(mLocation.getLatitude()));
					json.put("longitude", Double.toString(mLocation.getLongitude()));
				}

				// Only Wi-Fi and mobile networks add a "connexion" value; other network types and
				// no active network leave the key out.
				NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();

				if (networkInfo != null) {
					int connectivityType = networkInfo.getType();

					switch (connectivityType) {
					case ConnectivityManager.TYPE_WIFI:
						json.put("connexion", "wifi");
						break;

					case ConnectivityManager.TYPE_MOBILE:
						json.put("connexion", "cell");
						break;
					}
				}

				json.put("language", Locale.getDefault().getLanguage());

				json.put("version", VERSION);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("jsonMessage", json.toString()));

				if (DEBUG) Log.i("DownloadAdThread", json.toString());

				// The JSON travels as the single form field jsonMessage in a URL-encoded POST
				// body.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpClient.execute(httpPost);

				if (response != null) {
					int responseCode = response.getStatusLine().getStatusCode();

					if (responseCode == 200) {
						String responseString = EntityUtils.toString(response.getEntity());

						json = new JSONObject(responseString);

						if (DEBUG) Log.i("DownloadAdThread", json.toString());

						// A reply holding "noAdAvailable" is treated as a failure, and its message
						// is only logged.
						if (json.has("noAdAvailable")) {
							// noAdAvailable response

							json = json.optJSONObject("noAdAvailable");

							String message = json.optString("message");

							if (message != null && DEBUG) Log.i("DownloadAdThread", message);

							mAd.onAdDownloadFailed(mDefaultAd); 
						} else {
							// ad response

							int dpi = DisplayMetrics.DENSITY_DEFAULT;

							json = json.optJSONObject("ad");

							if (json != null) {

								try {
									// A missing or non-numeric creativetype leaves the ad's
									// current type unchanged.
									mAd.setCreativeType(Integer.parseInt(json.optString("creativetype", "0")));
								} catch (NumberFormatException e) {
									// Do nothing
								}

								mAd.setCreativePortraitUrl(json.optString("creativeurl", null));

								mAd.setCreativeLandscapeUrl(json.optString("creativelandscapeurl", null));

								mAd.setPortraitClickUrl(json.optString("clickurl", null));

								mAd.setPortraitCountClickUrl(json.optString("countclickurl", null));

								JSONObject androidJson = json.optJSONObject("android");

								// Values are applied in order: top-level values first, then
								// "ldpi", then "mdpi" or "hdpi". Later levels override earlier
								// ones.
								if (androidJson != null) {
									JSONObject ldpiJson = androidJson.optJSONObject("ldpi");

									if (ldpiJson != null) {
										// The ldpi values overwrite the top-level ones
										// unconditionally, even with null when a key is absent.
										// The density-specific block below only overwrites with
										// non-empty strings.
										mAd.setCreativePortraitUrl(ldpiJson.optString("creativeurl", null));

										mAd.setCreativeLandscapeUrl(ldpiJson.optString("creativelandscapeurl", null));

										mAd.setPortraitClickUrl(ldpiJson.optString("clickurl", null));

										mAd.setPortraitCountClickUrl(ldpiJson.optString("countclickurl", null));

										mAd.setLandscapeClickUrl(ldpiJson.optString("clickurl_l", null));

										mAd.setLandscapeCountClickUrl(ldpiJson.optString("countclickurl_l", null));
									}

									JSONObject densityJson = null;

									try {
										// densityDpi is read through reflection; if the field
										// cannot be read, dpi stays at DENSITY_DEFAULT.
										Field densityField = DisplayMetrics.class.getField("densityDpi");
										dpi = densityField.getInt(mDisplayMetrics);

										// Only 160 (medium) and 240 (high) pick a density block.
										// Any other density uses no block, but its dpi value is
										// still used for scaling.
										switch (dpi) {
										case DisplayMetrics.DENSITY_MEDIUM:
											densityJson = androidJson.optJSONObject("mdpi");
											break;

										case DisplayMetrics.DENSITY_HIGH:
											densityJson = androidJson.optJSONObject("hdpi");
											break;
										}
									} catch (Exception e) {
										dpi = DisplayMetrics.DENSITY_DEFAULT;
									}

									if (densityJson != null) {
										String creativeUrl = densityJson.optString("creativeurl", null);
										if (creativeUrl != null && creativeUrl.length() > 0) {
											mAd.setCreativePortraitUrl(creativeUrl);
										}

										creativeUrl = densityJson.optString("creativelandscapeurl", null);
										if (creativeUrl != null && creativeUrl.length() > 0) {
											mAd.setCreativeLandscapeUrl(creativeUrl);
										}

										creativeUrl = densityJson.optString("clickurl", null);
										if (creativeUrl != null && creativeUrl.length() > 0) {
											mAd.setPortraitClickUrl(creativeUrl);
										}

										creativeUrl = densityJson.optString("countclickurl", null);
										if (creativeUrl != null && creativeUrl.length() > 0) {
											mAd.setPortraitCountClickUrl(creativeUrl);
										}

										creativeUrl = densityJson.optString("clickurl_l", null);
										if (creativeUrl != null && creativeUrl.length() > 0) {
											mAd.setLandscapeClickUrl(creativeUrl);
										}

										creativeUrl = densityJson.optString("countclickurl_l", null);
										if (creativeUrl != null && creativeUrl.length() > 0) {
											mAd.setLandscapeCountClickUrl(creativeUrl);
										}
									}
								}

								// Height and script are read only for audio, video and HTML5
								// creatives.
								if (mAd.getCreativeType() == SmartAdServerAd.SmartAdServerAdType.AUDIO.getValue() ||
										mAd.getCreativeType() == SmartAdServerAd.SmartAdServerAdType.VIDEO.getValue() ||
										mAd.getCreativeType() == SmartAdServerAd.SmartAdServerAdType.HTML5.getValue()) {
									try {
										int creativeHeight = Integer.parseInt(json.optString("creativeheight", "0"));
										// The compound assignment truncates back to int. At 240
										// dpi a height of 50 becomes 50 × 1.5 = 75; at 120 dpi, 50
										// becomes 37.
										creativeHeight *= (dpi / (DisplayMetrics.DENSITY_DEFAULT * 1.0f));
										mAd.setCreativeHeight(creativeHeight);
									} catch (NumberFormatException e) {
										// Do nothing
									}

									mAd.setCreativeScript(json.optString("creativescript"));
								}

								try {
									mAd.setDuration(Float.parseFloat(json.optString("duration", "0.0")));
								} catch (NumberFormatException e) {
									// Do nothing
								}

								mAd.setText(json.optString("text"));

								String color = json.optString("textcolor", null);
								if (color != null && color.length() > 0) {
									// Colors may arrive with or without a leading "#"; for example
									// "FF0000" becomes "#FF0000" before parsing. Unparseable
									// colors are ignored.
									if (!color.startsWith("#")) color = "#" + color;

									try {
										mAd.setTextColor(Color.parseColor(color));
									} catch (IllegalArgumentException e) {
										// Do nothing
									}
								}

								color = json.optString("bgcolor", null);
								if (color != null && color.length() > 0) {
									if (!color.startsWith("#")) color = "#" + color;

									try {
										mAd.setBackgroundColor(Color.parseColor(color));
									} catch (IllegalArgumentException e) {
										// Do nothing
									}
								}

								// These flags are true only for the exact string "Yes"; any other
								// value or a missing key counts as false.
								mAd.setExpandable(json.optString("expand", "No").equals("Yes"));
								mAd.setExpandableFromTop(json.optString("fromtop", "No").equals("Yes"));
								mAd.setExpanded(json.optString("expanded", "No").equals("Yes"));

								mAd.setSkip(json.optString("skip", "No").equals("Yes"));

								// Skip rectangles are read only when skip is "Yes"; a missing rect
								// object leaves that orientation unset.
								if (mAd.hasSkip()) {

									JSONObject skiprectJson = json.optJSONObject("skiprect");

									if (skiprectJson != null) {
										int x = 0;
										int y = 0;
										int x2 = 0;
										int y2 = 0;

										try {
											x = Integer.parseInt(skiprectJson.optString("x", "0"));
											// x and y are scaled by the density factor. Width and
											// height are scaled and then added to them to form the
											// right and bottom edges. At 240 dpi, x=10, y=20,
											// width=30, height=40 gives Rect(15, 30, 60, 90).
											x *= (dpi / (DisplayMetrics.DENSITY_DEFAULT * 1.0f));
										} catch (NumberFormatException e) {
											// Do nothing
										}

										try {
											y = Integer.parseInt(skiprectJson.optString("y", "0"));
											y *= (dpi / (DisplayMetrics.DENSITY_DEFAULT * 1.0f));
										} catch (NumberFormatException e) {
											// Do nothing
										}

										try {
											x2 = Integer.parseInt(skiprectJson.optString("width", "0"));
											// If the x value failed to parse, x is 0 here, so the
											// right edge equals the scaled width alone.
											x2 = x + (int) (x2 * (dpi / (DisplayMetrics.DENSITY_DEFAULT * 1.0f)));
										} catch (NumberFormatException e) {
											// Do nothing
										}

										try {
											y2 = Integer.parseInt(skiprectJson.optString("height", "0"));
											y2 = y + (int) (y2 * (dpi / (DisplayMetrics.DENSITY_DEFAULT * 1.0f)));
										} catch (NumberFormatException e) {
											// Do nothing
										}

										mAd.setSkipPortraitRect(new Rect(x, y, x2, y2));
									}

									// The landscape rectangle follows the same parsing and scaling
									// rules as the portrait one above.
									skiprectJson = json.optJSONObject("skiprectlandscape");

									if (skiprectJson != null) {
										int x = 0;
										int y = 0;
										int x2 = 0;
										int y2 = 0;

										try {
											x = Integer.parseInt(skiprectJson.optString("x", "0"));
											x *= (dpi / (DisplayMetrics.DENSITY_DEFAULT * 1.0f));
										} catch (NumberFormatException e) {
											// Do nothing
										}

										try {
											y = Integer.parseInt(skiprectJson.optString("y", "0"));
											y *= (dpi / (DisplayMetrics.DENSITY_DEFAULT * 1.0f));
										} catch (NumberFormatException e) {
											// Do nothing
										}

										try {
											x2 = Integer.parseInt(skiprectJson.optString("width", "0"));
											x2 = x + (int) (x2 * (dpi / (DisplayMetrics.DENSITY_DEFAULT * 1.0f)));
										} catch (NumberFormatException e) {
											// Do nothing
										}

										try {
											y2 = Integer.parseInt(skiprectJson.optString("height", "0"));
											y2 = y + (int) (y2 * (dpi / (DisplayMetrics.DENSITY_DEFAULT * 1.0f)));
										} catch (NumberFormatException e) {
											// Do nothing
										}

										mAd.setSkipLandscapeRect(new Rect(x, y, x2, y2));
									}
								}

								try {
									// If transitiontype cannot be parsed as an integer, the ad's
									// transition is left unchanged.
									mAd.setTransitionType(Integer.parseInt(json.optString("transitiontype", SmartAdServerAdView.SmartAdServerAdViewTransition.NONE.toString())));
								} catch (NumberFormatException e) {
									// Do nothing
								}

								// This is reached only after every field has been applied, so the
								// ad sees a complete state when the callback runs.
								mAd.onAdDownloadComplete();
							} else {
								// A 200 reply without an "ad" object also counts as a failure.
								mAd.onAdDownloadFailed(mDefaultAd); 
							}
						}
					} else {
						if (DEBUG) Log.i("DownloadAdThread", Integer.toString(responseCode));
						mAd.onAdDownloadFailed(mDefaultAd); 
					}
				}
				// The connection manager is shut down here only after a response is handled; the
				// exception paths below report failure without reaching this line.
				httpClient.getConnectionManager().shutdown();
			} catch (JSONException e) {
				if (DEBUG) e.printStackTrace();
				mAd.onAdDownloadFailed(mDefaultAd); 
			} catch (UnsupportedEncodingException e) {
				if (DEBUG) e.printStackTrace();
				mAd.onAdDownloadFailed(mDefaultAd); 
			} catch (ClientProtocolException e) {
				if (DEBUG) e.printStackTrace();
				mAd.onAdDownloadFailed(mDefaultAd); 
			} catch (IOException e) {
				if (DEBUG) e.printStackTrace();
				mAd.onAdDownloadFailed(mDefaultAd); 
			}
		}
	}

	/**
	 * Sends one click-count GET. After the attempt, whatever the outcome, the pending list is
	 * rewritten to the file.
	 */
	private class SendCountClickRequestThread extends Thread {
		private String mUrl;

		public SendCountClickRequestThread(String url) {
			mUrl = url;
		}

		@Override
		public void run() {
			try {
				if (DEBUG) Log.i("SendCountClickRequestThread", mUrl);

				HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
				connection.connect();

				if (connection.getResponseCode() == 200) {
					// The removal uses the same lock as the synchronized methods, so it cannot
					// interleave with another thread adding, iterating or writing the list. remove
					// drops only the first matching entry.
					synchronized (SmartAdServerAPI.this) {
						mPendingCountClickRequests.remove(mUrl);
					}
					storePendingCountClickRequests();
				} else {
					// On a non-200 response the URL is kept, and the file is rewritten so the URL
					// survives until the next constructor resends it.
					storePendingCountClickRequests();
				}

				if (DEBUG) Log.i("SendCountClickRequestThread", Integer.toString(connection.getResponseCode()));
				connection.disconnect();
			} catch (IOException e) {
				// A network failure also keeps the URL and persists it.
				storePendingCountClickRequests();

				if (DEBUG) e.printStackTrace();
			}
		}
	}

	/**
	 * Declares the four completion callbacks; the download threads call methods with these same
	 * names on the ad object, always from their background thread.
	 */
	public interface SmartAdServerAPIDelegate {
		public void onAdDownloadComplete();
		public void onAdDownloadFailed(SmartAdServerAd defaultAd);
		public void onAdImageDownloadComplete(Bitmap creativeBitmap, boolean portrait);
		public void onAdImageDownloadFailed(boolean portrait);
	}
}
