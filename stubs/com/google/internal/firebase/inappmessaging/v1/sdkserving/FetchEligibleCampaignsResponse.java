package com.google.internal.firebase.inappmessaging.v1.sdkserving;

import com.google.protobuf.GeneratedMessageLite;

/** Stand-in for Firebase In-App Messaging's FetchEligibleCampaignsResponse proto (not served): an empty protobuf-lite message. */
public final class FetchEligibleCampaignsResponse extends GeneratedMessageLite<FetchEligibleCampaignsResponse, FetchEligibleCampaignsResponse.Builder> {
  private static final FetchEligibleCampaignsResponse DEFAULT_INSTANCE = new FetchEligibleCampaignsResponse();

  static {
    GeneratedMessageLite.registerDefaultInstance(FetchEligibleCampaignsResponse.class, DEFAULT_INSTANCE);
  }

  public static FetchEligibleCampaignsResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static final class Builder extends GeneratedMessageLite.Builder<FetchEligibleCampaignsResponse, Builder> {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
  }

  @Override
  protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: return new FetchEligibleCampaignsResponse();
      case NEW_BUILDER: return new Builder();
      case BUILD_MESSAGE_INFO: return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
      case GET_DEFAULT_INSTANCE: return DEFAULT_INSTANCE;
      case GET_PARSER: return new DefaultInstanceBasedParser<FetchEligibleCampaignsResponse>(DEFAULT_INSTANCE);
      case GET_MEMOIZED_IS_INITIALIZED: return (byte) 1;
      default: return null;
    }
  }
}
