/*
 * Turns the null that Utilidades.getDataFromUrlOk gives on any failure into an empty string, in a
 * class that can't be instantiated.
 */
package com.fennoro.clasico.util;

import com.fennoro.clasico.Utilidades;

public final class Helper {
    private Helper() {
    }

    /**
     * Body of a GET on url, or an empty text when it can't be had, so that parsing it reports an
     * empty answer.
     */
    public static String getDataFromUrl(String url) {
        String data = Utilidades.getDataFromUrlOk(url);
        return data == null ? "" : data;
    }
}
