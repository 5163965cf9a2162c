/*
 * Generic response envelope holding a status, a message and a data list. Because the element type
 * is erased at runtime, getType maps a class to a matching TypeToken so Gson builds the right
 * element objects.
 */
package com.obralix.ringtone.forphone.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ObjectJson<T> {
    private List<T> data;
    private String message;
    private String status;

    public static Type getType(Class<?> clazz) {
        // Ringtone, Settings, Collection, Notify and App get concrete types; any other class
        // yields ObjectJson<?>, whose items Gson parses without a known element class.
        return (clazz == Ringtone.class ? new TypeToken<ObjectJson<Ringtone>>() {
        } : (clazz == Settings.class ? new TypeToken<ObjectJson<Settings>>() {
        } : (clazz == Collection.class ? new TypeToken<ObjectJson<Collection>>() {
        } : (clazz == Notify.class ? new TypeToken<ObjectJson<Notify>>() {
        } : (clazz == App.class ? new TypeToken<ObjectJson<App>>() {
        } : new TypeToken<ObjectJson<?>>() {
        }))))).getType();
    }

    public List<T> getData() {
        // A missing list gives a fresh empty list that is not stored, so adding to it leaves this
        // object unchanged.
        if (this.data == null) {
            return new ArrayList<T>();
        }
        return this.data;
    }

    public String getMessage() {
        return this.message;
    }

    public String getStatus() {
        return this.status;
    }

    public void setData(List<T> collection) {
        this.data = collection;
    }

    public void setMessage(String string) {
        this.message = string;
    }

    public void setStatus(String string) {
        this.status = string;
    }
}
