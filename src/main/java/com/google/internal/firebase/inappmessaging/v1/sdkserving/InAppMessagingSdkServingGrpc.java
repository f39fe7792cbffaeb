/*
 * Defines the client side of one unary gRPC call, FetchEligibleCampaigns, with protobuf-lite
 * marshallers for its request and response. getFetchEligibleCampaignsMethod builds the method
 * descriptor once and caches it. newBlockingStub wraps a channel in a stub whose
 * fetchEligibleCampaigns sends one request and waits for one response through that descriptor.
 */
package com.google.internal.firebase.inappmessaging.v1.sdkserving;

import io.grpc.MethodDescriptor;

/** Client side of the InAppMessagingSdkServing service. */
public final class InAppMessagingSdkServingGrpc {
  private InAppMessagingSdkServingGrpc() {
  }

  /**
   * Volatile so that a thread reading it outside the lock sees a fully built descriptor.
   */
  private static volatile MethodDescriptor<FetchEligibleCampaignsRequest,
      FetchEligibleCampaignsResponse> fetchEligibleCampaignsMethod;

  public static MethodDescriptor<FetchEligibleCampaignsRequest,
      FetchEligibleCampaignsResponse> getFetchEligibleCampaignsMethod() {
    MethodDescriptor<FetchEligibleCampaignsRequest, FetchEligibleCampaignsResponse> method =
        fetchEligibleCampaignsMethod;
    // Double-checked locking: the unlocked read serves the common case, and the second check under
    // the class lock keeps two threads from both building a descriptor.
    if (method == null) {
      synchronized (InAppMessagingSdkServingGrpc.class) {
        if ((method = fetchEligibleCampaignsMethod) == null) {
          fetchEligibleCampaignsMethod =
              method =
                  MethodDescriptor.<FetchEligibleCampaignsRequest, FetchEligibleCampaignsResponse>newBuilder()
                      .setType(MethodDescriptor.MethodType.UNARY)
                      .setFullMethodName(MethodDescriptor.generateFullMethodName(
                          "google.internal.firebase.inappmessaging.v1.sdkserving.InAppMessagingSdkServing", "FetchEligibleCampaigns"))
                      .setSampledToLocalTracing(true)
                      .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                          FetchEligibleCampaignsRequest.getDefaultInstance()))
                      .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                          FetchEligibleCampaignsResponse.getDefaultInstance()))
                      .build();
        }
      }
    }
    return method;
  }

  /** Creates a new stub for the service */
  public static InAppMessagingSdkServingBlockingStub newBlockingStub(io.grpc.Channel channel) {
    // The factory makes the first stub; AbstractStub's with... methods later copy it through
    // build() with changed call options.
    return io.grpc.stub.AbstractBlockingStub.newStub(new io.grpc.stub.AbstractStub.StubFactory<InAppMessagingSdkServingBlockingStub>() {
      @java.lang.Override
      public InAppMessagingSdkServingBlockingStub newStub(
          io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
        return new InAppMessagingSdkServingBlockingStub(channel, callOptions);
      }
    }, channel);
  }

  /** Stub for handling sdk serving calls. */
  public static final class InAppMessagingSdkServingBlockingStub extends io.grpc.stub.AbstractBlockingStub<InAppMessagingSdkServingBlockingStub> {
    private InAppMessagingSdkServingBlockingStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    /**
     * Keeps the channel and takes the new call options, so each with... call returns a fresh stub
     * and leaves this one unchanged.
     */
    @java.lang.Override
    protected InAppMessagingSdkServingBlockingStub build(
        io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new InAppMessagingSdkServingBlockingStub(channel, callOptions);
    }

    /**
     * Get eligible campaigns
     */
    public FetchEligibleCampaignsResponse fetchEligibleCampaigns(FetchEligibleCampaignsRequest request) {
      // Blocks the calling thread until the server answers; a failed call surfaces as a
      // StatusRuntimeException.
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), InAppMessagingSdkServingGrpc.getFetchEligibleCampaignsMethod(), getCallOptions(), request);
    }
  }
}
