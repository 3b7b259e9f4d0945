package com.ralnenex.plantswapp.Utils;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class SendNotification {

    /**
     * The whole HTTPS request runs inside the constructor and blocks until the response is read.
     * On Android, calling it on the main thread raises NetworkOnMainThreadException, which is
     * caught below. The endpoint and the app id come from the system properties onesignal.api_url
     * and onesignal.app_id, and notificationKey is the player id of the device to notify.
     */
    public SendNotification(String message,String  Head,String notificationKey)
    {
        try {

            String jsonResponse;

            URL url = new URL(System.getProperty("onesignal.api_url", "https://onesignal.com/api/v1/notifications"));
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setUseCaches(false);
            con.setDoOutput(true);
            con.setDoInput(true);

            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            con.setRequestMethod("POST");

            String strJsonBody = "{"
                    +   "\"app_id\": " + JSONObject.quote(System.getProperty("onesignal.app_id", "YOUR_ONESIGNAL_APP_ID")) + ","
                    +  "\"include_player_ids\": [" + JSONObject.quote(notificationKey) + "],"
                    +   "\"headings\": {\"en\": " + JSONObject.quote(Head) + "},"
                    +   "\"contents\": {\"en\": " + JSONObject.quote(message) + "}"
                    + "}";

            System.out.println("strJsonBody:\n" + strJsonBody);

            byte[] sendBytes = strJsonBody.getBytes("UTF-8");
            // Fixed-length mode sends the body without buffering it. The length must be the byte
            // count, not the character count.
            con.setFixedLengthStreamingMode(sendBytes.length);

            OutputStream outputStream = con.getOutputStream();
            outputStream.write(sendBytes);
            outputStream.close();

            int httpResponse = con.getResponseCode();
            System.out.println("httpResponse: " + httpResponse);

            // 2xx and 3xx responses are read from the input stream. Other codes must be read from
            // the error stream, because getInputStream throws for them.
            if (  httpResponse >= HttpURLConnection.HTTP_OK
                    && httpResponse < HttpURLConnection.HTTP_BAD_REQUEST) {
                Scanner scanner = new Scanner(con.getInputStream(), "UTF-8");
                // The "\\A" delimiter makes the whole stream a single token. An empty body gives
                // "".
                jsonResponse = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                scanner.close();
            }
            else {
                Scanner scanner = new Scanner(con.getErrorStream(), "UTF-8");
                jsonResponse = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                scanner.close();
            }
            System.out.println("jsonResponse:\n" + jsonResponse);
            con.disconnect();

        } catch(Throwable t) {
            t.printStackTrace();
        }
    }
}
