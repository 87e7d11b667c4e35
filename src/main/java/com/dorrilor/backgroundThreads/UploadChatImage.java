/*
 * Uploads one chat image, given as a local path or URI, to the chat-photo endpoint as a multipart
 * POST, then records it as a message in Firebase. run resolves the path to a file, shrinking it
 * when it is over the size limit, and stores its bytes in imageByteArray, which getByteData reads
 * later when Volley builds the body. When the server replies with an image name, updateFirebaseDb
 * writes the message under both users' threads, starts a notification and a chat-status update,
 * and reports success. Parse, server and network failures go to the error callback with the
 * original URI, holder and position.
 */
package com.dorrilor.backgroundThreads;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.dorrilor.adapters.ChatMessagesAdapter;
import com.dorrilor.applicationclass.AppController;
import com.dorrilor.database.PrefData;
import com.dorrilor.firebaseModels.SendMessage;
import com.dorrilor.models.UserInfo;
import com.dorrilor.networks.APIConstants;
import com.dorrilor.networks.ChatNotificationAPIThread;
import com.dorrilor.networks.VolleyMultipartRequest;
import com.dorrilor.utils.Constants;
import com.dorrilor.utils.PathUtil;
import com.dorrilor.utils.Utilities;
import com.dorrilor.utils.imageCompressor.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadChatImage implements Runnable {
	
	private Context context;
	private String imageUri;
	private ChatMessagesAdapter.ItemMessageUserHolder holder;
	private int position;
	/**
	 * Only the first element is read, as the receiver's user id.
	 */
	private ArrayList<CharSequence> idFriend;
	private UserInfo userInfo;
	private onUploadedImageListener onUploadedImageListener;
	/**
	 * Filled by getFileFromPath before the request is queued and read afterwards in getByteData,
	 * so it must be set before Volley builds the body; for an http path it is left null.
	 */
	private byte[] imageByteArray = null;

	public void setFriendId(ArrayList<CharSequence> idFriend) {
		this.idFriend = idFriend;
	}

	public UploadChatImage(Context context, String imageUri, ChatMessagesAdapter.ItemMessageUserHolder holder, int position, ArrayList<CharSequence> id) {
		this.context = context;
		this.imageUri = imageUri;
		this.holder = holder;
		this.position = position;
		this.idFriend = id;
		// The signed-in user's info is loaded once here and later supplies the sender id and name.
		userInfo = PrefData.getSaveUserInfoPref(context);
	}
	public void setOnUploadedImageListener(UploadChatImage.onUploadedImageListener onUploadedImageListener) {
		this.onUploadedImageListener = onUploadedImageListener;
	}


	@Override
	public void run() {
		// An empty URI does nothing, and neither callback fires.
		if(imageUri.length()>0){
			try {
				uploadPhotoImage(imageUri);
			} catch (Exception e) {
				e.printStackTrace();
				// Only exceptions thrown before the request is queued land here, such as a failed
				// file read; later failures arrive asynchronously through the Volley listeners.
				if(onUploadedImageListener!=null) {
					onUploadedImageListener.setOnErrorListener(imageUri, holder, position);
				}
			}
		}
	}
	private void uploadPhotoImage(final String imageUri) throws Exception  {
		final File final_file = getFileFromPath(imageUri);

		VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, APIConstants.UPLOAD_CHAT_PHOTOS_API_URL,
				new Response.Listener<NetworkResponse>() {
					@Override
					public void onResponse(NetworkResponse response) {
						String resultResponse = new String(response.data);
						try {
							JSONObject result = new JSONObject(resultResponse);
							if(!result.isNull("success")) {
								int success = result.getInt("success");
								if(success==1) {
									// A success of 1 with a missing or empty ImageName counts as a
									// failure; the next check then skips the Firebase write, so
									// only the error callback runs.
									if(result.isNull("ImageName") || result.getString("ImageName").length()==0) {
										if(onUploadedImageListener!=null) {
											onUploadedImageListener.setOnErrorListener(imageUri, holder, position);
										}
									}
									if(!result.isNull("ImageName")) {
										String image = result.getString("ImageName");    
										if(image.length()>0) {
											try {
												// An exception here, such as an empty friend list
												// making get(0) throw, is turned into the error
												// callback.
												updateFirebaseDb(image, holder, position);
											} catch (Exception e) {
												e.printStackTrace();
												if(onUploadedImageListener!=null) {
													onUploadedImageListener.setOnErrorListener(imageUri, holder, position);
												}
											}
										}
									}
								}else{                                      
									if(onUploadedImageListener!=null) {
										onUploadedImageListener.setOnErrorListener(imageUri, holder, position);
									}
								}  
							}else{    
								if(onUploadedImageListener!=null) {
									onUploadedImageListener.setOnErrorListener(imageUri, holder, position);
								}   
							} 
						}catch (JSONException e) {
							e.printStackTrace();
							if(onUploadedImageListener!=null) {
								onUploadedImageListener.setOnErrorListener(imageUri, holder, position);
							}   
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						NetworkResponse networkResponse = error.networkResponse;
						// The message is only logged; whatever it ends up as, the error callback
						// below always fires.
						String errorMessage = "Unknown error";
						if (networkResponse == null) {
							if (error.getClass().equals(TimeoutError.class)) {
								errorMessage = "Request timeout";
							} else if (error.getClass().equals(NoConnectionError.class)) {
								errorMessage = "Failed to connect server";
							}
						} else {
							String result = new String(networkResponse.data); 
							try {
								JSONObject response = new JSONObject(result);
								// A body without status or message throws before the status-code
								// mapping, so errorMessage stays "Unknown error" even for a 404.
								String status = response.getString("status");
								String message = response.getString("message");

								Log.e("Error Status", status);
								Log.e("Error Message", message);

								if (networkResponse.statusCode == 404) {
									errorMessage = "Resource not found";
								} else if (networkResponse.statusCode == 401) {
									errorMessage = message+" Please login again";
								} else if (networkResponse.statusCode == 400) {
									errorMessage = message+" Check your inputs";
								} else if (networkResponse.statusCode == 500) {
									errorMessage = message+" Something is getting wrong";
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						Log.i("Error", errorMessage);
						error.printStackTrace();   
						if(onUploadedImageListener!=null) {
							onUploadedImageListener.setOnErrorListener(imageUri, holder, position);
						}  
					}
				}) {

			@Override
			protected Map<String, DataPart> getByteData() {
				Map<String, DataPart> params = new HashMap<>();
				// upload name is the current time plus the original file extension
				String fileName = final_file.getName();
				// For example, "photo.jpg" at 1700000000000 ms becomes "1700000000000.jpg",
				// "a.b.png" keeps only ".png" because the last dot is used, and a name with no dot
				// becomes just the millisecond count.
				String filename = System.currentTimeMillis() + ""+(fileName.lastIndexOf(".") >= 0 ? fileName.substring(fileName.lastIndexOf(".")) : "");
				params.put("uploadedfile", new DataPart(filename.trim(), imageByteArray, Utilities.getMimeType(final_file.toString())));

				return params;
			}
		};

		//adding the request to volley
		volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1,
				1f));
		// Volley's DefaultRetryPolicy gives a 30000 ms timeout and one retry, and with multiplier
		// 1 the retry's timeout grows to 60000 ms.
		AppController.getInstance().addToRequestQueue(volleyMultipartRequest, "uploadPhotoImage");
	}
	public void updateFirebaseDb(String image, ChatMessagesAdapter.ItemMessageUserHolder holder, int position) throws Exception {
		String notificationTitle = userInfo.getName()+" sent you image";
		// Thread keys join the two ids in sender-first order, so user "u1" sending to "u2" writes
		// under "Messages/u1_u2" and mirrors under "Messages/u2_u1"; the notification is sent with
		// the receiver-first key.
		String currentFrom_userThread = userInfo.getUserId()+"_"+idFriend.get(0);
		String currentTo_userThread = idFriend.get(0)+"_"+userInfo.getUserId();
		new Thread(new ChatNotificationAPIThread(context, "" + idFriend.get(0), notificationTitle, "Attachment", currentTo_userThread, userInfo.getUserId())).start();

		SendMessage sendMessage = new SendMessage();
		String timeStamp = Utilities.getLocalToUTC();
		sendMessage.text = "";
		sendMessage.senderID = userInfo.getUserId();
		sendMessage.receiverID = "" + idFriend.get(0);
		sendMessage.timeStamp = "" + timeStamp;
		sendMessage.image = image;
		sendMessage.isRead = "false";
		
		DatabaseReference chatMessageRef = FirebaseDatabase.getInstance().getReference().child("Messages/" + currentFrom_userThread); 
        // push() generates the key locally; the same key is reused for the mirrored copy so both
        // threads hold the message under one id.
        String push_id = chatMessageRef.push().getKey();
        // With a null key nothing is written and no callback fires.
        if (push_id != null) {
        	if(onUploadedImageListener!=null) {
				// The success callback runs before setValue is issued, so it does not wait for the
				// Firebase write.
				onUploadedImageListener.setOnSuccessListener(image, holder, position);
			}
        	chatMessageRef.child(push_id).setValue(sendMessage);
        	
        	// mirrored copy for the receiver's thread, stored under the same key
        	SendMessage sendMessageRev = new SendMessage();
        	sendMessageRev.text = "";
        	sendMessageRev.senderID = userInfo.getUserId();
        	sendMessageRev.receiverID = "" + idFriend.get(0);
        	sendMessageRev.timeStamp = "" + timeStamp;
        	sendMessageRev.image = image;
        	sendMessageRev.isRead = "false";
        	
        	DatabaseReference chatMessageRefRev = FirebaseDatabase.getInstance().getReference().child("Messages/" + currentTo_userThread);
        	chatMessageRefRev.child(push_id).setValue(sendMessageRev);
        	
        	new Thread(new UpdateChatStatus(userInfo.getUserId(), "" + idFriend.get(0))).start();
        }
	}
	/**
	 * Returns the file to upload and, as a side effect, loads its bytes into imageByteArray; an
	 * IOException during the size check is logged and the uncompressed file is kept.
	 */
	private File getFileFromPath(String imgPath) throws Exception{     
		File final_file = null;
		if(imgPath.startsWith("file:///")){
			imgPath = "//" + imgPath.replace("file:///", "");
			final_file = new File(imgPath.toString());    
			try {
				long filesize = FileUtil.from(context, Uri.fromFile(final_file)).length();
				if(filesize>Constants.MAX_IMAGE_SIZE_UPLOAD) {
					// Files above Constants.MAX_IMAGE_SIZE_UPLOAD, measured on the file
					// FileUtil.from returns, are replaced by the compressed file from
					// Utilities.compressImageFile.
					final_file = Utilities.compressImageFile(context, FileUtil.from(context, Uri.fromFile(final_file)));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			imageByteArray = FileUtils.readFileToByteArray(final_file);
		}else if (imgPath.startsWith("content://")) {
			// When PathUtil cannot resolve the content URI, the method returns null and leaves
			// imageByteArray unchanged.
			String pathData = PathUtil.getPath(context, Uri.parse(imgPath));
			if (pathData != null) {
				final_file = new File(pathData);
				try {
					long filesize = FileUtil.from(context, Uri.fromFile(final_file)).length();
					if(filesize>Constants.MAX_IMAGE_SIZE_UPLOAD) {
						final_file = Utilities.compressImageFile(context, FileUtil.from(context, Uri.fromFile(final_file)));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(final_file!=null) {
					imageByteArray = FileUtils.readFileToByteArray(final_file);
				}
			}
		}else if (imgPath.length() > 0){
			String pathData = null;
			if (imgPath.startsWith("http")) {
				// Remote URLs are not downloaded; no file is resolved and the byte array is
				// cleared.
				imageByteArray = null;
			}else {
				final_file = new File(imgPath.toString());
				try {
					long filesize = FileUtil.from(context, Uri.fromFile(final_file)).length();
					if(filesize>Constants.MAX_IMAGE_SIZE_UPLOAD) {
						final_file = Utilities.compressImageFile(context, FileUtil.from(context, Uri.fromFile(final_file)));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if(final_file!=null) {
					try {
						imageByteArray = FileUtils.readFileToByteArray(final_file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// On FileNotFoundException, the path is resolved again through PathUtil
						// and read once more; a second failure propagates to run.
						pathData = PathUtil.getPath(context, Uri.fromFile(final_file));
						if (pathData != null) {
							final_file = new File(pathData);
							imageByteArray = FileUtils.readFileToByteArray(final_file);
						}
					}
				}
			}
		}
		return final_file;
	}
	public interface onUploadedImageListener {
		/**
		 * Receives the image name the server returned, not the local URI.
		 */
		void setOnSuccessListener(String imageName, ChatMessagesAdapter.ItemMessageUserHolder holder, int position);
		/**
		 * Receives the original local URI so the caller can match the failed item.
		 */
		void setOnErrorListener(String imageUri, ChatMessagesAdapter.ItemMessageUserHolder holder, int position);
	}
}
