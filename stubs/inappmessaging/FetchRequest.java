package inappmessaging;

import com.google.protobuf.GeneratedMessageLite;

/** Stand-in for Firebase In-App Messaging's FetchRequest proto (not served): an empty protobuf-lite message. */
public final class FetchRequest extends GeneratedMessageLite<FetchRequest, FetchRequest.Builder> {
  private static final FetchRequest DEFAULT_INSTANCE = new FetchRequest();

  static {
    GeneratedMessageLite.registerDefaultInstance(FetchRequest.class, DEFAULT_INSTANCE);
  }

  public static FetchRequest getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static final class Builder extends GeneratedMessageLite.Builder<FetchRequest, Builder> {
    private Builder() {
      super(DEFAULT_INSTANCE);
    }
  }

  @Override
  protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: return new FetchRequest();
      case NEW_BUILDER: return new Builder();
      case BUILD_MESSAGE_INFO: return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
      case GET_DEFAULT_INSTANCE: return DEFAULT_INSTANCE;
      case GET_PARSER: return new DefaultInstanceBasedParser<FetchRequest>(DEFAULT_INSTANCE);
      case GET_MEMOIZED_IS_INITIALIZED: return (byte) 1;
      default: return null;
    }
  }
}
