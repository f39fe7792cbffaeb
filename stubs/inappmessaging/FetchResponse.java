package inappmessaging;

import com.google.protobuf.GeneratedMessageLite;

/** Stand-in for Firebase In-App Messaging's FetchResponse proto (not served): an empty protobuf-lite message. */
public final class FetchResponse extends GeneratedMessageLite<FetchResponse, FetchResponse.Builder> {
  private static final FetchResponse DEFAULT_INSTANCE = new FetchResponse();

  static {
    GeneratedMessageLite.registerDefaultInstance(FetchResponse.class, DEFAULT_INSTANCE);
  }

  public static FetchResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static final class Builder extends GeneratedMessageLite.Builder<FetchResponse, Builder> {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
  }

  @Override
  protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: return new FetchResponse();
      case NEW_BUILDER: return new Builder();
      case BUILD_MESSAGE_INFO: return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
      case GET_DEFAULT_INSTANCE: return DEFAULT_INSTANCE;
      case GET_PARSER: return new DefaultInstanceBasedParser<FetchResponse>(DEFAULT_INSTANCE);
      case GET_MEMOIZED_IS_INITIALIZED: return (byte) 1;
      default: return null;
    }
  }
}
