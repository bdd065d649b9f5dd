/*
 * Sends one check-in request: it encodes the package name, a timestamp and secretKey, signs them,
 * POSTs them as a form to the check-in endpoint, and reports through the handler. Outcomes arrive
 * as Message codes: 2 with the parsed result, 4 when the body does not parse, 6 with the HTTP
 * status in arg1, and 5 on any exception. Code 1 is sent after 2, 4 or 6, but before 5.
 */
package com.jalvedex.checkin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvedex.base.PapayaConfig;
import com.jalvedex.checkin.data.CheckinEventStore;
import com.jalvedex.utils.Codec;
import com.jalvedex.utils.FileUtils;
import com.jalvedex.utils.StringUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

final class CheckInRequestTask implements Runnable {
    final String secretKey;
    final String packageName;
    final Handler handler;
    final String resultUrl;

    CheckInRequestTask(String key, String packageName, Handler handler, String url) {
        this.secretKey = key;
        this.packageName = packageName;
        this.handler = handler;
        this.resultUrl = url;
    }

    private void parseResponse(String data) {
        CheckinResult result = CheckinResult.parse(data);
        if (result == null) {
            handler.sendEmptyMessage(4);
        } else {
            // The parsed result is tagged with the requesting package before it is handed over.
            result.setGamePackage(packageName);

            Message msg = handler.obtainMessage(2);
            // resultUrl goes into the message data under "url", while the result object travels in
            // msg.obj.
            Bundle bundle = new Bundle();
            bundle.putString("url", resultUrl);
            msg.setData(bundle);
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void run() {
        try {
            // The timestamp is epoch milliseconds as a decimal string; the same raw value is both
            // hashed into the signature and encoded for the payload.
            String timestamp = String.valueOf(System.currentTimeMillis());
            String key = Codec.encodeString(secretKey);
            String pkg = Codec.encodeString(packageName);
            // The signature is built from the raw package and timestamp, not the encoded ones.
            // Changing the order of the concatenated parts changes the signature.
            String sign = FileUtils.hash("papaya_checkin2" + packageName + timestamp + secretKey);
            String time = Codec.encodeString(timestamp);
            String payload = StringUtils.format("pac=%s&sal=%s&sig=%s&cre=%s",
                                     URLEncoder.encode(pkg, "UTF-8"),
                                     URLEncoder.encode(time, "UTF-8"),
                                     URLEncoder.encode(sign, "UTF-8"),
                                     URLEncoder.encode(key, "UTF-8")).replace("+", "%20");
            URL url = new URL(PapayaConfig.baseUrl + "games/json_cg_checkin_offline");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // A connect over 10 s or a read stalling over 15 s throws, lands in the generic catch
            // and is reported as code 5.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            os.write(payload.getBytes());
            os.flush();
            if (conn.getResponseCode() == 200) {
                StringBuilder builder = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                char[] buffer = new char[1024];
                int len;
                // The body is decoded as UTF-8 and read in 1024-character chunks until end of
                // stream.
                while ((len = reader.read(buffer)) != -1) {
                    builder.append(buffer, 0, len);
                }
                parseResponse(builder.toString());
            } else {
                Message msg = handler.obtainMessage(6);
                // A non-200 response skips parsing; the status goes in arg1 and obj is an empty
                // string.
                msg.arg1 = conn.getResponseCode();
                msg.obj = "";
                handler.sendMessage(msg);
            }
            handler.sendEmptyMessage(1);
        } catch (MalformedURLException e) {
            // A malformed URL is thrown from new URL before any message is sent, so it is rethrown
            // as an Error and neither code 1 nor code 5 is sent.
            throw new IllegalAccessError("incorrect url");
        } catch (Exception e) {
            handler.sendEmptyMessage(1);
            handler.sendEmptyMessage(5);
            // Every other failure, including timeouts and exceptions while parsing, is also logged
            // against the package in CheckinEventStore.
            CheckinEventStore.getInstance().logConnectionError(packageName);
            e.printStackTrace();
        }
    }

}
