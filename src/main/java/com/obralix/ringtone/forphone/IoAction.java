package com.obralix.ringtone.forphone;

import java.io.IOException;

/**
 * Defines an IO operation that can throw IOException
 */
public interface IoAction {
    /**
     * Method that performs the operation
     */
    void perform() throws IOException;
}
