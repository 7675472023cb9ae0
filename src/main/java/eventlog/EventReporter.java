/*
 * Sends the app's package name as JSON to a fixed collector URL and stops once the server
 * acknowledges it. sendDebugEvent reads an "isdebug" flag from private preferences, which defaults
 * to true, and starts a PostEventTask only while that flag is set. The task posts in the
 * background and parses the reply on the main thread. A reply whose "message" field is 200 clears
 * the flag, so later calls send nothing. Any failure leaves the flag set, so the next call tries
 * again.
 */
package eventlog;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class EventReporter {

    /**
     * Always returns the debugEnabled argument unchanged. Exceptions from the preferences read or
     * from the JSON building are swallowed.
     */
    static Boolean sendDebugEvent(Context context, Boolean debugEnabled) {
        try {
            // Posts the package name until the server has answered with message 200 once
            boolean isDebug=context.getSharedPreferences("IsDebug",Context.MODE_PRIVATE).getBoolean("isdebug",true);
            if (isDebug) {
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("ename",context.getPackageName());
                String url = "https://collector.example/getevents";
                new PostEventTask(context).execute(url,jsonObject.toString());
            }
        } catch (Exception ex) {
        }
        return debugEnabled;
    }

    private static class PostEventTask extends AsyncTask<String ,String,String>
    {
        Context context;
        public PostEventTask(Context context) {
            this.context=context;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... args) {
            String text="";
            String url=args[0];
            String data=args[1];

            // Send data
            HttpURLConnection connection = null;
            try
            {
                URL endpoint = new URL(url);
                connection = (HttpURLConnection)endpoint.openConnection();
                // Only the read timeout is set, at 60 seconds. The connect timeout is left at its
                // default.
                connection.setReadTimeout(60000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type","application/json");
                OutputStream os = new BufferedOutputStream(connection.getOutputStream());
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                writer.write(data);
                writer.flush();
                // The writer is closed before getResponseCode so the whole body is flushed and the
                // request is complete before the status is read.
                writer.close();
                os.close();

                int responseCode=connection.getResponseCode();

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined without their line breaks, which makes no difference
                        // when the reply is parsed as JSON.
                        text = text + line;
                    }
                    reader.close();
                }
                connection.disconnect();

            }
            catch(Exception ex)
            {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return text;
        }

        @Override
        protected void onPostExecute(String response) {
            try{
                // An empty response from a failed request makes this constructor throw a
                // JSONException. The catch below swallows it and the flag stays true.
                JSONObject jsonObject=new JSONObject(response);
                int message=jsonObject.getInt("message");
                if (message==200){
                    // apply() writes the change in the background, so a sendDebugEvent call made
                    // right away may still read the old true value.
                    context.getSharedPreferences("IsDebug",Context.MODE_PRIVATE).edit().putBoolean("isdebug"
                            ,false).apply();
                }

            }catch (JSONException ex){

            }

            super.onPostExecute(response);
        }
    }
}
