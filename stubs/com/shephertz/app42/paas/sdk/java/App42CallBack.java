// Stand-in for App42's Java SDK (com.shephertz.app42.paas.sdk.java.App42CallBack): the result of an async call.
package com.shephertz.app42.paas.sdk.java;

public interface App42CallBack {
    void onSuccess(Object response);

    void onException(Exception ex);
}
