package inappmessaging;

import io.grpc.MethodDescriptor;

/** Client side of the InAppMessagingSdkServing service. */
public final class InAppSdkServing {
  private InAppSdkServing() {
  }

  private static volatile MethodDescriptor<FetchRequest,
      FetchResponse> fetchCampaignsMethod;

  public static MethodDescriptor<FetchRequest,
      FetchResponse> getFetchCampaignsMethod() {
    MethodDescriptor<FetchRequest, FetchResponse> method =
        fetchCampaignsMethod;
    if (method == null) {
      synchronized (InAppSdkServing.class) {
        if ((method = fetchCampaignsMethod) == null) {
          fetchCampaignsMethod =
              method =
                  MethodDescriptor.<FetchRequest, FetchResponse>newBuilder()
                      .setType(MethodDescriptor.MethodType.UNARY)
                      .setFullMethodName(MethodDescriptor.generateFullMethodName(
                          "google.internal.firebase.inappmessaging.v1.sdkserving.InAppMessagingSdkServing", "FetchEligibleCampaigns"))
                      .setSampledToLocalTracing(true)
                      .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                          FetchRequest.getDefaultInstance()))
                      .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                          FetchResponse.getDefaultInstance()))
                      .build();
        }
      }
    }
    return method;
  }

  /** Creates a new stub for the service */
  public static SdkServingStub newStub(io.grpc.Channel channel) {
    return io.grpc.stub.AbstractBlockingStub.newStub(new io.grpc.stub.AbstractStub.StubFactory<SdkServingStub>() {
      @java.lang.Override
      public SdkServingStub newStub(
          io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
        return new SdkServingStub(channel, callOptions);
      }
    }, channel);
  }

  /** Stub for handling sdk serving calls. */
  public static final class SdkServingStub extends io.grpc.stub.AbstractBlockingStub<SdkServingStub> {
    private SdkServingStub(io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected SdkServingStub build(
        io.grpc.Channel channel,
        io.grpc.CallOptions callOptions) {
      return new SdkServingStub(channel, callOptions);
    }

    /**
     * Get eligible campaigns
     */
    public FetchResponse fetchEligibleCampaigns(FetchRequest request) {
      return io.grpc.stub.ClientCalls.blockingUnaryCall(
          getChannel(), InAppSdkServing.getFetchCampaignsMethod(), getCallOptions(), request);
    }
  }
}
