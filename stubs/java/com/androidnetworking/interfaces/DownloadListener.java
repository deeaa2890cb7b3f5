// Stand-in for Fast Android Networking (see the class comment).
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/**
 * Stand-in for Fast Android Networking's download callback
 * (com.androidnetworking.interfaces.DownloadListener).
 */
public interface DownloadListener {

    void onDownloadComplete();

    void onError(ANError anError);
}
