/*
 * Posts a confirmation token to the server in the background and passes the raw server response to
 * the listener. The caller decides which token to send and when.
 */
package com.zaldenia.playads.task;

import android.content.Context;

import com.zaldenia.playads.http.HttpClient;
import com.zaldenia.playads.model.http.ServerResponse;

import org.droidparts.concurrent.task.AsyncTaskResultListener;
import org.droidparts.concurrent.task.SimpleAsyncTask;

/**
 * Tells the server that the promos of a response were shown.
 */
public class SendConfirmationTokenTask extends SimpleAsyncTask<ServerResponse> {

    private final String token;

    public SendConfirmationTokenTask(Context ctx, String token,
                                     AsyncTaskResultListener<ServerResponse> resultListener) {
        super(ctx, resultListener);
        // Held until the task runs, because the request is made only in onExecute.
        this.token = token;
    }

    @Override
    protected ServerResponse onExecute() throws Exception {
        // A new client is built per run, and any exception it throws is left to the task to report
        // to the listener.
        return new HttpClient(getContext()).postConfirmationToken(token);
    }
}
