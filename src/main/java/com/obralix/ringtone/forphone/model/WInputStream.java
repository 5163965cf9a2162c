/*
 * Pairs an InputStream with the OkHttp Response it may come from, so both are released with one
 * close call.
 */
package com.obralix.ringtone.forphone.model;

import com.obralix.ringtone.forphone.Logger;

import java.io.InputStream;

import okhttp3.Response;

public class WInputStream {

    private Response response;
    private InputStream inputStream;

    public WInputStream(InputStream inputStream, Response response) {
        this.inputStream = inputStream;
        this.response = response;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void close(){
        try{
            // The response is optional; it is closed before the stream, and any exception from
            // either close is logged here rather than rethrown.
            if (response != null){
                response.close();
            }

            inputStream.close();
        }catch (Exception e){
            Logger.logError(e);
        }
    }
}
