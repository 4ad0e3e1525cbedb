package com.Welrolix.invoice.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts to the backend and returns the reply body, or "" when the call fails.
 */
public class ServiceHandler {

    public String makeServiceCall(String url, HashMap<String, String> params) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() == null) continue;
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            return "";
        }
        return post(url, "application/x-www-form-urlencoded", body.toString().getBytes());
    }

    public String makeServiceCall_namevalue2(String url, HashMap<String, String> params) {
        return makeServiceCall(url, params);
    }

    public String makeServiceCall_2(String url, String json) {
        return post(url, "application/json", json.getBytes());
    }

    public String uplodFilewithInfo(String url, String filePath, String username, String api) throws Exception {
        String boundary = "----pos" + System.currentTimeMillis();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String[][] fields = {{"command", "uploaddiagnostics"}, {"username", username}, {"api", api}};
        for (String[] f : fields) {
            if (f[1] == null) continue;
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes("UTF-8"));
        }
        File file = new File(filePath);
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        return post(url == null || url.equals("") ? Constant.api_v2 : url, "multipart/form-data; boundary=" + boundary, out.toByteArray());
    }

    private String post(String url, String contentType, byte[] body) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(60000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", contentType);
            try (OutputStream os = con.getOutputStream()) {
                os.write(body);
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream()) {
                if (in != null) copy(in, reply);
            }
            return reply.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }
}
