/*
 * Checks the generated gRPC blocking stub for FetchEligibleCampaigns against a hand-built Channel.
 * The Channel records the MethodDescriptor it is asked for and returns a ClientCall that answers
 * once the request is half-closed. The test checks that the reply comes back as the same object,
 * and that the descriptor is the stub's own, with the expected full method name and the UNARY
 * type.
 */
package com.google.internal.firebase.inappmessaging.v1.sdkserving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.Metadata;
import io.grpc.MethodDescriptor;
import io.grpc.Status;
import org.junit.Test;

public class InAppMessagingSdkServingGrpcTest {

    @Test
    public void fetchEligibleCampaignsMakesOneUnaryCallOnTheChannel() {
        final FetchEligibleCampaignsResponse reply = FetchEligibleCampaignsResponse.getDefaultInstance();
        // A one-element array lets the anonymous Channel pass out the descriptor it was given,
        // since a local variable could not be assigned from inside it.
        final MethodDescriptor<?, ?>[] called = new MethodDescriptor<?, ?>[1];
        Channel channel = new Channel() {
            @Override
            public <Q, R> ClientCall<Q, R> newCall(MethodDescriptor<Q, R> method, CallOptions options) {
                called[0] = method;
                return new ClientCall<Q, R>() {
                    Listener<R> listener;
                    @Override public void start(Listener<R> l, Metadata headers) { listener = l; }
                    // request(n) is ignored because the reply is pushed from halfClose whether or
                    // not it was requested.
                    @Override public void request(int n) { }
                    @Override public void cancel(String message, Throwable cause) { }
                    @Override public void sendMessage(Q message) { }
                    @SuppressWarnings("unchecked")
                    @Override public void halfClose() {
                        listener.onHeaders(new Metadata());
                        listener.onMessage((R) reply);
                        listener.onClose(Status.OK, new Metadata());
                    }
                };
            }

            @Override
            public String authority() {
                return "localhost";
            }
        };

        // assertSame works because this channel never marshals the reply, so the stub gets back
        // the very object onMessage was given.
        assertSame(reply, InAppMessagingSdkServingGrpc.newBlockingStub(channel).fetchEligibleCampaigns(FetchEligibleCampaignsRequest.getDefaultInstance()));
        assertSame(InAppMessagingSdkServingGrpc.getFetchEligibleCampaignsMethod(), called[0]);
        assertEquals("google.internal.firebase.inappmessaging.v1.sdkserving.InAppMessagingSdkServing/FetchEligibleCampaigns",
                called[0].getFullMethodName());
        assertEquals(MethodDescriptor.MethodType.UNARY, called[0].getType());
    }
}
