package com.obralix.ringtone.forphone.model;

import com.obralix.ringtone.forphone.RingtoneUtils;

import i.G;

import java.io.InputStream;

public class WInputStream {

    private G response;
    private InputStream inputStream;

    public WInputStream(InputStream inputStream, G response) {
        this.inputStream = inputStream;
        this.response = response;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * Closes the response, when present, before the stream. Exceptions from either close are
     * logged, not thrown to the caller.
     */
    public void close(){
        try{
            if (response != null){
                response.close();
            }

            inputStream.close();
        }catch (Exception e){
            RingtoneUtils.logError(e);
        }
    }
}
