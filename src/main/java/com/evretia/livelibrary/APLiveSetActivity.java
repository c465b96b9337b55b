/*
 * Collects a Wi-Fi SSID, a Wi-Fi password, a live title and a platform choice, obtains a stream
 * push address from Facebook or YouTube, and shows the SSID, password and address, encoded by
 * QRSign, as a QR code in a dialog. onCreate binds the views and restores the last saved form from
 * SPUtils; the configure button validates the form, and getStreamAddress routes by platformType to
 * startFacebookLive or startYoutubeLive. Facebook results come back through facebookHandler.
 * YouTube work runs in MakeRequestTask, which creates and binds a broadcast and stream, posts the
 * push address to the UI, waits for the stream, moves the broadcast to testing and live, and then
 * offers to share the watch URL. The fields task, lastYoutubeLiveTitle and
 * lastYoutubeLiveStreamUrl are shared by the UI code and the task's callback, and the activity
 * stops the task by setting its public cancel flag.
 */
package com.evretia.livelibrary;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.IngestionInfo;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamListResponse;
import com.google.api.services.youtube.model.LiveStreamSnippet;
import com.google.zxing.WriterException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The activity is its own View.OnClickListener, so a single onClick dispatches on view id for the
 * back arrow, the configure text, the platform row and the fetch button registered in bindView.
 */
public class APLiveSetActivity extends AppCompatActivity implements View.OnClickListener {

      /**
       * View references are assigned in bindView and stay null until it runs, so every method that
       * touches them depends on onCreate having called bindView first.
       */
      ImageView ivBackSet;
      TextView configure;
      RelativeLayout tableLineSet;
      TextView titleTextSsid;
      EditText editSsid;
      RelativeLayout lineSsid;
      TextView titleTextPassword;
      EditText editPassword;
      RelativeLayout linePassword;
      TextView titleTextChoosePlatform;
      TextView choose;
      RelativeLayout lineLivePlatform;
      RelativeLayout lineChoosePlatform;
      TextView titleTextLiveTitle;
      EditText editLiveTitle;
      RelativeLayout lineLiveTitle;
      TextView titleTextStreamAddress;
      Button fetchStreamAddress;
      RelativeLayout lineStreamAddress;
      ProgressBar waitProgress;

      /**
       * Filled from SPUtils in initView and read only there, to decide whether the saved form can
       * be restored.
       */
      private String wifiSsid;
      private String wifiPassword;
      private String liveTitle;
      /**
       * Holds the platform label as it was displayed, not a code; initView compares it with the
       * live_fb and live_Youtube string resources to recover platformType.
       */
      private String livePlatform;


      /**
       * Created during field initialisation on the activity's thread, so it handles messages on
       * that thread's looper. what 0 hides the progress bar and shows an error toast. what 1
       * carries the FBResponse under the key "response", saves the form and shows the QR code.
       */
      private  Handler facebookHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                  super.handleMessage(msg);
                  switch (msg.what){
                        case 0:
                              waitProgress.setVisibility(View.GONE);
                              Toast.makeText(APLiveSetActivity.this,"error",Toast.LENGTH_SHORT).show();
                              break;
                        case 1:
                              Bundle data = msg.getData();
                              // The key "response" must match the one used by
                              // bundle.putSerializable in startFacebookLive, or getSerializable
                              // returns null.
                              FBResponse response = (FBResponse) data.getSerializable("response");
                              // The form is persisted only once a stream address has been
                              // obtained, so a failed request leaves the previously saved values
                              // in place.
                              saveData();
                              System.out.println("ffbbb");
                              // The QR payload is built from what is in the edit fields right now,
                              // not from the restored wifiSsid and wifiPassword fields.
                              QRSign qrSign = new QRSign(editSsid.getText().toString(), editPassword.getText().toString(), response.getStream_url());

                              String sign = qrSign.getSign();
                              showConnectTips(sign);
                              break;
                  }
            }
      };
      @Override
      protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The layout must be set before bindView, because findViewById searches the content
            // view.
            setContentView(R.layout.activity_aplive_set);

            bindView();
            // initView writes the restored text into views, so it has to run after bindView.
            initView();
      }

      @Override
      protected void onDestroy() {
            // Clearing the YouTube task alone does not touch a Facebook request, whose callback
            // still posts to facebookHandler.
            super.onDestroy();
            // Leaving the screen ends a running YouTube task at its next check of the flag.
            if (task != null)     task.cancel = true;
      }


      /**
       * Selects the route in getStreamAddress: 0 means Facebook and 1 means YouTube; any value
       * other than 0 is treated as YouTube. It is set by initView and by the two options in
       * choosePlatform.
       */
      private int platformType = 0;
      private void bindView(){
            ivBackSet = findViewById(R.id.iv_back_set);
            configure = findViewById(R.id.configure);
            tableLineSet = findViewById(R.id.table_line_set);
            titleTextSsid = findViewById(R.id.title_text_ssid);
            editSsid = findViewById(R.id.edit_ssid);
            lineSsid = findViewById(R.id.line_ssid);
            titleTextPassword = findViewById(R.id.title_text_password);
            editPassword = findViewById(R.id.edit_password);
            linePassword = findViewById(R.id.line_password);
            titleTextChoosePlatform = findViewById(R.id.title_text_choose_platform);
            choose = findViewById(R.id.choose);
            lineLivePlatform = findViewById(R.id.line_live_platform);
            lineChoosePlatform = findViewById(R.id.line_choose_platform);
            titleTextLiveTitle = findViewById(R.id.title_text_live_title);
            editLiveTitle = findViewById(R.id.edit_live_title);
            lineLiveTitle = findViewById(R.id.line_live_title);
            titleTextStreamAddress = findViewById(R.id.title_text_stream_address);
            fetchStreamAddress = findViewById(R.id.fetch_stream_address);
            lineStreamAddress = findViewById(R.id.line_stream_address);
            // The view id waite_progress is spelled this way in the layout, and the field name
            // differs from it.
            waitProgress = findViewById(R.id.waite_progress);

            ivBackSet.setOnClickListener(this);
            configure.setOnClickListener(this);
            lineChoosePlatform.setOnClickListener(this);
            fetchStreamAddress.setOnClickListener(this);
      }

      /**
       * Restores the form only when all four keys are present; if any one is missing, no field is
       * filled and platformType keeps its default of 0.
       */
      private void initView() {
            wifiSsid = SPUtils.getInstance().getData("wifi_ssid", APLiveSetActivity.this);
            wifiPassword = SPUtils.getInstance().getData("wifi_password", APLiveSetActivity.this);
            liveTitle = SPUtils.getInstance().getData("live_title", APLiveSetActivity.this);
            livePlatform = SPUtils.getInstance().getData("live_platform", APLiveSetActivity.this);
            if (wifiSsid != null && wifiPassword != null && liveTitle != null && livePlatform != null){
                  editSsid.setText(wifiSsid);
                  editPassword.setText(wifiPassword);
                  editLiveTitle.setText(liveTitle);
                  choose.setText(livePlatform);
                  // A stored platform matching neither string leaves platformType at 0, which
                  // routes to Facebook.
                  if (livePlatform.equals(getResources().getString(R.string.live_fb))){
                        platformType = 0;
                  }else if (livePlatform.equals(getResources().getString(R.string.live_Youtube))){
                        platformType = 1;
                  }
            }
      }

      @Override
      public void onClick(View view) {
            // The configure view validates the form before fetching, while the
            // fetch_stream_address button calls getStreamAddress directly with no field checks.
            int viewId = view.getId();
            if (viewId == R.id.iv_back_set){
                  finish();
            }else if (viewId == R.id.configure){
                  // Checks run in the order SSID, password, title, and only the first empty field
                  // gets a toast; for example, with the SSID and title both empty, only
                  // input_wifi_ssid is shown.
                  if (TextUtils.isEmpty(editSsid.getText().toString())){
                        Toast.makeText(APLiveSetActivity.this,R.string.input_wifi_ssid,Toast.LENGTH_SHORT).show();
                  }else if (TextUtils.isEmpty(editPassword.getText().toString())){
                        Toast.makeText(APLiveSetActivity.this,R.string.input_wifi_psw,Toast.LENGTH_SHORT).show();
                  }else if (TextUtils.isEmpty(editLiveTitle.getText().toString())){
                        Toast.makeText(APLiveSetActivity.this,R.string.input_title,Toast.LENGTH_SHORT).show();
                  }else    getStreamAddress();
            }else if (viewId == R.id.line_choose_platform){
                  choosePlatform();
            }else if (viewId == R.id.fetch_stream_address){
                  getStreamAddress();
            }
      }

      /**
       * platformType 0 needs a saved facebook_uid and any other value needs a saved youtube_name.
       * Without it, only a toast is shown and the progress bar stays hidden.
       */
      private void getStreamAddress() {
            // Presence of the saved uid or account name is the only connection check; the value is
            // not validated here.
            if (platformType == 0){
//                  选择的 facebook
                  String uid = SPUtils.getInstance().getData("facebook_uid", APLiveSetActivity.this);
                  if (uid == null){
//                        没有连接 facebook
                        Toast.makeText(APLiveSetActivity.this,R.string.no_connected,Toast.LENGTH_SHORT).show();
                  }else{
//                        连接 facebook,开始直播
                        waitProgress.setVisibility(View.VISIBLE);
                        // The progress bar is shown before the request starts and is hidden again
                        // by facebookHandler on both outcomes.
                        startFacebookLive(uid);
                  }
            }else{
//                  选择的 Youtube 直播
                  String yn = SPUtils.getInstance().getData("youtube_name", APLiveSetActivity.this);
                  if (yn == null){
//                        没有连接 Youtube
                        Toast.makeText(APLiveSetActivity.this,R.string.no_connected,Toast.LENGTH_SHORT).show();
                  }else{
//                        连接 YouTube,开始直播
                        waitProgress.setVisibility(View.VISIBLE);
                        // The saved YouTube name is used as the Google account name for the OAuth
                        // credential in startYoutubeLive.
                        startYoutubeLive(yn);
                  }
            }
      }

      /**
       * Stores the displayed platform label rather than platformType, so initView can only map it
       * back while the string resources keep the same text.
       */
      private void saveData(){
            SPUtils.getInstance().putData("wifi_ssid",editSsid.getText().toString(),this);
            SPUtils.getInstance().putData("wifi_password",editPassword.getText().toString(),this);
            SPUtils.getInstance().putData("live_platform",choose.getText().toString(),this);
            SPUtils.getInstance().putData("live_title",editLiveTitle.getText().toString(),this);
      }

      /**
       * Rebuilt on every new YouTube request, so the most recently saved account name is always
       * the one used.
       */
      private  GoogleAccountCredential mCredential;
      private static final String[] SCOPES = {"https://www.googleapis.com/auth/youtube",
                "https://www.googleapis.com/auth/youtube.force-ssl",
                "https://www.googleapis.com/auth/youtubepartner",
                "https://www.googleapis.com/auth/youtubepartner-channel-audit","https://www.googleapis.com/auth/youtube.force-ssl","https://www.googleapis.com/auth/youtube.upload"};

      /**
       * Request codes passed to startActivityForResult for auth recovery and to the Play services
       * error dialog, so their results can be told apart.
       */
      private final int REQUEST_AUTHORIZATION = 1001;
      private final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
      private  MakeRequestTask task;
      /**
       * Cache that lets a repeated request with an unchanged title reuse the last push address
       * instead of creating a new broadcast. For example, a first request titled "A" stores the
       * address when the callback fires, and a second tap with "A" shows the same QR code at once;
       * changing the title to "B" clears the address and starts a new task.
       */
      private String lastYoutubeLiveTitle;
      private String lastYoutubeLiveStreamUrl;
      private void startYoutubeLive(String account) {
            // The address is only filled in by the task's callback, so a second tap before message
            // 0 arrives finds it empty and starts a new task even with the same title.
            if (!TextUtils.isEmpty(lastYoutubeLiveStreamUrl) && TextUtils.equals(lastYoutubeLiveTitle,editLiveTitle.getText().toString())){
//                  标题没有更改，没必要新建直播链接
                  QRSign qrSign = new QRSign(editSsid.getText().toString(), editPassword.getText().toString(), lastYoutubeLiveStreamUrl);
                  String sign = qrSign.getSign();
                  showConnectTips(sign);
            }else{
//                  标题变化，创建直播链接
                  lastYoutubeLiveStreamUrl = null;
                  // Requests every scope in SCOPES for the chosen account; the ExponentialBackOff
                  // governs retries of token fetches made by the credential.
                  mCredential = GoogleAccountCredential.usingOAuth2(
                              getApplicationContext(), Arrays.asList(SCOPES))
                              .setBackOff(new ExponentialBackOff());
                  // The Account is built with the saved name and this app's package name as the
                  // account type.
                  mCredential.setSelectedAccount(new Account(account,getPackageName()));


                  if (task != null){
                        // Setting the flag stops the old task's polling loops at their next check,
                        // ends it before its next transition and suppresses its messages guarded
                        // by !cancel. It does not call AsyncTask.cancel, so a request already
                        // running still completes and onCancelled is not triggered.
                        task.cancel = true;
                        task = null;
                  }
                  // Each task builds its own YouTube client from the credential made just above.
                  task = new MakeRequestTask(mCredential);
                  // The callback runs from the task's main-looper handler on message 0, so it may
                  // update views and save the form directly.
                  task.setYoutubeStreamAddressCallBackListener(new YoutubeStreamAddressCallBackListener() {
                        @Override
                        public void getStreamAddressResult(String address) {
                              String ssid = editSsid.getText().toString();
                              String password = editPassword.getText().toString();
                              lastYoutubeLiveStreamUrl = address;
                              saveData();
                              QRSign qrSign = new QRSign(ssid, password, address);
                              String sign = qrSign.getSign();
                              showConnectTips(sign);
                        }
                  });
                  // doInBackground runs on AsyncTask's background executor, and the UI thread
                  // returns immediately.
                  task.execute();
            }

            // The title is recorded in both branches, including when the new task has not produced
            // an address yet; the cache test also needs a non-empty address, so a recorded title
            // alone never causes reuse.
            lastYoutubeLiveTitle = editLiveTitle.getText().toString();
      }

      /**
       * Runs the YouTube Data API sequence off the UI thread. It reports progress through its
       * handler messages 0 to 3 instead of the AsyncTask result, and it checks the cancel flag
       * between steps.
       */
      private class MakeRequestTask extends AsyncTask<Void, Void, List<String>> {
            private YouTube youTube = null;
            private Exception mLastError = null;
            private YoutubeStreamAddressCallBackListener youtubeStreamAddressCallBackListener;
            public void setYoutubeStreamAddressCallBackListener(YoutubeStreamAddressCallBackListener youtubeStreamAddressCallBackListener){
                  this.youtubeStreamAddressCallBackListener = youtubeStreamAddressCallBackListener;
            }
            /**
             * Called on the UI thread from startYoutubeLive; the client carries the credential, so
             * each execute below is authorised as the selected account.
             */
            MakeRequestTask(GoogleAccountCredential credential) {
                  HttpTransport transport = AndroidHttp.newCompatibleTransport();
                  JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
                  youTube = new YouTube.Builder(transport, jsonFactory, credential)
                              .setApplicationName("LVideo")
                              .build();
            }

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected List<String> doInBackground(Void... params) {
                  // Any exception, including one from a polling request, ends the whole sequence
                  // at the step where it occurred.
                  try {
                        return getDataFromApi();
                  } catch (Exception e) {
                        mLastError = e;
                        // cancel(true) marks the AsyncTask as cancelled, so after the null return
                        // onCancelled runs on the UI thread instead of onPostExecute and reports
                        // mLastError.
                        cancel(true);
                        return null;
                  }
            }

            /**
             * Steps run strictly in order: channel lookup, broadcast insert, stream insert, bind,
             * wait for an active stream, transition to testing, wait for testing, transition to
             * live, then share. Each later call needs an id returned by an earlier one.
             */
            private List<String> getDataFromApi() throws IOException {
                  List<String> channelInfo = new ArrayList<>();

                  // The channel lookup uses a fixed username, and only the first channel's id,
                  // title and view count go into the returned list.
                  ChannelListResponse result = youTube.channels().list("snippet,contentDetails,statistics")
                              .setForUsername("GoogleDevelopers")
                              .execute();
                  List<Channel> channels = result.getItems();
                  if (channels != null) {
                        Channel channel = channels.get(0);
                        channelInfo.add("This channel's ID is " + channel.getId() + ". " +
                                    "Its title is '" + channel.getSnippet().getTitle() + ", " +
                                    "and it has " + channel.getStatistics().getViewCount() + " views.");
                  }


                  LiveBroadcastSnippet broadcastSnippet = new LiveBroadcastSnippet();
                  // The broadcast and stream titles are read from the EditText on the background
                  // thread, at the time the insert request is built.
                  broadcastSnippet.setTitle(editLiveTitle.getText().toString());
                  long millis = System.currentTimeMillis();
                  broadcastSnippet.setPublishedAt(new DateTime(millis));
                  // Publishing time and scheduled start are both set to the same current instant.
                  broadcastSnippet.setScheduledStartTime(new DateTime(millis));

                  LiveBroadcastStatus status = new LiveBroadcastStatus();
                  status.setPrivacyStatus("public");

                  LiveBroadcast broadcast = new LiveBroadcast();
                  broadcast.setKind("youtube#liveBroadcast");
                  broadcast.setSnippet(broadcastSnippet);
                  broadcast.setStatus(status);

                  LiveBroadcastContentDetails liveBroadcastContentDetails = new LiveBroadcastContentDetails();
                  liveBroadcastContentDetails.setProjection("rectangular");
                  broadcast.setContentDetails(liveBroadcastContentDetails);

                  // The part string names snippet, status and contentDetails, the three parts set
                  // on the broadcast above.
                  YouTube.LiveBroadcasts.Insert liveBroadcastInsert = youTube.liveBroadcasts().insert("snippet,status,contentDetails", broadcast);
                  LiveBroadcast returnedBroadcast = liveBroadcastInsert.execute();

                  LiveStreamSnippet streamSnippet = new LiveStreamSnippet();
                  streamSnippet.setTitle(editLiveTitle.getText().toString());

                  // The CDN settings request a 720p RTMP stream; the returned stream's ingestion
                  // info, not these values, is what forms pushAddress.
                  CdnSettings cdnSettings = new CdnSettings();
                  IngestionInfo ingestionInfo = new IngestionInfo();
                  ingestionInfo.setStreamName("Education");
                  ingestionInfo.setIngestionAddress("rtmp://a.rtmp.youtube.com/live2");
                  cdnSettings.setIngestionInfo(ingestionInfo);
                  cdnSettings.setFormat("720p");
                  cdnSettings.setIngestionType("rtmp");

                  LiveStream stream = new LiveStream();
                  stream.setKind("youtube#liveStream");
                  stream.setSnippet(streamSnippet);
                  stream.setCdn(cdnSettings);

                  YouTube.LiveStreams.Insert liveStreamInsert = youTube.liveStreams().insert("snippet,cdn", stream);
                  LiveStream returnedStream = liveStreamInsert.execute();
                  pushAddress = returnedStream.getCdn().getIngestionInfo().getIngestionAddress() + "/" + returnedStream.getCdn().getIngestionInfo().getStreamName();



                  // Binding links the new broadcast to the new stream, and the response replaces
                  // returnedBroadcast so its contentDetails carry the bound stream id read below.
                  YouTube.LiveBroadcasts.Bind liveBroadcastBind = youTube.liveBroadcasts().bind(returnedBroadcast.getId(), "id,contentDetails");
                  liveBroadcastBind.setStreamId(returnedStream.getId());
                  returnedBroadcast = liveBroadcastBind.execute();

                  // Built from the broadcast id, before any state transition, and handed out only
                  // at the end through message 2.
                  String watchUrl = "https://www.youtube.com/watch?v=" + returnedBroadcast.getId();

                  // Message 0 hands pushAddress to the UI thread as soon as the stream is bound, so
                  // the QR code appears while this thread keeps polling. The device can only start
                  // pushing after it scans that code, and the stream cannot turn active until it
                  // does.
                  if (!cancel)      handler.sendEmptyMessage(0);

                  // Lists the stream by the id reported in the bind response, asking only for id
                  // and status.
                  String watchId = returnedBroadcast.getContentDetails().getBoundStreamId();
                  YouTube.LiveStreams.List liveStreamList = youTube.liveStreams().list("id,status").setId(watchId);
                  LiveStreamListResponse liveStreamListResponse = liveStreamList.execute();
                  List<LiveStream> items = liveStreamListResponse.getItems();

                  // Poll once a second until the bound stream receives data
                  if (items != null && items.size() > 0){
                        LiveStream liveStream = items.get(0);
                        if (liveStream != null){
                              // The status checked on each pass comes from the most recent
                              // response; the same list request is executed again after each
                              // one-second sleep.
                              while (true){

                                    if (cancel)       break;
                                    String streamStatus = liveStream.getStatus().getStreamStatus();
                                    if (streamStatus.equals("active")) {
                                          break;
                                    }else{
                                          try {
                                                // An interrupt is caught and logged, and the loop
                                                // goes round again, so only cancel or an active
                                                // status ends it.
                                                Thread.sleep(1000);
                                                Log.d("456465465", "getDataFromApi:  ----------------    " + liveStream.getStatus().getStreamStatus());
                                                liveStreamListResponse = liveStreamList.execute();
                                                liveStream = liveStreamListResponse.getItems().get(0);
                                          } catch (InterruptedException e) {
                                                e.printStackTrace();
                                          }
                                    }
                              }
                        }
                  }

                  // Stops before the testing transition when the activity was left or a newer task
                  // replaced this one.
                  if (cancel)       return channelInfo;
                   handler.sendEmptyMessage(1);

                  Log.d("456465465", "getDataFromApi:  -------33333---------    检测到 active");
                  // The testing transition is requested only after the stream has reported active;
                  // a cancelled task ends above. Message 1 just before it shows the progress bar
                  // again for the rest of the sequence.
                  youTube.liveBroadcasts().transition("testing", returnedBroadcast.getId(), "id,snippet,contentDetails,status").execute();
                  Log.d("456465465", "getDataFromApi:  -------33333---------    切换到 testing");


                  // The broadcast created above is listed by its id, asking for id and status.
                  YouTube.LiveBroadcasts.List liveBroadcastsList = youTube.liveBroadcasts().list("id,status");
                  liveBroadcastsList.setId(returnedBroadcast.getId());
                  LiveBroadcastListResponse liveBroadcastListResponse = liveBroadcastsList.execute();
                  List<LiveBroadcast> broadcastItems = liveBroadcastListResponse.getItems();

                  if (broadcastItems != null && broadcastItems.size() > 0){
                        LiveBroadcast liveBroadcast = broadcastItems.get(0);
                        // Poll once a second until the broadcast reaches the testing state
                        if (liveBroadcast != null){
                              // This loop watches the broadcast created above, fetched by its id,
                              // until its lifecycle status is "testing" or cancel is set. It polls
                              // once a second, as above.
                              while (true) {
                                    if (cancel) {
                                          break;
                                    } else {
                                          String lifeCycleStatus = liveBroadcast.getStatus().getLifeCycleStatus();
                                          if (lifeCycleStatus.equals("testing")) {
                                                break;
                                          } else {

                                                try {
                                                      Thread.sleep(1000);
                                                      Log.d("456465465", "getDataFromApi:  -------22222---------    " + liveBroadcast.getStatus().getLifeCycleStatus());
                                                      liveBroadcastListResponse = liveBroadcastsList.execute();
                                                      liveBroadcast = liveBroadcastListResponse.getItems().get(0);
                                                } catch (InterruptedException e) {
                                                      e.printStackTrace();
                                                }
                                          }
                                    }
                              }
                        }
                        // The live transition is requested only after the testing wait has ended,
                        // and not when the task was cancelled. The watch URL is handed to the UI
                        // five seconds later, and only if the task was not cancelled by then.
                        if (cancel)       return channelInfo;
                        // Uses the id of the polled broadcast, which was fetched by the same id as
                        // returnedBroadcast.
                        youTube.liveBroadcasts().transition("live", liveBroadcast.getId(), "status").execute();
                        Log.d("456465465", "getDataFromApi:  -------33333---------    切换到 live");
                        if (!cancel){
                              try {
                                    // An interrupt during this wait skips message 2, so no share
                                    // dialog appears in that case.
                                    Thread.sleep(5000);
                                    Message message = new Message();
                                    message.what = 2;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("share_address",watchUrl);
                                    message.setData(bundle);
                                    // Handled by case 2, which hides the progress bar and opens
                                    // the share dialog for watchUrl.
                                    handler.sendMessage(message);
                              } catch (InterruptedException e) {
                                    e.printStackTrace();
                              }
                        }
                  }
                  // The collected channel text is returned, but progress and results reach the UI
                  // only through the handler.
                  return channelInfo;
            }
            /**
             * Written on the background thread before message 0 is sent, and read in the case 0
             * branch on the UI thread.
             */
            private String pushAddress;
            /**
             * Bound to the main looper whichever thread constructs the task, so each case may
             * touch views and show dialogs.
             */
            private Handler handler = new Handler(Looper.getMainLooper()){
                  @Override
                  public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what){
                              case 0:
                                    // The bar is set to INVISIBLE rather than GONE;
                                    // showConnectTips, reached through the callback, then sets it
                                    // to GONE.
                                    if (waitProgress.getVisibility() == View.VISIBLE)    waitProgress.setVisibility(View.INVISIBLE);
                                    if (youtubeStreamAddressCallBackListener != null){
                                          youtubeStreamAddressCallBackListener.getStreamAddressResult(pushAddress);
                                    }
                                    break;
                              case 1:
                                    // Sent after the stream reports active, to show waiting again
                                    // while the broadcast moves through testing to live.
                                    waitProgress.setVisibility(View.VISIBLE);
                                    break;
                              case 2:
                                    waitProgress.setVisibility(View.INVISIBLE);
                                    Bundle data = msg.getData();
                                    String shareAddress = data.getString("share_address");
                                    shareYoutubeAddress(shareAddress);
                                    break;
                              case 3:
                                    // Sent by onCancelled, so the progress bar is hidden after any
                                    // error report.
                                    waitProgress.setVisibility(View.INVISIBLE);
                                    break;
                        }
                  }
            };

            /**
             * Asks whether to share the watch URL. The negative button, labelled OK, shares the
             * text with share_title_text as its title, and the positive button, labelled No, only
             * dismisses; setCancelable(false) means back or an outside tap cannot close it.
             */
            private void shareYoutubeAddress(String address){
                  String title = getResources().getString(R.string.share_title_text);
                  AlertDialog.Builder builder = new AlertDialog.Builder(APLiveSetActivity.this);
                  builder.setMessage(R.string.share_title);
                  builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                              ShareUtil.shareText(APLiveSetActivity.this,address,title);
                        }
                  });
                  builder.setPositiveButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                              dialog.dismiss();
                        }
                  });
                  builder.setCancelable(false);
                  builder.show();
            }

            @Override
            protected void onPostExecute(List<String> output) {

            }

            @Override
            protected void onCancelled() {
                  if (mLastError != null) {
                        if (mLastError instanceof GooglePlayServicesAvailabilityIOException) {
                              showGooglePlayServicesAvailabilityErrorDialog(((GooglePlayServicesAvailabilityIOException) mLastError).getConnectionStatusCode());
                        } else if (mLastError instanceof UserRecoverableAuthIOException) {
                              // The exception's intent lets the user grant access; its result
                              // returns under REQUEST_AUTHORIZATION.
                              startActivityForResult(((UserRecoverableAuthIOException) mLastError).getIntent(), REQUEST_AUTHORIZATION);
                        } else {
                              mLastError.printStackTrace();
                              Log.d("5677678687", "onCancelled:  ------------------   The following error occurred:\n" + mLastError.getMessage());
                              String msg = mLastError.getMessage();
                              // Any error message containing "403" gets the yb_live_430 string
                              // resource in a long toast; every other message is shown raw in a
                              // short toast.
                              if (msg != null && msg.contains("403")){
                                    Toast.makeText(APLiveSetActivity.this,R.string.yb_live_430,Toast.LENGTH_LONG).show();
                              }else{
                                    Toast.makeText(APLiveSetActivity.this, "The following error occurred:\n" + msg, Toast.LENGTH_SHORT).show();
                              }
                        }
                  } else {
                        // Reached when the AsyncTask was cancelled without a stored exception;
                        // setting the cancel field alone does not lead here.
                        Toast.makeText(APLiveSetActivity.this, "Request cancelled", Toast.LENGTH_SHORT).show();
                  }
                  handler.sendEmptyMessage(3);
            }
            /**
             * Set by the activity from the UI thread and read by the background loops at each
             * check; once true, no further transition is requested, and messages 0 and 2 are not
             * sent.
             */
            public boolean cancel;
      }


      /**
       * Shows the Play services error dialog for the status code, with
       * REQUEST_GOOGLE_PLAY_SERVICES as its request code.
       */
      void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            Dialog dialog = apiAvailability.getErrorDialog(
                        APLiveSetActivity.this,
                        connectionStatusCode,
                        REQUEST_GOOGLE_PLAY_SERVICES);
            dialog.show();
      }


      private void startFacebookLive(String uid) {
            // Long.parseLong throws NumberFormatException if the saved uid is not a decimal
            // number, and then no request is sent.
            Long lId = Long.parseLong(uid);
            Bundle params = new Bundle();
            // Posts to the user's live_videos edge with privacy EVERYONE in the query string; for
            // example, uid "123" gives the path "/123/live_videos?privacy=...". params stays
            // empty.
            GraphRequest request = new GraphRequest(
                        AccessToken.getCurrentAccessToken(), String.format("/%d/live_videos?privacy={\"value\":\"EVERYONE\"}", lId), params,
                        HttpMethod.POST, new GraphRequest.Callback() {
                  @Override
                  public void onCompleted(GraphResponse graphResponse) {
                        Log.d("tagyxq", "onCompleted:  ---------------------   ");
                        // Success is judged by the text "responseCode: 200" in the response's
                        // string form; any other response posts message 0.
                        if (graphResponse.toString().contains("responseCode: 200")) {
                              JsonPariseUtils jsonParise = JsonPariseUtils.getInstance(APLiveSetActivity.this);
                              // A null FBResponse from the parser is treated like a failed request
                              // and also posts message 0.
                              FBResponse response = jsonParise.pariseJson(graphResponse.getJSONObject());
                              if (response == null) {
                                    Log.d("tagyxq", "onCompleted:  ---------------------1   ");
                                    facebookHandler.sendEmptyMessage(0);
                              } else {
                                    Log.d("tagyxq", "onCompleted:  ---------------------2   ");
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("response", response);
                                    Message msg = new Message();
                                    msg.setData(bundle);
                                    msg.what = 1;
                                    // The parsed response travels in the message bundle so that
                                    // case 1 can read its stream URL on the handler's thread.
                                    facebookHandler.sendMessage(msg);
                              }


                        } else {
                              facebookHandler.sendEmptyMessage(0);
                        }

                  }
            });

            // Runs the request asynchronously, and the outcome reaches the UI only through
            // facebookHandler.
            request.executeAsync();
      }

      /**
       * Each option sets the displayed label and platformType and saves live_platform at once,
       * while the other fields are saved only after an address arrives.
       */
      private void choosePlatform() {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = View.inflate(this, R.layout.layout_live_platform,null);
            builder.setView(view);
            builder.setCancelable(true);
            builder.create();
            // The option views are looked up after show, in the inflated layout passed to setView,
            // and each listener dismisses the dialog.
            Dialog dialog = builder.show();
            TextView facebook = view.findViewById(R.id.live_facebook_text);
            TextView youtube = view.findViewById(R.id.live_youtube_text);
            facebook.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                        dialog.dismiss();
                        choose.setText(getResources().getString(R.string.live_fb));
                        platformType = 0;
                        SPUtils.getInstance().putData("live_platform",getResources().getString(R.string.live_fb),APLiveSetActivity.this);
                  }
            });
            youtube.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                        dialog.dismiss();
                        choose.setText(getResources().getString(R.string.live_Youtube));
                        platformType = 1;

                        SPUtils.getInstance().putData("live_platform",getResources().getString(R.string.live_Youtube),APLiveSetActivity.this);
                  }
            });
            dialog.show();
      }

      /**
       * Hides the progress bar first, so it is hidden even when QR encoding fails and no dialog
       * appears.
       */
      private void showConnectTips(String sign) {
            waitProgress.setVisibility(View.GONE);
            Log.d("172678676", "showConnectTips:  -----------------------    ");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = View.inflate(this, R.layout.qr_code,null);
            builder.setView(view);
            builder.setCancelable(true);
            ImageView iv = view.findViewById(R.id.image_qr);
            Log.d("12321546213", "showConnectTips:  -------------------------    ");
            try {
                  // Encodes the sign string as a QR bitmap 900 pixels in size; a WriterException
                  // skips showing the dialog and is only printed.
                  iv.setImageBitmap(EncodingHandler.createQRCode(sign,900));
                  builder.create();
                  builder.setCancelable(false);
                  // The Cancel button has no listener and simply closes the dialog, since
                  // setCancelable(false) blocks back and outside taps.
                  builder.setNegativeButton(android.R.string.cancel,null);
                  builder.show();
            } catch (WriterException e) {
                  e.printStackTrace();
            }

      }
}
