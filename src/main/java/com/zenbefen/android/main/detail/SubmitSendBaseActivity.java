/*
 * Collects a contribution (text, photos, one audio or video file, a location) and posts it as a
 * multipart request on a background thread. Pickers and the camera are started with
 * startActivityForResult. onActivityResult turns each answer into a file path held in picList,
 * videoUrl or recordUrl; photos go through MySavePic, which saves a JPEG and fills a slot.
 * onSubmitAction checks the form, showDialog asks for a phone number and starts CThread, and its
 * progress and outcome come back as messages to handler on the main thread. isUploading is set in
 * showDialog and cleared only by handler, so two uploads never overlap; changeFile must have run
 * before a photo is saved, since MySavePic writes under fileDir.
 */
package com.zenbefen.android.main.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbefen.android.jmtv.R;
import com.zenbefen.android.main.BaseSimpleActivity;
import com.zenbefen.android.main.MainApplication;
import com.zenbefen.android.main.common.CEntity;
import com.zenbefen.android.main.common.HandlerImage;
import com.zenbefen.android.main.common.Variable;
import com.zenbefen.android.main.component.RecordButton;
import com.zenbefen.android.main.home.SubmitSendFragment;
import com.zenbefen.android.main.listeners.CurrentLocationListener;
import com.zenbefen.android.main.loc.LocationUtil;
import com.zenbefen.android.main.util.JsonUtil;
import com.zenbefen.android.main.util.Util;
import com.zenbefen.android.widget.uikit.MMAlert;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The contribution form as a screen, the activity counterpart of SubmitSendFragment: text, up to
 * three photos, one audio or video attachment and an optional location, sent to sendUrl as one
 * multipart POST with a phone number. The subclass binds the views in initView, fills imageIds,
 * dir and sendUrl, and gets the credit the answer carries through upLoadSuccessCallBack.
 */
public abstract class SubmitSendBaseActivity extends BaseSimpleActivity {

	/**
	 * Request codes matched in onActivityResult; the capture codes and the picker codes are told
	 * apart only by value, so all five must stay distinct.
	 */
	protected final static int IMAGE_CODE = 21;
	protected final static int VIDEO_CODE = 22;
	protected final static int RECORD_CODE = 23;
	protected final static int IMAGE_CAPTURE_CODE = 11;
	protected final static int VIDEO_CAPTURE_CODE = 12;

	/**
	 * Created with the activity on the main thread, so runnables posted to it from the location
	 * callbacks change views there.
	 */
	protected Handler mHandler = new Handler();
	protected EditText mContentEt;
	protected ImageView mMicorBtn, mLocationImg;
	protected TextView mLocationText;
	protected RecordButton mRecordBtn;
	protected String sortId;
	/**
	 * Filled from the phone dialog and sent as the "tel" part; it keeps the typed number after an
	 * upload.
	 */
	protected String tel = "";
	/**
	 * Absolute file paths read from the MediaStore DATA column; empty or null means no attachment,
	 * and CThread adds a part only for a non-empty value.
	 */
	protected String videoUrl;
	protected String recordUrl;
	/**
	 * Empty until a location arrives and emptied again when the user removes it; sent as is, so an
	 * empty string goes out when no place was found.
	 */
	protected String latitude = "";
	protected String longitude = "";
	protected String sendUrl;

	/** Saved photo paths to upload; the camera button stops at 3. */
	protected ArrayList<String> picList = new ArrayList<String>();
	/** Photo slot view id to the path shown in it, so deleting a slot removes its path. */
	protected Map<Integer, String> pathMap = new HashMap<Integer, String>();
	/** The photo slots, filled in order. */
	protected int[] imageIds;

	protected RelativeLayout mVideoLayout;
	protected ImageView mVideoPlayImg;
	protected ImageView videoImg, recordImg;

	protected LinearLayout progress_layout;
	protected ProgressBar progressBar;
	protected TextView progressText;
	/**
	 * Byte length of the whole multipart body, used as the denominator of the progress percentage.
	 */
	protected long totalSize;
	protected String filepath, fileDir;
	protected File dir;
	/**
	 * Static, so it is one field shared by every instance; the camera's target path is set here
	 * before capture and read back in onActivityResult.
	 */
	protected static String imgPath;

	/**
	 * True only while an address is shown, which turns the location button into a remove action.
	 */
	protected boolean location_is_add = false;
	/** True from the start of an upload until its result, and blocks a second submit. */
	protected boolean isUploading = false;

	protected abstract void initView();

	/** Shrinks a picked picture to the thumbnail that the form shows. */
	protected abstract Bitmap handlerBitmap(Bitmap bitmap);

	/** Runs after a successful upload, before the form is cleared. */
	protected void upLoadSuccessCallBack(String score, String multiple) {
	}

	/** fileDir is where picked and captured photos are saved. */
	protected void changeFile() {
		fileDir = StorageUtils.getPath(MainApplication.getInstance());
		File file = new File(fileDir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Wires only the location button and needs mLocationImg already bound, so it must run after
	 * initView.
	 */
	protected void setListener() {
		mLocationImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onGetLocation();
			}
		});
	}

	/**
	 * A toggle: with an address shown it offers to remove it, otherwise it looks the place up.
	 */
	protected void onGetLocation() {
		if (location_is_add) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage(getString(R.string.delete_location));
			builder.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// With both coordinates cleared, the next upload sends empty latitude and
					// longitude.
					latitude = "";
					longitude = "";
					mLocationImg.setImageResource(R.drawable.share_icon_location_off_2x);
					mLocationText.setText("");
					location_is_add = false;
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else {
			// Dismissed by whichever result callback fires; a touch outside also closes it, but
			// the lookup goes on.
			final Dialog dialog = ProgressDialog.show(mContext, null, getString(R.string.locationing));
			dialog.setCanceledOnTouchOutside(true);
			LocationUtil.getLocation(mContext, true, new CurrentLocationListener() {

				@Override
				public void onReceiveLocationFail() {
					dialog.dismiss();
				}

				@Override
				public void onReceiveLocationSuccess(String lat, String lng) {
					dialog.dismiss();
					// Coordinates are kept only when longitude is non-empty, and they are copied
					// into the app-wide Variable fields as well.
					if (!TextUtils.isEmpty(lng)) {
						Variable.LNG = lng;
						Variable.LAT = lat;
						latitude = lat;
						longitude = lng;
					}
				}

				@Override
				public void onGetAccurateLocation(final List<String> addresses, String cityName) {
					// Views are changed through mHandler, so the update runs on the main thread
					// whatever thread delivers the addresses; only the first address is shown.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (addresses != null && addresses.size() > 0) {
								mLocationText.setText(addresses.get(0));
								mLocationImg.setImageResource(R.drawable.share_icon_location_on_2x);
								location_is_add = true;
							}
						}
					});
				}
			});
		}
	}

	/**
	 * viewId picks what goes: the record view drops only the audio, the video layout drops both
	 * video and audio because the audio thumbnail is shown inside it, and any other id is taken as
	 * a photo slot.
	 */
	protected void confirmDelete(final int viewId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(getString(R.string.share_delete));
		builder.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				findViewById(viewId).setVisibility(View.GONE);
				if (viewId == R.id.submit_send_record) {
					recordUrl = "";
					recordImg.setImageBitmap(null);
				} else if (viewId == R.id.submit_send_video_layout) {
					videoUrl = "";
					recordUrl = "";
					videoImg.setImageBitmap(null);
					recordImg.setImageBitmap(null);
				} else {
					((ImageView) findViewById(viewId)).setImageBitmap(null);
					// Removes the slot's path from the upload list by value, then frees the slot
					// so MySavePic can fill it again.
					picList.remove(pathMap.get(viewId));
					pathMap.remove(viewId);
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	protected void onUploadImageAction() {
		MMAlert.showAlert(mContext, getString(R.string.choose_pic), getResources().getStringArray(R.array.select_img_item), null,
				new MMAlert.OnAlertSelectId() {
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							// The camera writes to imgPath; its result carries no data.
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// Named by capture time to the second, under the same storage
							// directory that changeFile uses.
							imgPath = StorageUtils.getPath(MainApplication.getInstance())
									+ new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgPath)));
							startActivityForResult(intent, IMAGE_CAPTURE_CODE);
							break;
						case 1:
							Intent choo = new Intent();
							choo.setAction(Intent.ACTION_GET_CONTENT);
							choo.setType("image/*");
							startActivityForResult(choo, IMAGE_CODE);
							break;
						}
					}
				});
	}

	protected void onUploadRecordAction() {
		MMAlert.showAlert(mContext, getString(R.string.choose_record), getResources().getStringArray(R.array.select_micor_item), null,
				new MMAlert.OnAlertSelectId() {
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							// Swaps the mic button for the hold-to-record button.
							mRecordBtn.setVisibility(View.VISIBLE);
							mMicorBtn.setVisibility(View.GONE);
							mRecordBtn.setLongClickable(true);
							break;
						case 1:
							Intent choo = new Intent();
							choo.setAction(Intent.ACTION_GET_CONTENT);
							// Only files of this MIME type are offered by the picker.
							choo.setType("audio/3ga");
							startActivityForResult(choo, RECORD_CODE);
							break;
						}
					}
				});
	}

	protected void onUploadVideoAction() {
		MMAlert.showAlert(mContext, getString(R.string.choose_video), getResources().getStringArray(R.array.select_img_item), null,
				new MMAlert.OnAlertSelectId() {
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							try {
								Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
								// MediaStore reads quality 1 as high quality.
								intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
								startActivityForResult(intent, VIDEO_CAPTURE_CODE);
							} catch (Exception e) {
								// Reached when startActivityForResult finds no app for the capture
								// intent and throws.
								Toast.makeText(mContext, getString(R.string.no_camera), Toast.LENGTH_SHORT).show();
							}
							break;
						case 1:
							Intent choo = new Intent();
							choo.setAction(Intent.ACTION_GET_CONTENT);
							choo.setType("video/*");
							startActivityForResult(choo, VIDEO_CODE);
							break;
						}
					}
				});
	}

	/**
	 * Upload in progress, connectivity and non-empty text are checked; then the phone dialog
	 * starts the upload.
	 */
	protected void onSubmitAction() {
		// The checks run in this order, so a running upload is reported before a missing
		// connection or empty text.
		if (isUploading) {
			showToast(R.string.uploading);
		} else if (!Util.isConnected()) {
			showToast(getResources().getString(R.string.no_connection));
		} else if (TextUtils.isEmpty(mContentEt.getText().toString().trim())) {
			showToast(R.string.input_submit);
		} else {
			showDialog();
		}
	}

	protected static boolean checkPHONE(String str) {
		// Exactly 11 digits: "13912345678" passes, because "139" matches 13[0-9] and \d{8} takes
		// the other eight; "15412345678" fails, because 15 may not be followed by 4.
		return str.matches("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
	}

	protected boolean isMobileNO(String mobiles) {
		// Empty or null input is rejected here, before the regex runs.
		if (TextUtils.isEmpty(mobiles))
			return false;
		return checkPHONE(mobiles);
	}

	protected void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.input_tel, null);
		final EditText et = (EditText) view.findViewById(R.id.input_tel_et);
		if (!TextUtils.isEmpty(Variable.SETTING_USER_MOBILE)) {
			et.setText(Variable.SETTING_USER_MOBILE);
			// Prefills the saved mobile number and puts the cursor at its end.
			et.setSelection(Variable.SETTING_USER_MOBILE.length());
		}
		builder.setView(view).setTitle(getString(R.string.input_mobile))
				.setPositiveButton(getString(R.string.ok_label), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						tel = et.getText().toString();
						if (isMobileNO(tel)) {
							Util.hideSoftInput(mContentEt);
							// Set before the thread starts, so a second submit is refused while it
							// runs; the text is trimmed the same way onSubmitAction checked it.
							isUploading = true;
							new CThread(mContentEt.getText().toString().trim()).start();
							dialog.dismiss();
						} else {
							showToast(R.string.input_right_mobile);
						}
					}
				}).setNegativeButton(getString(R.string.cancel_label), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/** Clears the form after a successful upload; location and category stay. */
	protected void clearView() {
		mContentEt.setText("");
		videoUrl = "";
		recordUrl = "";
		// A fresh list is assigned rather than the old one cleared.
		picList = new ArrayList<String>();
		pathMap.clear();
		// imageIds may be unset; each slot is emptied and hidden so that MySavePic treats it as
		// free again.
		if (imageIds != null) {
			for (int imgid : imageIds) {
				ImageView imageview = (ImageView) findViewById(imgid);
				imageview.setImageBitmap(null);
				imageview.setVisibility(View.GONE);
			}
		}
		recordImg.setImageBitmap(null);
		recordImg.setVisibility(View.GONE);
		videoImg.setImageBitmap(null);
		mVideoLayout.setVisibility(View.GONE);
		Util.hideSoftInput(mContentEt);
	}

	/**
	 * Posts the form off the main thread. Results go to handler as 0 (success, obj = {score,
	 * multiple}), 1 (exception), 2 (progress, percent in arg1) or 3 (failure, message in obj).
	 */
	class CThread extends Thread {
		private final String content;

		CThread(String content) {
			this.content = content;
		}

		@Override
		public void run() {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(sendUrl);
				// 1000 * 60 * 5 ms is 300000 ms, a five-minute connection timeout.
				httpClient.getParams().setParameter("http.connection.timeout", 1000 * 60 * 5);
				MultipartEntity entity = new MultipartEntity() {
					@Override
					public void writeTo(OutputStream outstream) throws IOException {
						// Every chunk of the body passes through the counting stream, whose
						// listener reports the bytes written so far; each report becomes a what =
						// 2 message.
						super.writeTo(new SubmitSendFragment.CountingOutputStream(outstream, new CEntity.ProgressListener() {
							public void transferred(long num) {
								Message msg = new Message();
								msg.what = 2;
								// Float division avoids integer truncation to zero: 512000 of
								// 2048000 bytes gives 0.25 * 100 = 25.
								msg.arg1 = (int) (((float) num / (float) totalSize) * 100);
								handler.sendMessage(msg);
							}
						}));
					}
				};
				// Audio and video share the part "videofile"; the form allows one of them.
				if (!TextUtils.isEmpty(videoUrl)) {
					entity.addPart("videofile", new FileBody(new File(videoUrl)));
				}
				// Each photo becomes its own "photos[]" part; empty entries are skipped.
				for (String photoPath : picList) {
					if (!TextUtils.isEmpty(photoPath)) {
						entity.addPart("photos[]", new FileBody(new File(photoPath)));
					}
				}
				if (!TextUtils.isEmpty(recordUrl)) {
					entity.addPart("videofile", new FileBody(new File(recordUrl)));
				}
				entity.addPart("content", new StringBody(content, Charset.forName("UTF-8")));
				// sort_id falls back to "0" and tel to "" when they are unset.
				entity.addPart("sort_id", new StringBody(TextUtils.isEmpty(sortId) ? "0" : sortId));
				entity.addPart("tel", new StringBody(TextUtils.isEmpty(tel) ? "" : tel));
				entity.addPart("latitude", new StringBody(latitude));
				entity.addPart("longitude", new StringBody(longitude));
				// Set before execute, which writes the body and reports progress against it.
				totalSize = entity.getContentLength();
				httpPost.setEntity(entity);

				// execute blocks until the answer arrives; any I/O or HTTP error lands in the
				// catch and becomes message 1.
				HttpResponse response = httpClient.execute(httpPost);
				String serverResponse = EntityUtils.toString(response.getEntity());
				httpClient.getConnectionManager().shutdown();
				handleResponse(serverResponse);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * A JSON array whose first object has a non-empty "id" is success; its credit, when the answer
	 * carries one, is read as in the app's other credit answers (copywriting_credit), with
	 * "multiple" beside it. An ErrorText/ErrorCode answer shows that text.
	 */
	private void handleResponse(String serverResponse) {
		// Starts as a failure with the generic upload_fail text; only the branches below change
		// what or obj.
		Message msg = new Message();
		msg.what = 3;
		msg.obj = getString(R.string.upload_fail);
		try {
			// The "[{" test picks the array form:
			// [{"id":"57","copywriting_credit":"5","multiple":"2"}] sends what 0 with {"5", "2"},
			// while an array whose first "id" is empty keeps the failure.
			if (!TextUtils.isEmpty(serverResponse) && serverResponse.contains("[{")) {
				JSONObject tempObject = new JSONArray(serverResponse).getJSONObject(0);
				if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(tempObject, "id"))) {
					msg.what = 0;
					msg.obj = new String[] { JsonUtil.parseJsonBykey(tempObject, "copywriting_credit"),
							JsonUtil.parseJsonBykey(tempObject, "multiple") };
				}
			} else if (!TextUtils.isEmpty(serverResponse) && serverResponse.contains("ErrorCode")
					&& serverResponse.contains("ErrorText")) {
				JSONObject object = new JSONObject(serverResponse);
				String errorCode = JsonUtil.parseJsonBykey(object, "ErrorCode");
				String errorText = JsonUtil.parseJsonBykey(object, "ErrorText");
				// The error text is used unless it is empty, the word null in any case, or a pair
				// of quote marks; then the code is shown, and when both are empty the generic text
				// stays.
				if (!TextUtils.isEmpty(errorText) && !errorText.equalsIgnoreCase("null") && !errorText.equals("\"\"")) {
					msg.obj = errorText;
				} else if (!TextUtils.isEmpty(errorCode)) {
					msg.obj = errorCode;
				}
			}
		} catch (JSONException e) {
			// A malformed body leaves the default failure message, which is still sent below.
			e.printStackTrace();
		}
		handler.sendMessage(msg);
	}

	/** The only place that updates the progress views and clears isUploading. */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progress_layout.setVisibility(View.GONE);
				showToast(R.string.upload_success);
				// credit[0] is the score and credit[1] the multiple, in the order handleResponse
				// built them.
				String[] credit = (String[]) msg.obj;
				upLoadSuccessCallBack(credit[0], credit[1]);
				clearView();
				isUploading = false;
				break;
			case 1:
				progress_layout.setVisibility(View.GONE);
				showToast(R.string.upload_fail);
				isUploading = false;
				break;
			case 2:
				progress_layout.setVisibility(View.VISIBLE);
				// arg1 rises from 0 to 100 as bytes are written; the layout becomes visible with
				// the first report.
				progressBar.setProgress(msg.arg1);
				progressText.setText(msg.arg1 + "%");
				break;
			case 3:
				progress_layout.setVisibility(View.GONE);
				showToast((String) msg.obj);
				isUploading = false;
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are dropped without touching the form.
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		ContentResolver cr = getContentResolver();
		Cursor cursor = null;
		try {
			switch (requestCode) {
			case IMAGE_CAPTURE_CODE:
				// The camera wrote the full picture to imgPath; a reduced bitmap is read back from
				// there.
				new MySavePic().execute(HandlerImage.getSmallBitmap(imgPath));
				break;
			case IMAGE_CODE:
				if (data != null) {
					Bitmap bitmap;
					// With no Uri the bitmap comes from the "data" extra; otherwise the Uri is
					// resolved to a file path through the DATA column and the picture is loaded
					// from that path.
					if (data.getData() == null) {
						bitmap = (Bitmap) data.getExtras().get("data");
					} else {
						String[] filePath = { MediaStore.Images.Media.DATA };
						cursor = cr.query(data.getData(), filePath, null, null, null);
						cursor.moveToFirst();
						bitmap = HandlerImage.getSmallBitmap(cursor.getString(cursor.getColumnIndex(filePath[0])));
					}
					new MySavePic().execute(bitmap);
				}
				break;
			case VIDEO_CAPTURE_CODE:
			case VIDEO_CODE:
				if (data != null) {
					// Capture and picker answers are resolved the same way: the row id gives the
					// MINI_KIND thumbnail and DATA gives the path uploaded as videoUrl.
					String[] filePath = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA };
					cursor = cr.query(data.getData(), filePath, null, null, null);
					cursor.moveToFirst();
					// The id is read as a string and parsed; a non-numeric value throws before
					// videoUrl is set, so the form stays as it was.
					long videoId = Long.parseLong(cursor.getString(cursor.getColumnIndex(filePath[0])));
					videoUrl = cursor.getString(cursor.getColumnIndex(filePath[1]));
					Bitmap b = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
					mVideoLayout.setVisibility(View.VISIBLE);
					mVideoPlayImg.setVisibility(View.VISIBLE);
					videoImg.setImageBitmap(handlerBitmap(b));
				}
				break;
			case RECORD_CODE:
				if (data != null) {
					String[] filePath = { MediaStore.Audio.Media.DATA };
					cursor = cr.query(data.getData(), filePath, null, null, null);
					cursor.moveToFirst();
					recordUrl = cursor.getString(cursor.getColumnIndex(filePath[0]));
					mVideoLayout.setVisibility(View.VISIBLE);
					mVideoPlayImg.setVisibility(View.GONE);
					// Audio gets a fixed audio icon as its thumbnail, and the play overlay is
					// hidden.
					Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.audio_2x);
					recordImg.setImageBitmap(handlerBitmap(b));
					recordImg.setVisibility(View.VISIBLE);
				}
				break;
			}
		} catch (Exception e) {
			// Any failure here, such as a null cursor or a missing column, is only logged.
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Saves the picked or captured picture as a JPEG under fileDir, then shows it in the first free
	 * photo slot (the compress runs before handlerBitmap recycles it).
	 */
	protected class MySavePic extends AsyncTask<Bitmap, String, String> {
		Bitmap bitmap = null;
		String path;

		@Override
		protected String doInBackground(Bitmap... params) {
			bitmap = params[0];
			// A null bitmap saves nothing and returns null, which onPostExecute ignores.
			if (bitmap == null) {
				return null;
			}
			path = fileDir + "/" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".jpg";
			try {
				FileOutputStream fout = new FileOutputStream(path);
				// JPEG at quality 80; if writing fails, path becomes null and no slot is filled.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fout);
				fout.flush();
				fout.close();
			} catch (Exception e) {
				e.printStackTrace();
				path = null;
			}
			return path;
		}

		@Override
		protected void onPostExecute(String result) {
			if (TextUtils.isEmpty(result)) {
				return;
			}
			// Slots are scanned in imageIds order, and the first hidden one without a path takes
			// the picture; when all are in use, the saved file is neither shown nor added to
			// picList.
			for (int imgid : imageIds) {
				ImageView imageview = (ImageView) findViewById(imgid);
				if (imageview.getVisibility() == View.GONE && pathMap.get(imgid) == null) {
					imageview.setImageBitmap(handlerBitmap(bitmap));
					imageview.setVisibility(View.VISIBLE);
					pathMap.put(imgid, result);
					picList.add(result);
					break;
				}
			}
		}
	}
}
