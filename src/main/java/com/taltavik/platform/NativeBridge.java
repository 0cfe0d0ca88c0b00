/*
 * Gathers the platform services the game calls through static methods: dialogs and text input,
 * URLs, randomness, HTTP requests, vibration and background-loop control, all reached through
 * GameMIDlet.instance. Dialogs are requested by posting a Message whose obj is a command string to
 * GameMIDlet's handler. The blocking ones then poll a flag that the handling side sets. Loading
 * the class starts a thread that posts queued errors to a report URL every 10 seconds through
 * httpPost. Like fetchUrl and downloadBitmap, httpPost swallows failures and returns null.
 */
package com.taltavik.platform;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.os.Vibrator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import com.taltavik.admanager.AdManager;
import com.taltavik.screens.GameFlow;

public class NativeBridge {
    /**
     * Holds ErrorInfo entries, read through their tag and error fields. Any caller may append, and
     * only the report thread removes entries, always from the front.
     */
    public static ObjectList errorQueue = new ObjectList();

    /**
     * Shared source for randomString.
     */
    private static final SecureRandom secureRandom = new SecureRandom();

    static {
        try {
            // The thread loops forever from the first use of this class, sleeping 10 seconds
            // between passes.
            new Thread() {
                public void run() {
                    while (true) {
                        try {
                            if (errorQueue.size() > 0) {
                                // Only the errors read here are removed after the post; ones queued meanwhile wait.
                                int queued = errorQueue.size();
                                StringBuffer sb = new StringBuffer();
                                sb.append("name=").append(GameMIDlet.instance.getAppName()).append("&platform=android&").append("version=").append(GameMIDlet.instance.getVersionCode()).append("&device=").append(Build.MODEL).append("&");

                                int reportCount = 0;

                                // Entries are numbered by reportCount, not by i, so skipped ones
                                // leave no gaps. With three queued and the second null, the form
                                // gets title0 and title1 and reportCount=2.
                                for (int i = 0; i < queued; i++) {
                                    ErrorInfo info = (ErrorInfo) errorQueue.get(i);

                                    if (info != null && info.error != null) {
                                        sb.append("title").append(reportCount).append("=").append(Uri.encode(info.tag)).append("&")
                                                .append("exception").append(reportCount).append("=").append(Uri.encode(String.valueOf(info.error))).append("&")
                                                .append("stacktrace").append(reportCount).append("=").append(Uri.encode(Arrays.toString(info.error.getStackTrace()))).append("&")
                                                .append("innerexception").append(reportCount).append("=na&")
                                                .append("data").append(reportCount).append("=na&");

                                        reportCount++;
                                    }

                                }

                                sb.append("reportCount=").append(reportCount);
                                httpPost("http://reports.example/misc/reporterror.php", sb.toString());

                                // Exactly the counted entries leave the front of the queue,
                                // skipped ones included. This happens whether or not the post got
                                // through, because httpPost reports failure only by returning
                                // null.
                                for (int i = 0; i < queued; i++) errorQueue.removeAt(0);
                            }
                        } catch (Exception e) {
                            // A failure while building the report is itself reported once, titled
                            // ErrorReporting. The queue is left as it is and is tried again after
                            // the sleep.
                            Log.logException("ReportError Thread", e);

                            if (e != null)
                                httpPost("http://reports.example/misc/reporterror.php",
                                        "name=" + GameMIDlet.instance.getAppName() + "&platform=android&version="
                                                + GameMIDlet.instance.getVersionCode() + "&device=" + Build.MODEL + "&title=ErrorReporting&exception="
                                                + Uri.encode(String.valueOf(e)) + "&stacktrace=" + Uri.encode(Arrays.toString(e.getStackTrace())) + "&innerexception=na&data=na");
                        }

                        sleepMillis(10000);
                    }
                }
            }.start();
        } catch (Exception e) {
            Log.logException("ReportErrorStart", e);
        }
    }

    public static void exitGame() {
        GameFlow.exitRequested = true;

        // GameFlow.exitRequested is set first either way. When the 'end' ad is ready, the ad is
        // shown in place of calling exitGame.
        if (AdManager.isDownloaded("end")) {
            AdManager.showAd("end");
        } else {
            GameMIDlet.instance.exitGame();
        }
    }

    public static int getScreenWidth() {
        return GameMIDlet.instance.getDesignWidth();
    }

    public static int getScreenHeight() {
        return GameMIDlet.instance.getDesignHeight();
    }

    public static void showRateAppDialog() {
        Message message = Message.obtain();
        message.obj = new String("showRateAppDialog");
        // The handling side reads the command string from obj, and no reply is awaited.
        GameMIDlet.instance.handler.sendMessage(message);
    }

    public static void showMessageBox(String title, String body) {
        GameMIDlet.instance.messageTitle = title;
        GameMIDlet.instance.messageBody = body;
        GameMIDlet.instance.messageBoxClosed = false;

        Message message = Message.obtain();
        message.obj = new String("showMessageBox");
        GameMIDlet.instance.handler.sendMessage(message);

        // Blocks the caller, polling every 50 ms, until the handling side sets messageBoxClosed.
        // If this is called on the handler's own thread, the message is never handled and this
        // loop never ends.
        while (!GameMIDlet.instance.messageBoxClosed) {
            sleepMillis(50);
        }
    }

    public static boolean showYesNoDialog(String title, String body) {
        GameMIDlet.instance.messageTitle = title;
        GameMIDlet.instance.messageBody = body;
        GameMIDlet.instance.dialogDismissed = false;

        Message message = Message.obtain();
        message.obj = new String("showYesNoDialog");
        GameMIDlet.instance.handler.sendMessage(message);

        while (!GameMIDlet.instance.dialogDismissed) {
            sleepMillis(50);
        }

        // yesNoResult is read only after dialogDismissed turns true.
        return GameMIDlet.instance.yesNoResult;
    }

    public static String getUserInput(String prompt) {
        GameMIDlet.instance.inputPrompt = prompt;
        GameMIDlet.instance.inputReady = false;

        Message message = Message.obtain();
        message.obj = new String("getUserInput");
        GameMIDlet.instance.handler.sendMessage(message);

        while (!GameMIDlet.instance.inputReady) {
            sleepMillis(50);
        }

        // Blank input counts as none: null or '  ' give null, while ' ab ' comes back untrimmed.
        return GameMIDlet.instance.userInput == null || GameMIDlet.instance.userInput.trim().equals("") ? null : GameMIDlet.instance.userInput;
    }

    public static void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // The URL goes to whatever activity handles ACTION_VIEW for it.
        GameMIDlet.instance.startActivity(intent);
    }

    public static void showErrorAndExit(String error) {
        if (!"334co3434pyr45454i34ght 343re344n444de443r434ed 3434id343ea3434s34".equals("A")) {
            // showMessageBox blocks until the box is closed, so exitGame runs only after the user
            // dismisses the error.
            showMessageBox("", error);
            exitGame();
        }
    }

    public static void sleepMillis(int time) {
        try {
            // An interrupt ends the sleep early and is swallowed, so the wait may be shorter than
            // time.
            Thread.sleep(time);
        } catch (Exception e) {
        }
    }

    public static int nextRandom(int range) {
        return GameMIDlet.instance.random.nextInt(range);
    }

    public static int nextRandomInRange(int start, int end) {
        // Adds start to nextInt(end - start): start 5 and end 10 give nextInt(5) + 5.
        return GameMIDlet.instance.random.nextInt(end - start) + start;
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static void showRateAppDialogUnused() {
        GameMIDlet.instance.showRateAppDialog();
    }

    public static void enableGestures() {
        Message message = Message.obtain();
        // Enabling goes through the handler, while disableGestures below calls GameMIDlet directly
        // on the caller's thread.
        message.obj = new String("enableGestures");
        GameMIDlet.instance.handler.sendMessage(message);
    }

    public static void disableGestures() {
        GameMIDlet.instance.disableGestures();
    }

    public static void sendFeedback() {
        GameMIDlet.instance.sendFeedbackEmail();
    }

    //IO OPS
    public static GameBitmap downloadBitmap(String imageURL) {
        Log.print("Downloadinb Bitmap: " + imageURL);

        GameBitmap myBitmap = null;
        HttpURLConnection httpConn = null;
        try {
            URL curl = new URL(imageURL);
            httpConn = (HttpURLConnection) curl.openConnection();

            httpConn.setDoInput(true);
            httpConn.connect();

            int responseCode = httpConn.getResponseCode();

            // On a 301 or 302, a Location naming a .jpg, .png or .gif is followed recursively. Any
            // other target is fetched through httpPost with null parameters, a GET whose body is
            // dropped, and null is returned.
            if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                String location = httpConn.getHeaderField("Location");

                if (location != null) {
                    if ((location.indexOf(".jpg") != -1) || (location.indexOf(".png") != -1) || (location.indexOf(".gif") != -1)) {
                        return downloadBitmap(location);
                    } else {
                        httpPost(location, null);
                    }
                }

                return null;
            } else {
                InputStream is = httpConn.getInputStream();
                // decodeStream gives null for data it can't decode, and that null is wrapped as it
                // is. Error statuses make getInputStream throw an IOException, so those end in
                // null.
                Bitmap bmp = BitmapFactory.decodeStream(is);

                myBitmap = new GameBitmap(bmp);
            }
        } catch (IOException e) {
            Log.print("error in conn2:" + e);
            e.printStackTrace();
        } finally {
            // Disconnecting also closes the response stream.
            if (httpConn != null) httpConn.disconnect();
        }

        return myBitmap;
    }

    public static boolean isNetworkAvailable() {
        // Reports true without checking any connection.
        return true;
    }

    private static String fetchUrl(String url) {
        String postReceiverUrl = url;
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpget = new HttpGet(postReceiverUrl);

            HttpResponse response = httpClient.execute(httpget);
            int responseCode = response.getStatusLine().getStatusCode();

            if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                // When several Location headers are present, the last one is used.
                Header locationHeader[] = response.getHeaders("Location");

                if (locationHeader != null && locationHeader.length != 0) {
                    String location = locationHeader[locationHeader.length - 1].getValue();

                    if (location != null) {
                        if ((location.indexOf(".jpg") != -1) || (location.indexOf(".png") != -1) || (location.indexOf(".gif") != -1)) {
                            // An image redirect is downloaded and discarded, and null is returned
                            // below.
                            downloadBitmap(location);
                        } else {
                            return fetchUrl(location);
                        }
                    }
                }

                return null;
            } else {
                HttpEntity entity = response.getEntity();

                InputStream instream = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                StringBuilder sb = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line gets a '\n', so 'a\r\nb' comes back as 'a\nb\n', with a trailing
                    // newline even for a single line.
                    sb.append(line + "\n");
                }

                instream.close();

                String result = sb.toString();

                Log.print("Server response: " + result);

                return result;
            }
        } catch (Exception e) {
            System.out.println("error in conn0:" + e);
            e.printStackTrace();
        } finally {
            // Shutting the client down closes its connections, and with them the response stream.
            httpClient.getConnectionManager().shutdown();
        }

        return null;
    }

    public static String httpPost(String url, String postParameters) {
        Log.print("connection server: " + url);

        String postReceiverUrl = url;

        // Null parameters turn the call into a GET through fetchUrl.
        if (postParameters == null) {
            return fetchUrl(url);
        }

        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(postReceiverUrl);
            httpPost.setHeader("User-Agent", getUserAgent());
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // Values come URL-encoded, so a '&' or '=' inside one survives the split.
            String params[] = postParameters.split("&");
            Log.print("postParameters: " + postParameters + " ,length: " + params.length);

            // Pieces without '=' are dropped, and each pair splits at its first '='. Keys and
            // values are decoded here and re-encoded as a UTF-8 form, so 'a=1&b&c=x%3Dy' sends a=1
            // and c=x=y.
            for (int i = 0; i < params.length; i++) {
                if (params[i].contains("=")) {
                    String keyValue[] = params[i].split("=", 2);
                    nameValuePairs.add(new BasicNameValuePair(Uri.decode(keyValue[0]), Uri.decode(keyValue[1])));
                }
            }

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpResponse response = httpClient.execute(httpPost);
            int responseCode = response.getStatusLine().getStatusCode();

            if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                Header locationHeader[] = response.getHeaders("Location");

                if (locationHeader != null && locationHeader.length != 0) {
                    String location = locationHeader[locationHeader.length - 1].getValue();

                    if (location != null) {
                        if ((location.indexOf(".jpg") != -1) || (location.indexOf(".png") != -1) || (location.indexOf(".gif") != -1)) {
                            downloadBitmap(location);
                        } else {
                            // Non-image redirects re-post the same parameters to the new location.
                            // Image redirects download and drop the bitmap, then return null.
                            return httpPost(location, postParameters);
                        }
                    }
                }

                return null;
            } else {
                HttpEntity entity = response.getEntity();

                InputStream instream = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
                StringBuilder sb = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                instream.close();

                String result = sb.toString();
                Log.print("Server response: " + result);

                return result;
            }
        } catch (Exception e) {
            System.out.println("error in conn1:" + e);
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return null;
    }

    /**
     * Hashes the request together with three random numbers below 100.
     *
     * @param request The request to be signed
     * @return The hash as a decimal string
     */
    public static String signRequest(String request) {
        // The random suffix is not returned, so two calls for the same request usually give
        // different strings.
        return hashString(request + randomString(100));
    }

    /**
     * Concatenates three numbers from <code>SecureRandom.nextInt(bound)</code>
     *
     * @param bound Exclusive upper bound of each number
     * @return The random string
     */
    public static String randomString(int bound) {
        String result = "";

        for (int i = 0; i < 3; i++) {
            // Each number is 0 to bound - 1, appended with no separator. Draws of 7, 42 and 0 give
            // '7420', so for bound 100 the length varies from 3 to 6 digits.
            result += secureRandom.nextInt(bound);
        }

        return result;
    }

    public static String hashString(String s) {
        int hash = 17;

        for (int i = 0; i < s.length(); i++) {
            // A one-character substring's hashCode is that character's code. So 'ab' gives
            // 17*31+97 = 624, then 624*31+98 = 19442, and an empty string gives '17'. The int
            // arithmetic wraps on overflow.
            hash = hash * 31 + s.substring(i, i + 1).hashCode();
        }

        // Negation makes every value positive except Integer.MIN_VALUE, which stays negative.
        if (hash < 0) hash = -hash;

        return "" + hash;
    }

    public static boolean isAdsEnabled() {
        return true;
    }

    public static void sendStat(int id, String url) {
        // The request goes out through openUrl as a view intent, so whatever app handles the link
        // opens it. url must carry no query of its own, since '?' is appended.
        openUrl(url + "?id=" + "de993nla9ndcnadlid" + "&value=" + id + "&user=dnz9ndo4924ddali");
    }

    public static void startBackgroundLoop() {
        GameMIDlet.instance.gameView.startBackgroundLoop();
    }

    public static void stopBackgroundLoop() {
        // This only clears gameView's flag; nothing here waits for the loop to end.
        GameMIDlet.instance.gameView.backgroundRunning = false;
    }

    public static void vibrate(int time_ms) {
        Vibrator v = (Vibrator) GameMIDlet.instance.getSystemService(GameMIDlet.VIBRATOR_SERVICE);
        // The duration is in milliseconds.
        v.vibrate(time_ms);
    }

    public static String getUserAgent() {
        return GameMIDlet.instance.userAgent;
    }
}
